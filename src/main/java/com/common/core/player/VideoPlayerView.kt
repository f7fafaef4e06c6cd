package com.common.core.player

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

/**
 * The call-show video player: JzvdStd with its cover image exposed as bgImage and one volume
 * (0 muted, 1 full) shared by every player, applied to the playing one and to each one that starts.
 */
class VideoPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    JzvdStd(context, attrs) {

    val bgImage: ImageView
        get() = posterImageView

    override fun onPrepared() {
        super.onPrepared()
        // A player that starts after setVolume picks up the shared level here.
        mediaInterface?.setVolume(volume, volume)
    }

    companion object {
        private var volume = 1f

        @JvmStatic
        fun setVolume(volume: Int) {
            this.volume = volume.toFloat()
            // Only the current player changes now; the others get the level in onPrepared.
            Jzvd.CURRENT_JZVD?.mediaInterface?.setVolume(this.volume, this.volume)
        }
    }
}

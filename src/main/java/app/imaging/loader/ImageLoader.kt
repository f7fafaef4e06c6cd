package app.imaging.loader

import android.content.Context
import com.bumptech.glide.Glide

/** Glide requests: with(context).load(url or bitmap).transform(...).into(imageView). */
object ImageLoader {
    fun with(context: Context) = Glide.with(context)
}

package app.picture.request

import com.bumptech.glide.Glide
import com.zxhdj.qwhsj.ashdj.MyApplication

/** Glide requests on the application context, for callers that hold no Context. */
object ImageProvider {
    /**
     * Uses the application context, so requests are not tied to any screen's lifecycle.
     */
    fun get() = Glide.with(MyApplication.getContext())
}

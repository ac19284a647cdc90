/*
 * Wraps Glide requests for the SDK. One call decodes a remote image into a square Bitmap and hands
 * it to a callback. The others load a URL or a drawable resource into an ImageView,
 * centre-cropped, with a placeholder. Each request is tied to the lifecycle of the Activity,
 * Context or Fragment passed in.
 */
package com.oblevel.sdk.glide

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

object ImageLoader {

    /**
     * Adapts Glide's listener to a single callback that gets the decoded bitmap on success and
     * null on failure, so callers must handle null.
     */
    class BitmapLoadListener(private val function: (Bitmap?) -> Unit) : RequestListener<Bitmap> {
        override fun onResourceReady(
            resource: Bitmap?, model: Any?,
            target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean,
        ): Boolean {
            function(resource)
            // Returning false lets Glide carry on and deliver the result to its target instead of
            // treating the event as consumed.
            return false
        }

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
            function(null)
            return false
        }
    }

    /**
     * Both the memory and disk caches are bypassed, so every call fetches the image again and
     * decodes it to screenWidth by screenWidth. The future returned by submit is dropped, so the
     * result arrives only through onLoaded.
     */
    fun loadBitmap(activity: Activity, url: String, screenWidth: Int, onLoaded: (Bitmap?) -> Unit) {
        Glide.with(activity)
            .asBitmap()
            .load(url)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .override(screenWidth, screenWidth)
            .listener(BitmapLoadListener(onLoaded))
            .submit(screenWidth, screenWidth)
    }

    fun loadImage(context: Context, icon: String, @DrawableRes placeholderRes: Int, imageView: ImageView) {
        Glide.with(context)
            .load(icon)
            .centerCrop()
            .placeholder(placeholderRes)
            .into(imageView)
    }

    fun loadFragmentImageRes(fragment: Fragment, res: Int, @DrawableRes placeholderRes: Int, imageView: ImageView) {
        Glide.with(fragment)
            .load(res)
            .centerCrop()
            .placeholder(placeholderRes)
            .into(imageView)
    }

    fun loadFragmentImage(fragment: Fragment, url: String, @DrawableRes placeholderRes: Int, imageView: ImageView) {
        Glide.with(fragment)
            .load(url)
            .centerCrop()
            .placeholder(placeholderRes)
            .into(imageView)
    }
}

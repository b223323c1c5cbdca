package com.payu.upiboltui.utils

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.annotation.DrawableRes

object ImageViewUtils {
    /**
     * loadImage first puts [defaultImageResId] inside [ImageView],
     * then downloads an Image from the [imageUrl].
     * If the download gives a bitmap,
     * it is set as content of [ImageView] once it arrives.
     */
    fun ImageView.loadImage(imageUrl: String?, @DrawableRes defaultImageResId: Int) {
        val imageView = this
        // The default stays when the URL is null or empty, or when the download gives no bitmap.
        imageView.setImageResource(defaultImageResId)
        imageView.tag = imageUrl
        if (imageUrl.isNullOrEmpty()) return

        // The download runs off the main thread; its bitmap is set only if the view still asks for
        // this URL (a recycled row may have been bound to another since).
        ImageFetchTask { image: Bitmap ->
            if (imageView.tag == imageUrl) imageView.setImageBitmap(image)
        }.execute(imageUrl)
    }

    @JvmName("loadImageInto")
    fun loadImage(imageView: ImageView, imageUrl: String?, @DrawableRes defaultImageResId: Int) =
        imageView.loadImage(imageUrl, defaultImageResId)

    fun maskLastFour(number: String): String = number.maskLastFour()

    /**
     * Masks the receiver string with a leading `**` placed before
     * its last 4 characters.
     * returns the receiver string if length is less than 4
     */
    internal fun String.maskLastFour(): String {
        val number = this
        // "1234567890" becomes "**7890". "1234" becomes "**1234". Shorter strings are returned
        // unchanged.
        if (number.length >= 4) {
            return "**${
                number.substring(
                    number.length - 4,
                    number.length
                )
            }"
        }
        return number
    }
}

fun loadImage(imageView: ImageView, imageUrl: String?, @DrawableRes defaultImageResId: Int) =
    ImageViewUtils.loadImage(imageView, imageUrl, defaultImageResId)

@JvmName("maskLastFourOf")
fun maskLastFour(number: String): String = ImageViewUtils.maskLastFour(number)

fun String.maskLastFour(): String = ImageViewUtils.maskLastFour(this)

package com.payu.upiboltui.utils

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.payu.upiboltui.model.ImageDetails

object ImageViewUtils {
    /**
     * loadImage first puts [defaultImageResId] inside [ImageView],
     * then downloads an Image from the [imageUrl].
     * If [ImageDetails.image] of the download is not null,
     * it is set as content of [ImageView].
     */
    fun ImageView.loadImage(imageUrl: String?, @DrawableRes defaultImageResId: Int) {
        val imageView = this
        // The default stays when the URL is null or empty, or when the download gives no bitmap.
        imageView.setImageResource(defaultImageResId)
        if (imageUrl.isNullOrEmpty()) return

        // get() waits for the task's result, so this returns only after the download finishes or
        // fails.
        val imageDetails: ImageDetails? = ImageFetchTask().execute(imageUrl).get()
        val image: Bitmap? = imageDetails?.image

        if (image != null) {
            imageView.setImageBitmap(image)
        }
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

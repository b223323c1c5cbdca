/*
 * Bundles a nullable bitmap with an optional URL, drawable id and timestamp; only image has no
 * default.
 */
package com.payu.upiboltui.model

import android.graphics.Bitmap

data class ImageDetails(
        val imageUrl: String? = null,
        val defaultDrawableId: Int? = null,
        val updatedOn: Long? = null,
        val image: Bitmap?
)

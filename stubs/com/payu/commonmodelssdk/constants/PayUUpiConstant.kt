// Stand-in for the outside core SDK (written from this library's callers).
package com.payu.commonmodelssdk.constants

import android.Manifest

object PayUUpiConstant {
    /** Runtime permissions the core needs, each mapped to whether it is mandatory. */
    @JvmField
    val PERMISSIONS: Map<String, Boolean> = mapOf(
        Manifest.permission.READ_PHONE_STATE to true,
        Manifest.permission.SEND_SMS to true
    )
}

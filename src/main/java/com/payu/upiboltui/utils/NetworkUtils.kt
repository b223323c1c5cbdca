/*
 * Connectivity and clipboard helpers built on system services; each returns false or does nothing
 * when its service is unavailable.
 */
package com.payu.upiboltui.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

object NetworkUtils {

    /**
     * True when the active network has internet capability.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        // Before API 23 there is no activeNetwork, so the deprecated NetworkInfo connection state
        // is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            @Suppress("DEPRECATION")
            return connectivityManager.activeNetworkInfo?.isConnected == true
        }
        val capabilities =
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return false
        // This is the capability the network declares, not a check that the internet was actually
        // reached.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun isConnected(context: Context): Boolean = isNetworkAvailable(context)

    fun copyToClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        // The clip's label is the copied text itself.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
    }
}

fun isConnected(context: Context): Boolean = NetworkUtils.isConnected(context)

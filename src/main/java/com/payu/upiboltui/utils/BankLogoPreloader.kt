/*
 * Keeps SDK flags and a bank logo lookup in private SharedPreferences files whose names are
 * "com.payu.upiboltui" plus a suffix. preload drops banks without a logo and passes the rest to
 * saveIinLogoUrls. saveIinLogoUrls merges them into a JSON string stored under "logo_url_json" in
 * the "_config" file. markRegistered sets a flag in "_config", and incrementPermissionCount bumps
 * a counter in "_permission".
 */
package com.payu.upiboltui.utils

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.payu.upiboltui.constants.iinLogoMap
import org.json.JSONObject

internal object BankLogoPreloader {

    internal fun markRegistered(context: Application) {
        with(context.getPreferences("_config").edit()) {
            putBoolean("isRegistered", true)
            apply()
        }
    }

    internal fun incrementPermissionCount(context: Context) {
        with(context.getPreferences("_permission").edit()) {
            // The count is read before it is written back, and missing defaults to 0, so the first
            // call stores 1.
            val count = context.getPreferences("_permission").getInt("permission_count", 0)
            putInt("permission_count", count + 1)
            apply()
        }
    }

    internal fun saveIinLogoUrls(context: Context, iinLogoMap: LinkedHashMap<String, String>) {
        val sharedPrefs = context.getPreferences("_config")
        val existingJson = sharedPrefs.getString("logo_url_json", null)
        val jsonObject: JSONObject = if (existingJson != null) {
            JSONObject(existingJson)
        } else {
            JSONObject()
        }

        // Existing keys win. For example, stored {"A":"x"} merged with {"A":"y","B":"z"} gives
        // {"A":"x","B":"z"}.
        iinLogoMap.keys.forEach { iin ->
            if (!jsonObject.has(iin)) {
                jsonObject.put(iin, iinLogoMap[iin] ?: "")
            }
        }
        sharedPrefs.edit().putString("logo_url_json", jsonObject.toString()).apply()
    }

    /**
     * Stores the IIN to logo URL pairs that have a logo, so the lists find each bank's logo in
     * "logo_url_json"; by default the bundled iinLogoMap. IINs already stored keep their URL.
     */
    fun preload(context: Context, banks: Map<String, String?> = iinLogoMap) {
        val logos = LinkedHashMap<String, String>()
        // Entries with a null or empty logo are skipped, and insertion order is kept.
        banks.forEach { (iin, logo) -> if (!logo.isNullOrEmpty()) logos[iin] = logo }
        saveIinLogoUrls(context, logos)
    }

    /**
     * Kotlin compiles the member extension below to the same JVM signature (Context, String), so
     * this function needs its own JVM name.
     */
    @JvmName("getPreferencesOf")
    fun getPreferences(context: Context, suffix: String): SharedPreferences = context.getPreferences(suffix)

    fun Context.getPreferences(suffix: String): SharedPreferences {
        // A suffix of "_config" opens the file "com.payu.upiboltui_config".
        return this.getSharedPreferences("com.payu.upiboltui$suffix", Context.MODE_PRIVATE)
    }
}

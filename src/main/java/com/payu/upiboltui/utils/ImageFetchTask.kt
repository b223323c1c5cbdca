package com.payu.upiboltui.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.util.Log
import com.payu.upiboltui.model.ImageDetails
import java.net.HttpURLConnection
import java.net.URL

/**
 * An AsyncTask that fetches an Image from Network; [onImage] gets the bitmap on the main thread.
 */
class ImageFetchTask(private val onImage: (Bitmap) -> Unit) : AsyncTask<String, Void, ImageDetails>() {

    /**
     * Downloads an Image from the Passed [url]
     * returns the download bitmap if request is successful,
     * on failure of fetch [ImageDetails.image] of returned [ImageDetails] will be null.
     * @param url [String]s whose first element represents the URL
     * of the image that is to be downloaded.
     * @return [ImageDetails]
     */
    override fun doInBackground(vararg url: String): ImageDetails {
        var bitmap: Bitmap?
        val imageUrl = URL(url[0])
        var urlConnection: HttpURLConnection? = null
        // Only the first vararg element is used. The URL is parsed above, outside this try, so a
        // malformed URL throws out of this method.
        try {
            urlConnection = imageUrl.openConnection() as HttpURLConnection
            urlConnection.connect()
            bitmap =
                BitmapFactory.decodeStream(urlConnection.inputStream)
            return ImageDetails(image = bitmap)
        } catch (e: Exception) {
            Log.d(this::class.simpleName, "Exception while Fetching Image : " + e.message)
            bitmap = null
            return ImageDetails(image = bitmap)
        } finally {
            // Runs on both the success and the failure path.
            urlConnection?.disconnect()
        }
    }

    override fun onPostExecute(result: ImageDetails?) {
        result?.image?.let(onImage)
    }
}

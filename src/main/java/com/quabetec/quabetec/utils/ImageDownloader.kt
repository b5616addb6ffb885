package com.quabetec.quabetec.utils

import android.content.Context
import android.os.Environment
import android.util.Base64
import android.widget.Toast

import com.quabetec.quabetec.R

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ImageDownloader {
    fun createAndSaveFileFromBase64Url(context: Context, url: String) {
        //Extract mimetype from base64 url(html format) and generate file name
        val path =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // For a data URL such as "data:image/png;base64,…" the extension is the text between the
        // first "/" and the first ";", here "png".
        val fileType = url.substring(url.indexOf("/") + 1, url.indexOf(";"))
        // A millisecond timestamp gives repeated saves different names unless two happen in the
        // same millisecond.
        val generatedFileName = System.currentTimeMillis().toString() + "." + fileType
        val file = File(path, generatedFileName)
        try {
            //Create folder and file and write data to the file
            if (!path.exists()) {
                path.mkdirs()
            }
            if (!file.exists()) {
                file.createNewFile()
            }
            //Base64 is a String so remove the string till actual data comes
            val base64Data = url.substring(url.indexOf(",") + 1)
            val imageDataBytes = Base64.decode(base64Data, Base64.DEFAULT)
            val os = FileOutputStream(file)
            // use closes the stream even if write throws.
            os.use { it.write(imageDataBytes) }
            Toast.makeText(context, context.getString(R.string.image_saved), Toast.LENGTH_SHORT).show()
        } catch (e: IOException) {
            // I/O failures show a toast instead of propagating to the caller.
            Toast.makeText(context, context.getString(R.string.image_save_error), Toast.LENGTH_LONG).show()
        }
    }
}

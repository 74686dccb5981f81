/*
 * Turns a picked Uri into a File, or null when that fails: a file address maps straight to its
 * path, and a content address is streamed into a cache file named after the address's last
 * segment. Any other scheme gives null.
 */
package com.e.BulletMatka.Utilty

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File

/**
 * The file behind a picked address: a file:// address gives its own path; a content:// one is
 * copied through the ContentResolver into the cache directory.
 */
object FileUtils {
    @JvmStatic
    fun getFile(context: Context, uri: Uri): File? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return File(uri.path!!)
        if (uri.scheme != ContentResolver.SCHEME_CONTENT) return null
        val file = File(context.cacheDir, (uri.lastPathSegment ?: "upload").substringAfterLast('/'))
        // A null input stream from the resolver makes the whole call return null, and no cache
        // file is written.
        context.contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { input.copyTo(it) }
        } ?: return null
        return file
    }
}

package com.e.BulletMatka.Utilty

import android.os.Handler
import android.os.Looper
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * Request body that streams a file and reports the upload to [UploadCallbacks] on the main thread.
 */
class ProgressRequestBody(private val file: File, private val listener: UploadCallbacks) : RequestBody() {

    interface UploadCallbacks {
        fun onProgressUpdate(percentage: Int)
        fun onError()
        fun onFinish()
        fun uploadStart()
    }

    private val handler = Handler(Looper.getMainLooper())

    override fun contentType(): MediaType? = "image/*".toMediaTypeOrNull()

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        val total = file.length()
        val buffer = ByteArray(2048)
        var uploaded = 0L
        handler.post { listener.uploadStart() }
        try {
            FileInputStream(file).use { input ->
                var read = input.read(buffer)
                while (read != -1) {
                    sink.write(buffer, 0, read)
                    uploaded += read
                    // The percentage is multiplied by 100 before the integer division, so a
                    // 5000-byte file reports 40 after its first 2048-byte chunk; the guard keeps a
                    // zero total from dividing by zero.
                    val percentage = if (total > 0) (100 * uploaded / total).toInt() else 100
                    handler.post { listener.onProgressUpdate(percentage) }
                    read = input.read(buffer)
                }
            }
        } catch (e: IOException) {
            // The error is posted first and then rethrown, so OkHttp still fails the call and
            // onFinish is not posted.
            handler.post { listener.onError() }
            throw e
        }
        handler.post { listener.onFinish() }
    }
}

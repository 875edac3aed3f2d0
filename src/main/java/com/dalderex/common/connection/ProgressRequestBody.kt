/*
 * Request body that streams a file into OkHttp's sink 2048 bytes at a time. It flushes after each
 * read, then reports the running total against file.length() to the ProgressCallback.
 */
package com.dalderex.common.connection

import java.io.File
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Okio

/**
 * Sends the file in chunks and reports the bytes written after each one.
 */
class ProgressRequestBody(private val contentType: MediaType?, private val file: File, private val listener: ProgressCallback) : RequestBody() {

    override fun contentType(): MediaType? = contentType

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        Okio.source(file).use { source ->
            var written = 0L
            while (true) {
                // Reads straight into the sink's buffer, and flush pushes those bytes on before
                // the report; for a 10000-byte file the last call is (10000, 10000).
                val read = source.read(sink.buffer(), 2048)
                // -1 marks the end of the file; the loop ends without a final report.
                if (read == -1L) break
                written += read
                sink.flush()
                listener.onProgress(written, contentLength())
            }
        }
    }
}

/*
 * Wraps a ResponseBody so that reads from its source pass through a ForwardingSource. That source
 * keeps a running byte total and calls DownloadProgressListener.update with the total, the length
 * and whether the end was reached. Content type and length come straight from the wrapped body.
 */
package com.dalderex.common.connection

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio

/**
 * Reports the bytes read from the wrapped body, with done once it is exhausted.
 */
class ProgressResponseBody(private val body: ResponseBody?, private val listener: DownloadProgressListener) : ResponseBody() {

    /**
     * lazy builds one counting source on first use and hands the same one to every later source()
     * call, so the total keeps growing across calls.
     */
    private val source: BufferedSource by lazy {
        // Throws if the body was null when the source is first asked for.
        Okio.buffer(object : ForwardingSource(body!!.source()) {
            var totalRead = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val read = super.read(sink, byteCount)
                if (read != -1L) totalRead += read
                // Also called on the final -1 read, which reports done with the total unchanged.
                listener.update(totalRead, contentLength(), read == -1L)
                return read
            }
        })
    }

    override fun contentType(): MediaType? = body?.contentType()

    /**
     * -1 stands for unknown length here, both when there is no body and when the body does not
     * know its length.
     */
    override fun contentLength(): Long = body?.contentLength() ?: -1L

    override fun source(): BufferedSource = source
}

package com.dalderex.common.connection

interface ProgressCallback {

    /**
     * Bytes of the request body written so far, against the whole length.
     */
    fun onProgress(bytesWritten: Long, contentLength: Long)
}

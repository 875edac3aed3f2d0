/*
 * Callback receiving bytes read, total content length and a completion flag.
 */
package com.dalderex.common.connection

interface DownloadProgressListener {

    fun update(bytesRead: Long, contentLength: Long, done: Boolean)

}

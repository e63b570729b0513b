/*
 * Holds the state of a single Retro Rewind install in volatile fields, so one thread can update
 * them while another polls them. start resets progress before a run, and complete records how it
 * ended.
 */
package com.mirinor.android

object RetroRewindInstallStatus {
    @Volatile var running: Boolean = false
    @Volatile var label: String = ""
    @Volatile var filesDone: Int = 0
    @Volatile var downloadedBytes: Long = 0L
    @Volatile var totalBytes: Long = 0L
    @Volatile var error: String? = null
    @Volatile var finished: Boolean = false
    @Volatile var successMessage: String? = null
    @Volatile var installIncomplete: Boolean = false

    fun start(label: String) {
        running = true
        this.label = label
        filesDone = 0
        downloadedBytes = 0L
        totalBytes = 0L
        error = null
        finished = false
        successMessage = null
    }

    /**
     * A null error means success. The error is written before finished, so a reader that sees
     * finished as true also sees that error.
     */
    fun complete(error: String?) {
        this.error = error
        finished = true
        running = false
    }
}

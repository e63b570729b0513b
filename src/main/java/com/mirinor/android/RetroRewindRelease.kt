/*
 * Fixes the single Retro Rewind release this app installs. It gives the archive's download URL,
 * its expected SHA-256 and byte size, and the code.pul digest that belongs to that release.
 */
package com.mirinor.android

object RetroRewindRelease {
    const val VERSION = "6.13.4"
    const val ARCHIVE_URL = "https://cdn.update.rwfc.net/RetroRewind/zip/6.13.4-full.zip"
    const val ARCHIVE_SHA256 = "586b929de36018e5fc3f7ee73b0aba407730d38470d7a54b8a455dca14be7002"
    /**
     * Exact archive length in bytes, about 1.94 GB.
     */
    const val ARCHIVE_BYTES = 1_939_356_115L
    /**
     * Used in both collections below, so the supported set and the current entry of the known map
     * always hold the same digest.
     */
    const val CODE_PUL_SHA256 = "11f70007b093d5490ad6ad85868eff4d62b6d80f6ff321cd0c9dec2c59e1b640"

    /** Code.pul digests that are supported. */
    val SUPPORTED_CODE_PUL_SHA256 = setOf(CODE_PUL_SHA256)

    /** Known code.pul digests by release version. */
    val KNOWN_CODE_PUL_SHA256 = mapOf(
        "6.12.8" to "88cd25ff08121f7c4ddb40538703f40c270f414f2dbc55a6b4b6767e62db7253",
        "6.13.0" to "7471e1d2f61c11ab0de6544728406ee1359a4eab736b2dc6a73b741f69e7b4a3",
        "6.13.3" to "58f4ac46afdeda4d57aacab361b381ccd95f08c3dbb2779e6e5760b48b1df036",
        "6.13.4" to CODE_PUL_SHA256,
    )
}

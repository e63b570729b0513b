/*
 * Plays a bundled click through one shared SoundPool, which the first playClick call creates.
 * Loading finishes asynchronously, so taps that come before the load callback marks the sample
 * ready make no sound.
 */
package com.mirinor.android

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool

/**
 * Software touch feedback: taps play a tiny bundled UI click directly.
 */
object UiSounds {
    private var soundPool: SoundPool? = null
    private var clickSoundId = 0
    private var clickSoundReady = false

    fun playClick(context: Context) {
        val pool = soundPool ?: create(context)
        // Stays false until the load listener reports success, so early taps are skipped.
        if (clickSoundReady) {
            pool.play(clickSoundId, 1f, 1f, 0, 0, 1f)
        }
    }

    private fun create(context: Context): SoundPool {
        val attributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        // Up to four clicks can play at once.
        val pool = SoundPool.Builder()
            .setMaxStreams(4)
            .setAudioAttributes(attributes)
            .build()
        // Status 0 means the load succeeded; only the click sample's id sets the ready flag.
        pool.setOnLoadCompleteListener { _, sampleId, status ->
            if (status == 0 && sampleId == clickSoundId) {
                clickSoundReady = true
            }
        }
        clickSoundId = pool.load(context, R.raw.ui_click, 1)
        soundPool = pool
        return pool
    }
}

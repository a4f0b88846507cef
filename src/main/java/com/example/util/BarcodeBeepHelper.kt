/*
 * Gives scanner feedback as a debounced beep plus a short vibration. playBeep is the only public
 * entry point: it drops calls arriving under 120 ms apart, plays a tone through a fallback chain
 * (media-stream ToneGenerator, then alarm-stream ToneGenerator, then a locally synthesized PCM
 * buffer), and then vibrates. The two generators are shared singleton state, created in init and
 * recreated lazily after a failure. Errors from the generators, the PCM synthesizer and the
 * vibrator are caught and logged or swallowed.
 */
package com.example.util

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.ToneGenerator
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log

object BarcodeBeepHelper {

    private const val TAG = "BarcodeBeepHelper"
    /**
     * These generators are reused across beeps; null means construction or a later tone failed,
     * and the next beep will try to build a new one.
     */
    private var musicToneGen: ToneGenerator? = null
    private var alarmToneGen: ToneGenerator? = null
    /**
     * This holds the time of the last accepted beep; starting at 0 lets the first call through.
     */
    private var lastBeepTimestamp: Long = 0L
    private const val DEBOUNCE_INTERVAL_MS = 120L

    init {
        initGenerators()
    }

    /**
     * Both generators are created at volume 100; a failure leaves the field null so playAudioTone
     * can retry lazily instead of the object initializer throwing.
     */
    private fun initGenerators() {
        // Tone generators at maximum volume
        try {
            musicToneGen = ToneGenerator(AudioManager.STREAM_MUSIC, 100)
        } catch (e: Throwable) {
            Log.w(TAG, "STREAM_MUSIC ToneGenerator init failed: ${e.message}")
            musicToneGen = null
        }
        try {
            alarmToneGen = ToneGenerator(AudioManager.STREAM_ALARM, 100)
        } catch (e: Throwable) {
            Log.w(TAG, "STREAM_ALARM ToneGenerator init failed: ${e.message}")
            alarmToneGen = null
        }
    }

    /**
     * Plays a short scanner beep and triggers tactile feedback.
     * Calls arriving within the debounce interval are ignored.
     */
    @Synchronized
    fun playBeep(context: Context? = null) {
        val now = System.currentTimeMillis()
        // For example, calls at 1000 ms and 1100 ms differ by 100 < 120, so the second is dropped,
        // while one at 1120 ms plays; @Synchronized keeps this check and the update atomic across
        // threads.
        if (now - lastBeepTimestamp < DEBOUNCE_INTERVAL_MS) {
            return // Prevent double triggering from rapid repeated calls
        }
        lastBeepTimestamp = now

        playAudioTone(context)

        // Trigger a short physical haptic vibration pulse
        triggerHaptic(context)
    }

    /**
     * Tries the media stream tone, then the alarm stream tone, then a synthesized PCM beep.
     */
    private fun playAudioTone(context: Context?) {
        // With no context the volume cannot be read, so musicMuted stays false and the media tone
        // is still attempted.
        val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        // Skip the media stream when its volume is 0 (mute)
        val musicMuted =
            audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0

        var playedSuccess = false
        if (!musicMuted) {
            try {
                if (musicToneGen == null) {
                    musicToneGen = ToneGenerator(AudioManager.STREAM_MUSIC, 100)
                }
                musicToneGen?.startTone(ToneGenerator.TONE_PROP_BEEP, 120)
                playedSuccess = true
            } catch (e: Throwable) {
                Log.w(TAG, "STREAM_MUSIC tone failed: ${e.message}")
                // A generator that threw is released and nulled so the next beep builds a fresh
                // instance rather than reusing a broken one.
                try {
                    musicToneGen?.release()
                } catch (ignore: Throwable) {}
                musicToneGen = null
            }
        }

        // This step is reached when the media stream is muted or its tone threw; the alarm stream
        // is tried because it has its own volume.
        if (!playedSuccess) {
            try {
                if (alarmToneGen == null) {
                    alarmToneGen = ToneGenerator(AudioManager.STREAM_ALARM, 100)
                }
                alarmToneGen?.startTone(ToneGenerator.TONE_PROP_BEEP, 120)
                playedSuccess = true
            } catch (e: Throwable) {
                Log.w(TAG, "STREAM_ALARM tone failed: ${e.message}")
                try {
                    alarmToneGen?.release()
                } catch (ignore: Throwable) {}
                alarmToneGen = null
            }
        }

        // Custom tone generation fallback using AudioTrack
        if (!playedSuccess) {
            playSynthesizedPcmBeep()
        }
    }

    /**
     * Synthesizes a scanner beep locally using AudioTrack.
     */
    private fun playSynthesizedPcmBeep() {
        try {
            val sampleRate = 44100
            // Duration of the beep in ms
            val durationMs = 100
            // 44100 * 100 / 1000 = 4410 samples, each stored as two bytes, giving 8820 bytes.
            val totalSamples = (sampleRate * durationMs) / 1000
            val samples = DoubleArray(totalSamples)
            val byteData = ByteArray(totalSamples * 2)

            // Frequency: 2200 Hz
            val frequencyHz = 2200.0
            for (i in 0 until totalSamples) {
                // sampleRate / frequencyHz is about 20.05 samples per cycle, so the sine argument
                // advances 2π per cycle.
                samples[i] = Math.sin(2.0 * Math.PI * i / (sampleRate / frequencyHz))
            }

            // Convert to 16-bit little endian PCM, fading out over the last 20% of the buffer
            var byteIndex = 0
            for (sample in samples) {
                // byteIndex counts bytes, so with 8820 bytes the fade starts past 7056. At
                // byteIndex 7938, env is (8820 - 7938) / 1764 = 0.5, and it falls toward 0 at the
                // end.
                val env = if (byteIndex > byteData.size * 0.8) {
                    (byteData.size - byteIndex) / (byteData.size * 0.2)
                } else {
                    1.0
                }
                // The sample is scaled to the signed 16-bit range; toShort().toInt() sign-extends,
                // so the masks below extract the two's-complement low and high bytes.
                val p = (sample * Short.MAX_VALUE * env.coerceIn(0.0, 1.0)).toInt().toShort().toInt()
                byteData[byteIndex++] = (p and 0xFF).toByte() // Lowest order byte (Little Endian LSB)
                byteData[byteIndex++] = ((p and 0xFF00) ushr 8).toByte() // Highest order byte (Little Endian MSB)
            }

            val audioFormat =
                AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(sampleRate)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build()

            // Static mode with a buffer sized exactly to the PCM data requires the whole write to
            // happen before play().
            val audioTrack = AudioTrack.Builder().setAudioAttributes(
                    AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
                )
                .setAudioFormat(audioFormat).setBufferSizeInBytes(byteData.size)
                .setTransferMode(AudioTrack.MODE_STATIC).build()

            audioTrack.write(byteData, 0, byteData.size)
            audioTrack.play()

            // Release the AudioTrack shortly after playback ends
            Handler(Looper.getMainLooper()).postDelayed({
                // This runs 150 ms after start (the 100 ms beep plus a 50 ms margin) on the main
                // looper, freeing the native track once playback has ended.
                try {
                    audioTrack.stop()
                    audioTrack.release()
                } catch (ignore: Throwable) {
                    // Ignore cleanup failures
                }
            }, (durationMs + 50).toLong())
        } catch (e: Throwable) {
            Log.w(TAG, "PCM synthesizer failed: ${e.message}")
        }
    }

    private fun triggerHaptic(context: Context?) {
        try {
            // Without a context no vibrator service can be reached, so haptics are skipped
            // silently.
            if (context == null) return

            // Android 12+ goes through VibratorManager, 8.0–11 use the Vibrator service with a
            // VibrationEffect, and older versions use the millisecond vibrate overload; each path
            // pulses for 70 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vibratorManager =
                    context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                @Suppress("DEPRECATION") vibratorManager?.defaultVibrator?.vibrate(
                    VibrationEffect.createOneShot(70, VibrationEffect.DEFAULT_AMPLITUDE)
                )
            } else {
                @Suppress("DEPRECATION") val vibrator =
                    context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                @Suppress("DEPRECATION") if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator?.vibrate(
                        VibrationEffect.createOneShot(70, VibrationEffect.DEFAULT_AMPLITUDE)
                    )
                } else {
                    @Suppress("DEPRECATION") vibrator?.vibrate(70)
                }
            }
        } catch (e: Throwable) {
            // Silently handle if vibrator permission or hardware is unavailable
        }
    }
}

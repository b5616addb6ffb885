/*
 * Runs a countdown on a java.util.Timer that reports each tick, then signals and triggers a photo
 * capture, and restarts itself after each capture while autoCaptureIsPaused is false.
 */
package com.quabetec.quabetec.utils

import java.util.Timer
import java.util.TimerTask

class CameraTimer(
    private val autoCaptureStartButton: (value: String) -> Unit,
    private val autoCapturedPhotoButton: () -> Unit,
    private val capturePhoto: () -> Unit,
) {
    private val countdownInitialValue = 1
    private var timer: Timer? = null
    private var seconds = 0
    var autoCaptureIsPaused:Boolean = true

    fun startTimer() {
        timer?.cancel()
        seconds = countdownInitialValue
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // With the initial value 1, the first tick, 1.5 s after start, reports "1".
                // Seconds then drops to 0, so the capture fires on that same tick.
                autoCaptureStartButton(seconds.toString())
                seconds--
                if (seconds <= 0) {
                    autoCapturedPhotoButton()
                    seconds = 0
                    clearTimer()
                    capturePhoto()
                }
            }
        }, 1500, 1000)
    }

    fun clearTimer() {
        seconds = 0
        timer?.cancel()
        timer?.purge()
        timer = null

        if (!autoCaptureIsPaused) {
            // When called from inside the timer task, this schedules the next cycle before
            // capturePhoto runs. All callbacks run on the timer's background thread.
            startTimer()
        }
    }
}

/*
 * Inflates activity_camera with no parent, then looks up its six child views once, when the
 * binding is built. Each lookup is typed by its field. An id that is missing fails when inflate
 * runs, through Kotlin's null check on the platform type, and so does an id of the wrong type,
 * through the cast. Neither failure waits for later use.
 */
package com.quabetec.quabetec.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.otaliastudios.cameraview.CameraView
import com.quabetec.quabetec.R

/**
 * View binding for activity_camera.xml.
 */
class ActivityCameraBinding private constructor(val root: FrameLayout) {
    val camera: CameraView = root.findViewById(R.id.camera)
    val buttonCapture: FloatingActionButton = root.findViewById(R.id.buttonCapture)
    val countdownLabel: TextView = root.findViewById(R.id.countdownLabel)
    val photoCountLabel: TextView = root.findViewById(R.id.photoCountLabel)
    val creditLabel: TextView = root.findViewById(R.id.creditLabel)
    val pickFromGallery: Button = root.findViewById(R.id.pickFromGallery)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityCameraBinding =
            ActivityCameraBinding(inflater.inflate(R.layout.activity_camera, null, false) as FrameLayout)
    }
}

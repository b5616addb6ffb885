package com.otaliastudios.cameraview

import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.PictureFormat
import com.otaliastudios.cameraview.size.Size

/**
 * The camera device's part: the engine reports a picture of the given size to the view.
 */
fun CameraView.deliverPicture(width: Int, height: Int, jpeg: ByteArray) {
    val picture = PictureResult.Stub().apply {
        size = Size(width, height)
        data = jpeg
        format = PictureFormat.JPEG
        facing = Facing.BACK
    }
    mCameraCallbacks.dispatchOnPictureShutter(false)
    mCameraCallbacks.dispatchOnPictureTaken(picture)
}

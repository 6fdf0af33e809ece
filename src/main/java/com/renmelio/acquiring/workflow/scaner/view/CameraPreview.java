/*
 * Surface view that shows a camera preview and passes preview frames and autofocus results to
 * callbacks supplied by the caller. The constructor registers the view as its own surface
 * callback. surfaceCreated attaches the display, and each surfaceChanged stops the preview,
 * reattaches it with the frame callback, restarts it and requests one autofocus. surfaceDestroyed
 * does nothing, and this class never releases the camera.
 */
package com.renmelio.acquiring.workflow.scaner.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renmelio.log.terminal.CustomLog;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private Camera camera;
    private Camera.PreviewCallback previewCallback;
    private Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback,
                         Camera.AutoFocusCallback autoFocusCallback) {
        super(context);
        this.camera = camera;
        this.previewCallback = previewCallback;
        this.autoFocusCallback = autoFocusCallback;

        holder = getHolder();
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            CustomLog.d("CameraPreview", "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Without a camera or a surface there is nothing to restart.
        if (camera == null || this.holder.getSurface() == null) {
            return;
        }
        try {
            // The preview is stopped before it is reconfigured; an exception from stopping a
            // preview that never started is swallowed.
            camera.stopPreview();
        } catch (Exception e) {
        }
        try {
            camera.setPreviewDisplay(this.holder);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            CustomLog.d("CameraPreview", "Error starting camera preview: " + e.getMessage());
        }
    }
}

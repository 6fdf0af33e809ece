/*
 * Camera screen that scans barcodes with the zbar ImageScanner and hands the first code the
 * workflow accepts to the ScannerManager before closing. onResume opens the camera and attaches a
 * CameraPreview that sends preview frames to previewCb and focus results to autoFocusCB; onPause
 * stops and releases the camera. Each frame is loaded into a Y800 Image sized to the preview and
 * scanned, and each decoded symbol is checked with validateBarCode. The first valid one is stored
 * with setCodeStr, and the activity finishes.
 */
package com.renmelio.acquiring.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.workflow.scaner.manager.ScannerManager;
import com.renmelio.acquiring.workflow.scaner.view.CameraPreview;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ScanerActivity extends MasterForm {
    private FrameLayout preview;
    private Image codeImage;
    private String lastScannedCode;
    private ImageScanner scanner;
    private Camera mCamera;
    private CameraPreview mPreview;
    private Handler autoFocusHandler;
    private TextView scanText;

    /**
     * barcodeScanned is set once a valid code is stored, and later frames are then ignored;
     * previewing gates the autofocus loop.
     */
    private boolean barcodeScanned = false;
    private boolean previewing = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.scaner);

        lblCaption.setText(R.string.scan_code);

        autoFocusHandler = new Handler();
        preview = (FrameLayout) findViewById(R.id.cameraPreview);

        scanner = new ImageScanner();
        // x and y scan density
        scanner.setConfig(0, 256, 3);
        scanner.setConfig(0, 257, 3);

        scanText = (TextView) findViewById(R.id.scanText);

    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeCamera();
    }

    public void onPause() {
        super.onPause();
        releaseCamera();
    }

    /**
     * A safe way to get an instance of the Camera object.
     */
    public static Camera getCameraInstance() {
        // Returns null when the camera cannot be opened; resumeCamera still builds the preview but
        // then skips creating the image buffer.
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // previewing is cleared first, so a pending doAutoFocus does nothing once the camera
            // is gone.
            previewing = false;
            mCamera.cancelAutoFocus();
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void resumeCamera() {
        scanText.setText(getString(R.string.scan_process));
        mCamera = getCameraInstance();

        // Attach camera preview
        mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
        preview.removeAllViews();
        preview.addView(mPreview);

        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            // The frame image matches the preview size and is rebuilt each time the camera is
            // reopened.
            codeImage = new Image(size.width, size.height, "Y800");

            previewing = true;
            mPreview.refreshDrawableState();
        }
    }

    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (previewing && mCamera != null && autoFocusCB != null)
                mCamera.autoFocus(autoFocusCB);
        }
    };

    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (barcodeScanned) {
                return;
            }


            codeImage.setData(data);

            int result = scanner.scanImage(codeImage);

            if (result != 0) {
                SymbolSet syms = scanner.getResults();

                for (Symbol sym : syms) {
                    lastScannedCode = sym.getData();
                    if (lastScannedCode != null) {

                        ScannerManager manager = Config.workFlowManager.getScannerManager();
                        boolean isCode = manager.validateBarCode(lastScannedCode);

                        if (isCode) {
                            scanText.setText(getString(R.string.scan_process) + lastScannedCode);
                            barcodeScanned = true;
                            manager.setCodeStr(lastScannedCode);
                            finish();
                            break;

                        } else {
                            scanText.setText(getString(R.string.scan_error));
                        }
                    }
                }
            }

            // Returns the frame buffer to the camera so it can be reused for a later frame.
            camera.addCallbackBuffer(data);
        }
    };

    final Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Schedules the next focus pass one second later, whether or not focusing succeeded,
            // which keeps the focus cycling.
            autoFocusHandler.postDelayed(doAutoFocus, 1000L);
        }
    };

    @Override
    public String getNamePathError() {
        return null;
    }
}

/*
 * Checks that the scanner screen decodes a Code 128 barcode from a raw camera preview frame: frame
 * draws the code into an NV21 buffer, and the test feeds that buffer to the screen's preview
 * callback. A seven-digit code leaves the manager empty and the screen open. A twelve-digit code
 * is stored in the ScannerManager registered in Config, and the screen finishes.
 */
package com.renmelio.acquiring.activity;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.workflow.scaner.manager.ScannerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScanerActivityTest {

    @Test
    public void barcodeInCameraFrameIsDecodedAndKeptForTheScreen() {
        Config.isAlive = true;
        Login.sess_end = System.currentTimeMillis() + 600000L;
        // The manager is registered in Config before the activity is built.
        ScannerManager manager = new ScannerManager();
        manager.setFirstScreen();
        Config.workFlowManager.setScannerManager(manager);
        ScanerActivity activity = Robolectric.buildActivity(ScanerActivity.class).setup().get();
        Camera camera = Camera.open();
        // The camera's preview size sets the frame's dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();

        activity.previewCb.onPreviewFrame(frame("1234567", size), camera);
        assertNull(manager.getCode12Str());
        assertFalse(activity.isFinishing());

        activity.previewCb.onPreviewFrame(frame("301234567890", size), camera);
        assertEquals("301234567890", manager.getCode12Str());
        assertTrue(activity.isFinishing());
    }

    /**
     * An NV21 preview frame: the grey plane holds the Code 128 barcode, the colour plane is neutral.
     */
    static byte[] frame(String code, Camera.Size size) {
        // The barcode spans the full frame width and half its height.
        BitMatrix bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, size.width, size.height / 2);
        // NV21 holds width×height grey bytes followed by half as many colour bytes; 640×480 gives
        // 307200 + 153600 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // The grey plane starts white, and the colour plane is filled with 0x80.
        Arrays.fill(frame, (byte) 0xFF);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 0x80);
        // Starting a quarter of the way down centres the bars vertically; for a height of 480 they
        // cover rows 120 to 359.
        int top = size.height / 4;
        for (int y = 0; y < bars.getHeight(); y++) {
            for (int x = 0; x < bars.getWidth(); x++) {
                if (bars.get(x, y)) {
                    // A dark module becomes a 0 grey byte at row × width + column.
                    frame[(top + y) * size.width + x] = 0;
                }
            }
        }
        return frame;
    }
}

// Stands in for the ZBar image (native library); holds a camera frame for the ZXing-based ImageScanner.
package net.sourceforge.zbar;

public class Image {

    private final int width;
    private final int height;
    private byte[] data;

    /**
     * format is the fourcc of the data; "Y800" is 8-bit grey, and the camera's NV21 frames start
     * with exactly such a plane.
     */
    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    byte[] getData() {
        return data;
    }
}

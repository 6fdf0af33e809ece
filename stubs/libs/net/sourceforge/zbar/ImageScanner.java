// Stands in for the ZBar scanner (native library): the grey plane of the image is decoded by ZXing
// core, along the rows and, when the Y density is set, along the columns too.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {

    private static final int CONFIG_Y_DENSITY = 257;

    private final MultiFormatReader reader = new MultiFormatReader();
    private int yDensity = 1;
    private List<Symbol> results = new ArrayList<Symbol>();

    public ImageScanner() {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    /**
     * Only the Y density matters here: 0 turns the column scan off. ZXing picks its own row step.
     */
    public void setConfig(int symbology, int config, int value) {
        if (config == CONFIG_Y_DENSITY) {
            yDensity = value;
        }
    }

    /**
     * Returns the number of symbols found, 0 when none.
     */
    public int scanImage(Image image) {
        results = new ArrayList<Symbol>();
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] grey = image.getData();
        String text = decode(grey, width, height);
        if (text == null && yDensity > 0) {
            text = decode(rotate(grey, width, height), height, width);
        }
        if (text != null) {
            results.add(new Symbol(text));
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return new SymbolSet(Collections.unmodifiableList(results));
    }

    private String decode(byte[] grey, int width, int height) {
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(grey, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /**
     * The grey plane turned a quarter clockwise, so columns become rows.
     */
    private static byte[] rotate(byte[] grey, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + (height - 1 - y)] = grey[y * width + x];
            }
        }
        return rotated;
    }
}

package com.renmelio.util.verification.client;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    /**
     * Получает строку по изображения на программном уровне создания (тупо текст)
     *
     * @param text - текст
     * @return Изображение в формате String
     *
     */
    public static String convertImageResourceIntoBase64String(String text) {
        // Returns a single-line Base64 PNG with no line breaks, because of NO_WRAP. PNG is
        // lossless, so the quality 90 has no effect.
        Bitmap bitmap = createBitmapFromText(text);

        // OutputStream receives the compressed bitmap
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // the stream is filled by method compress
        bitmap.compress(Bitmap.CompressFormat.PNG,90,byteStream); // 90 is quality
        // We convert to Base 64
        return Base64.encodeToString(byteStream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Получает Bitmap по тексту, внутри подсчитаем все что нужно
     * - Сам цикл для расстановки кол-ва переносов
     *
     * @param text - текст
     * @return bitmap
     *
     */
    private static Bitmap createBitmapFromText(String text) {

        // A fixed 600x200 canvas is filled white. Text is centered at x=300, and lines wider than
        // the canvas are clipped rather than wrapped.
        Bitmap bitmap = Bitmap.createBitmap(600, 200, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(55);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawRect(0, 0, 600, 200, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPaint(paint);
        paint.setColor(Color.BLACK);

        String[] strings = getArrayText(text);

        for (int i=0;i<strings.length;i++) {
            /**
             * (strings.length + 1)
             * Строки распределяются по высоте равномерно, с равными отступами сверху и снизу
             */
            int y = (i + 1) * 200 / (strings.length + 1);
            // y is the text baseline, computed with integer division. Three lines land at 50, 100
            // and 150, and one line lands at 100.
            canvas.drawText(strings[i], 300, y, paint);
        }
        return bitmap;
    }

    /**
     * Разбивает строку в массив каджый элемент в новую строку
     *
     * @param text - текст
     * @return массив текста
     */
    private static String[] getArrayText(String text) {

        String[] array = null;

        // split drops trailing empty parts, so "A\n" draws one line. "" draws one empty line, and
        // null throws.
        array = text.split("\n");


        return array;
    }

}

package app.util;

import android.graphics.Bitmap;

/**
 * 图片着色器
 * 用纯色对图片着色
 */
public class BitmapTint {

    /**
     * 给bitmap着色
     * @param source bitmap
     * @param color 颜色
     * @param pixels 像素缓冲，可重用
     * @return 着色后的bitmap
     */
    public static Bitmap tintPixels(Bitmap source, int color, int[] pixels) {
        int width = source.getWidth();
        int height = source.getHeight();
        // pixels must hold at least width*height ints or getPixels throws; any extra length is
        // ignored.
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int i = 0, len = width * height; i < len; i++) {
            // 保留 alpha 通道
            pixels[i] = (pixels[i] & 0xFF000000) | (color & 0x00FFFFFF);
        }

        // 若 bitmap 可变则直接覆盖；否则创建新 bitmap 并释放原始的
        if (source.isMutable()) {
            source.setPixels(pixels, 0, width, 0, 0, width, height);
            return source;
        } else {
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result.setPixels(pixels, 0, width, 0, 0, width, height);
            source.recycle();
            return result;
        }
    }

    /**
     * 给bitmap着色
     * @param source bitmap
     * @param color 颜色
     * @return bitmap
     */
    public static Bitmap tint(Bitmap source, int color) {
        int[] pixels = new int[source.getWidth() * source.getHeight()];

        return tintPixels(source, color, pixels);
    }
}

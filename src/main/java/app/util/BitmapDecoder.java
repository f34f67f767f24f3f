/*
 * Decodes an image from a file descriptor at reduced size. A bounds-only pass reads the image's
 * dimensions, a power-of-two sample factor is chosen from them, and a second pass decodes the
 * pixels at that factor.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

public class BitmapDecoder {

    public static Bitmap decodeSampled(FileDescriptor fileDescriptor,
                                       int reqWidth,
                                       int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag set, the first decode only fills outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        if (reqWidth == 0 || reqHeight == 0 ) {
            return 1;
        }
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // The loop doubles the factor while halving the image once more would still cover both
            // requested sides. For example, 2000x1500 with a 400x300 request gives halves
            // 1000x750: the factor goes 1 to 2 to 4, and stops because 1000/8 is under 400. The
            // decode is then 500x375, never smaller than the request.
            while (
                (halfHeight / inSampleSize) >= reqHeight
                && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}

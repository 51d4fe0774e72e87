/*
 * Reads an image's stored size with a bounds-only decode and its EXIF orientation as degrees;
 * neither loads pixel data.
 */
package app.util;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.IOException;

/** Facts about an image file, read without loading its pixels. */
public class ImageUtils {

    /** Width and height as stored in the file. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds the decode returns no bitmap and only fills outWidth and
        // outHeight; if the file cannot be decoded, they come back as -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /** The clockwise rotation in degrees (0, 90, 180 or 270) that the file's EXIF orientation asks for. */
    public static int getRotation(String path) {
        try {
            // Only the three pure rotations map to degrees. Flipped orientations, a missing tag
            // (read as normal), unknown values and an unreadable file all give 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}

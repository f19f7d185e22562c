/*
 * Decodes an image file named by a Uri's path and, when its EXIF orientation asks for a 90, 180 or
 * 270 degree turn, returns a rotated copy; otherwise it returns the decoded bitmap itself.
 */
package com.tordeza.mika.driver.views.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

public class Obj_Exif {

    /**
     * Loads the photo file that uri names and turns it upright by its EXIF orientation.
     */
    public static Bitmap doExifImage(Uri uri) throws IOException {
        // Only the Uri's path is read, so the Uri must name a file reachable by path, as file:
        // Uris do.
        String path = uri.getPath();
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // A missing tag reads as ORIENTATION_NORMAL, which ends in the early return below.
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees = 0;
        // Mirrored orientation values match no case and keep degrees at 0, so they come back
        // unrotated.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For a 90 or 270 degree turn, a 40x30 bitmap comes back 30x40; true asks for filtered
        // resampling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}

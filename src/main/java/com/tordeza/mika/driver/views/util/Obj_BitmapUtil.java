package com.tordeza.mika.driver.views.util;

import android.graphics.Bitmap;

public class Obj_BitmapUtil {


    /**
     * Scales to fit inside maxWidth by maxHeight, keeping the aspect ratio. For example, 400x200
     * into 100x100 gives ratio 2, so the height becomes 50 and the result is 100x50. A
     * non-positive bound returns the image unchanged.
     */
    public static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        if(maxHeight > 0 && maxWidth >0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratio = (float) width / height;
            if ((float) maxWidth / maxHeight > ratio) {
                maxWidth = (int) (maxHeight * ratio);
            } else {
                maxHeight = (int) (maxWidth / ratio);
            }
            image = Bitmap.createScaledBitmap(image, maxWidth, maxHeight, true);
        }
        return image;
    }

}

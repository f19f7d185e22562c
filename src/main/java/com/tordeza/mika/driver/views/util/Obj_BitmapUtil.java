package com.tordeza.mika.driver.views.util;

import android.graphics.Bitmap;

public class Obj_BitmapUtil {


    /**
     * Scales to fit inside Width by Height, keeping the aspect ratio. For example, 400x200 into
     * 100x100 gives ratio 2, so Height becomes 50 and the result is 100x50. A non-positive bound
     * returns the image unchanged.
     */
    public static Bitmap resize(Bitmap image, int Width, int Height) {
        if(Height > 0 && Width >0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratio = (float) width / height;
            if ((float) Width / Height > ratio) {
                Width = (int) (Height * ratio);
            } else {
                Height = (int) (Width / ratio);
            }
            image = Bitmap.createScaledBitmap(image, Width, Height, true);
        }
        return image;
    }

}

/*
 * Encodes a bitmap as full-quality JPEG and returns it as a Base64 string, or an empty string if
 * compression or encoding throws.
 */
package com.tordeza.mika.driver.views.util;

import android.graphics.Bitmap;

import com.loopj.android.http.Base64;

import java.io.ByteArrayOutputStream;

public class Obj_Base64 {

    public static String imageToBase64(Bitmap bitmap){
        String str="";
        try{
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
            str = Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
        }catch (Exception e){

        }
        return str;
    }
}

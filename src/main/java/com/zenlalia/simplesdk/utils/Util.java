/*
 * Two static helpers: the device's ANDROID_ID string, and a bitmap encoded as PNG bytes.
 */
package com.zenlalia.simplesdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;

public class Util {

    /**
     * The device's Settings.Secure.ANDROID_ID.
     */
    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The bitmap as PNG bytes, for a WeChat thumbnail; it is recycled afterwards when needRecycle.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 is ignored; when needRecycle is true the caller
        // must not touch bmp after this call.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}

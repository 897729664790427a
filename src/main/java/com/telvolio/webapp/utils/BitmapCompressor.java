/*
 * Decodes an image with a power-of-two sample size so the result stays near 720x1280. It reads
 * only the bounds first, then decodes the pixels with the chosen size.
 */
package com.telvolio.webapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按尺寸采样解码图片, 减小上传图片的内存和体积
 */
public class BitmapCompressor {

    private static final int MAX_WIDTH = 720;
    private static final int MAX_HEIGHT = 1280;

    public static Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles while one more halving would still reach a limit. A 3000x4000 image passes at 2
        // and at 4, then stops because 3000/8 = 375 and 4000/8 = 500, giving 750x1000. An
        // unreadable file keeps sample 1 and decodes to null.
        while (options.outWidth / (sampleSize * 2) >= MAX_WIDTH || options.outHeight / (sampleSize * 2) >= MAX_HEIGHT) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}

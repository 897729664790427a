/*
 * Loads an image with Glide as a bitmap, decodes a QR code from it on a new thread and sends the
 * text as a local broadcast. A failed load broadcasts null at once. Glide and the broadcast both
 * use the application context, not the activity; callers must register for the action to receive
 * the result.
 */
package com.telvolio.webapp.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 识别图片中的二维码(长按图片菜单)。
 * 结果通过本地广播 "com.momo.zxing.utils.LongClickImage"(extra "result", 识别失败时为 null)返回。
 */
public class QRCodeComponent {

    private static final String ACTION_LONG_CLICK_IMAGE = "com.momo.zxing.utils.LongClickImage";

    /**
     * @param imageUrl 图片地址(网络地址、data: 或本地路径)
     */
    public static void image(Activity activity, String imageUrl) {
        final Context context = activity.getApplicationContext();
        // Glide calls onResourceReady on the main thread, so the decode, a slow TRY_HARDER scan,
        // is moved to its own thread.
        Glide.with(context).asBitmap().load(imageUrl).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendResult(context, decode(resource));
                    }
                }).start();
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // A failed load still broadcasts, with a null result, so a receiver hears back
                // either way.
                sendResult(context, null);
            }
        });
    }

    /**
     * 用 zxing 识别位图中的二维码, 没有识别到时返回 null
     */
    private static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int is needed per pixel. For example, a 1080×1920 bitmap takes 2,073,600 ints, about
        // 8 MB.
        int[] pixels = new int[width * height];
        // With a stride equal to the width, the whole bitmap is copied row by row as ARGB ints,
        // which RGBLuminanceSource turns into luminance.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Decoding is limited to QR codes and told to search more thoroughly, reading the text as
        // UTF-8.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new MultiFormatReader().decode(binaryBitmap, hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    private static void sendResult(Context context, String result) {
        // The result extra is null when no code was found, so receivers must check for null.
        Intent intent = new Intent(ACTION_LONG_CLICK_IMAGE);
        intent.putExtra("result", result);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}

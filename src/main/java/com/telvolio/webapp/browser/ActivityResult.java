/*
 * Starts activities for a result and routes the reply to a one-shot listener. start bumps the
 * request code and stores the listener, replacing any earlier one. run fires the listener only for
 * the latest code, and the context must be an Activity for the cast.
 */
package com.telvolio.webapp.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityResult {
    private final Context mContext;
    private int mRequestCode = 0;
    private ActivityResultListener mListener = null;

    public static abstract class ActivityResultListener {
        public abstract void run(int resultCode, Intent result);
    }

    public ActivityResult(Context context) {
        mContext = context;
    }

    public void start(Intent intent, ActivityResultListener listener) {
        mRequestCode++;
        mListener = listener;

        ((Activity) mContext).startActivityForResult(intent, mRequestCode);

    }

    public void run(int requestCode, int resultCode, Intent result) {
        if (requestCode == mRequestCode && mListener != null) {
            ActivityResultListener listener = mListener;
            // Cleared before the call, so a listener that starts another request keeps that new
            // listener.
            mListener = null;
            listener.run(resultCode, result);
        }
    }
}

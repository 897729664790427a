package com.galdaria.fingerpirnt.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of the fingerprint handlers. A subclass probes its hardware in the constructor
 * (setHardwareEnabled / setRegisteredFingerprint), starts and stops the sensor in
 * startListening / stopListening, and reports each attempt through onSucceed, onNotMatch or
 * onFailed. This class counts the failed attempts and tells the AuthListener.
 */
public abstract class FingerprintHandler {
    protected Context context;
    private Callback callback;
    private AuthListener authListener;
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    private boolean hardwareEnabled;
    private boolean registeredFingerprint;
    private int maxAttempts;
    private int failedAttempts;
    // true once identify has ended (success, lockout or cancel); later sensor callbacks are ignored
    private boolean finished = true;

    public interface Callback {
        void onError(Throwable error);
    }

    public interface AuthListener {
        void onSucceeded();

        void onRetry(int countLeft);

        void onLockout();
    }

    protected FingerprintHandler(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Hardware present and at least one fingerprint registered.
     */
    public boolean isEnabled() {
        return hardwareEnabled && registeredFingerprint;
    }

    public boolean isHardwareEnabled() {
        return hardwareEnabled;
    }

    public boolean isRegisteredFingerprint() {
        return registeredFingerprint;
    }

    /**
     * Listens for up to maxAttempts fingers; after the last wrong one the listener gets onLockout.
     */
    public void identify(int maxAttempts, AuthListener listener) {
        // Each call resets the count, so a new identify after a lockout or cancel starts again
        // with all maxAttempts.
        this.maxAttempts = maxAttempts;
        this.authListener = listener;
        this.failedAttempts = 0;
        this.finished = false;
        // Without hardware and a registered finger the listener gets onLockout at once and the
        // sensor is never started.
        if (!isEnabled()) {
            onFailed();
            return;
        }
        startListening();
    }

    public void cancel() {
        // finished is set before the sensor stops, so callbacks raised while stopping are ignored.
        finished = true;
        stopListening();
    }

    protected void setHardwareEnabled(boolean hardwareEnabled) {
        this.hardwareEnabled = hardwareEnabled;
    }

    protected void setRegisteredFingerprint(boolean registeredFingerprint) {
        this.registeredFingerprint = registeredFingerprint;
    }

    protected void onCatchException(Throwable t) {
        if (callback != null) {
            callback.onError(t);
        }
    }

    /**
     * The finished guard lets only the first outcome reach the listener; nothing reaches it after
     * cancel.
     */
    protected void onSucceed() {
        if (finished) {
            return;
        }
        finished = true;
        if (authListener != null) {
            authListener.onSucceeded();
        }
    }

    protected void onNotMatch() {
        if (finished) {
            return;
        }
        // With maxAttempts 3, wrong fingers give onRetry(2), onRetry(1), then onLockout; with
        // maxAttempts 0 or less the first wrong finger locks out.
        failedAttempts++;
        if (failedAttempts < maxAttempts) {
            if (authListener != null) {
                authListener.onRetry(maxAttempts - failedAttempts);
            }
            if (restartsAfterNotMatch()) {
                // this sensor stops after each attempt: listen again for the next finger
                startListening();
            }
        } else {
            // onFailed runs first so finished is set before stopListening.
            onFailed();
            stopListening();
        }
    }

    protected void onFailed() {
        if (finished) {
            return;
        }
        finished = true;
        if (authListener != null) {
            authListener.onLockout();
        }
    }

    protected void runOnUiThread(Runnable runnable) {
        // Always posts to the main looper, so the runnable runs later on the main thread even when
        // called from it.
        uiHandler.post(runnable);
    }

    protected abstract void startListening();

    protected abstract void stopListening();

    /**
     * true when the sensor ends its session after a wrong finger, so that onNotMatch has to start
     * listening again; false when the session goes on by itself (Android's FingerprintManager).
     */
    protected boolean restartsAfterNotMatch() {
        return true;
    }
}

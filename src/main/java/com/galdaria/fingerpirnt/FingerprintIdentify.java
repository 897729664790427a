package com.galdaria.fingerpirnt;

import android.content.Context;

import com.galdaria.fingerpirnt.base.FingerprintHandler;
import com.galdaria.fingerpirnt.impl.AndroidFingerprint;
import com.galdaria.fingerpirnt.impl.SamsungFingerprint;

/**
 * Picks the fingerprint handler of this device: the platform one, else Samsung Pass.
 */
public class FingerprintIdentify {
    private FingerprintHandler fingerprint;
    private boolean probing;

    public FingerprintIdentify(Context context, final FingerprintHandler.Callback callback) {
        AndroidFingerprint androidFingerprint = new AndroidFingerprint(context, callback);
        fingerprint = androidFingerprint;
        if (androidFingerprint.isEnabled()) {
            return;
        }
        // On a device without Samsung Pass the probe fails; that is the answer, not an error to report.
        probing = true;
        // probing is true only while the SamsungFingerprint constructor runs, so errors from its
        // probe are dropped and later errors reach callback.
        SamsungFingerprint samsungFingerprint = new SamsungFingerprint(context, new FingerprintHandler.Callback() {
            @Override
            public void onError(Throwable error) {
                if (!probing && callback != null) {
                    callback.onError(error);
                }
            }
        });
        probing = false;
        // When neither handler is enabled, fingerprint stays the Android one, so isAvailable is
        // false and identify reports onLockout at once.
        if (samsungFingerprint.isEnabled()) {
            fingerprint = samsungFingerprint;
        }
    }

    /**
     * Hardware present and a fingerprint registered.
     */
    public boolean isAvailable() {
        return fingerprint.isEnabled();
    }

    public void identify(int maxAttempts, FingerprintHandler.AuthListener listener) {
        fingerprint.identify(maxAttempts, listener);
    }

    public void cancel() {
        fingerprint.cancel();
    }
}

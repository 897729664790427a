// Stand-in for the Samsung Pass SDK's SpassFingerprint (not served here): a device without Samsung
// Pass; no finger is registered and identifying is not supported.
package com.samsung.android.sdk.pass;

import android.content.Context;

public class SpassFingerprint {

    public interface IdentifyListener {
        void onFinished(int status);

        void onReady();

        void onStarted();

        void onCompleted();
    }

    public SpassFingerprint(Context context) {
    }

    public boolean hasRegisteredFinger() {
        return false;
    }

    public void startIdentify(IdentifyListener listener) {
        // Always throws; the real SDK starts a fingerprint scan and reports through the listener.
        throw new UnsupportedOperationException("Samsung Pass is not supported on this device");
    }

    public void cancelIdentify() {
    }
}

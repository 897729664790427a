/*
 * Connects the fingerprint service behind FingerprintManagerWrapper to the FingerprintHandler
 * base. The constructor records whether hardware is present and whether fingerprints are enrolled.
 * startListening begins an authentication and routes its outcomes to onSucceed, onNotMatch or
 * onFailed. stopListening cancels it through the CancellationSignal the two methods share.
 * Exceptions go to onCatchException and are not rethrown.
 */
package com.galdaria.fingerpirnt.impl;

import android.content.Context;
import android.support.v4.os.CancellationSignal;

import com.galdaria.fingerpirnt.base.FingerprintHandler;
import com.galdaria.fingerpirnt.compat.FingerprintManagerWrapper;

public class AndroidFingerprint extends FingerprintHandler {
    private CancellationSignal cancellationSignal;
    private FingerprintManagerWrapper wrapper;

    public AndroidFingerprint(Context context, Callback callback) {
        super(context, callback);

        // If creating the wrapper throws, wrapper stays null. A later startListening then throws
        // inside its try and ends in onFailed.
        try {
            wrapper = FingerprintManagerWrapper.from(this.context);
            setHardwareEnabled(wrapper.isHardwareDetected());
            setRegisteredFingerprint(wrapper.hasEnrolledFingerprints());
        } catch (Throwable t) {
            onCatchException(t);
        }
    }

    @Override
    protected void startListening() {
        try {
            // A new signal is made on each start, so stopListening cancels only the latest
            // authentication.
            cancellationSignal = new CancellationSignal();
            wrapper.authenticate(null, 0, cancellationSignal, new FingerprintManagerWrapper.AuthCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManagerWrapper.AuthResult result) {
                    super.onAuthenticationSucceeded(result);
                    AndroidFingerprint.this.onSucceed();
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    AndroidFingerprint.this.onNotMatch();
                }

                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errorString) {
                    super.onAuthenticationError(errMsgId, errorString);
                    AndroidFingerprint.this.onFailed();
                }
            }, null);
        } catch (Throwable t) {
            // A failure to start counts as a failed attempt, so callers still get a result
            // callback.
            onCatchException(t);
            onFailed();
        }
    }

    @Override
    protected void stopListening() {
        try {
            // The signal is null until the first startListening, so stopping before any start does
            // nothing.
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
        } catch (Throwable t) {
            onCatchException(t);
        }
    }

    @Override
    protected boolean restartsAfterNotMatch() {
        return false;
    }
}

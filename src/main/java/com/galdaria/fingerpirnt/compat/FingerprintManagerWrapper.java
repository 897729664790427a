/*
 * Wraps the support library's FingerprintManagerCompat so callers see only this class's own
 * callback and result types. from builds the wrapper around the compat manager, the two queries
 * pass straight through, and authenticate adapts each compat callback into the matching
 * AuthCallback method.
 */
package com.galdaria.fingerpirnt.compat;

import android.content.Context;
import android.os.Handler;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

/**
 * Thin wrapper over the support library's FingerprintManagerCompat, which answers "no hardware"
 * below API 23.
 */
public class FingerprintManagerWrapper {
    /**
     * Compat manager that every call delegates to; it is set once, through from.
     */
    private final FingerprintManagerCompat manager;

    private FingerprintManagerWrapper(FingerprintManagerCompat manager) {
        this.manager = manager;
    }

    public static FingerprintManagerWrapper from(Context context) {
        return new FingerprintManagerWrapper(FingerprintManagerCompat.from(context));
    }

    public boolean isHardwareDetected() {
        return manager.isHardwareDetected();
    }

    public boolean hasEnrolledFingerprints() {
        return manager.hasEnrolledFingerprints();
    }

    /**
     * All arguments go to the compat manager unchanged. The callback must be non-null, because
     * each adapted event calls it without a check.
     */
    public void authenticate(FingerprintManagerCompat.CryptoObject crypto, int flags, CancellationSignal cancel,
                             final AuthCallback callback, Handler handler) {
        manager.authenticate(crypto, flags, cancel, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                callback.onAuthenticationError(errMsgId, errString);
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                callback.onAuthenticationHelp(helpMsgId, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                // Only the crypto object is carried over, rebuilt as an AuthResult, so callers
                // never handle the compat result type.
                callback.onAuthenticationSucceeded(new AuthResult(result.getCryptoObject()));
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onAuthenticationFailed();
            }
        }, handler);
    }

    /**
     * Every method has an empty body, so a subclass overrides only the events it cares about and
     * the others are dropped.
     */
    public static abstract class AuthCallback {
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
        }

        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        }

        public void onAuthenticationSucceeded(AuthResult result) {
        }

        public void onAuthenticationFailed() {
        }
    }

    /**
     * Holds whatever crypto object the compat authentication result returned.
     */
    public static class AuthResult {
        private final FingerprintManagerCompat.CryptoObject cryptoObject;

        public AuthResult(FingerprintManagerCompat.CryptoObject cryptoObject) {
            this.cryptoObject = cryptoObject;
        }

        public FingerprintManagerCompat.CryptoObject getCryptoObject() {
            return cryptoObject;
        }
    }
}

/*
 * Uses the Spass SDK to supply fingerprint checks to the FingerprintHandler base. The constructor
 * sets up the SDK and records hardware and enrolment state. startListening and stopListening both
 * post their SDK calls through runOnUiThread. During an identify, onFinished stores the SDK's
 * status code in lastResult. onCompleted then maps that code to onSucceed, onNotMatch or onFailed.
 */
package com.galdaria.fingerpirnt.impl;

import android.content.Context;

import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.galdaria.fingerpirnt.base.FingerprintHandler;

public class SamsungFingerprint extends FingerprintHandler {
    private SpassFingerprint spassFingerprint;
    /**
     * Holds the status from onFinished until onCompleted reads it. Its starting value of -1 is
     * matched by no case, so it maps to onFailed.
     */
    private int lastResult = -1;

    public SamsungFingerprint(Context context, final Callback callback) {
        super(context, callback);

        try {
            // The SDK is initialized before the SpassFingerprint is created. If either step
            // throws, spassFingerprint may stay null, which stopListening checks for.
            Spass spass = new Spass();
            spass.initialize(this.context);

            spassFingerprint = new SpassFingerprint(this.context);
            setHardwareEnabled(spass.isFeatureEnabled(0));
            setRegisteredFingerprint(spassFingerprint.hasRegisteredFinger());
        } catch (Throwable t) {
            onCatchException(t);
        }
    }

    @Override
    protected void startListening() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    spassFingerprint.startIdentify(new SpassFingerprint.IdentifyListener() {
                        @Override
                        public void onFinished(int result) {
                            // Only stores the code here, because the callback to the handler is
                            // made from onCompleted.
                            lastResult = result;
                        }

                        @Override
                        public void onReady() {
                        }

                        @Override
                        public void onStarted() {
                        }

                        @Override
                        public void onCompleted() {
                            // Map the status reported in onFinished to the handler callbacks
                            switch (lastResult) {
                                // Status 0 and status 100 both count as success.
                                case 0:
                                case 100:
                                    onSucceed();
                                    break;

                                // These five codes count as a mismatch, not a failure.
                                case 4:
                                case 9:
                                case 12:
                                case 13:
                                case 16:
                                    onNotMatch();
                                    break;

                                // Any other code ends as onFailed. This includes -1, which is what
                                // onCompleted sees when onFinished never ran.
                                default:
                                    onFailed();
                                    break;
                            }
                        }
                    });
                } catch (Throwable t) {
                    // If startIdentify throws, the attempt is reported as failed after the
                    // exception is passed on.
                    onCatchException(t);
                    onFailed();
                }
            }
        });
    }

    @Override
    protected void stopListening() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked because the constructor may have failed before assigning
                    // spassFingerprint.
                    if (spassFingerprint != null) {
                        spassFingerprint.cancelIdentify();
                    }
                } catch (Throwable t) {
                    onCatchException(t);
                }
            }
        });
    }
}

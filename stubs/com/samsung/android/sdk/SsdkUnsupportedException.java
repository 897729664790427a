// Stand-in for the Samsung SDK's SsdkUnsupportedException (the Samsung Pass SDK is not served here):
// thrown by the Spass stand-in, since this device does not support Samsung Pass.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
    public SsdkUnsupportedException(String message) {
        super(message);
    }
}

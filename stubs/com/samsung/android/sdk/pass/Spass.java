// Stand-in for the Samsung Pass SDK's Spass (not served here): a device without Samsung Pass;
// initialize always throws SsdkUnsupportedException and no feature is enabled.
package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spass {

    public Spass() {
    }

    public void initialize(Context context) throws SsdkUnsupportedException {
        // Throws on every device; the real SDK throws only where Samsung Pass is unsupported.
        throw new SsdkUnsupportedException("Samsung Pass is not supported on this device");
    }

    public boolean isFeatureEnabled(int feature) {
        return false;
    }
}

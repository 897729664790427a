/*
 * Activity that opens zxing's QR-only scan screen on first creation. When the scan returns, it
 * puts the scanned text and the caller's callback extra into its result and finishes.
 */
package com.telvolio.webapp.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * 扫一扫: 打开 zxing 的扫描界面, 把扫描结果转成调用方读取的 extras
 * ("callback": 页面的回调函数, "data": 扫描内容), 以调用方的请求码(1000)返回。
 */
public class QRCodeScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scan starts only when the activity is not being restored, so a recreated activity
        // does not open a second scan; the pending result still arrives in onActivityResult.
        if (savedInstanceState == null) {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
            integrator.setPrompt("将二维码放入框内, 即可自动扫描");
            integrator.initiateScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // A cancelled scan, or one with no contents, returns RESULT_CANCELED with no data.
        if (result != null && result.getContents() != null) {
            Intent intent = new Intent();
            // The callback is copied unchanged from the launching intent, so the caller knows
            // which page function to call.
            intent.putExtra("callback", getIntent().getStringExtra("callback"));
            intent.putExtra("data", result.getContents());
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

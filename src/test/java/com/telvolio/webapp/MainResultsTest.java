/*
 * Robolectric tests that feed the main activity the results it waits for (permission grants,
 * activity results, pay broadcasts, login callbacks and scan results) and check that each one
 * resumes its flow and answers the page. A bridge call or web client event starts a flow, grant()
 * then supplies the permission with that flow's request code, and the answer is read from the
 * shadow WebView as the last loaded URL or evaluated script. reset clears the static callbacks,
 * contact fields, scan mode and jsCallbackMethod that the flows leave in AppGlobals and
 * MainActivity.
 */
package com.telvolio.webapp;

import static com.telvolio.webapp.MainScreen.bridge;
import static com.telvolio.webapp.MainScreen.config;
import static com.telvolio.webapp.MainScreen.js;
import static com.telvolio.webapp.MainScreen.start;
import static com.telvolio.webapp.MainScreen.url;
import static com.telvolio.webapp.MainScreen.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.global.AppGlobals;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.settings.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainResultsTest {

    @After
    public void reset() {
        AppConfig.setInstance(null);
        AppGlobals.allContactsCallback = null;
        AppGlobals.singleContactsCallback = null;
        AppGlobals.contactName = null;
        AppGlobals.contactPhone = null;
        AppGlobals.scanMode = 1;
        MainActivity.jsCallbackMethod = null;
    }

    /**
     * Builds the script expected when a named page callback gets one string argument: it calls
     * window.name if name evaluates to a function, and if that throws it calls the same name on
     * every iframe's window. For onAll with [] this is exactly what the contact flow must
     * evaluate.
     */
    private static String callback(String name, String arg) {
        return "javascript:(!function(){try{if(typeof (eval(" + name + ")) == 'function'){window." + name + "('" + arg
                + "')}}catch(e){var iframes = document.getElementsByTagName('iframe');for (var i = 0; i < iframes.length; i++) {iframes[i].contentWindow."
                + name + "('" + arg + "')}}}())";
    }

    /**
     * The permission is granted in the shadow app before the result arrives, so any permission
     * check the resumed flow makes also passes; idle then runs its posted work.
     */
    private static void grant(MainActivity main, int requestCode, String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        main.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        StartTest.idle();
    }

    @Test
    public void permissionResultsResumeTheirFlowAndAnswerThePage() {
        MainActivity main = start();
        // A known Android ID makes the answer predictable: onId receives abc123.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");

        bridge(main).getDeviceIdentifier("onId");
        grant(main, 140, Manifest.permission.READ_PHONE_STATE);
        assertEquals("javascript:onId('abc123')", url(main));

        // Denying first means setJsPhoneInfo has to ask for the permission, and only the grant
        // with 10131 lets it answer.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        bridge(main).setJsPhoneInfo("onPhone");
        grant(main, 10131, Manifest.permission.READ_PHONE_STATE);
        assertTrue(js(main).contains("window.onPhone('{\"operator\""));

        bridge(main).getAllContacts("onAll");
        grant(main, 10122, Manifest.permission.READ_CONTACTS);
        // The test environment has no contacts, so the list answers as an empty JSON array.
        assertEquals(callback("onAll", "[]"), js(main));

        bridge(main).getSingleContacts("onPick");
        assertEquals(10124, shadowOf(main).getNextStartedActivityForResult().requestCode);
        // The pick result comes back with the request code the pick intent carried; the URI
        // resolves to no data here, so the page gets an empty object.
        main.onActivityResult(10124, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
        StartTest.idle();
        assertEquals(callback("onPick", "{}"), js(main));

        // A denied write permission shows a dialog; a later grant, with contactName and
        // contactPhone set, completes the add and shows the success toast.
        main.onRequestPermissionsResult(10125, new String[]{Manifest.permission.WRITE_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppGlobals.contactName = "Tom";
        AppGlobals.contactPhone = "10086";
        grant(main, 10125, Manifest.permission.WRITE_CONTACTS);
        assertEquals("添加联系人成功", ShadowToast.getTextOfLatestToast());

        final boolean[] located = {false};
        // The prompt's callback records whether access was allowed; the positive button then asks
        // for location, and the 131 grant must call it with allow true.
        shadowOf(web(main)).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.example.com",
                (origin, allow, retain) -> located[0] = allow);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        grant(main, 131, Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(located[0]);

        grant(main, 110, Manifest.permission.CAMERA);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void payLoginAndScanResultsReachThePage() {
        MainActivity main = start();
        MainActivity.jsCallbackMethod = "onPay";
        // The pay result travels as a local broadcast, and its code goes to the function named in
        // jsCallbackMethod.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(MainActivity.PAY_ACTION).putExtra("code", "9000"));
        StartTest.idle();
        assertEquals("javascript:onPay('9000')", js(main));

        Map<String, Object> user = new HashMap<>();
        user.put("nick", "a b");
        main.loginSuccess(0, "https://www.example.com/login", null, SHARE_MEDIA.WEIXIN, "o1", user);
        // With a URL, login appends platform, openid and each user field as URL-encoded query
        // parameters, each followed by &, so "a b" becomes a+b.
        assertEquals("https://www.example.com/login?platform=WEIXIN&openid=o1&nick=a+b&", url(main));
        // Without a URL but with a callback name, openid and platform go to that callback as a
        // JSON object.
        main.loginSuccess(0, null, "onLogin", SHARE_MEDIA.WEIXIN, "o1", new HashMap<String, Object>());
        StartTest.idle();
        assertEquals(callback("onLogin", "{\"openid\":\"o1\",\"platform\":\"WEIXIN\"}"), js(main));
        main.loginError("QQ 未登录");
        assertEquals("QQ 未登录", ShadowToast.getTextOfLatestToast());

        // scan from the page with a callback (scanMode 0, qrcodeSuccess "0"), then from a menu (opens or shows the text)
        AppGlobals.scanMode = 0;
        config().qrcodeSuccess = "0";
        // With scanMode 0 and a callback extra, the data goes to that callback with its single
        // quote escaped so the JS string stays closed, and scanMode returns to 1.
        main.onActivityResult(1000, Activity.RESULT_OK, new Intent().putExtra("callback", "onScan").putExtra("data", "it's"));
        StartTest.idle();
        assertEquals("javascript:onScan('it\\'s')", js(main));
        assertEquals(1, AppGlobals.scanMode);
        // Without a callback, a URL result is loaded, while plain text is shown in a dialog.
        main.onActivityResult(1000, Activity.RESULT_OK, new Intent().putExtra("data", "https://www.example.com/scanned"));
        assertEquals("https://www.example.com/scanned", url(main));
        main.onActivityResult(1000, Activity.RESULT_OK, new Intent().putExtra("data", "plain text"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

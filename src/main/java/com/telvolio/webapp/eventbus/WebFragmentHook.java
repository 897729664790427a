/*
 * Handles bus messages aimed at the web fragment: image viewing, screenshot watching, location
 * reports to page JavaScript, and plain string commands for navigation, cache clearing, QR
 * scanning, sharing, share callbacks and file upload. It registers on the default EventBus when
 * attached to a fragment and takes the hosting MainActivity from that fragment, so
 * onCreateFragment must run before any event arrives. Location and screenshot requests that lack
 * permission store their inputs in AppGlobals or ScreenshotMonitor. The permission and activity
 * result handlers with the same request codes then resume them. Browser actions choose the system
 * WebView or the X5 browser through AppUtils.isLocalWebview.
 */
package com.telvolio.webapp.eventbus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.ViewPagerActivity;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.dialog.FileUploadDialog;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.global.AppGlobals;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.utils.BrowserUtils;
import com.telvolio.webapp.utils.Logger;
import com.telvolio.webapp.utils.PermissionUtils;
import com.telvolio.webapp.utils.ScreenshotMonitor;
import com.telvolio.webapp.utils.AppUtils;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebFragmentHook implements HookLifecycle {
	private MainActivity activity;
	private WebFragment fragment;
	private AppConfig mAppConfig;
	private FileUploadDialog dialog;
	/**
	 * The current listener; it is replaced on each location call so that only one stream of
	 * updates reaches the page.
	 */
	private MyTencentLocationListener locationListener;
	/**
	 * Set only by initLocation, which must run before location is called.
	 */
	private TencentLocationManager mLocationManager;

	@Override
	public void onCreateActivity(Activity activity) {
	}

	@Override
	public void onCreateFragment(Fragment fragment) {
		this.fragment = (WebFragment) fragment;
		this.activity = (MainActivity) this.fragment.getActivity();
		mAppConfig = AppConfig.getInstance(activity);
		EventBus.getDefault().register(this);
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EventBusMessage msg) {
		if (null != msg && !TextUtils.isEmpty(msg.eventName)) {
			switch (msg.eventName) {
			case "showImages":
				// The message args are the image urls and the object holds the titles; the viewer
				// opens at the first image, with extraInt as its orientation.
				showWebImage(msg.getArgs(), (ArrayList<String>) msg.getObject(), 0, msg.extraInt);
				break;
			case "screenshort": {
				// 设置开始截屏监听
				if (msg.extraInt == 1) {
					// Watching starts only when it is not already on or no observer exists; the
					// path is stored before the permission request so the result handlers can rely
					// on it.
					if (!activity.startScreenshort || activity.contentObserver == null) {
						ScreenshotMonitor.lastShotPath = (String) msg.getObject();
						if (PermissionUtils.requestPermission(fragment, false, 125, 1225)) {
							activity.startScreenshort = true;
							activity.contentObserver = ScreenshotMonitor.registerScreenshotObserver(activity);
						}
					}
				} else {
					// 移除截屏监听
					if (msg.extraInt == 0) {
						activity.startScreenshort = false;
						if (activity.contentObserver != null) {
							ScreenshotMonitor.lastShotPath = null;
							ScreenshotMonitor.unregisterScreenshotObserver(fragment.getContext().getContentResolver(),
									activity.contentObserver);
						}
					}
				}
			}
				break;
			case "screenshort_send": {
				if (ScreenshotMonitor.lastShotPath != null) {
					final String callBack = (String) msg.getObject();
					String script = JavaScriptUtils.geneciCallbackFunction(ScreenshotMonitor.lastShotPath, callBack);
					JavaScriptUtils.postJsInWebView(fragment.getContext(), fragment.getBrowser(), script);
				}
			}
				break;
			case "get_location":
				// Uses codes 130 and 1300; when permission is not granted, the callback and
				// interval wait in AppGlobals until those handlers call location.
				if (PermissionUtils.requestPermission(fragment, 130, 1300)) {
					location(msg.extraInt, (String) msg.getObject());
				} else {
					AppGlobals.pendingCallback = (String) msg.getObject();
					AppGlobals.pendingObject = msg.extraInt;
				}
				break;
			case "get_location_cancel":
				// Both must exist, so a cancel sent before any location request does nothing.
				if (locationListener != null && mLocationManager != null) {
					mLocationManager.removeUpdates(locationListener);
				}
				break;
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(String event) {
		// Each test stands alone rather than forming an else chain, so every block whose condition
		// matches runs for the same string.
		if (event.equals("x5Ok")) {
			Toast.makeText(activity, "x5Ok", Toast.LENGTH_SHORT).show();
		}
		if (event.equals("clearCache")) {
			BrowserUtils.cleanCache(activity, fragment.getBrowser());
		}
		if (event.equals("qrzxing") && !AppUtils.isRapidClick()) {
			BrowserUtils.scanQrCode(activity, mAppConfig.qrcodeSuccess);
		}

		if (event.equals("share") && !AppUtils.isRapidClick()) {
			getShare();
		}
		if (event.equals("goForward")) {
			if (AppUtils.isLocalWebview(activity)) {
				if (fragment.getLocalBrowser().canGoForward()) {
					fragment.getLocalBrowser().goForward();
				}
			} else {
				if (fragment.getX5Browser().canGoForward()) {
					fragment.getX5Browser().goForward();
				}
			}
		}
		if (event.equals("goBack")) {
			if (AppUtils.isLocalWebview(activity)) {
				if (fragment.getLocalBrowser().canGoBack()) {
					fragment.getLocalBrowser().goBack();
				}
			} else {
				if (fragment.getX5Browser().canGoBack()) {
					fragment.getX5Browser().goBack();
				}
			}
		}
		if (event.equals("reload")) {
			if (AppUtils.isLocalWebview(activity)) {
				fragment.getLocalBrowser().reload();
			} else {
				fragment.getX5Browser().reload();
			}
		}
		// url开始http的事件
		if (event.startsWith("http")) {
			// Any string starting with http, including https, is treated as a url: the left menu
			// closes and the active browser loads it.
			activity.closeLeftMenu();
			if (AppUtils.isLocalWebview(activity)) {
				fragment.getLocalBrowser().loadUrl(event);
			} else {
				fragment.getX5Browser().loadUrl(event);
			}
		}
		// 提交分享状态
		if (event.equals("shareLose")) {
			if (!TextUtils.isEmpty(BrowserUtils.shareCallback)) {
				// shareLose reports "0" and shareSuccess reports "1" to the page's share callback;
				// when no callback is set, nothing is sent.
				String script = JavaScriptUtils.geneciCallbackFunction(BrowserUtils.shareCallback, "0");
				JavaScriptUtils.postJsInWebView(activity, fragment.getBrowser(), script);
			}
		}
		// 提交分享状态
		if (event.equals("shareSuccess")) {
			if (!TextUtils.isEmpty(BrowserUtils.shareCallback)) {
				String script = JavaScriptUtils.geneciCallbackFunction(BrowserUtils.shareCallback, "1");
				JavaScriptUtils.postJsInWebView(activity, fragment.getBrowser(), script);
			}
		}
		// 文件上传(单张或多张)
		if ("upload_file_multiple".equals(event) || "upload_file_single".equals(event)) {
			// A new dialog is created for each request, and the single and multiple upload events
			// share the same dialog type.
			dialog = new FileUploadDialog(activity);
			dialog.show(fragment);
		}
	}

	private void location(int interval, String callback) {
		// Stored again here so that a later permission result can repeat the same request.
		AppGlobals.pendingCallback = callback;
		AppGlobals.pendingObject = new Integer(interval);
		// The interval is given in seconds and converted to milliseconds, so 5 becomes 5000. The
		// old listener is removed before the new one starts, so two listeners never post at once.
		TencentLocationRequest request = TencentLocationRequest.create().setInterval(interval * 1000)
				.setRequestLevel(3);
		mLocationManager.removeUpdates(locationListener);
		locationListener = new MyTencentLocationListener(callback, interval);
		mLocationManager.requestLocationUpdates(request, locationListener);
	}

	public void initLocation() {
		mLocationManager = TencentLocationManager.getInstance(activity);
	}

	public void stopLocation() {
		if (mLocationManager != null)
			mLocationManager.removeUpdates(locationListener);
	}

	@Override
	public boolean onActivityResutlForPermission(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 125:// 屏幕截图权限
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				activity.startScreenshort = true;
				activity.contentObserver = ScreenshotMonitor.registerScreenshotObserver(activity);
			}
			return true;
		case 130:// 定位权限
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Relies on pendingObject still holding the Integer interval stored by
				// get_location or location.
				location((Integer) AppGlobals.pendingObject, AppGlobals.pendingCallback);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1225:// 屏幕截图权限
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				activity.startScreenshort = true;
				activity.contentObserver = ScreenshotMonitor.registerScreenshotObserver(activity);
			}
			return true;
		case 1300:// 定位权限
			// Like 1225 above, this re-checks the permission directly instead of reading a result
			// array.
			if (ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				location((Integer) AppGlobals.pendingObject, AppGlobals.pendingCallback);
			}
			return true;
		}
		return false;
	}

	@Override
	public void onStop() {
	}

	@Override
	public void resume() {

	}

	@Override
	public void onDestory() {
		EventBus.getDefault().unregister(this);
	}

	public void getShare() {
		String title = "";
		String content = "";
		String url = "";
		if (AppUtils.isLocalWebview(activity)) {
			title = fragment.getLocalBrowser().getTitle();
			content = mAppConfig.pageTitle;
			url = fragment.getLocalBrowser().getUrl();
		} else {
			title = fragment.getX5Browser().getTitle();
			content = mAppConfig.pageTitle;
			url = fragment.getX5Browser().getUrl();
		}
		// Falls back to the page title when no page title is configured; for example, an empty
		// pageTitle and a page titled News give the content News.
		content = TextUtils.isEmpty(content) ? title : content;
		ShareItem shareItem = new ShareItem(title, content, AppUtils.saveLogoToFile(activity), url, "");
		BrowserUtils.showShareBoard(activity, shareItem, 0);
	}

	public void showWebImage(List<String> imageUrls, List<String> imageTitles, int position, int orientation) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Both lists are cast to ArrayList, so callers must pass ArrayList instances. Titles are
		// optional, orientation is sent as text, and index is sent as an int.
		bundle.putStringArrayList("list_image", (ArrayList<String>) imageUrls);
		if (imageTitles != null)
			bundle.putStringArrayList("image_titles", (ArrayList<String>) imageTitles);
		bundle.putString("orientation", orientation + "");
		bundle.putInt("index", position);
		intent.putExtra("bundle", bundle);
		intent.setClass(activity, ViewPagerActivity.class);
		fragment.startActivity(intent);
	}

	class MyTencentLocationListener implements TencentLocationListener {
		String callback = "";
		/**
		 * The interval in seconds; zero or less means the listener sends a single report.
		 */
		int time;

		public MyTencentLocationListener(String callback, int time) {
			this.callback = callback;
			this.time = time;
		}

		@Override
		public void onLocationChanged(TencentLocation location, int error, String reason) {
			if (error == TencentLocation.ERROR_OK) {
				Map<String, String> map = new HashMap<>();
				map.put("Latitude", location.getLatitude() + "");
				map.put("Longitude", location.getLongitude() + "");
				Gson gson = new Gson();
				String json = gson.toJson(map);
				// 定位成功
				String script = "javascript:" + callback + "('" + json + "')";
				JavaScriptUtils.postJsInWebView(fragment.getContext(), fragment.getBrowser(), script);
				// With a positive interval, updates continue until get_location_cancel,
				// stopLocation or the next location call removes this listener.
				if (time <= 0) {
					mLocationManager.removeUpdates(this);
				}
			} else {
				// A failed fix is only logged, and the page gets no callback.
				Logger.logError("定位失败");
			}
		}

		@Override
		public void onStatusUpdate(String name, int status, String desc) {

		}
	}
}

/*
 * Handles bus messages for the main activity: image sharing, passing js_download values to a
 * pending page callback, vibration, WeChat login, file downloads and a mini-program callback, plus
 * an update check and a red-packet fetch. It registers on the default EventBus when it is attached
 * to an activity and unregisters in onDestory. When an action needs storage permission, it either
 * runs at once or stores its input in AppGlobals or the msg field. The permission-result or
 * activity-result handler with the matching request code then resumes it. Page downloads and
 * accepted updates both end in startDownload, which starts DownloadFileExcutorService.
 */
package com.telvolio.webapp.eventbus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.component.wx.WechatComponent;
import com.telvolio.webapp.dialog.ConfirmDialog;
import com.telvolio.webapp.global.AppGlobals;
import com.telvolio.webapp.manager.ShareHelper;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.modes.RedPacketMode;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.UpdateMode;
import com.telvolio.webapp.service.DownloadFileExcutorService;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.Logger;
import com.telvolio.webapp.utils.NotificationUtils;
import com.telvolio.webapp.utils.PermissionUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivityHook implements HookLifecycle {
	private MainActivity activity;
	private Gson gson = new Gson();
	/**
	 * The last message seen by the generic branch; startDownload reads its map data, so it must be
	 * set before a download starts, including one deferred until a permission result.
	 */
	private EventBusMessage msg;
	/**
	 * Kept as a field so that the confirm button's listener can dismiss the same dialog.
	 */
	private ConfirmDialog updateDialog;

	@Override
	public void onCreateActivity(Activity activity) {
		this.activity = (MainActivity) activity;
		EventBus.getDefault().register(this);
	}

	@Override
	public void onCreateFragment(Fragment fragment) {

	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EventBusMessage msg) {
		// 分享长图
		if (!TextUtils.isEmpty(msg.eventName) && "shareCutImage".equals(msg.eventName)) {
			String url = (String) msg.getMapData().get("data");
			// Code 123 is answered in onActivityResutlForPermission and 1230 in onActivityResult;
			// when this returns false, the url waits in AppGlobals.pendingShareImage for those
			// handlers.
			boolean success = PermissionUtils.requestPermission(activity, true, 123, 1230);
			if (success) {
				ShareHelper.shareCutImage(url, activity.getWebFragment().getBrowser());
			} else
				AppGlobals.pendingShareImage = url;
		} else if (!TextUtils.isEmpty(msg.eventName) && "shareImage".equals(msg.eventName)) {
			boolean success = PermissionUtils.requestPermission(activity, true, 1231, 12301);
			if (success) {
				ShareHelper.shareImage(activity, (ShareItem) msg.getObject());
			} else
				AppGlobals.pendingObject = msg.getObject();
		} else if (!TextUtils.isEmpty(msg.eventName) && "js_download".equals(msg.eventName)) {
			if (!TextUtils.isEmpty(AppGlobals.pendingCallback)) {
				// Calls the stored JavaScript callback with extraInt as text and the message
				// object as arguments; nothing is sent when no callback is pending.
				String script = JavaScriptUtils.geneciCallbackFunction(AppGlobals.pendingCallback, msg.extraInt + "",
						(String) msg.getObject());
				JavaScriptUtils.postJsInWebView(activity, activity.getWebFragment().getBrowser(), script);
			}
		} else {
			if (!TextUtils.isEmpty(msg.eventName) && "vibrator".equals(msg.eventName))// 震动
			{
				Vibrator vibrator = (Vibrator) activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
				// The pattern alternates off and on times in milliseconds: wait 100, vibrate 400,
				// wait 100, vibrate 400.
				long[] pattern = { 100, 400, 100, 400 };
				vibrator.vibrate(pattern, -1); // -1 表示不重复
			}
			// A vibrator message is not excluded here, so it also reaches the else-if below, gets
			// stored in msg and falls to the default case.
			if (!TextUtils.isEmpty(msg.eventName) && "login".equals(msg.eventName)) {
				switch (msg.extraInt) {
				case 1:
					// Only extraInt 1 is handled; other login values are ignored.
					WechatComponent.handleLogin((String) msg.getObject(), activity);
					break;
				default:
					break;
				}
			} else if (null != msg && !TextUtils.isEmpty(msg.eventName)) {
				// Stored before the switch so that startDownload sees this message, whether it
				// runs now or after a permission result.
				this.msg = msg;

				switch (msg.eventName) {
				case "download_file_path":
				case "download_file":
					// If storage permission is missing, codes 150 and 1500 let the result handlers
					// resume the download; a denial starts nothing.
					boolean isGranted = PermissionUtils.requestPermission(activity, true, 150, 1500);// 申请写入存储卡权限
					if (isGranted) {
						// 通知栏权限
						if (NotificationUtils.isNotificationEnabled(activity)) {
							startDownload();
						} else {
							// Without notifications the download is not started; the user is only
							// offered the settings screen, and nothing here starts the download
							// after they return.
							new AlertDialog.Builder(activity).setMessage("您的应用没有开启通知权限,是否前往开启?").setPositiveButton("前往", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									NotificationUtils.openNotificationSettings(activity);
									dialog.dismiss();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
						}
					}
					break;
				case "xcx":
					// Calls the JavaScript function named by WechatComponent.xcxCallback with an
					// empty argument.
					String script = JavaScriptUtils.geneciCallbackFunction(WechatComponent.xcxCallback, "");
					JavaScriptUtils.postJsInWebView(activity, activity.getWebFragment().getBrowser(), script);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 首次加载网页后检查更新, 有新版本时询问是否下载; 开启红包时取红包页的标题和地址(导航按钮功能12)
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCheckUpdate(CheckUpdate event) {
		AppConfig config = AppConfig.getInstance(activity);
		// The update check is skipped when no update endpoint is configured.
		if (!TextUtils.isEmpty(config.apiUpdata)) {
			MainApplication.getServerAPI().checkUpdate(config.apiUpdata, AppUtils.getVersionCode(activity)).enqueue(new Callback<UpdateMode>() {
				@Override
				public void onResponse(Call<UpdateMode> call, Response<UpdateMode> response) {
					UpdateMode.Datas datas = response.body() == null ? null : response.body().getDatas();
					// An update is offered only when the server's version code is strictly greater
					// than the installed one and an APK url is given; for example, installed 5
					// with server 6 offers it, while server 5 does not.
					if (datas != null && datas.getVersion_code() > AppUtils.getVersionCode(activity) && !TextUtils.isEmpty(datas.getApk_url())) {
						final String apkUrl = datas.getApk_url();
						// 对话框须在主线程创建
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								offerUpdate(apkUrl);
							}
						});
					}
				}

				@Override
				public void onFailure(Call<UpdateMode> call, Throwable t) {
					Logger.logError(t.toString());
				}
			});
		}
		// Title and page url are replaced only when the body and its data are present; a failure
		// keeps the old values and is logged.
		if (config.isRedPack) {
			MainApplication.getServerAPI().getRedPacket(AppGlobals.redPacketUrl).enqueue(new Callback<RedPacketMode>() {
				@Override
				public void onResponse(Call<RedPacketMode> call, Response<RedPacketMode> response) {
					if (response.body() != null && response.body().getDatas() != null) {
						AppGlobals.redPacketTitle = response.body().getDatas().getTitle();
						AppGlobals.redPacketPageUrl = response.body().getDatas().getUrl();
					}
				}

				@Override
				public void onFailure(Call<RedPacketMode> call, Throwable t) {
					Logger.logError(t.toString());
				}
			});
		}
	}

	/**
	 * 询问是否下载新版本, 确定后与网页下载同一流程
	 */
	private void offerUpdate(final String apkUrl) {
		updateDialog = new ConfirmDialog(activity, "发现新版本, 是否下载更新?", "取消", "更新", null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
				// Reuses the page download flow by posting a download_file message that this hook
				// receives itself. The data is a JSON array holding only the APK url, and type "1"
				// makes startDownload use mode 1 with no path.
				EventBusMessage message = EventBusMessage.Factory.factory("download_file");
				Map<String, Object> map = new HashMap<>();
				map.put("data", gson.toJson(Collections.singletonList(apkUrl)));
				map.put("type", "1");
				message.setMapData(map);
				EventBus.getDefault().post(message);
			}
		});
		updateDialog.show();
	}

	@Override
	public void onStop() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void onDestory() {
		// Registration happens in onCreateActivity, so a hook that was never attached to an
		// activity has nothing to unregister.
		if (activity != null) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public boolean onActivityResutlForPermission(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		// Only code 150 reports the result as handled; 123 and 1231 act on a grant, then break and
		// return false.
		case 123:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				ShareHelper.shareCutImage(AppGlobals.pendingShareImage, activity.getWebFragment().getBrowser());
			}
			break;
		case 1231:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				ShareHelper.shareImage(activity, (ShareItem) AppGlobals.pendingObject);
			}
			break;
		case 150:// 下载权限
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				try {
					if (NotificationUtils.isNotificationEnabled(activity)) {
						startDownload();
					} else {
						new AlertDialog.Builder(activity).setMessage("您的应用没有开启通知权限,是否前往开启?").setPositiveButton("前往", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								NotificationUtils.openNotificationSettings(activity);
								dialog.dismiss();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// These are the second codes given to requestPermission; each one re-checks the storage
		// permission directly instead of reading a result array.
		case 1230:
			if (ContextCompat.checkSelfPermission(activity,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				ShareHelper.shareCutImage(AppGlobals.pendingShareImage, activity.getWebFragment().getBrowser());
			}
			return true;
		case 12301:
			if (ContextCompat.checkSelfPermission(activity,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				ShareHelper.shareImage(activity, (ShareItem) AppGlobals.pendingObject);
			}
			return true;
		case 1500:// 下载权限
			if (ContextCompat.checkSelfPermission(activity,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				startDownload();
			}
			return true;
		}
		return false;
	}

	/**
	 * 启动文件下载服务
	 */
	private void startDownload() {
		try {
			// TypeToken keeps the generic element type so that Gson builds an ArrayList of String;
			// for example, ["a","b"] becomes two urls.
			Type type = new TypeToken<ArrayList<String>>() {
			}.getType();
			ArrayList<String> array = gson.fromJson((String) msg.getMapData().get("data"), type);
			Intent intent = new Intent(activity, DownloadFileExcutorService.class);
			Bundle bundle = new Bundle();
			// Type "1" gives mode 1 with no path; any other or missing type gives mode 2 plus the
			// message's path entry, which may be null.
			if ("1".equals((String) msg.getMapData().get("type"))) {
				bundle.putInt("type", 1);
			} else {
				bundle.putInt("type", 2);
				bundle.putString("path", (String) msg.getMapData().get("path"));
			}
			bundle.putStringArrayList("urls", array);
			intent.putExtras(bundle);
			activity.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Lifecycle and event hooks for an Activity or Fragment. Implementers register with EventBus on
 * create, unregister on destroy, and pass on permission and activity results.
 */
package com.telvolio.webapp.eventbus;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telvolio.webapp.modes.EventBusMessage;

/**
 * Activity/Fragment 的事件钩子: 创建时注册到EventBus, 销毁时注销, 并转交权限和页面结果
 */
public interface HookLifecycle {
	void onCreateActivity(Activity activity);

	void onCreateFragment(Fragment fragment);

	/**
	 * Receives EventBus messages, which per its name are delivered on the main thread.
	 */
	void onEventMainThread(EventBusMessage msg);

	void onStop();

	void resume();

	void onDestory();

	/**
	 * @return true 表示已处理该请求码
	 */
	boolean onActivityResutlForPermission(int requestCode, String[] permissions, int[] grantResults);

	/**
	 * @return true 表示已处理该请求码
	 */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);
}

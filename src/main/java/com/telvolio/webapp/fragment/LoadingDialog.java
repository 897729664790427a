/*
 * Loading dialog that plays a GIF, named by AppConfig.loadAnimation and resolved to a resource id,
 * through Glide. show starts a timer that closes the dialog after dismissDelay milliseconds, and
 * dismiss acts only while the dialog is showing.
 */
package com.telvolio.webapp.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.utils.ResourceUtils;

/**
 * 自定义的loading页
 */
public class LoadingDialog extends Dialog {
	private String loadingIcon;

	/**
	 * 消失时间延迟
	 */
	private long dismissDelay = 3000;

	/**
	 * new Handler() binds to the Looper of the thread that builds the dialog, so the delayed
	 * dismiss runs on that thread.
	 */
	private Handler handler = new Handler();

	public LoadingDialog(Context context) {
		super(context, android.R.style.Theme_Light_Panel);
		LayoutInflater inflater = LayoutInflater.from(context);
		View loadingView = inflater.inflate(R.layout.loading_layout, null);
		ImageView ivLoading = (ImageView) loadingView.findViewById(R.id.ivLoading);
		AppConfig appConfig = AppConfig.getInstance(context);
		loadingIcon = appConfig.loadAnimation;
		Glide.with(context).asGif().load(Integer.valueOf(ResourceUtils.getResourceId(context,loadingIcon))).into(ivLoading);
		// A touch outside the content cancels the dialog.
		setCanceledOnTouchOutside(true);
		setContentView(loadingView);
	}

	@Override
	public void show() {
		// Calling show while the dialog is already visible does nothing, so it does not restart
		// the 3000 ms timer.
		if (!isShowing()) {
			super.show();
			// 延时自动关闭，防止跳转失败无法关闭的问题
			// Closes the dialog after dismissDelay even if nobody dismisses it; dismiss() ignores
			// the call if it is already closed.
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			}, dismissDelay);
		}
	}

	@Override
	public void dismiss() {
		if (isShowing()) {
			super.dismiss();
		}
	}
}

/*
 * Abstract base for the app's support-library fragments, which supply onCreateView and both
 * initView variants. onAttach loads the shared AppConfig, so it must run before onActivityCreated,
 * which reads it. onActivityCreated stores the activity as context, calls the initTitle and
 * initData hooks, and builds a LoadingDialog only when the config's isLoading is set. onPause
 * closes that dialog if it is showing.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.modes.NavMenuConfig;

/**
 * This class is about include some base Methods not views
 *
 */

public abstract class BaseFragment extends Fragment implements View.OnClickListener,
		WebViewJavaScripteCallback {

	protected Context context;
	/**
	 * 布局view
	 */
	protected View mRootView;

	/**
	 * app config
	 */
	protected AppConfig mAppConfig;

	protected NavMenuConfig mNavMenuConfig;

	protected LoadingDialog loadingView;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Passes the application context rather than the activity itself to the config lookup.
		mAppConfig = AppConfig.getInstance(getActivity().getApplicationContext());
	}
	@Override
	public void onActivityCreated(@Nullable  Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// context stays null until this point, so initTitle and initData, called next, are the
		// earliest hooks that can use it.
		context = getActivity();
		initTitle();
		initData();
		//初始化 loadingView
		if (mAppConfig.isLoading){
			// loadingView stays null when isLoading is false, so any user of it, like onPause
			// below, must check for null first.
			loadingView = new LoadingDialog(context);
			loadingView.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean onKey = false;
					// Only the back key is consumed. It runs the activity's back handling and
					// closes the dialog; every other key returns false and passes on.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						((Activity) context).onBackPressed();
						loadingView.dismiss();
						onKey = true;
					}
					return onKey;
				}
			});
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化布局的抽象方法，提供给子类使用
	 * 
	 */
	protected abstract void initView();

	/**
	 * 初始化布局的抽象方法，提供给子类使用
	 *
	 */
	protected abstract void initView(View view);

	/**
	 * 初始化标题栏，提供给子类重写
	 * 
	 */
	protected void initTitle() {
	}

	protected void initData() {
	}


	@Override
	public void onClick(View v) {

	}

	@Nullable
	@Override
	public abstract View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

	@Override
	public void onPause() {
		super.onPause();
		//销毁loadingView
		if (loadingView!=null&&loadingView.isShowing()){
			loadingView.dismiss();
		}
	}

	protected boolean isLocalWebview(){
		// True for any webType other than "1", including null, since the constant sits on the left
		// of equals.
		return !"1".equals(mAppConfig.webType);
	}

}

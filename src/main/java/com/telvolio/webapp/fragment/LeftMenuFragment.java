/*
 * Builds the left drawer menu for MainActivity from AppConfig's left layout settings. onCreateView
 * inflates the menu and sets an optional background image. onActivityCreated then runs initView,
 * which sizes the header and fills a ListView with LayoutItem rows styled by the adapter's
 * convert. A tap parses the item's function flag: some flags post action strings on EventBus, one
 * opens AboutActivity, and others call MainActivity directly. Every JavaScript callback here has
 * an empty body.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.systembar.SystemBarHelper;
import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.adapter.ViewHolder;
import com.telvolio.webapp.adapter.ViewHolderAdapter;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.uiconfig.LeftConfig;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.views.CircleImageView;
import org.greenrobot.eventbus.EventBus;

public class LeftMenuFragment extends BaseFragment {
	private TextView appNameView;
	private ListView listView;
	private View menuView;
	/**
	 * Set in the Activity overload of onAttach, which the support Fragment's onAttach(Context)
	 * calls during attach.
	 */
	private MainActivity mainActivity;

	protected ViewHolderAdapter<LayoutItem> adapter;

	@Override
	protected void initTitle() {
	}

	@Override
	protected void initData() {

	}
	@Override
	protected void initView() {
		initLayoutIcon();
		initMenuList();
	}

	/**
	 * 初始化左侧菜单图标
	 */
	private void initLayoutIcon() {
		boolean showIcon = mAppConfig.isLeftMenuTopImage;
		LinearLayout layIcon = (LinearLayout) menuView.findViewById(R.id.layout_icon);
		// The status bar height becomes the header's top margin, so the icon sits below the status
		// bar. The cast assumes the header's parent is a LinearLayout, and requestLayout applies
		// the changed margin.
		int statusBarHeight = SystemBarHelper.getStatusBarHeight(getContext());
		ViewGroup.LayoutParams layoutParams = layIcon.getLayoutParams();
		((LinearLayout.LayoutParams) layoutParams).topMargin = statusBarHeight;
		layIcon.requestLayout();
		CircleImageView iconImage = (CircleImageView) menuView.findViewById(R.id.imageView2);
		if (!showIcon) {
			layIcon.setVisibility(View.GONE);
		} else {
			iconImage.setCircleImageView(mAppConfig.isLeftMenuTopImageCircle);
		}
	}

	@Override
	protected void initView(View view) {

	}


	/**
	 * 初始化导航菜单
	 */
	private void initMenuList() {
		LeftConfig leftConfig = mAppConfig.layoutConfig.getLeftConfig();
		String textColor;
		// An empty normal color falls back to white, so the row code always gets a parseable
		// default.
		if (TextUtils.isEmpty(leftConfig.getTextNormalColor())) {
			textColor = "#ffffff";

		} else {
			textColor = leftConfig.getTextNormalColor();

		}
		getResources().getDrawable(R.mipmap.right_indicator).mutate();
		listView = (ListView) getView().findViewById(R.id.listView);
		appNameView = (TextView) getView().findViewById(R.id.leftAppName);
		appNameView.setTextColor(Color.parseColor(textColor));
		// The adapter is created once and kept, so later calls reuse the same row-styling code.
		if (adapter == null) {
			adapter = new ViewHolderAdapter<LayoutItem>(getActivity(),
					R.layout.left_item) {

				@Override
				protected void convert(ViewHolder viewHolder, LayoutItem layoutItem) {
					viewHolder.setText(R.id.text, layoutItem.getName());
					final TextView textView = (TextView) viewHolder.findView(R.id.text);
					View divider = viewHolder.findView(R.id.ivDivider);
					ImageView indicator = (ImageView) viewHolder.findView(R.id.ivMoreIndicator);
					final String rightIcon = layoutItem.getRightIcon();
					if (TextUtils.isEmpty(rightIcon)) {
						indicator.setVisibility(View.INVISIBLE);
					} else {
						indicator.setVisibility(View.VISIBLE);
						// A resource id of -1 or lower leaves the indicator visible with whatever
						// image the row layout already has.
						if (ResourceUtils.getResourceId(LeftMenuFragment.this.getContext(),rightIcon) > -1) {
							indicator.setImageResource(ResourceUtils.getResourceId(LeftMenuFragment.this.getContext(),rightIcon));
						}
					}

					final String dividerColor = layoutItem.getDivider();
					if(TextUtils.isEmpty(dividerColor)){
						divider.setVisibility(View.GONE);
					}else {
						divider.setVisibility(View.VISIBLE);
						// If the color can't be parsed, color stays 0, which is fully transparent,
						// so the divider takes space but shows nothing.
						int color=0;
						try{
							 color=Color.parseColor(dividerColor);
						}catch (Exception e){
							e.printStackTrace();
						}
						divider.setBackgroundColor(color);
					}

					final String textSize = layoutItem.getTextSize();
					if (!TextUtils.isEmpty(textSize)) {
						// setTextSize(float) reads the value as sp, so "16" gives 16sp text.
						textView.setTextSize(Float.parseFloat(textSize));
					}

					final String textLocation = layoutItem.getTextLocation();
					if (!TextUtils.isEmpty(textLocation)) {
						// An empty location gives LEFT. "center" and "right" set their gravity,
						// and any other value, such as "top", leaves the gravity unchanged.
						switch (textLocation) {
							case "center":
								textView.setGravity(Gravity.CENTER);
								break;
							case "right":
								textView.setGravity(Gravity.RIGHT);
								break;
						}
					}else {
						textView.setGravity(Gravity.LEFT);
					}

					if (TextUtils.isEmpty(textColor)) {
						textView.setTextColor(Color.WHITE);
					} else {
						textView.setTextColor(Color.parseColor(textColor));
					}



					// Style 1 shows the named icon only when its resource resolves. Style 3 hides
					// the icon view, and other styles keep the layout's default icon.
					if (layoutItem.getStyle() == 1&&ResourceUtils.getResourceId(mainActivity,layoutItem.getIconNormal())>-1) {
						Drawable iconDrawable = ContextCompat.getDrawable(mainActivity,ResourceUtils.getResourceId(mainActivity,layoutItem.getIconNormal()));
						ImageView ivLeftMenuIcon = (ImageView) viewHolder.findView(R.id.ivLeftMenuIcon);
						ivLeftMenuIcon.setImageDrawable(iconDrawable);
					}
					if (layoutItem.getStyle() == 3){
						viewHolder.findView(R.id.ivLeftMenuIcon).setVisibility(View.GONE);
					}
					
				}
			};
		}

		adapter.addAll(leftConfig.getItems());
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		//设置item的点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				LayoutItem layoutItem = adapter.getItem(position);
				// 10 matches no case, so a flag that is null or non-numeric, such as "abc", falls
				// to the default branch and loads the item's url. A flag of "2" opens About
				// instead.
				int flag = 10;
				try {
					flag = Integer.parseInt(layoutItem.getFunctionFlag());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				switch (flag) {
					case 0:
						// Actions go out as string events through EventBus; the web side acts on them
						// by name.
						EventBus.getDefault().post("share");
						break;
					case 1:
						EventBus.getDefault().post("qrzxing");
						break;
					case 2:
						//关于
						Intent intent = new Intent(context, AboutActivity.class);
						startActivity(intent);
						break;
					case 3:
						//清除缓存
						EventBus.getDefault().post("clearCache");
						break;
					case 4:
						mainActivity.openBrowser();
						//系统浏览器
						break;
					case 5:
						//前进
						EventBus.getDefault().post("goForward");
						mainActivity.closeLeftMenu();

						break;
					case 6:
						//后退
						EventBus.getDefault().post("goBack");
						mainActivity.closeLeftMenu();
						break;
					case 7:
						//刷新
						EventBus.getDefault().post("reload");
						mainActivity.closeLeftMenu();
						break;
					case 8:
						mainActivity.quit();
						//退出
						break;
					default:
						//不对网页的url 进行拼装
						if (!TextUtils.isEmpty(layoutItem.getUrl())){
							// The url itself is posted as the event string, travelling on the same
							// channel as action names like "reload".
							EventBus.getDefault().post(layoutItem.getUrl());
						}
				}
			}
		});
	}

	@Override
	public void onAttach (Activity activity){
		super.onAttach(activity);
		mainActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container,
							  @Nullable Bundle savedInstanceState){
		menuView = inflater.inflate(R.layout.layout_left_menu, container, false);
		// The background image is set only when the menu type is "2" and the configured resource
		// id is positive.
		if (mAppConfig.leftMenuType.equals("2")&&mAppConfig.leftBgImageId>0){
			ImageView leftBg = (ImageView)menuView.findViewById(R.id.leftBg);
			leftBg.setImageResource(mAppConfig.leftBgImageId);
		}
		return menuView;

	}

	@Override
	public void onActivityCreated (@Nullable Bundle savedInstanceState){
		// initView runs before super so the menu list is built before the base class runs
		// initTitle and initData and sets up its loading dialog. It needs getView(), which already
		// exists after onCreateView.
		initView();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		}
	}

	//---------------js 接口实现--------------//

	@Override
	public void controlNavigatorLayout(String unused, String param) {

	}

	/**
	 * Like controlNavigatorLayout above, this and every remaining JavaScript callback in the class
	 * has an empty body, so page requests leave the menu unchanged.
	 */
	@Override
	public void controlBottomTabLayout(boolean b, String param1, String param2) {

	}


	@Override
	public void controlLeftMenuLayout(String param) {

	}

	@Override
	public void controlNavLeftMenu(String type, String text, String call) {

	}

	@Override
	public void controlNavRightMenu(String type, String text, String call) {

	}

	@Override
	public void onFingerprint(String url) {

	}

	@Override
	public void onCreenOrientation(String state) {
		//JS控制横竖显示
	}

	@Override
	public void onHistoryBack() {

	}

	@Override
	public void onSetStateBarColor(String backColor, String fontColor) {

	}

	@Override
	public void onTabBarColor(String titleColor, String fontColor) {

	}

	@Override
	public void onHideState(String hideState) {

	}

	@Override
	public void onJsRefreshEnable(String pullRefresh, String loadMoreVisiable) {

	}

	@Override
	public void onImageClick(String jsonData) {

	}

	@Override
	public void onJsTitleName(String topTitle, String bottomTitle) {

	}

	@Override
	public void onJsNavBarAlpha(String callback, String param) {

	}

	@Override
	public void onJsTabbarAlpha(String callback, String param) {

	}

	/**
	 * JS 控制左侧菜单最大的宽度
	 * @param width
	 */
	@Override
	public void onSetDrawerLayout(String width) {

	}

	/**
	 * 步数统计
	 * @param counts
	 */
	@Override
	public void onStepNum(String counts) {

	}

	@Override
	public void onAwakeOtherBrowser(String appUrl) {
	}

	//---------------js 接口实现-----------//

}

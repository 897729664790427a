/*
 * Builds an about screen that shows the app version, styled from the shared AppConfig.
 * BaseActivity.onCreate loads appConfig and context before it calls initView, so both are ready
 * here, and the layout must be set before any findViewById. With isNav off, the navigation bar is
 * hidden and the status bar takes statusBarColorInt. With isNav on, the bar and the status bar
 * share navColorInt, and the back icon finishes the activity through onClick.
 */
package com.telvolio.webapp.activity;

import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.systembar.SystemBarHelper;
import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.ResourceUtils;

public class AboutActivity extends BaseActivity {
    private TextView titleView;
    private RelativeLayout navLayout;    //导航条布局
    private String title="关于";
    private ImageView backView;//返回键

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_about);
        titleView = (TextView) findViewById(R.id.navTitle);
        navLayout = (RelativeLayout) findViewById(R.id.navLayout);

        //修改状态栏颜色，4.4+生效
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Without a navigation bar the status bar uses its own color; with one, it matches the
            // bar so the two read as one strip.
            if (!appConfig.isNav) {
                SystemBarHelper.forceFitsSystemWindows(this);
                SystemBarHelper.tintStatusBar(this, appConfig.statusBarColorInt);
            } else {
                SystemBarHelper.tintStatusBar(this, appConfig.navColorInt);
            }
        }

        if (!appConfig.isNav) {
            navLayout.setVisibility(View.GONE);
        }else {
            // titleTextSize must be a numeric string such as "18"; any other value makes
            // parseFloat throw, and the screen fails to build.
            float navTitleSize=Float.parseFloat(appConfig.titleTextSize);
            titleView.setTextSize(navTitleSize);
            navLayout.setBackgroundColor(appConfig.navColorInt);
            titleView.setText(title);
            backView = (ImageView) findViewById(R.id.ivBack);
            backView.setImageResource(ResourceUtils.getResourceId(this,appConfig.navBackIcon));
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(this);
        }
        TextView versionTv = (TextView) findViewById(R.id.tv_code);
        String versionName = AppUtils.getVersionName(context);
        String text = getResources().getString(R.string.inside_version_code);
        // For versionName "2.1" the label reads " V2.1" followed by the inside_version_code text.
        versionTv.setText(" " + "V" + versionName + text);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the back icon has this listener, so every other id falls through to default.
            case R.id.ivBack:
                //返回键
                finish();
                break;
            default:
                break;
        }
    }
}

/*
 * Routes an incoming link whose data string begins with the package name. A "<package>://url="
 * link that contains "http" opens WebActivity with that address, and any other such link opens
 * SplashActivity. Anything else is ignored, and the activity finishes itself in every case.
 */
package com.telvolio.webapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.telvolio.kbppwfw.R;

public class HtmlOpenApp extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_open_app);
        Intent intent = getIntent();
        String intentUrl = intent.getDataString();
        String pkgName = this.getPackageName();
        if (intentUrl != null && intentUrl.startsWith(pkgName)) {
            if (intentUrl.startsWith(pkgName + "://url=") && intentUrl.contains("http")) {
                // Everything from the first "http" onward becomes the url extra, so an "https"
                // address keeps its full scheme.
                int pos = intentUrl.indexOf("http");
                String url = intentUrl.substring(pos);
                Intent it = new Intent(this, WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                it.putExtras(bundle);
                startActivity(it);
            } else {
                Intent it = new Intent(this, SplashActivity.class);
                startActivity(it);
            }
            finish();
        } else {
            finish();
        }
    }
}

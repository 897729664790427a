/*
 * Shows a list dialog of the browsers returned by AppUtils.queryBrowsers, each with its icon and
 * label. Tapping a row opens the address given to setUrl in exactly that browser. The adapter and
 * the click handler both index the same list captured when the dialog is built, so a row position
 * and the tapped index always refer to the same entry.
 */
package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.utils.AppUtils;

import java.util.List;

/**
 * 列出手机上已安装的浏览器，点击后用选中的浏览器打开 setUrl 传入的地址
 */
public class BrowserListDialog extends DialogFragment {

    /**
     * Must be set through setUrl before the user taps a browser, because the click handler parses
     * it into the view intent.
     */
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept final so the anonymous adapter can load each row's icon and label with it.
        final PackageManager pm = getActivity().getPackageManager();
        // Queried once per dialog creation. Browsers installed or removed while the dialog is open
        // are not reflected.
        final List<ResolveInfo> browsers = AppUtils.queryBrowsers(getActivity());
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return browsers.size();
            }

            @Override
            public Object getItem(int position) {
                return browsers.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The row position doubles as the item id, since ResolveInfo carries no stable id
                // of its own.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates item_browser only when there is no recycled row view. Otherwise the old
                // view is reused and its icon and name are overwritten below.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_browser, parent, false);
                }
                ResolveInfo info = browsers.get(position);
                ((ImageView) convertView.findViewById(R.id.ivBrowserIcon)).setImageDrawable(info.loadIcon(pm));
                ((TextView) convertView.findViewById(R.id.tvBrowserName)).setText(info.loadLabel(pm));
                return convertView;
            }
        };
        // Items set through setAdapter make AlertDialog close itself after a row is tapped, so
        // onClick does not dismiss it.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.browser_list_title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ResolveInfo info = browsers.get(which);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // Naming the package and activity makes the view intent go straight to the
                        // chosen browser instead of raising the system chooser.
                        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                        startActivity(intent);
                    }
                })
                .create();
    }
}

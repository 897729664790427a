/*
 * Bottom sheet for picking what a web page upload should send: photo (0), video (1) or camera (2).
 * show(Fragment) binds the fragment as both the choice listener and the cancel listener before
 * showing. A choice dismisses the dialog and then reports the type. The cancel button, and any
 * other clicked id, cancel the dialog instead, so only the cancel path reaches the
 * OnCancelListener.
 */
package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.telvolio.kbppwfw.R;

/**
 * 网页选择文件上传时的底部选项：图片、视频、拍照。
 * 选项交给 UploadClickListener；取消（按钮、返回键、点外部）交给 OnCancelListener，两者都是 show 传入的 Fragment。
 */
public class FileUploadDialog extends Dialog implements View.OnClickListener {

    /**
     * Implemented by the fragment passed to show.
     */
    public interface UploadClickListener {
        /**
         * @param type 0 图片，1 视频，2 拍照
         */
        void onUploadClick(int type);
    }

    private UploadClickListener uploadClickListener;

    public FileUploadDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_file_upload);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        // Set after setContentView so the sheet spans the full screen width at the bottom with its
        // content's height.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.tvUploadPhoto).setOnClickListener(this);
        findViewById(R.id.tvUploadVideo).setOnClickListener(this);
        findViewById(R.id.tvUploadCamera).setOnClickListener(this);
        findViewById(R.id.tvUploadCancel).setOnClickListener(this);
    }

    /**
     * @param fragment 实现 UploadClickListener 和 DialogInterface.OnCancelListener 的 Fragment
     */
    public void show(Fragment fragment) {
        // Cast without a check: a fragment that lacks either interface makes show throw
        // ClassCastException before anything is displayed.
        uploadClickListener = (UploadClickListener) fragment;
        setOnCancelListener((DialogInterface.OnCancelListener) fragment);
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvUploadPhoto:
                // dismiss, unlike cancel, does not fire the OnCancelListener, so choosing an
                // option is never also reported as a cancel.
                dismiss();
                uploadClickListener.onUploadClick(0);
                break;
            case R.id.tvUploadVideo:
                dismiss();
                uploadClickListener.onUploadClick(1);
                break;
            case R.id.tvUploadCamera:
                dismiss();
                uploadClickListener.onUploadClick(2);
                break;
            default:
                // cancel fires the OnCancelListener set in show, the same callback used for the
                // back key and a tap outside.
                cancel();
                break;
        }
    }
}

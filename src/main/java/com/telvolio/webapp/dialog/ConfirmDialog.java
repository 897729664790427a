/*
 * Builds a title-less confirm dialog from dialog_confirm, with a message and two buttons whose
 * texts default to the confirm_cancel and confirm_ok strings. Both buttons route to this class's
 * onClick. That method passes the click on to the matching listener, or dismisses the dialog when
 * that listener is null. Each time the dialog is shown its width is recomputed from the current
 * screen, so it stays the same size in portrait and landscape.
 */
package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telvolio.kbppwfw.R;

/**
 * 确认对话框：一段提示文字和“取消”“确定”两个按钮。
 * 按钮监听为 null 时点击只关闭对话框；传了监听则交给监听处理（由调用方决定是否关闭）。
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private TextView messageView;
    private TextView cancelButton;
    private TextView okButton;
    private View.OnClickListener cancelListener;
    private View.OnClickListener okListener;

    public ConfirmDialog(Context context, String message, View.OnClickListener cancelListener, View.OnClickListener okListener) {
        // Short form: looks up the default button texts from resources and hands off to the full
        // constructor.
        this(context, message, context.getString(R.string.confirm_cancel), context.getString(R.string.confirm_ok), cancelListener, okListener);
    }

    public ConfirmDialog(Context context, String message, String cancelText, String okText,
                         View.OnClickListener cancelListener, View.OnClickListener okListener) {
        super(context);
        this.cancelListener = cancelListener;
        this.okListener = okListener;
        // Has to run before setContentView, because Android rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        // A transparent window background lets the layout's own background show without the
        // default dialog frame around it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        messageView = (TextView) findViewById(R.id.tvConfirmMessage);
        cancelButton = (TextView) findViewById(R.id.btnConfirmCancel);
        okButton = (TextView) findViewById(R.id.btnConfirmOk);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // Sets the initial texts through the same method callers use later to change them, so the
        // two paths cannot drift apart.
        setContent(message, cancelText, okText);
    }

    /**
     * 更换提示文字和按钮文字
     */
    public void setContent(String message, String cancelText, String okText) {
        messageView.setText(message);
        cancelButton.setText(cancelText);
        okButton.setText(okText);
    }

    @Override
    public void show() {
        super.show();
        // Applied after super.show so the width is written onto the window the dialog is actually
        // using.
        updateLayout();
    }

    /**
     * 按当前屏幕（横竖屏切换后）重新设置对话框宽度
     */
    public void updateLayout() {
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        int height = getContext().getResources().getDisplayMetrics().heightPixels;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Takes four fifths of the shorter screen side. On 1080×1920 that is 1080*4/5 = 864 px,
        // and in landscape (1920×1080) it is again 864, so rotating does not change the width.
        params.width = Math.min(width, height) * 4 / 5;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        // Any view other than okButton is treated as the cancel button.
        View.OnClickListener listener = v == okButton ? okListener : cancelListener;
        if (listener != null) {
            listener.onClick(v);
        } else {
            // With no listener the dialog closes itself. With a listener, closing is left to that
            // listener.
            dismiss();
        }
    }
}

// Stand-in for SmartRefreshLayout 1.x (not served here): the pull-to-refresh header, a line of text
// that SmartRefreshLayout shows above its content while pulling and refreshing.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicsHeader extends TextView {

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setMinHeight((int) (60 * context.getResources().getDisplayMetrics().density));
        // This text never changes, unlike the real header, whose text follows the pull state.
        setText("下拉刷新");
    }

    /**
     * 背景色
     */
    public ClassicsHeader setPrimaryColor(int primaryColor) {
        setBackgroundColor(primaryColor);
        return this;
    }
}

/*
 * A Dialog bound to the given Activity with its title bar removed; its only content is a
 * ProgressBar built in code.
 */
package com.norsadex.gamesdk.core.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 请求进行中显示的加载框（只有一个转圈）
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Activity activity) {
        super(activity);
        // This must come before setContentView, because Android throws if a window feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(activity));
    }
}

/*
 * Host that displays a given Dialog for download code.
 */
package com.iflytek.download.display;

import android.app.Dialog;

/**
 * 代为显示对话框的宿主（如Activity）
 */
public interface DialogHost {
    void showDialog(Dialog dialog);
}

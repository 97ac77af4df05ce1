/*
 * Builds AlertDialogs with a title, a message and one or two buttons, and returns them without
 * showing them. The four-argument create delegates to the six-argument one with null listeners.
 */
package com.iflytek.util.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 创建对话框（不显示，由调用者显示）
 */
public class DialogUtil {

	public static Dialog createDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener positiveListener, String positiveText,
			DialogInterface.OnClickListener negativeListener, String negativeText,
			DialogInterface.OnCancelListener cancelListener) {
		// Each button's text and listener are paired by position; a null listener leaves the
		// button only closing the dialog.
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener)
				.setOnCancelListener(cancelListener).create();
	}

	/**
	 * 单按钮对话框
	 */
	public static Dialog create(Context context, String title, String msg, DialogInterface.OnClickListener listener,
			String buttonText, DialogInterface.OnCancelListener cancelListener) {
		// Only a positive button is set; cancelListener runs when the dialog is cancelled, not
		// when the button is clicked.
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(buttonText, listener).setOnCancelListener(cancelListener).create();
	}

	/**
	 * 单按钮对话框，按钮只关闭对话框
	 */
	public static Dialog create(Context context, String title, String msg, String buttonText) {
		// With both listeners null, the button only closes the dialog and cancelling triggers no
		// callback.
		return create(context, title, msg, null, buttonText, null);
	}
}

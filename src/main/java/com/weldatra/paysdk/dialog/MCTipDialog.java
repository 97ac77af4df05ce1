/*
 * Loading dialog whose text is kept in the fragment's arguments, so it survives recreation;
 * Builder creates the fragment, stores the message and shows it under the tag MCTipDialog.
 */
package com.weldatra.paysdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * 加载提示框：转圈和一行文字。
 */
public class MCTipDialog extends DialogFragment {

    private static final String KEY_MESSAGE = "message";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // With no arguments, as with a plain new MCTipDialog(), the message is empty; a null
        // message also reads back as "", because getString with a default returns the default for
        // null values.
        dialog.setMessage(getArguments() == null ? "" : getArguments().getString(KEY_MESSAGE, ""));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static class Builder {

        private String message = "";

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public MCTipDialog show(Activity activity, FragmentManager manager) {
            MCTipDialog dialog = new MCTipDialog();
            Bundle args = new Bundle();
            args.putString(KEY_MESSAGE, message);
            dialog.setArguments(args);
            dialog.show(manager, "MCTipDialog");
            return dialog;
        }
    }
}

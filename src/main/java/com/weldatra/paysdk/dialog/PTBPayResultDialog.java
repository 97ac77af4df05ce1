/*
 * Success notice for a platform-currency payment. The Builder builds one line of text from type,
 * price and product, plus an optional detail line. It copies that text and the two listeners
 * straight into a new fragment's fields and shows it. onCreateDialog then puts a text view and a
 * close button inside an alert dialog.
 */
package com.weldatra.paysdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 平台币支付成功提示：金额、商品、支付方式与明细，带一个关闭按钮。
 */
public class PTBPayResultDialog extends DialogFragment {

    /**
     * These are plain fields, not arguments, so a fragment the framework recreates starts with
     * empty text and no listeners.
     */
    private String text = "";
    private DialogInterface.OnKeyListener keyListener;
    private View.OnClickListener closeListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16dp in pixels; at density 2.0 that is 32.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView textView = new TextView(activity);
        textView.setText(text);
        layout.addView(textView);
        Button close = new Button(activity);
        close.setText("关闭");
        // The button does not dismiss on its own; closing depends on the listener, and with a null
        // listener the click does nothing.
        close.setOnClickListener(closeListener);
        layout.addView(close);

        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("支付成功").setView(layout).create();
        dialog.setCanceledOnTouchOutside(false);
        // Touches outside cannot close it; back-key handling is left to the caller's key listener.
        dialog.setOnKeyListener(keyListener);
        return dialog;
    }

    public static class Builder {

        private String price;
        private String productName;
        private String payType;
        private String detail;
        private DialogInterface.OnKeyListener keyListener;
        private View.OnClickListener closeListener;

        public Builder setPrice(String price) {
            this.price = price;
            return this;
        }

        public Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder setPayType(String payType) {
            this.payType = payType;
            return this;
        }

        public Builder setDetail(String detail) {
            this.detail = detail;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener keyListener) {
            this.keyListener = keyListener;
            return this;
        }

        public Builder setCloseListener(View.OnClickListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        public PTBPayResultDialog show(Activity activity, FragmentManager manager) {
            PTBPayResultDialog dialog = new PTBPayResultDialog();
            // For example, payType "X", price "6", productName "Gem" and no detail give
            // 已用X支付6元购买Gem; any part left unset prints as "null".
            dialog.text = "已用" + payType + "支付" + price + "元购买" + productName
                    + (detail == null || detail.isEmpty() ? "" : "\n" + detail);
            dialog.keyListener = keyListener;
            dialog.closeListener = closeListener;
            dialog.show(manager, "PTBPayResultDialog");
            return dialog;
        }
    }
}

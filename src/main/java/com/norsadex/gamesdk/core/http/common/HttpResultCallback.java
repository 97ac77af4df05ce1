/*
 * Adapts the framework's progress callback into a two-outcome contract in which subclasses
 * implement onResult for success and onError(int, String) for failure. Transport failures and
 * non-success NorsaDexRespType bodies both end in onError, so subclasses handle failure in one
 * place. When built with an Activity, onStarted shows a progress dialog and onFinished dismisses
 * it, so the dialog lives only between those two calls.
 */
package com.norsadex.gamesdk.core.http.common;

import android.app.Activity;

import com.norsadex.gamesdk.core.ui.dialog.ProgressDialog;
import com.norsadex.gamesdk.framework.common.Callback;
import com.norsadex.gamesdk.framework.common.util.LogUtils;

public abstract class HttpResultCallback<T> implements Callback.ProgressCallback<T> {

    protected final Activity mActivity;

    protected ProgressDialog mProgressDialog;

    public HttpResultCallback() {
        // Without an Activity, onStarted never creates a dialog and onFinished has nothing to
        // dismiss.
        this(null);
    }

    public HttpResultCallback(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // Transport failures are reported with code -1; getMessage() can be null, and that null is
        // passed on and logged as it is.
        onError(-1, ex.getMessage());
        LogUtils.e("onError--->" + ex.getMessage());
    }

    public abstract void onError(int errcode, String errmsg);

    public abstract void onResult(T result);

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onSuccess(T result) {
        // Only NorsaDexRespType bodies are checked: any code other than CODE_SUCCESS goes to onError
        // instead of onResult. Other result types always pass straight to onResult.
        if (result instanceof NorsaDexRespType) {
            NorsaDexRespType resType = (NorsaDexRespType) result;
            if (resType.getCode() != NorsaDexRespType.CODE_SUCCESS) {
                onError(resType.getCode(), resType.getMsg());
            } else {
                onResult(result);
            }
        } else {
            onResult(result);
        }
    }

    @Override
    public void onFinished() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Clearing the field keeps a repeated onFinished from dismissing the same dialog
            // twice.
            mProgressDialog = null;
        }
    }

    @Override
    public void onWaiting() {
    }

    @Override
    public void onStarted() {
        if (mActivity != null) {
            mProgressDialog = new ProgressDialog(mActivity);
            // The back key can dismiss the dialog, but touches outside it cannot.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {

    }
}

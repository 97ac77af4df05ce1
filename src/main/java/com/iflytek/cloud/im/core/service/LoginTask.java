/*
 * Performs the device login over HTTP and stores the returned sid and accessKey, with a login
 * timestamp, in SharedPreferences so a later start can skip the request. isLoginValid reads those
 * three keys back, and getSessionId and getAccessKey return "" when nothing is stored. login runs
 * the POST on ThreadPool.executor and reports through LoginCallback on that pool thread.
 */
package com.iflytek.cloud.im.core.service;

import android.content.Context;

import com.iflytek.cloud.im.core.exception.HttpException;
import com.iflytek.cloud.im.core.util.LogDebug;
import com.iflytek.cloud.im.core.util.SharedPrefUtil;
import com.iflytek.cloud.im.core.util.ThreadPool;
import com.iflytek.cloud.im.core.util.http.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备登录推送服务：用设备id换取会话id（iflytekId）与accessKey，缓存24小时
 */
public class LoginTask {

    public interface LoginCallback {
        void onSuccess(String iflytekId, String accessKey);

        void onFailure();
    }

    private static final String KEY_SID = "com.iflytek.cloud.im.sid";
    private static final String KEY_ACCESS = "com.iflytek.cloud.im.access_key";
    private static final String KEY_TIME = "com.iflytek.cloud.im.login_time";
    /**
     * 24 h × 3600 s × 1000 ms = 86,400,000 ms; the L suffix makes the product a long.
     */
    private static final long VALID_MS = 24 * 3600 * 1000L;

    private final String url;

    public LoginTask(Context context, String url) {
        this.url = url;
    }

    public boolean isLoginValid() {
        // The timestamp is stored as a decimal string. With nothing stored, "0" gives time 0, so
        // the age spans the whole epoch and the check fails.
        long time = Long.parseLong(SharedPrefUtil.getInstance().getString(KEY_TIME, "0"));
        // All three must hold: a non-empty sid, a non-empty accessKey, and a login less than 24
        // hours old. For example, a login 23 h ago passes and one 25 h ago fails.
        return !getSessionId().isEmpty() && !getAccessKey().isEmpty()
                && System.currentTimeMillis() - time < VALID_MS;
    }

    public String getSessionId() {
        return SharedPrefUtil.getInstance().getString(KEY_SID, "");
    }

    public String getAccessKey() {
        return SharedPrefUtil.getInstance().getString(KEY_ACCESS, "");
    }

    /**
     * 在后台线程登录，结束时恰好回调一次
     */
    public void login(final String deviceId, final LoginCallback callback) {
        ThreadPool.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request body is {"did": deviceId} with a 15000 ms read timeout.
                    // HttpHelper throws HttpException for a non-2xx status or an I/O error, which
                    // is caught below.
                    JSONObject res = new JSONObject(HttpHelper.post(url,
                            new JSONObject().put("did", deviceId).toString(), 15000));
                    String sid = res.optString("sid");
                    String accessKey = res.optString("accessKey");
                    // Success needs ret 0 (a missing ret counts as -1) and both values present,
                    // since optString yields "" for a missing key.
                    if (res.optInt("ret", -1) == 0 && !sid.isEmpty() && !accessKey.isEmpty()) {
                        SharedPrefUtil prefs = SharedPrefUtil.getInstance();
                        prefs.putString(KEY_SID, sid);
                        prefs.putString(KEY_ACCESS, accessKey);
                        // Records when this login happened; isLoginValid measures its 24 h window
                        // from this value.
                        prefs.putString(KEY_TIME, String.valueOf(System.currentTimeMillis()));
                        callback.onSuccess(sid, accessKey);
                        // The return skips the shared onFailure below, so the callback fires only
                        // once on success.
                        return;
                    }
                    LogDebug.e("LoginTask", "device login refused: " + res);
                } catch (HttpException | JSONException e) {
                    LogDebug.e("LoginTask", "device login failed", e);
                }
                // Reached for a refused response, an HTTP failure or unparsable JSON.
                callback.onFailure();
            }
        });
    }
}

/*
 * Sends TLV-encoded request signals to the configured server as blocking HTTP POSTs and decodes
 * the binary replies into typed response objects. buildRequest encodes the signal body and stamps
 * headers with the app id, module id, message code, a per-sender counter and an encryption flag.
 * parseHeader rebuilds a TLV header from the reply's headers. All four send methods share one
 * shape: execute on the calling thread, decode on success, attach the header, report through
 * onResult or onError, then close the response, with the callback running before the method
 * returns.
 */
package com.lanvoro.voice.lib.login;

import com.lib.commonlib.http.HttpRequestCallback;
import com.lib.commonlib.http.OkHttpClientImpl;
import com.lib.commonlib.utils.MLog;
import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.renvatec.tlv.v1.TlvAccessHeader;
import com.renvatec.tlv.v1.TlvManagerV1;
import com.renvatec.tlv.v1.TlvSignal;
import com.lanvoro.voice.lib.config.ServerConfig;
import com.lanvoro.voice.lib.core.AppConfig;
import com.lanvoro.voice.lib.tlv.protocolv1.info.AuthReq;
import com.lanvoro.voice.lib.tlv.protocolv1.info.AuthResp;
import com.lanvoro.voice.lib.tlv.protocolv1.info.GetGmgcUserInfoReq;
import com.lanvoro.voice.lib.tlv.protocolv1.info.GetGmgcUserInfoResp;
import com.lanvoro.voice.lib.tlv.protocolv1.info.GetTroopsInfoReq;
import com.lanvoro.voice.lib.tlv.protocolv1.info.GetTroopsInfoResp;
import com.lanvoro.voice.lib.tlv.protocolv1.info.RegisterReq;
import com.lanvoro.voice.lib.tlv.protocolv1.info.RegisterResp;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

public class TlvHttpSender {

    /**
     * One client wrapper per sender; its OkHttp client issues every request made here.
     */
    private OkHttpClientImpl httpClientImpl;
    /**
     * Counter for the msgId header, starting at 0 so the first request sends 1 and the second
     * sends 2; it is separate from the message id inside the signal's own header.
     */
    private AtomicLong mMessageId;

    public TlvHttpSender() {
        httpClientImpl = new OkHttpClientImpl();
        mMessageId = new AtomicLong(0);
    }

    private Request buildRequest(TlvSignal signal, boolean encrypt) {
        long messageId = mMessageId.incrementAndGet();
        byte[] bodyBytes = TlvManagerV1.getInstance().encodeTlvSignalBody(signal);
        // The encoded bytes are posted as the body, while the signal's module id and message code
        // are sent as headers beside it.
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), bodyBytes);
        Request.Builder builder = new Request.Builder();
        // These header names must match what parseHeader reads back from the reply: moduleId,
        // msgCode and msgId. The flag header is "1" when encrypt is true, and every send method
        // here passes true.
        builder.addHeader("Content-Type", "application/octet-stream")
                .addHeader("Connection", "keep-alive")
                .addHeader("Accept-Encoding", "identity")
                .addHeader("appId", AppConfig.getInstance().getAppId())
                .addHeader("moduleId", String.valueOf(signal.getModuleId()))
                .addHeader("msgCode", String.valueOf(signal.getMsgCode()))
                .addHeader("msgId", String.valueOf(messageId))
                .addHeader("flag", encrypt ? "1" : "0")
                .url(ServerConfig.getInstance().getServerUrl())
                .post(body);
        return builder.build();
    }

    /**
     * A missing or non-numeric header makes Integer.valueOf or Long.valueOf throw
     * NumberFormatException, which the send methods catch and pass to onError.
     */
    private TlvAccessHeader parseHeader(Headers headers) {
        String moduleId = headers.get("moduleId");
        String msgCode = headers.get("msgCode");
        String msgId = headers.get("msgId");
        // buildHeader takes the message code before the module id, the reverse of the order in
        // which they are read above.
        return TlvManagerV1.getInstance().buildHeader(
                Integer.valueOf(msgCode),
                Integer.valueOf(moduleId),
                Long.valueOf(msgId)
        );
    }

    public void sendAuth(AuthReq req, HttpRequestCallback<AuthResp> callback) {
        Request request = buildRequest(req, true);
        // execute blocks the current thread until a reply arrives or an IOException is thrown, so
        // the callback runs before sendAuth returns.
        Call call = httpClientImpl.getOkHttpClient().newCall(request);
        Response response = null;
        try {
            response = call.execute();
            // isSuccessful covers HTTP 200 to 299; any other status, for example 500, becomes
            // onError with a generic exception and the body is never read.
            if (response.isSuccessful()) {
                TlvAccessHeader accessHeader = parseHeader(response.headers());
                // The first decode argument is the same constant here and in sendRegister; the
                // message code comes from the reply header. A reply decoded to another type fails
                // the cast with ClassCastException, which the catch below handles.
                AuthResp resp = (AuthResp) TlvManagerV1.getInstance()
                        .decode(8192, accessHeader.getMsgCode(), response.body().bytes());
                // Attaches the header parsed from the HTTP headers to the decoded response before
                // it reaches the callback.
                resp.setHeader(accessHeader);
                if (callback != null) {
                    callback.onResult(resp);
                }
            } else {
                if (callback != null) {
                    callback.onError(new Exception("AuthReq request res not success"));
                }
            }
        } catch (IOException e) {
            MLog.e("AuthReq error ", e);
            if (callback != null) {
                callback.onError(e);
            }
        } catch (Exception e) {
            MLog.e("auth error ", e);
            if (callback != null) {
                callback.onError(e);
            }
        } finally {
            // Closing releases the connection whether the body was read, skipped or failed
            // mid-read; response stays null if execute threw.
            if (response != null) {
                response.close();
            }
        }
    }

    public void sendGetUserInfo(GetGmgcUserInfoReq req,
                                HttpRequestCallback<GetGmgcUserInfoResp> callback) {
        // Same flow as sendAuth, with its own decode constant and error messages.
        Request request = buildRequest(req, true);
        Call call = httpClientImpl.getOkHttpClient().newCall(request);
        Response response = null;
        try {
            response = call.execute();
            if (response.isSuccessful()) {
                TlvAccessHeader accessHeader = parseHeader(response.headers());
                GetGmgcUserInfoResp resp =
                        (GetGmgcUserInfoResp) TlvManagerV1.getInstance()
                                .decode(10496,
                                        accessHeader.getMsgCode(),
                                        response.body().bytes());
                resp.setHeader(accessHeader);
                if (callback != null) {
                    callback.onResult(resp);
                }
            } else {
                if (callback != null) {
                    callback.onError(new Exception("GetGmgcUserInfoResp request res not success"));
                }
            }
        } catch (IOException e) {
            MLog.e("GetGmgcUserInfoResp error ", e);
            if (callback != null) {
                callback.onError(e);
            }
        } catch (Exception e) {
            MLog.e("getGmgcUserInfo error ", e);
            if (callback != null) {
                callback.onError(e);
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    public void sendGetTroopsInfo(GetTroopsInfoReq req,
                                  HttpRequestCallback<GetTroopsInfoResp> callback) {
        Request request = buildRequest(req, true);
        Call call = httpClientImpl.getOkHttpClient().newCall(request);
        Response response = null;
        try {
            response = call.execute();
            if (response.isSuccessful()) {
                TlvAccessHeader accessHeader = parseHeader(response.headers());
                // Decoded with the troops-info constant; LoginManager reaches this as the last
                // request of every login path.
                GetTroopsInfoResp resp =
                        (GetTroopsInfoResp) TlvManagerV1.getInstance()
                                .decode(45824,
                                        accessHeader.getMsgCode(),
                                        response.body().bytes());
                resp.setHeader(accessHeader);
                if (callback != null) {
                    callback.onResult(resp);
                }
            } else {
                if (callback != null) {
                    callback.onError(new Exception("GetTroopsInfoResp request res not success"));
                }
            }
        } catch (IOException e) {
            MLog.e("GetTroopsInfoResp error ", e);
            if (callback != null) {
                callback.onError(e);
            }
        } catch (Exception e) {
            MLog.e("GetTroopsInfoResp error ", e);
            if (callback != null) {
                callback.onError(e);
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    public void sendRegister(RegisterReq req, HttpRequestCallback<RegisterResp> callback) {
        // Same flow as sendAuth, including the decode constant it shares with sendAuth.
        Request request = buildRequest(req, true);
        Call call = httpClientImpl.getOkHttpClient().newCall(request);
        Response response = null;
        try {
            response = call.execute();
            if (response.isSuccessful()) {
                TlvAccessHeader accessHeader = parseHeader(response.headers());
                RegisterResp resp = (RegisterResp) TlvManagerV1.getInstance()
                        .decode(8192, accessHeader.getMsgCode(), response.body().bytes());
                resp.setHeader(accessHeader);
                if (callback != null) {
                    callback.onResult(resp);
                }
            } else {
                if (callback != null) {
                    callback.onError(new Exception("RegisterReq request res not success"));
                }
            }
        } catch (IOException e) {
            MLog.e("register error ", e);
            if (callback != null) {
                callback.onError(e);
            }
        } catch (Exception e) {
            MLog.e("register error ", e);
            if (callback != null) {
                callback.onError(e);
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

}

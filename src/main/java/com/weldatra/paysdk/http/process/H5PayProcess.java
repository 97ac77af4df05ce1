package com.weldatra.paysdk.http.process;

import android.os.Handler;

import com.weldatra.paysdk.config.ServerConfig;
import com.weldatra.paysdk.request.QuZhiLianPayRequest;

/**
 * H5 下单（payType 为 ALI_H5 或 WX_H5）。结果经 handler 返回：what 1 为 PayInfo（url 即支付链接），
 * 3 为错误信息，8 为地址或参数为空。
 */
public class H5PayProcess extends BasePayProcess {

    public void post(Handler handler) {
        new QuZhiLianPayRequest(handler).post(ServerConfig.getInstance().getH5PayUrl(), buildParams());
    }
}

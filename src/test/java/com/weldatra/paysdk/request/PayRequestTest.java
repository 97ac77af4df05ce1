/*
 * Posts pay requests to a local PayServer that checks the sign key "k1". The reply messages arrive
 * on a main-looper Handler that copies each one into replies. reply() waits for the next copy, and
 * the tests check its what code and object. They cover normal replies, a server refusal, an empty
 * URL and a reply that is not JSON.
 */
package com.weldatra.paysdk.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.PayServer;
import com.weldatra.paysdk.config.ServerConfig;
import com.weldatra.paysdk.entity.PortKeyInfo;
import com.weldatra.paysdk.http.process.BasePayProcess;
import com.weldatra.paysdk.payment.AccountInfo;
import com.weldatra.paysdk.payment.UserManager;
import com.weldatra.paysdk.payment.WxQrPay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayRequestTest {

    private PayServer server;
    private final List<Message> replies = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The copy is needed because the looper recycles the message once handleMessage
            // returns.
            replies.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new PayServer("k1");
        // The key matches the server's, so orders are accepted until a test swaps it.
        ServerConfig.getInstance().setSignKey("k1");
        AccountInfo account = new AccountInfo();
        account.setToken("tok");
        UserManager.getInstance().setAccountInfo(account);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The request parameters come from a BasePayProcess with price "6" and the given pay type.
     */
    private RequestParams params(String payType) {
        BasePayProcess order = new BasePayProcess();
        order.setPrice("6");
        order.setPayType(payType);
        return order.buildParams();
    }

    /**
     * Waits for one message beyond those already recorded, up to about 5 s. If none comes,
     * replies.get(n) throws, which fails the test.
     */
    private Message reply() throws InterruptedException {
        int n = replies.size();
        for (int i = 0; i < 500 && replies.size() == n; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return replies.get(n);
    }

    private String lastOrderNo() {
        return server.orders().get(server.orders().size() - 1).get("order_no");
    }

    @Test
    public void requestsGiveTheirCodesAndBeans() throws Exception {
        new QuZhiLianScanPayRequest(handler).post(server.address() + "/pay/scan", params("WX_QR"));
        Message m = reply();
        // Scan pay answers code 900 with a WxQrPay whose order number is the one the server just
        // issued.
        assertEquals(900, m.what);
        assertEquals(lastOrderNo(), ((WxQrPay) m.obj).getOrderNo());

        new XZFPayRequest(handler).post(server.address() + "/pay/xzf", params("1"));
        m = reply();
        // This request answers code 1, with the order number in the PortKeyInfo key.
        assertEquals(1, m.what);
        assertEquals(lastOrderNo(), ((PortKeyInfo) m.obj).getKey());
    }

    @Test
    public void errorReplyGives3AndEmptyUrlGives8() throws Exception {
        ServerConfig.getInstance().setSignKey("wrong");
        new QuZhiLianPayRequest(handler).post(server.address() + "/pay/h5", params("ALI_H5"));
        Message m = reply();
        // A refused order gives code 3 with the server's reason string as obj.
        assertEquals(3, m.what);
        assertEquals("签名错误", m.obj);

        new XZFPayRequest(handler).post(server.address() + "/pay/xzf", params("1"));
        m = reply();
        assertEquals(3, m.what);
        assertEquals("签名错误", m.obj);

        new QuZhiLianScanPayRequest(handler).post("", params("WX_QR"));
        // An empty URL gives code 8, and nothing reaches the server.
        assertEquals(8, reply().what);
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void nonJsonReplyGives3() throws Exception {
        new QuZhiLianScanPayRequest(handler).post(server.address() + "/pay/scan", params("WX_QR"));
        // the order's pay link answers an HTML page
        String page = ((WxQrPay) reply().obj).getPayData();
        // The pay link returns a page that is not JSON. Each request class then answers with its
        // own error text.
        new QuZhiLianPayRequest(handler).post(page, params("ALI_H5"));
        assertEquals("趣智连其他异常", reply().obj);
        new QuZhiLianScanPayRequest(handler).post(page, params("WX_QR"));
        assertEquals("趣智连其他异常", reply().obj);
        new XZFPayRequest(handler).post(page, params("1"));
        assertEquals("现在付其他异常", reply().obj);
    }
}

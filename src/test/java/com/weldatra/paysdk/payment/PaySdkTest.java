/*
 * Drives the pay activity and its request code against a local PayServer that checks the sign key
 * "key1". setUp puts the server address, sign key and game id into the MCApi map, applies the
 * config, sets a token and a 6-yuan order, and collects pay-callback codes into results. Tests
 * click views found by resource name, idle the main looper, and wait for the activity to finish.
 * They then assert on the orders the server recorded, the started intents, the toasts and the
 * reported codes.
 */
package com.weldatra.paysdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldatra.open.ApiCallback;
import com.weldatra.open.MCApiFactory;
import com.weldatra.open.OrderInfo;
import com.weldatra.paysdk.PayServer;
import com.weldatra.paysdk.activity.QuZhiLianPayActivity;
import com.weldatra.paysdk.bean.PtbPayResult;
import com.weldatra.paysdk.config.ServerConfig;
import com.weldatra.paysdk.dialog.ScanPayDialog;
import com.weldatra.paysdk.utils.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PaySdkTest {

    /**
     * A fresh server per test, so server.orders() holds only this test's orders.
     */
    private PayServer server;
    /**
     * Codes handed to the pay callback, as strings: "0" for a normal end and "-1" for a failure or
     * back-out.
     */
    private final List<String> results = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = new PayServer("key1");
        Map<String, Object> map = MCApiFactory.getMCApi().getMap();
        map.put("paysdk_address", server.address());
        // Must match the server's key. The refusal test swaps in a different key to make the
        // server reject the order.
        map.put("paysdk_signkey", "key1");
        map.put("paysdk_gameid", "g1");
        SdkConfig.getInstance().applyConfig(app);
        AccountInfo account = new AccountInfo();
        account.setToken("tok");
        // A token lets the pay button send an order. The no-token test clears the account to reach
        // the re-login path.
        UserManager.getInstance().setAccountInfo(account);
        order("6");
        PayCallbackManager.getInstance().setPayCallback(results::add);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets the order the activity reads when it opens. The price is a yuan amount as a string, so
     * "0" makes a free order.
     */
    private static void order(String price) {
        OrderInfo order = new OrderInfo();
        order.setProductName("钻石");
        order.setGoodsPriceYuan(price);
        ApiCallback.setOrder(order);
    }

    private static Activity open() {
        // setup() runs the activity through create, start and resume, so its views exist and are
        // visible.
        return Robolectric.buildActivity(QuZhiLianPayActivity.class).setup().get();
    }

    private static void click(Activity a, String name) {
        // Ids are looked up by name through ResourceUtil. Idling afterwards lets work posted by
        // the click run before the caller asserts.
        a.findViewById(ResourceUtil.getResId(a, "id", name)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 times 10 ms, about 5 s. Each pass idles the main looper so replies from
     * background HTTP threads are delivered. The final assert fails the test on timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Collects the text of every TextView under v, one per line, in child order. A TextView
     * subclass counts as a leaf and is not searched further. A plain View yields an empty string.
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void applyConfigTakesMetaDataBeforeTheMap() {
        Bundle meta = new Bundle();
        meta.putString("paysdk_address", "http://127.0.0.1:2/");
        // Injects metaData into the app's package info so applyConfig finds the address there.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;
        SdkConfig.getInstance().applyConfig(app);
        // The metaData address wins over the map's server address. Because it ends with a slash,
        // the H5 URL is that address plus pay/h5.
        assertEquals("http://127.0.0.1:2/pay/h5", ServerConfig.getInstance().getH5PayUrl());
        // Keys absent from metaData still come from the map.
        assertEquals("key1", ServerConfig.getInstance().getSignKey());
        assertEquals("g1", SdkConfig.getInstance().getGameId());

        // A changed map value is picked up on the next applyConfig, so values are re-read rather
        // than kept from the first call.
        MCApiFactory.getMCApi().getMap().put("paysdk_gameid", "g2");
        SdkConfig.getInstance().applyConfig(app);
        assertEquals("g2", SdkConfig.getInstance().getGameId());
    }

    @Test
    public void h5PayOpensThePayLinkAndFinishesWithZero() throws Exception {
        // Pairs of the view to click and the pay_type the server should record.
        String[][] ways = {{"layout_al", "ALI_H5"}, {"layout_wx", "WX_H5"}};
        for (String[] way : ways) {
            // results is shared across loop passes, so it is cleared to check one code per pass.
            results.clear();
            Activity a = open();
            click(a, way[0]);
            click(a, "btn_mch_pay");
            await(a::isFinishing);
            Map<String, String> order = server.orders().get(server.orders().size() - 1);
            assertEquals(way[1], order.get("pay_type"));
            assertEquals("6", order.get("price"));
            Intent browser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            // The browser intent's URL ends with the order number the server issued.
            assertTrue(browser.getDataString().endsWith("orderNo=" + order.get("order_no")));
            assertEquals(List.of("0"), results);
        }
    }

    @Test
    public void h5PayRefusedShowsWhyAndFinishesWithMinusOne() throws Exception {
        // The server rejects the signature. The toast shows a fixed prefix followed by the
        // server's reason, and the code is -1.
        ServerConfig.getInstance().setSignKey("wrong");
        Activity a = open();
        click(a, "btn_mch_pay");
        await(a::isFinishing);
        assertEquals("支付失败：签名错误", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("-1"), results);
    }

    @Test
    public void withoutTokenAsksReLoginThenBackGivesMinusOne() {
        UserManager.getInstance().setAccountInfo(null);
        Activity a = open();
        click(a, "btn_mch_pay");
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        // No order reaches the server, and the activity stays open for the user to log in.
        assertTrue(server.orders().isEmpty());
        assertFalse(a.isFinishing());

        click(a, "btn_mch_back");
        assertEquals(List.of("-1"), results);
        assertTrue(a.isFinishing());
    }

    @Test
    public void scanPayShowsTheOrderAndReportsOnClose() throws Exception {
        Activity a = open();
        click(a, "btn_saoma_pay");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ScanPayDialog);
        // The order label appears only after the server replies, so the test waits for it.
        await(() -> texts(dialog.getWindow().getDecorView()).contains("订单号"));
        Map<String, String> order = server.orders().get(0);
        // No pay way was clicked, so the scan order goes out as ALI_QR.
        assertEquals("ALI_QR", order.get("pay_type"));
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(order.get("order_no")));
        // Dismissing the dialog reports 0 and finishes the activity.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("0"), results);
        assertTrue(a.isFinishing());

        // Reset so getLatestDialog returns null unless the free order shows a new dialog.
        ShadowDialog.reset();
        // A price of "0" fails the scan condition. The test expects a toast, no dialog, and the
        // activity still open.
        order("0");
        Activity free = open();
        click(free, "btn_saoma_pay");
        assertEquals("支付金额不满足扫码付款条件，请选择其他付款方式", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(free.isFinishing());
    }

    @Test
    public void keyOnPtbSuccessDialogReportsOnce() {
        Activity a = open();
        QuZhiLianPayModel model = new QuZhiLianPayModel(a, a.findViewById(android.R.id.content));
        PtbPayResult paid = new PtbPayResult();
        paid.setStatus("1");
        // Posts message code 22 with status "1" straight to the model's handler, which the test
        // expects to show a dialog.
        model.payResultHandler.obtainMessage(22, paid).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back is sent as both a down and an up event, and the test expects a single "0".
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("0"), results);
        assertTrue(a.isFinishing());
    }
}

/*
 * Runs game SDK jobs end to end. It starts AppActivity, calls the Lua entry AppInterface.callFunc,
 * and then checks three things: requests recorded by SdkServer, calls recorded by the channel
 * classes Sdk, User and Payment, and JSON callbacks printed for Lua and captured by LuaCalls.
 * Those singletons keep entries from earlier tests, so each test counts entries before acting and
 * compares differences. The SDK proxy's private initialized flag is read and set by reflection to
 * force init states. Waiting advances the main looper in 10 ms steps while real time passes.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.norsadex.gamesdk.core.handler.SdkManager;
import com.norsadex.gamesdk.core.handler.proxy.NorsaDexSdkProxy;
import com.norsadex.gamesdk.core.open.NorsaDexSdk;
import com.norsadex.gamesdk.core.open.entity.NorsaDexPayInfo;
import com.norsadex.gamesdk.core.open.entity.NorsaDexRoleInfo;
import com.norsadex.gamesdk.core.open.listener.NorsaDexCallback;
import com.norsadex.gamesdk.server.SdkServer;
import com.quicksdk.Payment;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.OrderInfo;

import org.cocos2dx.lib.LuaCalls;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Game SDK jobs, driven from AppActivity and the Lua entry against the QuickSDK and SDK server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GameSdkTest {
    /**
     * amount 60 is expected to reach the server as product_price "6" and the channel order as 6.0.
     * Removing the username entry makes the pay call send nothing.
     */
    private static final String PAY = "{\"amount\":60,\"productname\":\"Gems\",\"productId\":\"gem60\",\"productdesc\":\"60 gems\","
            + "\"roleid\":\"r1\",\"rolename\":\"Hero\",\"rolelevel\":12,\"orderid\":\"cp001\",\"serverid\":3,\"servername\":\"S3\","
            + "\"ext\":\"x\",\"hasYB\":0,\"viplevel\":\"2\",\"channel_id\":\"1\",\"username\":\"u\"}";
    /**
     * Format with two numbers: the log id, and the role id suffix, so log id 4 gives role r4.
     */
    private static final String ROLE = "{\"logId\":%d,\"roleid\":\"r%d\",\"rolename\":\"Hero\",\"rolelevel\":\"1\",\"serverid\":3,"
            + "\"servername\":\"S3\",\"YB\":0,\"viplevel\":\"0\",\"channel_id\":\"1\"}";

    /**
     * System.out as it was before LuaCalls replaced it, restored in tearDown.
     */
    private PrintStream out;
    private LuaCalls lua;
    /**
     * Kept so the lifecycle test can drive pause, stop and destroy.
     */
    private ActivityController<AppActivity> controller;

    @Before
    public void setUp() throws Exception {
        SdkServer.start();
        out = System.out;
        lua = LuaCalls.install();
    }

    @After
    public void tearDown() {
        System.setOut(out);
    }

    @Test
    public void startSendsNotchAndRunsSdkInit() throws Exception {
        // Clears the flag so this start runs init again even if an earlier test already
        // initialized the process.
        setInitialized(false);
        // Baseline count, since Sdk keeps calls from earlier tests.
        int inits = Collections.frequency(Sdk.getInstance().calls(), "init");
        int reports = SdkServer.got("/initReport").size();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing()); // the channel init waits for the splash
        // No extra channel init happens while the splash is up.
        assertEquals(inits, Collections.frequency(Sdk.getInstance().calls(), "init"));
        // Init is complete once the flag turns true, and the splash is gone by then.
        waitUntil(() -> isInitialized());
        assertFalse(splash.isShowing());
        JSONObject notch = new JSONObject(event("event_sdk_screen_notch", 10000).getString("param"));
        // The notch event's param carries all four sides.
        assertTrue(notch.has("left") && notch.has("right") && notch.has("top") && notch.has("bottom"));
        // Exactly one more channel init and one more init report.
        assertEquals(inits + 1, Collections.frequency(Sdk.getInstance().calls(), "init"));
        assertEquals(reports + 1, SdkServer.got("/initReport").size());
    }

    @Test
    public void loginSendsServerUser() throws Exception {
        start();
        JSONObject user = login();
        // userId is the login's mem_id, userName repeats it, and token is the user_token.
        assertEquals(SdkManager.getInstance().getLoginInfo().mem_id, user.getString("userId"));
        assertEquals(user.getString("userId"), user.getString("userName"));
        assertEquals(SdkManager.getInstance().getLoginInfo().user_token, user.getString("token"));
        List<JsonObject> logins = SdkServer.got("/login");
        // The latest login request sent a guest member id.
        assertTrue(logins.get(logins.size() - 1).get("sdk_mem_id").getAsString().contains("_guest"));
    }

    @Test
    public void logoutSendsResult() throws Exception {
        start();
        login();
        AppInterface.callFunc("SdkLogout", "", "");
        // The logout event carries an empty param and leaves the SDK logged out.
        assertEquals("", event("event_sdk_logout_result", 10000).getString("param"));
        assertFalse(SdkManager.getInstance().isLogin());
    }

    @Test
    public void payCreatesSignedOrderAndChannelPaymentStaysUnpaid() throws Exception {
        start();
        login();
        int orders = Payment.getInstance().orders().size();
        AppInterface.callFunc("SdkPay", PAY, "");
        // Waits for the channel payment to be created.
        waitUntil(() -> Payment.getInstance().orders().size() == orders + 1);
        JsonObject sent = last(SdkServer.got("/orderPay"));
        assertEquals("6", sent.getAsJsonObject("order").get("product_price").getAsString());
        assertEquals("cp001", sent.getAsJsonObject("order").get("cp_order_id").getAsString());
        assertEquals("r1", sent.getAsJsonObject("role").get("role_id").getAsString());
        OrderInfo paid = last(Payment.getInstance().orders());
        // The channel order carries the server's order_id, not the game's cp001.
        assertEquals(sent.get("order_id").getAsString(), paid.getCpOrderID());
        assertEquals(6.0, paid.getPrice(), 0);
        // No pay event arrives within 500 ms, so the channel payment stays unpaid.
        assertNull(event("event_sdk_pay", 500));

        int sentOrders = SdkServer.got("/orderPay").size();
        // Without username, neither a server order nor a channel order is made after 500 ms.
        AppInterface.callFunc("SdkPay", PAY.replace(",\"username\":\"u\"", ""), "");
        idle(500);
        assertEquals(sentOrders, SdkServer.got("/orderPay").size());
        assertEquals(orders + 1, Payment.getInstance().orders().size());
    }

    @Test
    public void roleReportsMapLogIds() throws Exception {
        start();
        login();
        int reports = SdkServer.got("/roleReport").size();
        int roleCalls = User.getInstance().roleCalls().size();
        // Log ids 1 to 6 are sent. The test expects reports only for ids 2 to 5.
        for (int logId = 1; logId <= 6; logId++) {
            AppInterface.callFunc("SdkLog", String.format(ROLE, logId, logId), "");
        }
        waitUntil(() -> SdkServer.got("/roleReport").size() >= reports + 4);
        // Extra idle so any unexpected fifth report would be counted.
        idle(300);
        List<String> events = new ArrayList<>();
        for (JsonObject report : SdkServer.got("/roleReport").subList(reports, reports + 4)) {
            JsonObject role = report.getAsJsonObject("role");
            events.add(role.get("role_id").getAsString() + ":" + role.get("event").getAsString());
        }
        // Sorted so the check does not depend on the order in which reports arrive. Log id 2 maps
        // to event 2, 3 to event 1, and 4 and 5 to event 3.
        Collections.sort(events);
        assertEquals(Arrays.asList("r2:2", "r3:1", "r4:3", "r5:3"), events);
        assertEquals(reports + 4, SdkServer.got("/roleReport").size());
        List<String> calls = User.getInstance().roleCalls();
        // The channel sees create for r2 and update for r4 and r5. r3 produces a report but no
        // channel call.
        assertEquals(Arrays.asList("create r2", "update r4", "update r5"), calls.subList(roleCalls, calls.size()));
    }

    @Test
    public void backOpensChannelExitAndCancelKeepsRunning() throws Exception {
        AppActivity activity = start();
        // Back opens the channel's exit prompt, and cancelling it keeps the activity running.
        activity.onBackPressed();
        assertEquals("exit", last(Sdk.getInstance().calls()));
        Sdk.getInstance().cancelExit();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesChannelSdk() throws Exception {
        int from = Sdk.getInstance().calls().size();
        start();
        controller.pause().stop().destroy();
        // Copied because subList is a view of a list the channel keeps appending to.
        List<String> calls = new ArrayList<>(Sdk.getInstance().calls().subList(from, Sdk.getInstance().calls().size()));
        // remove(Object) drops the first "init" if present and does nothing otherwise, since init
        // runs only when the process was not yet initialized.
        calls.remove("init");
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onDestroy"), calls);
    }

    @Test
    public void loginBeforeInitAndPayBeforeLoginFailWithoutLua() throws Exception {
        start();
        int logins = SdkServer.got("/login").size();
        // The flag is cleared just for the login call, then restored, so later steps see an
        // initialized SDK.
        setInitialized(false);
        AppInterface.callFunc("SdkLogin", "", "");
        idle(500);
        setInitialized(true);
        assertEquals(logins, SdkServer.got("/login").size());
        // No login request and no login event.
        assertNull(event("event_sdk_login_succ", 100));

        // Clearing the user makes the later pay calls run logged out.
        SdkManager.getInstance().clearUserInfo();
        int orders = SdkServer.got("/orderPay").size();
        AppInterface.callFunc("SdkPay", PAY, "");
        AtomicInteger code = new AtomicInteger();
        // Calls the SDK's pay directly to see the failure code, which the Lua path does not
        // report.
        NorsaDexSdk.getInstance().getSdk().sdkPay(new NorsaDexPayInfo().setRoleInfo(new NorsaDexRoleInfo()), new NorsaDexCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
            }

            @Override
            public void onFail(int c, String msg) {
                code.set(c);
            }
        });
        idle(500);
        assertEquals(-1, code.get());
        assertEquals(orders, SdkServer.got("/orderPay").size());
        // No Lua callback of any kind within 100 ms.
        assertNull(lua.await("__G__AppInterface__jsonCallback__", 100));
    }

    private AppActivity start() throws Exception {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        waitUntil(() -> isInitialized());
        return controller.get();
    }

    /**
     * Waits up to 10 s for the login event and returns its param parsed as JSON.
     */
    private JSONObject login() throws Exception {
        AppInterface.callFunc("SdkLogin", "", "");
        JSONObject event = event("event_sdk_login_succ", 10000);
        assertNotNull(event);
        return new JSONObject(event.getString("param"));
    }

    /** The next Lua callback carrying func, skipping others; null if none comes within ms. */
    private JSONObject event(String func, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        String arg;
        // Callbacks for other functions are consumed and dropped. Math.max keeps the wait at least
        // 1 ms once the time is used up, so the loop ends when await returns null.
        while ((arg = lua.await("__G__AppInterface__jsonCallback__", Math.max(1, end - System.currentTimeMillis()))) != null) {
            JSONObject event = new JSONObject(arg);
            if (func.equals(event.getString("func"))) {
                return event;
            }
        }
        return null;
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    private static boolean isInitialized() {
        try {
            return initializedField().getBoolean(NorsaDexSdk.getInstance().getSdk());
        } catch (Exception e) {
            // Checked exceptions become AssertionError so this can be used inside a
            // BooleanSupplier lambda.
            throw new AssertionError(e);
        }
    }

    /** Puts the process's SDK proxy back in the state before (or after) its init finished. */
    private static void setInitialized(boolean value) throws Exception {
        // Writes the private initialized field on the proxy returned by getSdk().
        initializedField().setBoolean(NorsaDexSdk.getInstance().getSdk(), value);
    }

    private static Field initializedField() throws Exception {
        Field field = NorsaDexSdkProxy.class.getDeclaredField("initialized");
        field.setAccessible(true);
        return field;
    }

    /**
     * Fails with "timed out" after 10 s, idling 10 ms between checks.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(10);
        }
    }

    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // do-while runs at least one step, even for a tiny ms. idleFor advances the looper clock
        // so delayed posts come due, and the sleep lets background threads run.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // the clock moves, as in the console
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }
}

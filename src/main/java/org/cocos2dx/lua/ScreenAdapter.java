/*
 * Works out the display cutout (notch) insets for the running device and reports them to the Lua
 * side as a JSON object with left, right, top and bottom. One shared instance is set up by
 * screenInit, which must run first. It switches the window to immersive fullscreen, asks
 * per-manufacturer notch helpers to fill hasNotch, width, height and statusHeigth, starts an
 * orientation listener, and ends with displayLayout. displayLayout reports the notch height on
 * whichever landscape side the listener last recorded. On Android 9 and later, devices from an
 * unrecognised manufacturer use the system's cutout safe insets instead.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * 刘海屏适配，将刘海区域信息发送给 Lua
 */
public class ScreenAdapter {


    /**
     * Buckets chosen by getAndroidPhoneType; NONE means no known name matched and, on Android 9
     * and later, routes displayLayout to the system cutout insets.
     */
    private enum AndroidPhoneType {
        NONE, HuaWei, XiaoMi, OPPO, VIVO, MeiZu, Lenovo, Samsung, Lg, Google
    };

    /**
     * Set by screenInit; the window, helper and listener code all dereference it, so they must run
     * after screenInit.
     */
    private Activity mActivity;
    private static String TAG = "ScreenAdapter";
    /**
     * Set only for the NONE bucket, where it makes displayLayout read the system cutout insets
     * rather than vendor values.
     */
    private boolean isOtherPhone;
    /**
     * Guards displayLayout, which is public, so nothing is sent to Lua before screenInit has run.
     */
    private boolean isStartInit = false;
    private boolean hasNotch = false;          //是否有刘海
    private int width = 0;                     //刘海宽
    private int height = 0;                    //刘海高,即刘海屏的状态栏高度
    private int statusHeigth = 0;             //状态栏高度
    /**
     * Landscape side last seen by the orientation listener; both start false, and while isRight is
     * false a notch is reported as a left inset.
     */
    private Boolean isLeft = false;
    private Boolean isRight = false;

    /**
     * When false, every showLog call is silent.
     */
    private boolean isDebug = true;

    private OrientationEventListener orientationEventListener;



    /**
     * The JVM initialises this holder, and so creates the instance, only on the first getInstance
     * call, and only once.
     */
    private static class ScreenHolder{
        private static final ScreenAdapter instance = new ScreenAdapter();
    }

    private ScreenAdapter() {

    }

    public static final ScreenAdapter getInstance(){
        return ScreenHolder.instance;
    }

    /**
     * Lays content out behind the status and navigation bars and hides them in sticky immersive
     * mode. On Android 9 and later it also lets the window extend into the cutout on short edges,
     * so content can sit under the notch. Below Android 5 it does nothing.
     */
    private void screenLayout(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE  // 保持布局一致
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;


            // onWindowFocusChanged reapplies these flags each time the window regains focus.
            mActivity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();

                //如果刘海屏区域显示内容，则此项需要设置
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                mActivity.getWindow().setAttributes(lp);

            }
        }
    }


    /**
     * Fills hasNotch, width, height and statusHeigth from the helper matching the manufacturer
     * bucket. Several branches set only hasNotch, leaving width and height at 0, and
     * getNotchHeight then falls back to statusHeigth.
     */
    private void screenNotchHW(){

        // 构造时初始化 NotchPhoneUtils 的静态方法所用的上下文
        new NotchPhoneUtils(mActivity);

        AndroidPhoneType androidPhoneType = getAndroidPhoneType(getManufature());

        // Read before the switch so some branches can add their margin to it, and so
        // getNotchHeight has a fallback in every branch.
        statusHeigth = NotchPhoneUtils.getStatusBarHeight();

        switch (androidPhoneType) {

            case HuaWei:
                hasNotch = NotchPhoneUtils.hasNotchHuawei();
                if(hasNotch){
                    showLog("huaWei-刘海屏！");

                    int[] size = NotchPhoneUtils.getNotchSizeHuawei();
                    width = size[0];
                    height = size[1];

                }else {
                    showLog("huaWei-不是刘海屏！");
                }
                break;

            case XiaoMi:

                hasNotch = NotchPhoneUtils.hasNotchXiaoMi();
                if(hasNotch){
                    showLog("xiaomi-刘海屏！");
                    width = NotchPhoneUtils.getNotWidthXiaoMi();
                    height = NotchPhoneUtils.getNotHeightXiaoMi();
                }else {
                    showLog("xiaomi-不是刘海屏幕！");
                }

                break;

            case OPPO:

                hasNotch = NotchPhoneUtils.hasNotchOPPO();
                if(hasNotch){
                    showLog("oppo-刘海屏！");
                    width = NotchPhoneUtils.getNotWidthOPPO();
                    height = NotchPhoneUtils.getNotHeightOPPO();
                }else {
                    showLog("oppo-不是刘海屏幕！");
                }

                break;

            case VIVO:

                hasNotch = NotchPhoneUtils.hasNotchVivo();
                if(hasNotch){
                    showLog("vivo-刘海屏！");
                    width = NotchPhoneUtils.getNotWidthVivo();
                    height = NotchPhoneUtils.getNotHeightVivo();
                }else {
                    showLog("vivo-不是刘海屏幕！");
                }

                break;

            case MeiZu:

                hasNotch = NotchPhoneUtils.hasNotchMeiZu();
                if(hasNotch){
                    showLog("meizu-刘海屏！");
                    width = NotchPhoneUtils.getNotWidthMeiZu();
                    height = NotchPhoneUtils.getNotHeightMeiZu();
                }else {
                    showLog("meizu-不是刘海屏幕！");
                }

                break;

            case Lenovo:

                // Only the flag is set here: width and height stay 0, so getNotchHeight returns
                // statusHeigth.
                hasNotch = NotchPhoneUtils.hasNotchLenovo();
                if(hasNotch){
                    showLog("lenovo-刘海屏！");

                }else {
                    showLog("lenovo-不是刘海屏幕！");
                }

                break;

            case Samsung:

                hasNotch = NotchPhoneUtils.hasNotchSamsung();
                if(hasNotch){
                    showLog("Samsung-刘海屏！");

                    //20 为预留量
                    statusHeigth = statusHeigth + 20;

                    // A zero from smHeight means no vendor height, so the padded status height is
                    // used; for example, a status bar of 60 gives height 80.
                    height = NotchPhoneUtils.smHeight() == 0 ? statusHeigth : NotchPhoneUtils.smHeight();

                }else {
                    showLog("Samsung-不是刘海屏幕！");
                }

                break;

            case Lg:

                // No notch size is read in this branch or the next, so height stays 0 and
                // getNotchHeight returns the padded statusHeigth.
                hasNotch = NotchPhoneUtils.hasNotchLg();
                if(hasNotch){
                    showLog("lg-刘海屏！");
                    //20 为预留量
                    statusHeigth = statusHeigth + 20;
                }else {
                    showLog("lg-不是刘海屏幕！");
                }

                break;
            case Google:

                // This helper takes the activity; the status height is then re-read and padded by
                // 20, the same result as the other padded branches.
                hasNotch = NotchPhoneUtils.hasNotchGoogle(mActivity);
                if(hasNotch){
                    showLog("Google-刘海屏！");
                    //20 为预留量
                    statusHeigth = NotchPhoneUtils.getStatusBarHeight() + 20;
                }else {
                    showLog("Google-不是刘海屏幕！");
                }

                break;

            case NONE:
                // No notch values are set and hasNotch stays false; this flag alone sends Android
                // 9 and later to the system cutout path.
                isOtherPhone = true;
                break;
            default:
                hasNotch = false;

                break;

        }

    }

    /**
     * Watches the device angle and calls displayLayout only when the phone enters one of two
     * landscape bands. Lua therefore gets a new inset once per side switch rather than on every
     * sensor update.
     */
    private void screenOrien(){

        orientationEventListener = new OrientationEventListener(mActivity, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {

                if(orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;//手机平放时，检测不到有效的角度
                }
                //可以根据不同角度检测处理，这里只检测横屏的两个角度
                if(orientation > 260 && orientation < 280) {
                    //横屏，刘海在左边，点点在右边
                    if(!isLeft){
                        // The band is 261 to 279 degrees; the isLeft check stops repeats, so
                        // readings of 265 and then 270 send only once.
                        isLeft = true;
                        isRight = false;
                        showLog("home的左边横屏");
                        displayLayout();
                    }
                } else if (orientation > 80 && orientation < 100) {

                    //横屏，刘海在右边，点点在左边
                    if(!isRight){
                        // The band is 81 to 99 degrees; readings between the bands, such as 180,
                        // change nothing and keep the last side.
                        isLeft = false;
                        isRight = true;
                        showLog("home的右边横屏");
                        displayLayout();

                    }

                }

            }
        };

        // If the sensor cannot report orientation, isLeft and isRight keep their defaults, so a
        // notched device reports its inset on the left.
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        } else {
            orientationEventListener.disable();
        }

    }


    /**
     * Matches the manufacturer by substring after upper-casing with Locale.ROOT, so locale case
     * rules such as the Turkish dotless i cannot break a match. The first match in the listed
     * order wins, and anything else is NONE.
     */
    private AndroidPhoneType getAndroidPhoneType(String phoneModel){

        AndroidPhoneType phoneType = AndroidPhoneType.NONE;

        String phoneUpperModel = phoneModel.toUpperCase(Locale.ROOT);

        showLog("phoneUpperModel:" + phoneUpperModel);

        //按制造商名称判断机型
        if(phoneUpperModel.contains("HUAWEI")){
            phoneType = AndroidPhoneType.HuaWei;
        }else if(phoneUpperModel.contains("XIAOMI")){
            phoneType = AndroidPhoneType.XiaoMi;
        }else if(phoneUpperModel.contains("OPPO")){
            phoneType = AndroidPhoneType.OPPO;
        }else if(phoneUpperModel.contains("VIVO")){
            phoneType = AndroidPhoneType.VIVO;
        }else if(phoneUpperModel.contains("MEIZU")){
            phoneType = AndroidPhoneType.MeiZu;
        }else if(phoneUpperModel.contains("LENOVO")){
            phoneType = AndroidPhoneType.Lenovo;
        }else if(phoneUpperModel.contains("SAMSUNG")){
            phoneType = AndroidPhoneType.Samsung;
        }else if(phoneUpperModel.contains("LGE")){
            phoneType = AndroidPhoneType.Lg;
        }else if(phoneUpperModel.contains("GOOGLE")){
            phoneType = AndroidPhoneType.Google;
        }

        showLog("type:" + phoneType);

        return phoneType;
    }


    /**
     * Forwarded from the activity's focus callback; the immersive flags are reapplied only when
     * focus is gained, not when it is lost.
     */
    public  void onWindowFocusChanged(boolean hasFocus) {

       if(hasFocus){
           screenLayout();
       }

    }


    private void showLog(String msg){
        if(isDebug)
            Log.e(TAG, msg);
    }


    /**
     * 显示屏幕刘海信息
     */
    public void displayLayout(){

        if(!isStartInit)
            return;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                // With a recognised notch, the inset is always getNotchHeight on one side, chosen
                // by isRight; for example, height 80 with isRight true sends left 0, right 80, top
                // 0, bottom 0.
                if (ScreenAdapter.getInstance().isHasNotch()) {

                    if (ScreenAdapter.getInstance().isRight) {

                        int right = ScreenAdapter.getInstance().getNotchHeight();

                        showLog(">=安卓9-获取到机型-有刘海-right:" + right);

                        SendToLuaSpace(0,right,0,0);

                    }else{

                        int left = ScreenAdapter.getInstance().getNotchHeight();

                        showLog(">=安卓9-获取到机型-有刘海-left:" + left);

                        SendToLuaSpace(left,0,0,0);

                    }


                }else{
                    // For an unrecognised manufacturer, values come from the system cutout safe
                    // insets, and they arrive on the next inset dispatch rather than during this
                    // call.
                    if(isOtherPhone) {
                        //未识别机型，按系统提供的刘海安全区域处理
                        Window mWindow = mActivity.getWindow();

                        // Setting the listener replaces any earlier one on the decor view, and
                        // each later inset pass sends a fresh set of values to Lua.
                        mWindow.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {

                            @Override
                            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                                int left = 0;
                                int right = 0;
                                int top = 0;
                                int bottom = 0;
                                DisplayCutout displayCutout = insets.getDisplayCutout();
                                if (displayCutout != null) {
                                    left = displayCutout.getSafeInsetLeft();
                                    right = displayCutout.getSafeInsetRight();
                                    top = displayCutout.getSafeInsetTop();
                                    bottom = displayCutout.getSafeInsetBottom();
                                    showLog(">=安卓9-未获取到机型:left=" + left + " ,right=" + right + " ,top=" + top + ",bottom=" + bottom);

                                    SendToLuaSpace(left,right,top,bottom);
                                }else {
                                    // When the system reports no cutout, Lua still receives an
                                    // all-zero message for this pass.
                                    SendToLuaSpace(0,0,0,0);
                                }

                                // Consuming the system window insets stops them being passed on to
                                // child views.
                                return insets.consumeSystemWindowInsets();
                            }
                        });
                    }else{
                        showLog(">=安卓9-无刘海");
                        SendToLuaSpace(0,0,0,0);
                    }

                }

        }else{

            // The DisplayCutout API exists only from Android 9, so below that only vendor values
            // are used and unrecognised devices send zeros.
            if (ScreenAdapter.getInstance().isHasNotch()) {

                if (ScreenAdapter.getInstance().isRight) {

                    int right = ScreenAdapter.getInstance().getNotchHeight();

                    showLog("<安卓9-获取到机型-有刘海-right:" + right);

                    SendToLuaSpace(0,right,0,0);

                }else{

                    int left = ScreenAdapter.getInstance().getNotchHeight();

                    showLog("<安卓9-获取到机型-有刘海-left:" + left);

                    SendToLuaSpace(left,0,0,0);

                }


            }else{
                showLog("<安卓9-无刘海");
                SendToLuaSpace(0,0,0,0);
            }

        }


    }


    /**
     * The order matters: mActivity and isStartInit are set first, the notch fields are filled
     * before the listener can call displayLayout, and the final displayLayout sends the initial
     * values.
     */
    public void screenInit(Activity activity){
        mActivity = activity;
        isStartInit = true;

        //设置全屏
        screenLayout();

        //获取屏幕刘海信息
        screenNotchHW();

        screenOrien();

        //显示屏幕刘海信息,切记保持最后初始化
        displayLayout();


    }


    /**
     * Stops the orientation listener, which holds the activity; screenInit starts a new one.
     */
    public void onDestroy() {
        // Null if screenInit never ran.
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
    }

    public boolean isHasNotch() {
        return hasNotch;
    }

    /**
     * Returns 0 for the branches that never read a width.
     */
    public int getNotchWidth(){
        showLog("长宽width="+width +" -高-height=" + height + " -状态栏-statusHeigth=" + statusHeigth);
        return width;
    }

    /**
     * Returns the vendor notch height, or statusHeigth when that is larger or the height is 0, and
     * stores the result back into height; for example, height 0 with status 80 returns 80 and
     * leaves height at 80.
     */
    public int getNotchHeight(){
        showLog("长宽width="+width +" -高-height=" + height + " -状态栏-statusHeigth=" + statusHeigth);

        if (height == 0 || height < statusHeigth ){
            height = statusHeigth;
        }


        return height;
    }

    public int getStatusHeigth(){
        showLog("长宽width="+width +" -高-height=" + height + " -状态栏-statusHeigth=" + statusHeigth);
        return statusHeigth;
    }

    /**
     * 手机制造商
     */
    public String getManufature(){
        return Build.MANUFACTURER;
    }


    /**
     * Packs the four insets into a JSON object and hands its string to the Lua bridge under the
     * screen-notch event, with an empty second argument. A JSON error is only printed, and then
     * nothing is sent.
     */
    public void SendToLuaSpace(int left, int right, int top, int bottom) {
        try {

            JSONObject param = new JSONObject();
            param.put("left", left);
            param.put("right", right);
            param.put("top", top);
            param.put("bottom", bottom);
            String jsonParam = param.toString();

            showLog("SEND_TO_LUA:" + left + "  &&&  " + right + "  &&&  " + top + "  &&&  " + bottom);

            AppInterface.jsonCallbackRunGL(SdkManagers.FUN_EVENT_SDK_SCREEN_NOTCH, "", jsonParam);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }




}

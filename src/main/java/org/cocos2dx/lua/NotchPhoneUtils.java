/*
 * Detects whether the screen has a notch or cutout and how large it is, with a separate check for
 * each device vendor plus a generic Android one. Most methods are static yet read a static Context
 * that only the constructor sets, so an instance must be created before calling any method that
 * reads it; hasNotchMeiZu and hasNotchGoogle do not use it. The checks read hidden system classes
 * through reflection, system features, or dimen and bool resources of the android package. They
 * fall back to false or 0 when a lookup fails, and sizes are returned in pixels.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.Method;
import java.util.List;

public class NotchPhoneUtils {

    /**
     * Shared by hasNotchGoogle only.
     */
    private static boolean googleNotch = false;
    /**
     * Every instance writes the same static field, so the Context of the last constructed instance
     * is used by all static methods. Pass an Activity if smHeight will be called.
     */
    public NotchPhoneUtils(Context c){
        context = c;
    }
    private static Context context ;
    private static final String TAG = "NotchPhoneUtils";
    /* vivo FtFeature 特性标识，任一支持即视为刘海屏 */
    public static final int VIVO_NOTCHO= 0x00000008;
    public static final int VIVO_NOTCH = 0x00000020;

    // 状态栏高度
    public static int getStatusBarHeight() {
        // getIdentifier returns 0 when the resource does not exist, which leaves the result at 0.
        int result = 0, resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    /**
     * Converts with the display density and truncates: 27 dp at density 2.75 is 74.25, returned as
     * 74.
     */
    private static int dp2px(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    //小米刘海屏判断
    public static boolean hasNotchXiaoMi() {
        boolean ret = false;
        try {
            // If no instance has set context yet, this line throws, and the exception is caught
            // below, giving false.
            ClassLoader classLoader = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
            @SuppressWarnings("unchecked")
            Method get = SystemProperties.getMethod("get", String.class);
            // SystemProperties is a hidden class, so its static get(String) is looked up by name
            // and invoked with the class itself as receiver. Only the exact property value "1"
            // counts as a notch, and any reflective failure is logged and yields false.
            Object obj = get.invoke(SystemProperties, "ro.miui.notch");
            Log.e(TAG,"Xiaomi obj:" + obj.toString());
            if (obj != null) {
                if (obj.toString().equals("1")) {
                    ret = true;
                }
            } else {
                ret = false;
                Log.e(TAG, "Xiaomi obj is null!");
            }
            return ret;
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "error hasNotchAtXiaomi ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "error hasNotchAtXiaomi NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "error hasNotchAtXiaomi Exception:" + e.getMessage());
        }
        return ret;
    }

    public static int[] getNotchSizeHuawei() {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            @SuppressWarnings("rawtypes")
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // The size array comes straight from the vendor utility's getNotchSize; on any
            // exception ret stays {0, 0}.
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getNotchSizeAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getNotchSizeAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "getNotchSizeAtHuawei Exception");
        } finally {
            // Returning from finally makes every path, including each catch, end with ret.
            return ret;
        }
    }


    //华为刘海屏判断
    public static boolean hasNotchHuawei() {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            @SuppressWarnings("rawtypes")
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            Object obj =  get.invoke(HwNotchSizeUtil);
            Log.e(TAG,"Huawei obj:" + obj.toString());
            if (obj != null) {
                // A Boolean result prints as "true", so the upper-cased comparison accepts it
                // whatever its case.
                ret = obj.toString().toUpperCase().equals("TRUE");
            } else {
                ret = false;
                Log.e(TAG, "Huawei obj is null!");
            }
            Log.e(TAG,"hasNotchAtHuawei-ret:" + ret);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "hasNotchAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hasNotchAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "hasNotchAtHuawei Exception");
        } finally {
            return ret;
        }
    }

    /**
     * OPPO 刘海屏全面屏判定
     */
    public static boolean hasNotchOPPO() {

        // A plain system feature lookup that needs no reflection or exception handling.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
    /**
     * A fixed pixel width that does not depend on screen density.
     */
    public static int getNotWidthOPPO() {
        //此时值是 px
        return 324;
    }

    /**
     * Uses the status bar height as the notch height, so it is 0 when that resource is absent.
     */
    public static int getNotHeightOPPO() {
        //此时值是 px
        return getStatusBarHeight();
    }

    //vivo
    public static boolean hasNotchVivo() {

        boolean ret = false;
        try {

            ClassLoader cl = context.getClassLoader();
            Class<?> FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // isFeatureSupport is queried once for each flag, and a notch is reported when either
            // call answers true.
            Object obj =  get.invoke(FtFeature, VIVO_NOTCH);
            Object obj1 =  get.invoke(FtFeature, VIVO_NOTCHO);
            Log.e(TAG,"Vivo obj:" + obj.toString() + "--obj1:" + obj1.toString());
            if (obj != null || obj1 != null) {
                ret = obj.toString().toUpperCase().equals("TRUE") || obj1.toString().toUpperCase().equals("TRUE");
            } else {
                ret = false;
                Log.e(TAG, "Vivo obj is null!");
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "hasNotchAtVivo Exception");
        } finally {
            return ret;
        }
    }

    public static int getNotWidthVivo() {
        // Fixed dp sizes are converted with dp2px, so the pixel result grows with density: 100 dp
        // at density 3.0 is 300 px.
        return dp2px(context,100);
    }

    public static int getNotHeightVivo() {
        return dp2px(context,27);
    }

    //meizu
    public static boolean hasNotchMeiZu() {
        try {
            // Reads a public static boolean field, hence get(null). A missing class or field
            // throws, is printed and ends in false.
            return (boolean) Class.forName("flyme.config.FlymeFeature").getDeclaredField("IS_FRINGE_DEVICE").get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public static int getNotWidthMeiZu() {
        int ret = 0;
        // As with the other dimen getters, an absent resource yields 0 px rather than an error.
        int id = context.getResources().getIdentifier("fringe_width", "dimen", "android");
        //此时值是 px
        if (id > 0) {
            ret = context.getResources().getDimensionPixelSize(id);
        }
        return ret;
    }
    public static int getNotHeightMeiZu() {
        int ret = 0;
        int id = context.getResources().getIdentifier("fringe_height", "dimen", "android");
        //此时值是 px
        if (id > 0) {
            ret = context.getResources().getDimensionPixelSize(id);
        }
        return ret;
    }
    //小米
    public static int getNotWidthXiaoMi() {
        int ret = 0;
        int id = context.getResources().getIdentifier("notch_width", "dimen", "android");
        //此时值是 px
        if (id > 0) {
            ret = context.getResources().getDimensionPixelSize(id);
        }
        return ret;
    }
    public static int getNotHeightXiaoMi() {
        int ret = 0;
        int id = context.getResources().getIdentifier("notch_height", "dimen", "android");
        //此时值是 px
        if (id > 0) {
            ret = context.getResources().getDimensionPixelSize(id);
        }
        return ret;
    }
    //lenovo
    public static boolean hasNotchLenovo() {
        boolean ret = false;
        try {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("config_screen_has_notch", "bool", "android");
            String notchCutValue = null;
            if (resourceId > 0) {
                notchCutValue = resources.getString(resourceId);
            }
            // A boolean resource reads as "true" or "false"; only "true" means a notch.
            if (notchCutValue != null && Boolean.parseBoolean(notchCutValue)) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    //samsung
    public static boolean hasNotchSamsung() {
        boolean ret = false;
        try {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String notchCutValue = null;
            if (resourceId > 0) {
                notchCutValue = resources.getString(resourceId);
            }
            // Any non-empty cutout specification string in the android resources counts as a
            // notch; the string's content is not parsed.
            if (notchCutValue != null && !TextUtils.isEmpty(notchCutValue)) {
                ret = true;
            }
        } catch (Exception e) {
            Log.e("Unity-Samsung", "Can not update hasDisplayCutout. " + e.toString());
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reads the window's current insets, or the display's cutout while the window is not attached
     * yet, so the context must be an Activity. Returns 0 whenever any reflective step fails.
     */
    public static int smHeight() {
        int ret = 0;

        try {
            // WindowInsets.getDisplayCutout exists from API 28, so on older systems this lookup
            // throws NoSuchMethodException and the method returns 0.
            Method getDisplayCutout = WindowInsets.class.getDeclaredMethod("getDisplayCutout");
            Object windowInsets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
            Object displayCutout = windowInsets != null ? getDisplayCutout.invoke(windowInsets)
                    : Display.class.getDeclaredMethod("getCutout").invoke(((Activity) context).getWindowManager().getDefaultDisplay());
            // getDisplayCutout returns null when there is no cutout, so this call then throws and
            // the method returns 0 as well. Otherwise the top safe inset is returned in pixels.
            Method getSafeInsetTopMethod = displayCutout.getClass().getDeclaredMethod("getSafeInsetTop");
            ret = (Integer) getSafeInsetTopMethod.invoke(displayCutout);
        } catch (Exception e) {
            Log.e("Unity-Samsung", "Can not get smHeight. " + e.toString());
            e.printStackTrace();
        }

        return ret;
    }

    //lg
    public static boolean hasNotchLg() {
        boolean ret = false;
        try {
            Resources resources = context.getResources();
            // Same resource test as hasNotchSamsung, differing only in the log tag.
            int resourceId = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String notchCutValue = null;
            if (resourceId > 0) {
                notchCutValue = resources.getString(resourceId);
            }
            if (notchCutValue != null && !TextUtils.isEmpty(notchCutValue)) {
                ret = true;
            }
        } catch (Exception e) {
            Log.e("Unity-Lg", "Can not update hasDisplayCutout. " + e.toString());
            e.printStackTrace();
        }
        return ret;
    }

    //google
    public static boolean hasNotchGoogle(Activity activity) {
        // Below API 28 no listener is installed, and the stored googleNotch is returned, which is
        // false unless set earlier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The listener stays on the decor view and replaces any earlier one, so every later
            // inset dispatch updates googleNotch again.
            activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                    //API 大于等于 28，才能使用 getDisplayCutout 方法。
                    DisplayCutout cutout = windowInsets.getDisplayCutout();
                    if (cutout == null) {
                        Log.e(TAG, "cutout==null, is not notch screen");
                        googleNotch = false;
                    } else {
                        List<Rect> rects = cutout.getBoundingRects();
                        // A cutout with no bounding rectangles is treated as no notch, while one
                        // or more rectangles mean a notch.
                        if (rects == null || rects.size() == 0) {
                            Log.e(TAG, "rects==null || rects.size()==0, is not notch screen");
                            googleNotch = false;
                        } else {
                            Log.e(TAG, "rect size:" + rects.size());
                            googleNotch = true;
                        }
                    }
                    return windowInsets;
                }
            });
            // Runs the listener now on the insets the window already has. Before the window is
            // attached there are none, and from API 29 insets holding the display's cutout stand in.
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (insets == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                insets = new WindowInsets.Builder().setDisplayCutout(activity.getWindowManager().getDefaultDisplay().getCutout()).build();
            }
            if (insets != null) {
                // dispatchApplyWindowInsets calls the listener synchronously on this thread, so
                // googleNotch is updated before the return below.
                activity.getWindow().getDecorView().dispatchApplyWindowInsets(insets);
            }
        }

        // Returns the state the listener stored, which is false before any dispatch.
        return googleNotch;
    }

}

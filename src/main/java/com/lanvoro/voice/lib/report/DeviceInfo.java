/*
 * Static helpers that read device and app facts for reports: build constants, a system property
 * through the getprop tool, the package version name, the android_id setting and per-slot
 * telephony values fetched by reflection. Failed lookups return an empty string or null instead of
 * throwing.
 */
package com.lanvoro.voice.lib.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class DeviceInfo {

    /**
     * @return API 应用接口版本
     */
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * @return android 系统版本
     */
    public static String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return 通过 getprop 读取的产品名称
     */
    public static String getProductName(){
        String value = "";
        try {
            // Runs getprop as a child process with stderr merged into stdout; the last line read
            // becomes the value, so no output leaves "".
            Process process = new ProcessBuilder("/system/bin/getprop", "ro.semc.product.name")
                    .redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                value = line;
            }
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getAppVersion(Context context){
        String versionName = "";
        try {
            // versionName can itself be null; any exception leaves "".
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        }catch (Exception e){}
        return versionName;
    }
    
    /**
	 * 获取主板型号
	 */
	public static String getBoard() {
		return Build.BOARD;
	}

	/**
	 * 获取手机厂商
	 */
	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/**
	 * 获取手机型号
	 */
	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * 获取 android ID
	 * 
	 * @param context
	 */
	public static String getAndroidId(Context context) {
		// Read from the Settings.System table under the key android_id.
		return Settings.System.getString(context.getContentResolver(), "android_id");
	}

	@SuppressLint("MissingPermission")
	public static Object invokeTelephony(int slotID, String methodName, Context context) {
		Object result = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Below API 21 nothing is looked up and null is returned.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Class[] paramTypes = DeviceInfo.findParamTypes(methodName);
				// The method is found by name with the parameter types taken from TelephonyManager
				// and invoked with the slot index alone; a negative slot, a mismatched signature
				// or any exception leaves null.
				Method getIMEI = tm.getClass().getMethod(methodName, paramTypes);// 参数为卡槽 slotID
				if (slotID >= 0) {
					result = getIMEI.invoke(tm, slotID);
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	public static String getDeviceIdForSlot(Context context, int slotID) {
        return (String) DeviceInfo.invokeTelephony(slotID, "getDeviceId", context);
    }

	public static void callHiddenInit(Context context, String dId, String ext) {
		try {
			// The class and method names come from ReflectionTarget; the method must be static
			// with (Context, String, String) parameters, as it is invoked with a null receiver,
			// and any failure is only printed.
			Class<?> c = Class.forName(ReflectionTarget.className());
			java.lang.reflect.Method method = c.getDeclaredMethod(ReflectionTarget.methodName(),
					new Class[] { Context.class, String.class, String.class });
			method.setAccessible(true);
			method.invoke(null, new Object[] { context, dId, ext });
		} catch (Exception t) {
			t.printStackTrace();
		}
	}

	/**
	 * find imei method params types
	 * 
	 * @param methodName
	 *            method name
	 * @return params types
	 */
	public static Class[] findParamTypes(String methodName) {
		Class[] paramTypes = null;
		try {
			Method[] ms = TelephonyManager.class.getDeclaredMethods();
			// The first overload with at least one parameter wins; if every match takes none, the
			// last match's empty array is returned, and no match gives null.
			for (int j = 0; j < ms.length; j++) {
				if (methodName.equals(ms[j].getName())) {
					paramTypes = ms[j].getParameterTypes();
					if (paramTypes.length >= 1) {
						break;
					}
				}
			}
		} catch (Exception ex) {

		}
		return paramTypes;
	}

	
}

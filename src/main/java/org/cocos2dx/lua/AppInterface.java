/*
 * Keeps a static registry from function name to IHandler, filled when the class loads, plus the
 * activity stored by init. callFunc runs the matching handler synchronously on the caller's
 * thread. jsonCallbackRunGL wraps three strings in one JSON object and queues the Lua call on the
 * GL thread.
 */
package org.cocos2dx.lua;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Lua 与 Java 的交互入口。Lua 通过 callFunc 按名字调用已注册的 IHandler，
 * Java 通过 jsonCallbackRunGL 在 GL 线程回调 Lua 全局函数 __G__AppInterface__jsonCallback__，
 * 参数为 {"func":事件名,"extra":附加值,"param":JSON 字符串}。
 */
public class AppInterface {
    private static final String TAG = "AppInterface";
    private static final String LUA_CALLBACK = "__G__AppInterface__jsonCallback__";

    private static final AppInterface instance = new AppInterface();
    /**
     * The map is written only in the static block, so the set of callable names is fixed once the
     * class is loaded.
     */
    private static final Map<String, IHandler> handlers = new HashMap<>();

    static {
        handlers.put("GetSdkAppId", new HandleGetSdkAppId());
        handlers.put("SdkLogin", new HandleSdkLogin());
        handlers.put("SdkLogout", new HandleSdkLogout());
        handlers.put("SdkPay", new HandleSdkPay());
        handlers.put("SdkLog", new HandleSdkLog());
    }

    public Cocos2dxActivity _activity;

    /**
     * 必须在任何向 Lua 发送消息之前调用
     */
    public static void init(Cocos2dxActivity activity) {
        instance._activity = activity;
    }

    /**
     * Lua 调用入口，未知的函数名或处理异常时返回 ""
     */
    public static String callFunc(String funcName, String param, String callBackFuncId) {
        IHandler handler = handlers.get(funcName);
        if (handler == null) {
            Log.e(TAG, "callFunc unknown function: " + funcName);
            return "";
        }
        try {
            // Every handler receives the shared instance, and through it _activity; callBackFuncId
            // is passed on untouched.
            return handler.handle(instance, funcName, param, callBackFuncId);
        } catch (Exception e) {
            Log.e(TAG, "callFunc " + funcName + " failed", e);
            return "";
        }
    }

    public static void jsonCallbackRunGL(String funcName, String extra, String jsonParam) {
        final String json;
        try {
            // param is stored as a string, not as a nested object, so Lua must decode it again. A
            // null value makes put drop that key.
            json = new JSONObject().put("func", funcName).put("extra", extra).put("param", jsonParam).toString();
        } catch (JSONException e) {
            Log.e(TAG, "jsonCallbackRunGL " + funcName, e);
            return;
        }
        instance._activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(LUA_CALLBACK, json);
            }
        });
    }
}

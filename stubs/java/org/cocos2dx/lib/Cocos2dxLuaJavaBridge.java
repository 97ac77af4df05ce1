/*
 * Stand-in for the Cocos2d-x engine's Lua-Java bridge (native in the engine). There is no Lua VM:
 * a call of a Lua global function is printed as one line "lua <function> <argument>" on stdout.
 */
package org.cocos2dx.lib;

public class Cocos2dxLuaJavaBridge {

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        synchronized (System.out) {
            System.out.println("lua " + luaFunctionName + " " + value);
            System.out.flush();
        }
        return 0;
    }
}

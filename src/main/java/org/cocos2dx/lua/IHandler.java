package org.cocos2dx.lua;

/**
 * One Lua function served by Java. AppInterface finds it by name and returns its result to Lua.
 */
interface IHandler {

    String handle(AppInterface app, String funcName, String param, String callBackFuncId) throws Exception;
}

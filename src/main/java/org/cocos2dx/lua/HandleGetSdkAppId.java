/*
 * Answers the bridge call with the fixed app id 1075 as text, ignoring its arguments.
 */
package org.cocos2dx.lua;

class HandleGetSdkAppId implements IHandler {


    @Override
    public String handle(AppInterface app, String funcName, String param, String callBackFuncId) throws Exception {
        return Integer.toString(1075);
    }
}

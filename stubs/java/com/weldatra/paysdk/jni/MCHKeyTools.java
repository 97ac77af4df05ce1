// Stand-in for the pay SDK's MCHKeyTools, whose secToNor decodes the stored sign key in a native
// library that can't be had. This one does NOT decode: it hands the key on unchanged, so the key
// must be configured in plain form.
package com.weldatra.paysdk.jni;

public class MCHKeyTools {

    private static final MCHKeyTools INSTANCE = new MCHKeyTools();

    public static MCHKeyTools getInstance() {
        return INSTANCE;
    }

    public String secToNor(String key) {
        return key;
    }
}

/*
 * Creates one shared MCApi lazily; synchronization makes concurrent first calls get the same
 * instance.
 */
package com.weldatra.open;

public class MCApiFactory {

    private static MCApi mcApi;

    public static synchronized MCApi getMCApi() {
        if (mcApi == null) {
            mcApi = new MCApi();
        }
        return mcApi;
    }
}

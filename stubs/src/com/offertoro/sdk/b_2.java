/*
 * Stand-in for the OfferToro SDK's entry point (an offer wall service, not rebuilt here), under the
 * name the app calls it by: it keeps the ids the wall was set up with.
 */
package com.offertoro.sdk;

public class b_2 {

    private static final b_2 instance = new b_2();

    String[] ids = new String[0];

    public static b_2 a() {
        return instance;
    }

    public void a(String appId, String secretKey, String pubId, String userId) {
        ids = new String[] {"appId: " + appId, "secretKey: " + secretKey, "pubId: " + pubId, "userId: " + userId};
    }

    public String[] ids() {
        return ids;
    }
}

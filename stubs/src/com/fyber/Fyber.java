/*
 * Stand-in for the Fyber SDK (an offer wall service, not rebuilt here): it keeps the ids its wall
 * was started with, which its OfferWallActivity stand-in shows.
 */
package com.fyber;

import android.app.Activity;

public class Fyber {

    static String startedAppId, startedUserId, startedSecurityToken;

    private final String appId;
    private String userId;
    private String securityToken;

    private Fyber(String appId) {
        this.appId = appId;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId);
    }

    public Fyber withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Fyber withSecurityToken(String securityToken) {
        this.securityToken = securityToken;
        return this;
    }

    public void start() {
        startedAppId = appId;
        startedUserId = userId;
        startedSecurityToken = securityToken;
    }

    public static String[] startedIds() {
        return new String[] {"appId: " + startedAppId, "userId: " + startedUserId,
                "securityToken: " + startedSecurityToken};
    }
}

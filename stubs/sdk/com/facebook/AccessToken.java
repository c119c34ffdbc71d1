// Stand-in for the Facebook login SDK's AccessToken: the token of the person who signed in through
// the stand-in sign-in (see CallbackManager), with what that person gave.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private static AccessToken current;
    private final String token;
    private final String userId;
    final JSONObject person;

    AccessToken(String token, String userId, JSONObject person) {
        this.token = token;
        this.userId = userId;
        this.person = person;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}

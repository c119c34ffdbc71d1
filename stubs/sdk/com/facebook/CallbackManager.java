// Stand-in for the Facebook login SDK's CallbackManager. The stand-in sign-in activity, started by
// LoginManager, answers RESULT_OK with the extras "user_id", "token", "name" and "email" as the
// person signing in gives them; this signs that person in and calls the registered callback.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackManager {
    public static final int REQUEST_CODE = 64206;
    private FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void setCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return false;
        }
        String userId = data == null ? null : data.getStringExtra("user_id");
        if (userId == null) {
            callback.onCancel();
            return true;
        }
        JSONObject person = new JSONObject();
        try {
            person.put("id", userId);
            person.putOpt("name", data.getStringExtra("name"));
            person.putOpt("email", data.getStringExtra("email"));
        } catch (JSONException e) {
            callback.onError(new FacebookException(e.getMessage()));
            return true;
        }
        AccessToken accessToken = new AccessToken(data.getStringExtra("token"), userId, person);
        AccessToken.setCurrentAccessToken(accessToken);
        Profile.setCurrentProfile(new Profile(data.getStringExtra("name")));
        callback.onSuccess(new LoginResult(accessToken));
        return true;
    }
}

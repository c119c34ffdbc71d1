/*
 * Presents the entry screen for signing in, either through Google or Facebook or by routing to the
 * email login and email sign-up screens. A social sign-in fills a LoginData with the provider's
 * user id, name, email, token and a freshly generated random password. It then sends the token to
 * the back end for validation through NortavanVolley, which answers through onVolleyResultListener
 * or onVolleyErrorListener. A successful validation stores the returned access token and login
 * data in shared preferences and opens HomeActivity, while error code 4002 forwards the prepared
 * LoginData to SignUpActivity for registration. The LOGIN_TYPE preference records which social
 * route was taken, and SignUpActivity reads it.
 */
package in.nortavan.deafenabled.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.Request;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import in.nortavan.deafenabled.R;
import in.nortavan.deafenabled.beans.LoginData;
import in.nortavan.deafenabled.utils.Utils;
import in.nortavan.rest.CommonResponse;
import in.nortavan.rest.NortavanVolley;
import in.nortavan.rest.VolleyResultCallBack;
import in.nortavan.utils.NortavanUtils;

import java.security.SecureRandom;
import java.util.Arrays;

import org.json.JSONObject;

public class LoginHomeActivity extends AppCompatActivity implements View.OnClickListener, VolleyResultCallBack, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code passed to startActivityForResult for the Google sign-in intent and matched
     * again in onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Dismissed after a forgot-password response if it is showing; this class never assigns it.
     */
    Dialog dialog;
    /**
     * Receives the Facebook SDK's activity results, forwarded from onActivityResult, and routes
     * them to resultFacebookCallback.
     */
    private CallbackManager callbackManager;
    /**
     * Holds the data built from the latest social sign-in; kept as a field so
     * onVolleyErrorListener can hand it to SignUpActivity when the back end reports code 4002.
     */
    private LoginData loginData;
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_home);
        getSupportActionBar().hide();
        // The callback manager must exist before any Facebook login starts, since onActivityResult
        // and registerCallback both use it.
        callbackManager = CallbackManager.Factory.create();
        initGoogle();
        CardView cardFaceBook = findViewById(R.id.cardFaceBook);
        CardView cardGoogle = findViewById(R.id.cardGoogle);
        findViewById(R.id.linearLogin).setOnClickListener(this);
        findViewById(R.id.btnSignUpUsingEmail).setOnClickListener(this);
        findViewById(R.id.tvWebSite).setOnClickListener(this);
        findViewById(R.id.linearTc).setOnClickListener(this);
        cardFaceBook.setOnClickListener(this);
        cardGoogle.setOnClickListener(this);
    }

    /**
     * Requests the email and an ID token for the given web client id; the ID token is what
     * handleSignInResult sends to the back end as the access token. enableAutoManage ties the
     * client's connect and disconnect to this activity and reports failures to onConnectionFailed.
     */
    private void initGoogle() {
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).
                requestEmail().requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com").build();
        mGoogleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this).addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions).build();
    }

    /**
     * Returns a random password for social accounts: 24 bytes from SecureRandom encoded as
     * URL-safe Base64 without padding or line breaks, which gives exactly 32 characters because 24
     * bytes split into eight 3-byte groups of 4 characters each.
     */
    private static String newSocialPassword() {
        byte[] bytes = new byte[24];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
    }

    @Override
    public void onClick(View v) {
        // Clears the stored login type on every click, so it is set only when one of the social
        // branches below runs; SignUpActivity treats an empty value as email sign-up.
        NortavanUtils.getInstance().saveToSharedPreference(this, "LOGIN_TYPE", null);
        switch (v.getId()) {
            case R.id.cardGoogle:
                if (NortavanUtils.getInstance().isNetworkAvailable(this)) {
                    try {
                        // Drops any remembered Google account so the account chooser appears
                        // again; a failure is only printed and sign-in still goes ahead.
                        mGoogleApiClient.clearDefaultAccountAndReconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    NortavanUtils.getInstance().saveToSharedPreference(this, "LOGIN_TYPE", "GOOGLE_LOGIN");

                    Intent googleIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
                        mGoogleApiClient.clearDefaultAccountAndReconnect();

                    // The result comes back to onActivityResult under RC_SIGN_IN and is passed on
                    // to handleSignInResult.
                    startActivityForResult(googleIntent, RC_SIGN_IN);
                }
                break;
            case R.id.btnSignUpUsingEmail:
                // Request code 4004 lets onActivityResult finish this screen once sign-up returns
                // RESULT_OK.
                startActivityForResult(new Intent(this, SignUpActivity.class), 4004);
                break;
            case R.id.linearLogin:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.cardFaceBook:
                if (NortavanUtils.getInstance().isNetworkAvailable(this)) {
                    try {
                        // Logging out first clears any earlier Facebook session before the new
                        // login; exceptions here are only printed.
                        LoginManager.getInstance().logOut();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    NortavanUtils.getInstance().saveToSharedPreference(this, "LOGIN_TYPE", "FB_LOGIN");
                    LoginManager.getInstance().logInWithReadPermissions(LoginHomeActivity.this, Arrays.asList("user_friends", "email"));
                    // The callback registered on callbackManager receives the login outcome once
                    // onActivityResult forwards the SDK result.
                    LoginManager.getInstance().registerCallback(callbackManager, resultFacebookCallback);
                }
                break;
            case R.id.tvWebSite:
                break;
            case R.id.linearTc:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("URL", "https://app.signbridge.example/static/terms.html");
                startActivity(intent);
                break;
        }
    }

    /**
     * Handles Facebook login outcomes: success fetches the user's email, id and name through a
     * Graph me request before building LoginData, and cancel and error both show a failure toast
     * through onVolleyErrorListener.
     */
    private FacebookCallback<LoginResult> resultFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(final LoginResult loginResult) {
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                    AccessToken accessToken = loginResult.getAccessToken();
                    Profile profile = Profile.getCurrentProfile();
                    // Built from the access token first, so the user id, token and random password
                    // are set even if the Graph request failed; the Graph email and name overwrite
                    // these defaults only when the response has no error.
                    loginData = new LoginData();
                    // Profile can be null, in which case the first name starts empty.
                    loginData.setFirstName(profile != null && !TextUtils.isEmpty(profile.getName()) ? profile.getName() : "");
                    loginData.setUsername(accessToken.getUserId());
                    loginData.setSocialProviderUserId(accessToken.getUserId());
                    loginData.setPassword(newSocialPassword());
                    loginData.setSocialAccessToken(accessToken.getToken());
                    loginData.setSocialProvider("facebook");
                    if (response.getError() == null) {
                        String email = jsonObject.optString("email");
                        String name = jsonObject.optString("name");
                        String url = jsonObject.optString("picture");
                        loginData.setEmail(email);
                        loginData.setFirstName(name);
                    }

                        // The Facebook user id and token go as query parameters; the reply arrives
                        // in onVolleyResultListener or onVolleyErrorListener, with LoginData as
                        // the target type.
                        if (NortavanUtils.getInstance().isNetworkAvailable(LoginHomeActivity.this)) {
                            String accesstoken = loginData.getSocialAccessToken();
                            String userid= loginData.getUsername();

                            String loginUrl="https://app.signbridge.example/portal/api/user/fb/validate/accesstoken";
                            Uri.Builder builder = Uri.parse(loginUrl).buildUpon();
                            builder.appendQueryParameter("fbUserId", userid);
                            builder.appendQueryParameter("accessToken", accesstoken);
                            String url = builder.build().toString();

                            NortavanVolley.getInstance().showProgress(LoginHomeActivity.this);
                            NortavanVolley.getInstance().makingStringRequest(LoginHomeActivity.this, LoginData.class, Request.Method.GET, url);


                        }

                }
            });
            // The Graph API returns only the fields listed here, so email and name must be
            // requested explicitly.
            Bundle param = new Bundle();
            param.putString("fields", "email,id,name");
            request.setParameters(param);
            GraphRequest.executeBatchAsync(request);
        }

        @Override
        public void onCancel() {
            Log.d("TAG", "Hi");
            onVolleyErrorListener("facebook login failed");
        }

        @Override
        public void onError(FacebookException error) {
            Log.d("TAG", "Hi");
            onVolleyErrorListener("facebook login failed");
            // For this one SDK message the activity logs out and reruns the Facebook branch of
            // onClick, using a new view that carries the Facebook card's id.
            if (error.getMessage() != null && error.getMessage().equalsIgnoreCase("User logged in as different Facebook user.")) {
                // log out the previous user and start the Facebook login again
                LoginManager.getInstance().logOut();
                View view = new View(LoginHomeActivity.this);
                view.setId(R.id.cardFaceBook);
                onClick(view);
            }
        }
    };


    /**
     * Builds LoginData from the Google account, using the email as username and the ID token as
     * the social access token. Nothing is sent when the ID token is null or the network is
     * unavailable, and an unsuccessful result is dropped without any message.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if(result.isSuccess()){
            GoogleSignInAccount signInAccount = result.getSignInAccount();

            String tokenId = signInAccount.getIdToken();
            loginData = new LoginData();
            loginData.setPassword(newSocialPassword());
            loginData.setFirstName(signInAccount.getDisplayName());
            loginData.setUsername(signInAccount.getEmail());
            loginData.setEmail(signInAccount.getEmail());
            loginData.setSocialProviderUserId(signInAccount.getId());
            loginData.setSocialProvider("google");
            loginData.setSocialAccessToken(signInAccount.getIdToken());
            if (tokenId != null && NortavanUtils.getInstance().isNetworkAvailable(LoginHomeActivity.this)) {
                String accesstoken = loginData.getSocialAccessToken();
                String userid= loginData.getUsername();

                String loginUrl="https://app.signbridge.example/portal/api/user/google/validate/accesstoken";
                Uri.Builder builder = Uri.parse(loginUrl).buildUpon();
                builder.appendQueryParameter("googleUserId", userid);
                builder.appendQueryParameter("accessToken", accesstoken);
                String url = builder.build().toString();
                NortavanVolley.getInstance().showProgress(LoginHomeActivity.this);
                NortavanVolley.getInstance().makingStringRequest(LoginHomeActivity.this, LoginData.class, Request.Method.GET, url);

            }

        }
    }

    /**
     * With RESULT_OK, codes other than 4004 go to the Facebook callback manager, so a successful
     * Google result passes through it too. The RC_SIGN_IN check runs for any result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 4004) {
                finish();
            } else {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    public void onVolleyResultListener(Object response, String url) {
        // One success path covers the Facebook validation, secure login and Google validation
        // endpoints, matched by substring on the request URL; each response is cast to LoginData.
        if (url.contains("https://app.signbridge.example/portal/api/user/fb/validate/accesstoken") || url.contains("https://app.signbridge.example/portal/api/secure/user/login") || url.contains("https://app.signbridge.example/portal/api/user/google/validate/accesstoken")) {
            LoginData result = (LoginData) response;
            // The access token and the full login data are stored before HomeActivity starts, so
            // later screens can read them.
            NortavanUtils.getInstance().saveToSharedPreference(this, "ACCESS_TOKEN", result.getAccessToken());
            NortavanUtils.getInstance().saveObjectToSharedPreference(this, "LOGIN_DATA", result);
            Toast.makeText(this,"Login Successful",Toast.LENGTH_SHORT).show();
            Utils.Companion.sendTokenToserver(LoginHomeActivity.this);
            Intent intent = new Intent(this,HomeActivity.class);
            // CLEAR_TOP with NEW_TASK, together with finish, leaves no login screen to return to
            // from HomeActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else if (url.contains("https://app.signbridge.example/portal/api/user/forgot/password?username=")) {
            CommonResponse commonResponse = (CommonResponse) response;
            if (commonResponse.getCode() == 2000) {
                Toast.makeText(this, R.string.password_reset_link, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "" + commonResponse.getMessage(), Toast.LENGTH_SHORT).show();
            }

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }

    /**
     * Strings are shown as toasts. A CommonResponse with code 4002 opens SignUpActivity with the
     * prepared loginData under request code 4004; any other code recurses with its message and so
     * ends in the String branch. Null and other object types are ignored.
     */
    @Override
    public void onVolleyErrorListener(Object error) {
        if (error != null) {
            if (error instanceof String) {
                Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show();
            } else if (error instanceof CommonResponse) {
                CommonResponse response = (CommonResponse) error;
                if (response.getCode() == 4002) {
                    Intent intent = new Intent(this, SignUpActivity.class);
                    intent.putExtra("DATA", loginData);
                    startActivityForResult(intent, 4004);
                } else {
                    onVolleyErrorListener(response.getMessage());
                }
            }
        }
    }


    /**
     * Required by enableAutoManage as the failure listener; it takes no action.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}

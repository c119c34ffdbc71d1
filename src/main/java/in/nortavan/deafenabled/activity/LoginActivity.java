/*
 * Signs a user in with email and password, and asks for a reset mail from a dialog. Input is
 * checked in a fixed order, and the first failure is reported through onVolleyErrorListener with a
 * string resource. Only after that, and only with a network, does a request go out through
 * NortavanVolley, with this activity as its callback. A progress dialog is shown first, and
 * NortavanVolley hides it when the answer or error arrives.
 */
package in.nortavan.deafenabled.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;

import in.nortavan.deafenabled.R;
import in.nortavan.deafenabled.beans.LoginData;
import in.nortavan.rest.CommonResponse;
import in.nortavan.rest.NortavanVolley;
import in.nortavan.utils.NortavanUtils;

/**
 * Email sign-in and forgot password. Being a LoginHomeActivity, its answers end in
 * LoginHomeActivity's onVolleyResultListener and onVolleyErrorListener.
 */
public class LoginActivity extends LoginHomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The activity itself is the click listener for both views, and onClick tells them apart
        // by id.
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_forgot_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_forgot_password:
                showForgotPasswordDialog();
                break;
        }
    }

    private void login() {
        String username = ((EditText) findViewById(R.id.et_username)).getText().toString();
        String password = ((EditText) findViewById(R.id.et_password)).getText().toString();
        // Checks stop at the first failure: an empty email, then one that fails isValidEmail (such
        // as "ann@"), then an empty password.
        if (TextUtils.isEmpty(username)) {
            onVolleyErrorListener(getString(R.string.enter_email));
        } else if (!NortavanUtils.getInstance().isValidEmail(username)) {
            onVolleyErrorListener(getString(R.string.enter_valid_email));
        } else if (TextUtils.isEmpty(password)) {
            onVolleyErrorListener(getString(R.string.enter_password));
        } else if (NortavanUtils.getInstance().isNetworkAvailable(this)) {
            LoginData loginData = new LoginData();
            loginData.setUsername(username);
            loginData.setPassword(password);
            NortavanVolley.getInstance().showProgress(this);
            // The LoginData goes as a JSON body and the answer is parsed back into a LoginData;
            // the URL handed back with it tells the listener which request answered.
            NortavanVolley.getInstance().makingJsonRequest(this, LoginData.class, Request.Method.POST, "https://app.signbridge.example/portal/api/secure/user/login", loginData);
        }
    }

    /**
     * The dialog stays open until the answer comes; LoginHomeActivity.onVolleyResultListener
     * dismisses it.
     */
    private void showForgotPasswordDialog() {
        final EditText usernameET = new EditText(this);
        usernameET.setHint("Email");
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("Forgot password")
                .setView(usernameET)
                .setPositiveButton("Send", null)
                .setNegativeButton("Cancel", null)
                .show();
        dialog = alertDialog;
        // A button set through the builder closes the dialog when clicked, even with a null
        // listener. Replacing the button's own click listener after show() keeps the dialog open,
        // for example when the email is left empty. getButton returns the button only once the
        // dialog is shown.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            String username = usernameET.getText().toString();
            if (TextUtils.isEmpty(username)) {
                onVolleyErrorListener(getString(R.string.enter_email));
            } else if (NortavanUtils.getInstance().isNetworkAvailable(this)) {
                NortavanVolley.getInstance().showProgress(this);
                NortavanVolley.getInstance().makingJsonRequest(this, CommonResponse.class, Request.Method.GET, "https://app.signbridge.example/portal/api/user/forgot/password?username=" + Uri.encode(username), null);
            }
        });
    }
}

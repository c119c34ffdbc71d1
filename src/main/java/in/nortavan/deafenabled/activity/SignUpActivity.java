/*
 * Registers a new account, either from scratch or to complete a social sign-in whose LoginData
 * arrives in the DATA extra. When that data is present, the email, first name and generated
 * password are filled in, a known email is locked, and both password fields are hidden, so the
 * user adds only the missing names. The form is checked field by field, then LoginData is posted
 * as JSON to the registration endpoint. On success the returned token and data are saved,
 * HomeActivity opens, and RESULT_OK is set so the calling screen can close.
 */
package in.nortavan.deafenabled.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;

import in.nortavan.deafenabled.R;
import in.nortavan.deafenabled.beans.LoginData;
import in.nortavan.deafenabled.utils.Utils;
import in.nortavan.rest.CommonResponse;
import in.nortavan.rest.NortavanVolley;
import in.nortavan.rest.VolleyResultCallBack;
import in.nortavan.utils.NortavanUtils;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, VolleyResultCallBack {

    /**
     * Either the object received from the caller or a new one; it is reused for the request so
     * social fields such as provider and token stay attached.
     */
    private LoginData loginData;
    /**
     * Assigned only in setData, so it stays null for plain email sign-up; onClick looks the field
     * up by id instead.
     */
    EditText editText_email;
    EditText firstNameET;
    EditText lastnameET;
    /**
     * Read from shared preferences: empty means email sign-up and any value means a social route,
     * which decides the username.
     */
    private String loginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_signup);
        getSupportActionBar().hide();
        // getSerializableExtra returns null when no DATA extra was passed, as happens with the
        // email sign-up button.
        loginData = (LoginData) getIntent().getSerializableExtra("DATA");
        loginType = NortavanUtils.getInstance().getFromSharedPreference(this, "LOGIN_TYPE");
        findViewById(R.id.signUpButton).setOnClickListener(this);
        findViewById(R.id.tv_sign_in).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        findViewById(R.id.linearTc).setOnClickListener(this);

        firstNameET = findViewById(R.id.firstNameET);
        lastnameET = findViewById(R.id.lastnameET);

        if (loginData != null) {
            setData();
        } else {
            loginData = new LoginData();
        }
    }

    private void setData() {
        editText_email = findViewById(R.id.emailET);
        editText_email.setText(TextUtils.isEmpty(loginData.getEmail()) ? "" : loginData.getEmail());
        // A known email is made read-only, so the registered email matches the one from the
        // provider.
        if (!TextUtils.isEmpty(loginData.getEmail())) {
            editText_email.setEnabled(false);
            editText_email.setFocusable(false);
        }
        firstNameET.setText(loginData.getFirstName());
        ((EditText) findViewById(R.id.passwordET)).setText(TextUtils.isEmpty(loginData.getPassword()) ? "" : loginData.getPassword());
        ((EditText) findViewById(R.id.confPasswordET)).setText(!TextUtils.isEmpty(loginData.getPassword()) ? loginData.getPassword() : "");
        // Both password fields get the generated value before they are hidden, so the required and
        // match checks in onClick pass without user input.
        findViewById(R.id.passwordET).setVisibility(View.GONE);
        findViewById(R.id.confPasswordET).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearTc:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("URL", "https://app.signbridge.example/static/terms.html");
                startActivity(intent);
                break;
            case R.id.signUpButton:
                String email = ((EditText) findViewById(R.id.emailET)).getText().toString();
                String password = ((EditText) findViewById(R.id.passwordET)).getText().toString();
                String confPassword = ((EditText) findViewById(R.id.confPasswordET)).getText().toString();
                String fname = firstNameET.getText().toString();
                String lname = lastnameET.getText().toString();
                // Checks run in order and stop at the first failure, which is shown as a toast
                // through onVolleyErrorListener; for example, an empty last name together with an
                // empty email reports only the last name.
                if (TextUtils.isEmpty(fname)) {
                    onVolleyErrorListener(getString(R.string.enter_first_name));
                } else if (TextUtils.isEmpty(lname)) {
                    onVolleyErrorListener(getString(R.string.enter_last_name));
                } else if (TextUtils.isEmpty(email)) {
                    onVolleyErrorListener(getString(R.string.enter_email));
                } else if (!NortavanUtils.getInstance().isValidEmail(email)) {
                    onVolleyErrorListener(getString(R.string.enter_valid_email));
                } else if (TextUtils.isEmpty(password)) {
                    onVolleyErrorListener(getString(R.string.enter_password));
                } else if (TextUtils.isEmpty(confPassword)) {
                    onVolleyErrorListener(getString(R.string.enter_confirm_password));
                } else if (!password.equals(confPassword)) {
                    onVolleyErrorListener(getString(R.string.password_mismatch));
                } else {
                    // With no login type the email becomes the username; after a social sign-in
                    // the provider-based username is kept, such as the Facebook user id.
                    loginData.setUsername(TextUtils.isEmpty(loginType) ? email : loginData.getUsername());
                    loginData.setPassword(password);
                    loginData.setEmail(email);
                    loginData.setFirstName(firstNameET.getText().toString());
                    loginData.setLastName(lastnameET.getText().toString());
                    // When the network is unavailable no request is made and no message is shown.
                    if (NortavanUtils.getInstance().isNetworkAvailable(this)) {
                        NortavanVolley.getInstance().showProgress(this);
                        NortavanVolley.getInstance().makingJsonRequest(this, LoginData.class, Request.Method.POST, "https://app.signbridge.example/portal/api/user/registration", loginData);
                    }
                }
                break;
            case R.id.tv_sign_in:
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onVolleyResultListener(Object response, String url) {
        if (url.contains("https://app.signbridge.example/portal/api/user/registration")) {
            LoginData result = (LoginData) response;
            NortavanUtils.getInstance().saveToSharedPreference(this, "ACCESS_TOKEN", result.getAccessToken());
            NortavanUtils.getInstance().saveObjectToSharedPreference(this, "LOGIN_DATA", result);
            Toast.makeText(this, "Created Account Successfully", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("SUB_DATA", true);
            startActivity(intent);
            // RESULT_OK makes LoginHomeActivity finish itself when it started this screen with
            // request code 4004.
            setResult(RESULT_OK);
            Utils.Companion.sendTokenToserver(SignUpActivity.this);
            finish();
        }
    }

    /**
     * A CommonResponse is reduced to its message and shown through the String branch; null and
     * other types are ignored.
     */
    @Override
    public void onVolleyErrorListener(Object error) {
        if (error != null) {
            if (error instanceof String) {
                Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show();
            } else if (error instanceof CommonResponse) {
                CommonResponse response = (CommonResponse) error;
                onVolleyErrorListener(response.getMessage());
            }
        }
    }
}

/*
 * Routes the launch and runs the login form. onCreate first checks the stored token and
 * AdHelper.linkTarget, and may hand off to MainActivity or the registration without inflating
 * anything; otherwise the login button validates the fields and starts LoginTask. LoginTask
 * gathers the fields and device values into the static requestParams on the UI thread and posts
 * them off it. On success it stores the mobile number and moves to OtpActivity with the server's
 * message and the password.
 */
package com.galvonia.chrtismasgifanim.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvonia.chrtismasgifanim.MainActivity;
import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.network.JsonParser;
import com.galvonia.chrtismasgifanim.utils.AdHelper;
import com.galvonia.chrtismasgifanim.utils.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The launcher. With a stored token it opens MainActivity at once, after ForgetPassword's
 * registration link (linkTarget 2) it opens the registration. Otherwise it logs in with mobile
 * number and password; the server then sends an OTP, checked in OtpActivity.
 */
public class LoginActivity extends AppCompatActivity {
    /** The login or registration request that asked for the OTP; OtpActivity's resend posts it again. */
    public static HashMap<String, String> requestParams = new HashMap<String, String>();

    private EditText mobileInput, passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every redirect is followed by finish and return, because finish doesn't end onCreate;
        // without the return the login layout would still be inflated and wired.
        if (AdHelper.getPreference(AppConstants.TOKEN_KEY, this) != null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        if (AdHelper.linkTarget == 2) {
            // The flag is cleared before leaving, so the next time this activity is created it
            // shows the form instead of redirecting again.
            AdHelper.linkTarget = 0;
            startActivity(new Intent(this, RegistrationActivity1.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        mobileInput = (EditText) findViewById(R.id.edt_mobile);
        passwordInput = (EditText) findViewById(R.id.edt_pwd);
        ((Button) findViewById(R.id.btn_login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the mobile number is trimmed for the empty check, so a password of spaces
                // passes and is sent as typed.
                if (mobileInput.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please Enter Mobile Number", Toast.LENGTH_SHORT).show();
                } else if (passwordInput.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please Enter Password", Toast.LENGTH_SHORT).show();
                } else if (AdHelper.isNetworkAvailable(LoginActivity.this, true)) {
                    new LoginTask().execute();
                }
            }
        });
        ((TextView) findViewById(R.id.tvRegistration)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(RegistrationActivity1.class);
            }
        });
        ((TextView) findViewById(R.id.tvForgotPassword)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(ForgetPassword.class);
            }
        });
    }

    private void open(Class<?> activity) {
        startActivity(new Intent(this, activity));
        // A finished password reset comes back to this form; the registration starts a new one.
        if (activity != ForgetPassword.class) {
            finish();
        }
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    private void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so only OK closes the message.
        builder.setCancelable(false);
        builder.setTitle("Message");
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    class LoginTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread, so the EditTexts are read here rather than in doInBackground.
            AdHelper.showProgressDialog(LoginActivity.this);
            // A fresh map replaces the static one, so OtpActivity's resend sees this attempt's
            // values and not an earlier one's.
            requestParams = new HashMap<String, String>();
            requestParams.put(AppConstants.mobileNoKey, mobileInput.getText().toString().trim());
            requestParams.put(AppConstants.passwordKey, passwordInput.getText().toString());
            requestParams.put(AppConstants.mobImeiKey, AdHelper.imei);
            requestParams.put(AppConstants.mobImei2Key, AdHelper.imei2);
            // A missing registration id or IMEI reaches JsonParser's encoding as null and is sent
            // as an empty value.
            requestParams.put(AppConstants.gcmIdKey, AdHelper.getPreference("registration_id", getApplicationContext()));
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // JsonParser returns null for any network or parse failure, which onPostExecute turns
            // into a retry toast.
            return new JsonParser().request(AppConstants.baseUrl + AppConstants.registerPath, "POST", requestParams);
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            AdHelper.hideProgressDialog();
            if (response == null) {
                Toast.makeText(getApplicationContext(), "Please Try Again After Sometimes !...", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                String message = response.getString(AppConstants.messageKey);
                // success is compared as the string "true"; any other value shows the server's
                // message in a dialog and keeps the form open.
                if (response.getString(AppConstants.successKey).equals("true")) {
                    // The trimmed mobile number is stored as a preference; the password goes to
                    // OtpActivity as an extra, and the form is finished so back doesn't return to
                    // it.
                    AdHelper.savePreference(AppConstants.mobileNoKey, requestParams.get(AppConstants.mobileNoKey), LoginActivity.this);
                    Intent intent = new Intent(LoginActivity.this, OtpActivity.class);
                    intent.putExtra(AppConstants.messageKey, message);
                    intent.putExtra(AppConstants.passwordKey, requestParams.get(AppConstants.passwordKey));
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                } else {
                    showMessage(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

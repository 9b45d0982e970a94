/*
 * Runs a two-step password reset against a remote JSON service. In the first step, submit sends
 * the mobile number and device ids through RequestOtpTask. A successful reply clears mobileStep
 * and swaps the mobile layout for the OTP layout. In the second step, submit checks the OTP and
 * both password fields, then sends them through ResetPasswordTask. Each task shows a progress
 * dialog before it starts, makes its POST through JsonParser.request off the main thread, and then
 * hides the dialog and reads the reply on the main thread. The steps share the mobileNumber and
 * mobileStep fields and the static AdHelper.imei and AdHelper.imei2 values.
 */
package com.galvonia.chrtismasgifanim.Activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.network.JsonParser;
import com.galvonia.chrtismasgifanim.utils.AdHelper;
import com.galvonia.chrtismasgifanim.utils.AppConstants;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword extends AppCompatActivity {
    EditText mobileInput;
    EditText newPasswordInput;
    EditText confirmPasswordInput;
    EditText otpInput;
    /**
     * Set when the first step is submitted and reused by the reset request, which reads this field
     * rather than the third argument passed to execute.
     */
    String mobileNumber;
    /**
     * True until a successful OTP reply arrives; it decides which branch the submit button runs.
     */
    boolean mobileStep = true;
    Button submitButton;
    Button cancelButton;
    private LinearLayout otpLayout;
    private LinearLayout mobileLayout;
    private android.support.v7.app.ActionBar actionBar;
    private TextView registerLink;
    private TextView loginLink;

    /**
     * Builds a non-cancelable alert with a single OK button; the tasks use it to show the server's
     * message when success is not "true".
     */
    public void showDialog(String msg){
        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Message");
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        android.support.v7.app.AlertDialog alert = alertDialog.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        // The up arrow is hidden, but onOptionsItemSelected still handles android.R.id.home if
        // that item is ever delivered.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        actionBar = getSupportActionBar();
        actionBar.setTitle("Forget Password");


        mobileInput = (EditText) findViewById(R.id.etMobile);
        otpInput = (EditText) findViewById(R.id.etOtp);
        newPasswordInput = (EditText) findViewById(R.id.etPwd);
        confirmPasswordInput = (EditText) findViewById(R.id.etConPwd);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        cancelButton = (Button) findViewById(R.id.btnCancle);
        otpLayout = (LinearLayout) findViewById(R.id.llOtp);
        mobileLayout = (LinearLayout) findViewById(R.id.llmobile);
        loginLink = (TextView) findViewById(R.id.tvGotoLogin);
        registerLink = (TextView) findViewById(R.id.tvRegistration);


        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both links open LoginActivity. The value stored in AdHelper.linkTarget, 1 here
                // and 2 for registration, is the only difference between them.
                AdHelper.linkTarget = 1;
                Intent intent = new Intent(ForgetPassword.this, LoginActivity.class);
                ForgetPassword.this.startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });

        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdHelper.linkTarget = 2;
                Intent intent = new Intent(ForgetPassword.this, LoginActivity.class);
                ForgetPassword.this.startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ForgetPassword.this, LoginActivity.class);
                ForgetPassword.this.startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mobileStep) {

                    // Only an empty field is rejected, so whitespace passes; the rejection sends
                    // no request and just turns the hint into a colored prompt.
                    if (mobileInput.getText().toString().length()==0){
                        mobileInput.setHint("Please enter Mobile Number");
                        mobileInput.setHintTextColor(getResources().getColor(R.color.colorPrimary));

                    }else {
                        mobileNumber = mobileInput.getText().toString();

                        new RequestOtpTask().execute(new String[]{mobileNumber});
                    }

                } else {
                    // This re-applies the layout swap that handleOtpResponse already made, so the
                    // OTP fields stay shown while the second step is active.
                    otpLayout.setVisibility(View.VISIBLE);
                    mobileLayout.setVisibility(View.GONE);

                    // The fields are checked in order (OTP, new password, confirmation), and each
                    // tap marks only the first empty one.
                    if (otpInput.getText().toString().length()==0){

                        otpInput.setHint("Please enter OTP");
                        otpInput.setHintTextColor(getResources().getColor(R.color.colorPrimary));

                    }else if(newPasswordInput.getText().toString().length()==0){
                        newPasswordInput.setHint("Please enter new password");
                        newPasswordInput.setHintTextColor(getResources().getColor(R.color.colorPrimary));

                    }else if(confirmPasswordInput.getText().toString().length()==0){
                        confirmPasswordInput.setHint("Please enter confirm password");
                        confirmPasswordInput.setHintTextColor(getResources().getColor(R.color.colorPrimary));

                    }else {

                        // The exact, case-sensitive comparison means "abc" and "ABC" count as a
                        // mismatch; a mismatch shows a toast and sends nothing.
                        if (!newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {

                            Toast.makeText(getApplicationContext(), "Password Do not Match", Toast.LENGTH_SHORT).show();
                        } else {

                            String otp = otpInput.getText().toString();

                            String newPassword = newPasswordInput.getText().toString();

                            // Argument order matters because requestReset reads args[0] as the
                            // password and args[1] as the OTP. Passing a String[] to execute hands
                            // that array over as the varargs array, which is why the later cast to
                            // String[] in doInBackground succeeds.
                            new ResetPasswordTask().execute(new String[]{newPassword, otp, mobileNumber});
                        }

                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Raw AsyncTask: execute, doInBackground and onPostExecute work on Object and cast to String[]
     * and JSONObject; onPreExecute and onPostExecute run on the main thread around the background
     * request.
     */
    class ResetPasswordTask extends AsyncTask {
        JSONObject response;

        JsonParser httpClient = new JsonParser();

        protected JSONObject requestReset(String... args) {
            try {

                HashMap<String, String> params = new HashMap<String, String>();
                AdHelper.getPreference(AppConstants.mobileNoKey, ForgetPassword.this);

                params.put(AppConstants.passwordKey, args[0]);
                params.put(AppConstants.otpKey, args[1]);
                params.put(AppConstants.mobileNoKey, mobileNumber);
                // Both device ids come from the static AdHelper fields, which RequestOtpTask fills
                // in the first step, so the reset sends whatever values were stored there last.
                params.put(AppConstants.mobImeiKey, AdHelper.imei);
                params.put(AppConstants.mobImei2Key, AdHelper.imei2);


                Log.d("request", "starting");

                // Any exception or a null reply makes this method return null, which
                // handleResetResponse turns into the generic try-again toast.
                JSONObject json = httpClient.request(AppConstants.baseUrl + AppConstants.setNewPasswordPath, "POST", params);

                if (json != null) {
                    Log.d("JSON result", json.toString());
                    return json;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Hides the progress dialog before parsing, so the dialog is also gone when a missing key
         * throws JSONException, which is only logged.
         */
        protected void handleResetResponse(JSONObject jsonLoginObj) {
            AdHelper.hideProgressDialog();

            try {
                response = jsonLoginObj;
                if (response != null) {
                    String message = response.getString(AppConstants.messageKey);
                    String status = response.getString(AppConstants.codeKey);

                    // Code "5" clears the stored ad-type preference by saving null, whether or not
                    // the request succeeded.
                    if(status.equals("5")){
                        AdHelper.savePreference(AppConstants.adTypeKey,null,getApplicationContext());

                    }
                    // Success is the string "true". On success a toast shows the message and the
                    // screen finishes, returning to what was beneath it; on failure the message
                    // appears in the non-cancelable dialog.
                    if (response.getString(AppConstants.successKey).equals("true")) {
                        response.getString(AppConstants.dataKey);
                        Toast.makeText(getApplicationContext(), response.getString(AppConstants.messageKey), Toast.LENGTH_LONG).show();
                        finish();
                    }else {
                        showDialog(message);
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Please Try Again After Sometimes !...", Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();

            }
        }


        @Override
        protected Object doInBackground(Object[] params) {
            return requestReset((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResetResponse((JSONObject) result);
        }

        @Override
        protected void onPreExecute() {
            AdHelper.showProgressDialog(ForgetPassword.this);


        }

    }

    // send mobile number request and receive otp
    class RequestOtpTask extends AsyncTask {
        JSONObject response;

        JsonParser httpClient = new JsonParser();

        /**
         * getPhoneCount and getDeviceId(int) are API 23 calls, hence the annotation. Any exception
         * while reading ids, such as a missing permission, is only logged, and the OTP request is
         * still sent with whatever the AdHelper fields hold.
         */
        @TargetApi(Build.VERSION_CODES.M)
        protected JSONObject requestOtp(String... args) {
            try {

                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                try {

                    // With two slots, both ids are read. Otherwise only slot 0 is read, and
                    // AdHelper.imei2 keeps its earlier value.
                    if (telephonyManager.getPhoneCount() == 2) {
                        AdHelper.imei = telephonyManager.getDeviceId(0);
                        AdHelper.imei2 = telephonyManager.getDeviceId(1);
                    } else {
                        AdHelper.imei = telephonyManager.getDeviceId(0);
                    }
                    Log.e("Mobile imei", "Single 1 "+AdHelper.imei);
                    Log.e("Mobile imei", "Single 2 "+AdHelper.imei2);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                // The stored registration_id is copied into AdHelper.gcmId before the request
                // is sent.
                AdHelper.gcmId = AdHelper.getPreference("registration_id",getApplicationContext());

                HashMap<String, String> params = new HashMap<String, String>();
                // The number comes from the execute arguments, the same value already stored in
                // mobileNumber.
                params.put(AppConstants.mobileNoKey, args[0]);
                params.put(AppConstants.mobImeiKey, AdHelper.imei);
                params.put(AppConstants.mobImei2Key, AdHelper.imei2);


                Log.d("request", "starting");

                // A null reply or any exception returns null, which handleOtpResponse reports with
                // the try-again toast.
                JSONObject json = httpClient.request(AppConstants.baseUrl + AppConstants.requestForgotPasswordPath, "POST", params);
                if (json != null) {
                    Log.d("JSON result", json.toString());
                    return json;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void handleOtpResponse(JSONObject jsonLoginObj) {
            AdHelper.hideProgressDialog();

            try {
                response = jsonLoginObj;
                if (response != null) {
                    String message = response.getString(AppConstants.messageKey);
                    if (response.getString(AppConstants.successKey).equals("true")) {
                        response.getString(AppConstants.dataKey);
                        // Clearing the flag and swapping the layouts moves the screen to the
                        // second step, so the next submit tap runs the OTP and password checks.
                        mobileStep = false;
                        otpLayout.setVisibility(View.VISIBLE);
                        mobileLayout.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), response.getString(AppConstants.messageKey), Toast.LENGTH_LONG).show();
                    } else {
                        showDialog(message);
                    }

                    // Read after the success branch, so a reply missing this key throws only after
                    // the layout swap or dialog has already happened. Code "5" clears the stored
                    // ad type and shows the message in a toast again.
                    String status = response.getString(AppConstants.codeKey);

                    if(status!=null && status.equals("5")){
                        AdHelper.savePreference(AppConstants.adTypeKey,null,getApplicationContext());
                        Toast.makeText(getApplicationContext(), response.getString(AppConstants.messageKey), Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Please Try Again After Sometimes !...", Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();

            }
        }

        /**
         * doInBackground carries the same API 23 annotation because it calls requestOtp.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        protected Object doInBackground(Object[] params) {
            return requestOtp((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleOtpResponse((JSONObject) result);
        }

        @Override
        protected void onPreExecute() {
            // Shown on the main thread before the background request starts; handleOtpResponse
            // hides it on every path that reaches it.
            AdHelper.showProgressDialog(ForgetPassword.this);


        }

    }


}

/*
 * Runs a sign-up screen that checks a registration form, reads the phone's IMEI values and a
 * push-messaging registration id, and posts them with other device identifiers to a register
 * endpoint. onCreate binds the form, calls readDeviceIds, stores an advertising id and, when
 * Google Play services is usable and no id is stored, starts registerInBackground. A register tap
 * runs the field checks and, if they all pass, starts RegisterTask: it builds and sends the
 * request off the main thread, then sends a success on to OtpActivity. State is shared through
 * static AdHelper fields (imei, imei2, gcmId, advertisingId) and stored preferences. Back and the
 * up arrow both return to LoginActivity.
 */
package com.galvonia.chrtismasgifanim.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.network.JsonParser;
import com.galvonia.chrtismasgifanim.utils.AdHelper;
import com.galvonia.chrtismasgifanim.utils.AppConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity1 extends AppCompatActivity {
    /**
     * imeiField and imei2Field are filled by readDeviceIds. The other fields are read when the
     * register button is tapped and again in sendRegistration.
     */
    private EditText edtUsername, edtMobile, edtPassword, edtConfirmPassword, edtReferralCode, imeiField, imei2Field;
    private Button registerButton;
    private int initialState = 0, activeState = 1;
    private ActionBar actionBar;
    private GoogleCloudMessaging instanceId;
    /**
     * Records whether the last plain getDeviceId() call finished without throwing. readDeviceIds,
     * sendRegistration and onRequestPermissionsResult all set it.
     */
    private Boolean permissionGranted = false;
    /**
     * Copied from the username field when the task starts, and saved as a preference on a
     * successful response.
     */
    String username;

    AlertDialog dialog;
    AlertDialog.Builder dialogBuilder;

    List<String> items = new ArrayList<>();

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-recoverable error also shows the Play
     * services dialog with request code 9000 but still returns false. Any other error returns
     * false silently, and onCreate then skips push-messaging setup.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        9000).show();
            }
            return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void readDeviceIds() {
        try {
            TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            AdHelper.imei = tManager.getDeviceId();
            // Needs imeiField to be bound first. A null field throws here, is caught below and
            // counts as a failed read.
            imeiField.setText(AdHelper.imei);
            permissionGranted = true;
        } catch (Exception e) {
            e.printStackTrace();
            permissionGranted = false;
        }
        if (permissionGranted) {
            try {
                TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));

                try {
                    // With two SIM slots, slot 0 goes to imei and slot 1 to imei2. With any
                    // other count only imei is rewritten, so imei2 keeps whatever value it
                    // held before, possibly null.
                    if (telephonyManager.getPhoneCount() == 2) {
                        AdHelper.imei = telephonyManager.getDeviceId(0);
                        AdHelper.imei2 = telephonyManager.getDeviceId(1);

                        imeiField.setText(AdHelper.imei);
                        imei2Field.setText(AdHelper.imei2);

                    } else { // Single
                        AdHelper.imei = telephonyManager.getDeviceId(0);
                        imeiField.setText(AdHelper.imei);
                    }
                    // Logs at error level on every successful pass. The second line prints imei2
                    // even when it was never set.
                    Log.e("Mobile imei", "Single 1 " + AdHelper.imei);
                    Log.e("Mobile imei", "Single 2 " + AdHelper.imei2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }

            if (AdHelper.imei == "" && AdHelper.imei2 != "") {
            }
        } else {
            // The answer arrives in onRequestPermissionsResult, which calls this method again once
            // access is granted.
            requestPermissions();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration1);

        actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.Registration);

        edtUsername = (EditText) findViewById(R.id.edt_username);
        edtMobile = (EditText) findViewById(R.id.edt_mobile);
        edtPassword = (EditText) findViewById(R.id.edt_pwd);
        edtConfirmPassword = (EditText) findViewById(R.id.edt_cpwd);
        edtReferralCode = (EditText) findViewById(R.id.edt_refralCode);
        registerButton = (Button) findViewById(R.id.btn_reg);
        imeiField = (EditText) findViewById(R.id.edt_imei);
        imei2Field = (EditText) findViewById(R.id.edt_imei2);
        // Must come after the findViewById calls, because it writes into imeiField and imei2Field.
        readDeviceIds();

        // Stored statically so sendRegistration can add it to the request later.
        AdHelper.advertisingId = AdHelper.fetchAdvertisingId();
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order and stop at the first failure, which shows a single
                // toast. Username, mobile number and referral code are trimmed before the empty
                // test, but the two password fields are not.
                String enterPass = edtPassword.getText().toString();
                String confirmPass = edtConfirmPassword.getText().toString();

                if (edtUsername.getText().toString().trim().equals("")) {
                    AdHelper.showToast("Please Enter Username");
                } else if (edtMobile.getText().toString().trim().equals("")) {
                    AdHelper.showToast("Please Enter Mobile Number");
                } else if (edtMobile.getText().toString().length() != 10) {
                    AdHelper.showToast("Mobile Number Length is 10");
                } else if (edtPassword.getText().toString().equals("")) {
                    AdHelper.showToast("Please Enter Password");
                } else if (edtConfirmPassword.getText().toString().equals("")) {
                    AdHelper.showToast("Please Enter Confirm Password");
                } else if (!confirmPass.equals(enterPass)) {
                    AdHelper.showToast("Password do not match");
                } else if (edtReferralCode.getText().toString().trim().equals("")) {
                    AdHelper.showToast("Enter Refreall Code");
                } else if (!AdHelper.isNetworkAvailable(RegistrationActivity1.this, true)) {
                } else {
                    String usernamenew = edtUsername.getText().toString();
                    username = usernamenew;
                    // The empty String[] becomes the varargs array itself, which lets the cast in
                    // doInBackground succeed.
                    new RegistrationActivity1.RegisterTask().execute(new String[0]);
                }
            }
        });
        // A stored id is reused across launches, so a new registration runs only when the
        // preference returns null.
        if (checkPlayServices()) {
            instanceId = GoogleCloudMessaging.getInstance(getApplicationContext());
            AdHelper.gcmId = AdHelper.getPreference("registration_id", getApplicationContext());
            if (AdHelper.gcmId == null)
                registerInBackground();
        }
    }

    /**
     * Uses a raw AsyncTask whose onPostExecute does nothing. The only effects are on
     * AdHelper.gcmId and the stored registration_id preference.
     */
    private void registerInBackground() {
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                String registerationId = "";
                try {
                    if (instanceId == null)
                        instanceId = GoogleCloudMessaging.getInstance(getApplicationContext());
                    // register() does network work, so it runs in doInBackground. The id is saved
                    // only when non-null, and on IOException the earlier gcmId value stays.
                    AdHelper.gcmId = instanceId.register(AppConstants.senderNumber);
                    registerationId = AdHelper.gcmId;
                    if (AdHelper.gcmId != null)
                        AdHelper.savePreference("registration_id", AdHelper.gcmId, getApplicationContext());

                } catch (IOException ex) {
                    String msg = "Error :" + ex.getMessage();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
            }
        };
        // Three nulls become the params array, which doInBackground ignores.
        task.execute(null, null, null);
    }

    /**
     * The dialog can't be cancelled, so only OK closes it. handleResponse uses it to show the
     * server's message when registration fails.
     */
    public void showMessage(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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

    public void requestPermissions() {
        // Request code 100 must match the case in onRequestPermissionsResult. Both permissions are
        // asked for in one prompt.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 100);
    }

    /*
         On Back Pressed
    */
    @Override
    public void onBackPressed() {
        // The superclass call already finishes this activity. The lines below then open
        // LoginActivity and set the slide animation.
        super.onBackPressed();
        // dialog is dismissed only when a builder exists, and dialogBuilder is the only thing
        // tested.
        if (dialogBuilder != null) {
            dialogBuilder.setCancelable(true);
            dialog.dismiss();
        }
        startActivity(new Intent(RegistrationActivity1.this, LoginActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow leads to LoginActivity the same way as back, but without the superclass
            // call.
            case android.R.id.home:
                startActivity(new Intent(RegistrationActivity1.this, LoginActivity.class));
                finish();
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // grantResults follows the order of the requested array, so index 0 is
                // READ_EXTERNAL_STORAGE. A denial asks again at once.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                    readDeviceIds();
                } else {
                    permissionGranted = false;
                    requestPermissions();
                }
                break;
        }
    }

    /*
        Form Submit Task
    */
    @SuppressWarnings("unchecked")
    class RegisterTask extends AsyncTask {
        /**
         * Holds the result handed to handleResponse.
         */
        JSONObject response;
        /**
         * Each task execution gets its own parser.
         */
        JsonParser requester = new JsonParser();

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background step. handleResponse hides the dialog
            // again on every path.
            AdHelper.showProgressDialog(RegistrationActivity1.this);
        }

        @TargetApi(Build.VERSION_CODES.M)
        protected JSONObject sendRegistration(String... params) {
            try {
                try {
                    TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    AdHelper.imei = tManager.getDeviceId();
                    permissionGranted = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    permissionGranted = false;
                }

                try {
                    TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));

                    try {
                        if (telephonyManager.getPhoneCount() == 2) {
                            AdHelper.imei = telephonyManager.getDeviceId(0);
                            AdHelper.imei2 = telephonyManager.getDeviceId(1);

                        } else { // Single
                            AdHelper.imei = telephonyManager.getDeviceId(0);
                        }
                        Log.e("Mobile imei", "Single 1 " + AdHelper.imei);
                        Log.e("Mobile imei", "Single 2 " + AdHelper.imei2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (NoClassDefFoundError e) {
                    e.printStackTrace();
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                }

                // Read again here so that an id saved by registerInBackground after onCreate is
                // still sent.
                AdHelper.gcmId = AdHelper.getPreference("registration_id", getApplicationContext());
                HashMap<String, String> params0 = new HashMap<String, String>();
                params0.put(AppConstants.userNameKey, edtUsername.getText().toString());
                params0.put(AppConstants.mobileNoKey, edtMobile.getText().toString());
                params0.put(AppConstants.passwordKey, edtPassword.getText().toString());
                params0.put(AppConstants.confirmPassKey, edtConfirmPassword.getText().toString());
                params0.put(AppConstants.mobImeiKey, AdHelper.imei);

                // imei2 may be null on a single-SIM device. HashMap accepts null values, so the
                // key is still sent.
                params0.put(AppConstants.mobImei2Key, AdHelper.imei2);
                params0.put(AppConstants.referrerCodeKey, edtReferralCode.getText().toString());
                params0.put(AppConstants.gcmIdKey, AdHelper.gcmId);
                params0.put(AppConstants.macAddressKey, AdHelper.getMacAddress());
                // Build.SERIAL, Build.HARDWARE and Build.ID are static platform constants, so they
                // can be read without a system service.
                params0.put(AppConstants.serialKey, Build.SERIAL);
                params0.put(AppConstants.hardwareKey, Build.HARDWARE);
                params0.put(AppConstants.deviceNameKey, AdHelper.getDeviceModel());
                params0.put(AppConstants.deviceIdKey, Build.ID);
                params0.put(AppConstants.advertisingIdKey, AdHelper.advertisingId);
                // The same map object is also published on the static LoginActivity.requestParams
                // field.
                LoginActivity.requestParams = params0;
                Log.d("request", "starting");
                // A POST to baseUrl plus registerPath. A null result falls through to the null
                // return below.
                JSONObject json = requester.request(AppConstants.baseUrl + AppConstants.registerPath, "POST", params0);
                if (json != null) {
                    Log.d("JSON result", json.toString());
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void handleResponse(JSONObject response) {
            // Hiding the dialog first clears it on every path, including the null and
            // JSONException ones.
            AdHelper.hideProgressDialog();

            try {
                this.response = response;
                // A null response comes from a failed request or any exception in
                // sendRegistration. The user stays on the form and is asked to try again.
                if (this.response == null) {
                    Toast.makeText(getApplicationContext(), "Please Try Again After Sometimes !...", Toast.LENGTH_LONG).show();
                } else {
                    // messageKey and flagKey must both be present, or getString throws and the
                    // screen stays as it is. The flag is compared as the text "true", so any other
                    // value shows the message in a dialog.
                    String message = this.response.getString(AppConstants.messageKey);
                    String is_success = this.response.getString(AppConstants.flagKey);
                    if (is_success.equals("true")) {
                        AdHelper.savePreference(AppConstants.mobileNoKey, edtMobile.getText().toString(), RegistrationActivity1.this);
                        // A missing data key throws here. The mobile number preference is already
                        // saved by then, but no navigation happens.
                        String data = this.response.getString(AppConstants.dataKey);
                        AdHelper.savePreference(AppConstants.userNameKey, username, RegistrationActivity1.this);
                        // OtpActivity receives the server message and the typed password as
                        // extras.
                        Intent intent = new Intent(RegistrationActivity1.this, OtpActivity.class);
                        intent.putExtra(AppConstants.messageKey, message);
                        intent.putExtra(AppConstants.passwordKey, edtPassword.getText().toString());
                        startActivity(intent);
                        // Finishing removes the form from the back stack, so back from the OTP
                        // screen won't return to it.
                        finish();
                        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                        // The toast uses the application context, which stays valid after
                        // finish().
                        Toast.makeText(getApplicationContext(), this.response.getString(AppConstants.messageKey), Toast.LENGTH_LONG).show();
                    } else {
                        showMessage(message);
                    }
                }
            } catch (JSONException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        protected Object doInBackground(Object[] params) {

            // The cast works because execute was handed a String[] as its varargs array. Passing
            // separate Objects would make this cast throw.
            return sendRegistration((String[]) params);
        }

        @Override
        protected void onPostExecute(Object response) {
            // onPostExecute runs on the UI thread, so handleResponse can safely touch views and
            // start activities.
            handleResponse((JSONObject) response);
        }
    }
}

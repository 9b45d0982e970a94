/*
 * Runs the screen where a user confirms the one-time code sent to their mobile number. On creation
 * it shows the message and number passed in the intent and starts a 60-second countdown. When the
 * countdown ends with no token and id stored, a Resend OTP link replaces it. The code can be typed
 * in, or filled in by a local broadcast that is listened for while the screen is resumed.
 * VerifyOtpTask posts the code, saves the returned account data and opens MainActivity.
 * SendOtpTask repeats the login request and restarts the countdown. Back and the up arrow both
 * return to LoginActivity.
 */
package com.galvonia.chrtismasgifanim.Activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvonia.chrtismasgifanim.MainActivity;
import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.network.JsonParser;
import com.galvonia.chrtismasgifanim.utils.AdHelper;
import com.galvonia.chrtismasgifanim.utils.AppConstants;
import com.galvonia.chrtismasgifanim.utils.Prefs;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpActivity extends AppCompatActivity {
    TextView resendText, messageText, okText;
    private ProgressBar progressBar;
    String mobileNumber;
    private CountDownTimer countDownTimer;
    private Button clearButton, submitButton;
    private TextView   timeText;
    private RelativeLayout counterLayout;
    private ActionBar actionBar;
    EditText otpInput;
    private enum TimerState{
        STARTED, STOPPED
    }

    private TimerState timerState = TimerState.STOPPED;
    private long timeoutMillis = 120000;
    private int timeLimitSeconds = 120;

    /**
     * Holds the last code received by otpReceiver. Each broadcast overwrites it. Verification
     * reads the text field, not this value.
     */
    String otp ="";
    /**
     * In this file it is called only after a successful verification. Cancelling the countdown
     * first stops its onFinish from changing the resend views after the screen has gone. The two
     * AdHelper pending flags are reset before MainActivity opens, and finish removes this screen
     * from the back stack.
     */
    public void finishToMain(){
        countDownTimer.cancel();
        AdHelper.notificationPending = false;
        AdHelper.walletPending = false;
        Intent intent= new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super already finishes this activity. LoginActivity is started explicitly so that Back
        // lands on the login screen, the same as the up arrow in onOptionsItemSelected.
        super.onBackPressed();
        Intent intent= new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        actionBar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("VERIFY MOBILE NUMBER");

        otpInput = (EditText)findViewById(R.id.edt_otp);
        messageText = (TextView)findViewById(R.id.tvMessage);
        resendText = (TextView)findViewById(R.id.tvResendOTP);
        progressBar =(ProgressBar)findViewById(R.id.progressBarCircle);
        timeText=(TextView)findViewById(R.id.textViewTime);
        clearButton = (Button)findViewById(R.id.btClear);
        submitButton = (Button)findViewById(R.id.btSubmit);
        okText = (TextView) findViewById(R.id.tvOk);
        counterLayout = (RelativeLayout) findViewById(R.id.rlCounter);

        // Both extras are read inside a try whose catch does nothing, so a failure here leaves
        // mobileNumber unset and onCreate goes on.
        try{
        String message = getIntent().getStringExtra(AppConstants.messageKey);
        // The number arrives under passwordKey and is sent back under the same key in the verify
        // request.
        mobileNumber = getIntent().getStringExtra(AppConstants.passwordKey);
            messageText.setText(message);
        }catch (Exception e){}

        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the Submit button, this path sends the typed code without first checking
                // the network.
                if (otpInput.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please Enter Otp", Toast.LENGTH_SHORT).show();
                } else {
                    new VerifyOtpTask().execute(new String[]{otpInput.getText().toString()});
                }
            }
        });
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is GONE while the countdown runs. When shown, it acts only when its
                // label matches the text that onFinish sets, compared without case.
                if(resendText.getText().toString().equalsIgnoreCase("Resend OTP")) {
                new SendOtpTask().execute(new String[0]);

                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit passes an empty array because sendRequest reads the code straight from
                // otpInput. The second argument to isNetworkAvailable is passed as is.
                if (otpInput.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Fill up OTP", Toast.LENGTH_SHORT).show();
                } else {
                    if(AdHelper.isNetworkAvailable(OtpActivity.this,true))
                    new VerifyOtpTask().execute(new String[0]);
                }
            }
        });

        // The countdown starts at once, on the assumption that a code was already sent before this
        // screen opened.
        startTimer();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The OTP arrives as a local broadcast with action "otp" and fills the field from the
        // "sentotp" extra. It is registered on every resume, as onPause removes it.
        // LocalBroadcastManager ignores unregistering a receiver that is not registered, so the
        // calls in onPause, onStop and onDestroy do not throw.
        LocalBroadcastManager.getInstance(this).registerReceiver(otpReceiver,
                new IntentFilter("otp"));
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks and onFinish from reaching views of a destroyed activity.
        countDownTimer.cancel();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true tells the framework the up arrow was handled. Any other item goes to the
        // superclass.
        boolean returnVal = true;
        switch(item.getItemId()) {
            case android.R.id.home:
                Intent intent= new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }
    /**
     * Called from onCreate and after a successful resend. Each call builds a new 60-second timer
     * with one-second ticks and stores it in countDownTimer, which finishToMain and onDestroy
     * cancel.
     */
    private void startTimer(){
        counterLayout.setVisibility(View.VISIBLE);
        resendText.setVisibility(View.GONE);
        progressBar.setMax(60);
        //timer is created so that it displays time remaining until pin is generated.
        countDownTimer=new CountDownTimer(60000,1000) {

            public void onTick(long millisUntilFinished) {
               // Milliseconds become whole seconds by truncation: 59,400 ms gives 59.4, shown as
               // 59.
               timeText.setText( String.valueOf((int)(millisUntilFinished/1000.0)));

            }
            public void onFinish() {

                try {
                    String userToken = AdHelper.getPreference(AppConstants.TOKEN_KEY, OtpActivity.this);
                    String userId = AdHelper.getPreference(AppConstants.ID_KEY, OtpActivity.this);

                    // The resend link appears only when both preferences read back as null. Once a
                    // verification has saved a token and id, the counter just stays as it is and
                    // no link is shown.
                    if (userToken == null && userId == null) {
                       timeText=(TextView)findViewById(R.id.textViewTime);
                        counterLayout.setVisibility(View.GONE);
                        resendText.setVisibility(View.VISIBLE);
                        resendText.setClickable(true);
                        resendText.setFocusable(true);
                        resendText.setEnabled(true);
                        resendText.setFocusableInTouchMode(true);
                        // This label is the exact text the resend click listener checks. Changing
                        // one without the other disables resending.
                        resendText.setText("Resend OTP");

                        timerState=TimerState.STARTED;
                        timerState=TimerState.STOPPED;
                    }

                }catch (Exception e){
                    Log.d("Exception" , e.toString()+"");
                }
            }
        };
        countDownTimer.start();
    }
        private BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The code is only placed in the field. The user still has to tap OK or Submit to
            // verify it.
            otp = intent.getStringExtra("sentotp");
           otpInput.setText(otp);

        }
    };
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
        super.onPause();

    }
    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
        super.onStop();

    }

    /**
     * onPreExecute shows the progress dialog on the UI thread. doInBackground posts the request
     * off the UI thread, and onPostExecute parses the reply back on the UI thread.
     */
    class VerifyOtpTask extends AsyncTask {
        JsonParser client = new JsonParser();
        private JSONObject json, data;

        protected JSONObject sendRequest(String... urls) {
            try {
                HashMap<String, String> requestParams = new HashMap<String, String>();
                // Two numbers are sent: the one from the intent under passwordKey and the stored
                // one under MOBILE_NO_KEY. The typed code and both IMEI values held in AdHelper go
                // with them.
                String storedMobileNumber = AdHelper.getPreference(AppConstants.MOBILE_NO_KEY,OtpActivity.this);

                requestParams.put(AppConstants.passwordKey, mobileNumber);
                requestParams.put(AppConstants.otpKey, otpInput.getText().toString());
                requestParams.put(AppConstants.MOBILE_NO_KEY, storedMobileNumber);
                requestParams.put(AppConstants.mobImeiKey, AdHelper.imei);
                requestParams.put(AppConstants.mobImei2Key, AdHelper.imei2);
                Log.d("request", "starting");

                // Any exception is printed and null is returned. handleResult treats null as a
                // failed attempt and shows the retry toast.
                JSONObject json = client.request(AppConstants.baseUrl + AppConstants.registerVerifyPath, "POST", requestParams);
                if (json != null) {
                    // the response carries the user token, so only its arrival is logged
                    Log.d("JSON result", "response received");
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The dialog is hidden before parsing, so it closes even when parsing throws.
         */
        protected void handleResult(JSONObject json) {
            AdHelper.hideProgressDialog();
            try {
                this.json = json;

                if (this.json != null) {
                    // getString turns numeric and boolean values into text, so a status of 5 and a
                    // success of true match whether they were sent as strings or not.
                    if (this.json.getString(AppConstants.statusCodeKey).equals("5")) {
                        // status code 5 clears the stored ad type
                        AdHelper.savePreference(AppConstants.AD_TYPE_KEY, null, getApplicationContext());
                    }
                    String message = this.json.getString(AppConstants.messageKey);
                    if (this.json.getString(AppConstants.successKey).equals("true")) {
                        // The data value and the DETAIL_KEY value are each parsed again. getString
                        // returns text for either a nested object or an encoded JSON string, so
                        // both forms work.
                        String data = this.json.getString(AppConstants.dataKey);
                        this.json = new JSONObject(data);
                        String userToken = this.json.getString(AppConstants.TOKEN_KEY);

                        this.data = new JSONObject(this.json.getString(AppConstants.DETAIL_KEY));
                        // getString throws JSONException when a key is absent. The preferences
                        // saved before that point stay saved, the catch only logs, and the user
                        // stays on this screen without a toast.
                        AdHelper.savePreference(AppConstants.AD_TYPE_KEY, this.data.getString(AppConstants.AD_TYPE_KEY), OtpActivity.this);
                            AdHelper.savePreference(AppConstants.TOKEN_KEY, userToken, OtpActivity.this);
                        String userId = this.data.getString(AppConstants.ID_KEY);
                         String balance = this.data.getString(AppConstants.balanceKey);
                        String referralCode=this.data.getString(AppConstants.referralCodeKey);
                        AdHelper.savePreference(AppConstants.referralCodeKey, referralCode, OtpActivity.this);
                        AdHelper.savePreference(AppConstants.ID_KEY, userId, OtpActivity.this);
                        AdHelper.savePreference(AppConstants.balanceKey, balance, OtpActivity.this);

                        // TAB1_KEY alone decides whether the tab lists are stored. Once it is
                        // present, the other five arrays are required, and a missing one throws as
                        // above.
                        if(this.data.has(AppConstants.TAB1_KEY)) {
                            Prefs.setKey1(this.data.getJSONArray(AppConstants.TAB1_KEY).toString());
                            Prefs.setKey2(this.data.getJSONArray(AppConstants.TAB2_KEY).toString());
                            Prefs.setKey3(this.data.getJSONArray(AppConstants.TAB3_KEY).toString());
                            Prefs.setKey4(this.data.getJSONArray(AppConstants.TAB4_KEY).toString());
                            Prefs.setKeyOther(this.data.getJSONArray(AppConstants.TABOTHER_KEY).toString());
                            Prefs.setKeyOther1(this.data.getJSONArray(AppConstants.TABOTHER1_KEY).toString());
                        }

                        // These counters and ad timings are optional. When a key is absent, the
                        // value already held in AdHelper or Prefs is kept.
                        if(this.data.has(AppConstants.CURRENT_CLICK_KEY)) {
                            AdHelper.failureCount = this.data.getInt(AppConstants.CURRENT_CLICK_KEY);
                        }
                        if(this.data.has(AppConstants.MAX_CLICK_KEY)) {
                            AdHelper.maxFailures = this.data.getInt(AppConstants.MAX_CLICK_KEY);
                        }
                        if(this.data.has(AppConstants.MIN_AD_SECOND_KEY)){
                            Prefs.setMinSecond(this.data.getInt(AppConstants.MIN_AD_SECOND_KEY));
                        }
                        if(this.data.has(AppConstants.MAX_AD_SECOND_KEY)){
                            Prefs.setMaxSecond(this.data.getInt(AppConstants.MAX_AD_SECOND_KEY));
                        }
                        finishToMain();

                        // The toast uses the application context, so it still shows after
                        // finishToMain has finished this activity.
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                     } else { // otp not verified
                                // A rejected code leaves the screen open with the server's message
                                // in both the text view and a toast, so the user can correct it
                                // and submit again.
                                messageText.setText(message);
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                            }
                        } else {

                            // Reached when sendRequest returned null, whether from a network error
                            // or an exception.
                            Toast.makeText(getApplicationContext(), "Please Try Again After Sometimes !...", Toast.LENGTH_LONG).show();
                        }

            } catch (JSONException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] urls) {
            // Both callers hand execute a String[], which varargs passes through as the array
            // itself, so the cast succeeds. Its contents are never read.
            return sendRequest((String[]) urls);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((JSONObject) result);
        }

        @Override
        protected void onPreExecute() {
            AdHelper.showProgressDialog(OtpActivity.this);


        }
    }
    /**
     * Resend posts to registerPath with the static map in LoginActivity, so it repeats the login
     * or registration request that asked for the OTP unchanged.
     */
    class SendOtpTask extends AsyncTask {
        JsonParser client = new JsonParser();
        JSONObject responseJson;

        @TargetApi(Build.VERSION_CODES.M)
        protected JSONObject sendRequest(String... urls) {
            try {
                // The stored "registration_id" preference is copied into AdHelper.gcmId
                // before the request is sent.
                AdHelper.gcmId = AdHelper.getPreference("registration_id", getApplicationContext());
                HashMap<String, String> requestParams = new HashMap<String, String>();
                // The new map is discarded. The request uses the same map object that
                // LoginActivity holds, with whatever entries it has at this moment.
                requestParams= LoginActivity.requestParams;


                Log.d("request", "starting");

                JSONObject json = client.request(AppConstants.baseUrl + AppConstants.registerPath, "POST", requestParams);
                if (json != null) {
                    // Unlike the verify task, the whole response is logged here.
                    Log.d("JSON result", json.toString());
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void handleResult(JSONObject json) {
            AdHelper.hideProgressDialog();
            try {
                this.responseJson = json;
                if (this.responseJson != null) {
                    String message= responseJson.getString(AppConstants.messageKey);
                    if(this.responseJson.getString(AppConstants.successKey).equals("true")){
                        String data = this.responseJson.getString(AppConstants.dataKey);
                        // A successful resend brings back the countdown and hides the link again,
                        // so another resend needs a further 60 seconds.
                        startTimer();

                        messageText.setText(responseJson.getString(AppConstants.messageKey));
                        Toast.makeText(getApplicationContext(), responseJson.getString(AppConstants.messageKey), Toast.LENGTH_LONG).show();

                    } else {
                        // On refusal only a toast appears, and the link stays visible for another
                        // try. A null response shows nothing beyond closing the dialog.
                        Toast.makeText(getApplicationContext(), responseJson.getString(AppConstants.messageKey), Toast.LENGTH_LONG).show();
                    }

                }
            } catch (JSONException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        protected Object doInBackground(Object[] urls) {
            return sendRequest((String[]) urls);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((JSONObject) result);
        }

        @Override
        protected void onPreExecute() {
            // The dialog opened here is closed in handleResult whatever the outcome.
            AdHelper.showProgressDialog(OtpActivity.this);


        }

    }
}

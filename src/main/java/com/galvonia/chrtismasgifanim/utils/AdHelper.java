package com.galvonia.chrtismasgifanim.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.galvonia.chrtismasgifanim.MainApplication;
import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.network.JsonParser;
import com.galvonia.chrtismasgifanim.utils.http.HttpPostClient;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class AdHelper {
    /**
     * postRequest returns this field, so a request that throws gives back the response stored by
     * the previous call.
     */
    public static String lastResponse = "";
    /**
     * Checked and then reset to "" by onAdFlowFinished. Any non-empty value skips exactly one time
     * report.
     */
    public static String reportSent = "";
    public static String language = "en";

    public static boolean bannerLoaded = false;
    public static boolean interstitialLoaded = false;

    public static String fallbackLanguage = "hi";
    public static boolean adShown = false;
    public static boolean adClicked = false;

    public static String statusKey = "status";
    public static boolean adsEnabled = true;
    public static boolean notificationPending = false;
    public static boolean walletPending = false;

    //-------- adLimit enforcement ---------------------------
    public static int defaultLimit = 35;

    /**
     * Loads are skipped only when this is strictly greater than maxFailures. With both at 35, a
     * count of 35 still loads.
     */
    public static int failureCount = 0;
    public static int maxFailures = 35;


    public static String colorCodeKey = "color_code";


    //--- IMEIs
    public static String imei = "";
    public static String imei2 = "";
    public static int buildCode = 500716;

    public static boolean adsLoaded = false;
    public static String pendingNotificationType = "";
    public static boolean fetching = false;
    public static int linkTarget = 0;
    static Boolean fullscreenShown = false;

    public static String advertisingId = "";

    /**
     * Banner on-screen seconds. 1 is the reset value, and scheduleImpressionTick adds 1 per second
     * while bannerRefreshing is true.
     */
    public static int impressionSeconds = 1;
    /**
     * True while the one-second tick chain is running. The banner listener and loadBanner clear it
     * to stop the chain.
     */
    public static boolean bannerRefreshing = false;

    public static String lastError = "";
    public static long elapsedMillis;

    public static AdView bannerAd;
    public static InterstitialAd interstitialAd;

    public static LinearLayout adContainer = null;
    public static boolean interstitialReady = false;
    public static Boolean interstitialShown = false;
    public static Boolean bannerShown = false;
    /**
     * Read and written from ad listener callbacks. It ensures an interstitial is shown at most
     * once per loadInterstitial call.
     */
    public volatile static Boolean canShowInterstitial = true;
    public static boolean interstitialDismissed = false;

    public static String gcmId;


    /**
     * Each call replaces progressDialog with a new dialog. It cannot be cancelled by the user, so
     * it stays up until hideProgressDialog runs.
     */
    public static void showProgressDialog(Context context) {
        progressDialog = new Dialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.dialog_custom_progressbar);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    /**
     * Closes the banner or interstitial flow whose onAdClicked callback fired last. It reports the
     * time since that callback, then clears both loaded flags, so a second call does nothing until
     * another ad loads.
     */
    public static void onAdFlowFinished() {
        if (bannerLoaded) {

            adShown = false;
            long then = Prefs.getTimer();
            long now = Calendar.getInstance().getTimeInMillis();

            // A stored timer of 0 means no start time was recorded. A non-empty reportSent
            // suppresses this one report. Example: timer 10000 and now 13500 send elapsedMillis
            // 3500.
            if (then != 0 && reportSent.isEmpty()) {
                elapsedMillis = now - then;
                new TimeReportTask().execute();
            }
            reportSent = "";

            // adContainer is set by loadBanner before the banner listener exists, so it is
            // non-null whenever bannerLoaded is true.
            if (Prefs.getKey1().isEmpty() && Prefs.getKey2().isEmpty()) {
                adContainer.setVisibility(View.GONE);
            }


        } else if (interstitialLoaded) {

            long then = Prefs.getTimer();
            long now = Calendar.getInstance().getTimeInMillis();

            // Unlike the banner branch, the interstitial time is reported only if onAdClicked has
            // marked it shown for this load.
            if (then != 0 && reportSent.isEmpty() && interstitialShown) {
                elapsedMillis = now - then;
                new TimeReportTask().execute();

            }
            reportSent = "";
        }
        // Both flags are cleared on every call, even when no report was sent.
        bannerLoaded = false;
        interstitialLoaded = false;
    }




    public static void showToast(String text) {
        Toast.makeText(MainApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void hideProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    public static void exitApp() {

        System.exit(0);
    }

    /**
     * Builds a new map on every call, so callers may add their own keys without affecting other
     * requests.
     */
    public static HashMap<String, String> buildCommonParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConstants.mobImeiKey, imei);
        params.put(AppConstants.mobImei2Key, imei2);
        // A fresh timestamp code is computed here, so two maps built in different seconds differ
        // in this field.
        params.put(AppConstants.keyName, buildTimestampCode(MainApplication.getAppContext()));
        params.put(AppConstants.appNameKey, MainApplication.getAppContext().getString(R.string.app_name));
        params.put(AppConstants.packageNameKey, MainApplication.getAppContext().getPackageName());
        params.put(AppConstants.advertisingIdKey, advertisingId);
        params.put(AppConstants.hardwareKey, Build.HARDWARE);
        params.put(AppConstants.serialKey, Build.SERIAL);
        params.put(AppConstants.deviceIdKey, Build.ID);
        params.put(AppConstants.macAddressKey, getMacAddress());
        params.put(AppConstants.deviceNameKey, getDeviceModel());

        return params;
    }


    /**
     * startsWith is case-sensitive. Manufacturer "acme" with model "acme X1" gives "Acme X1". With
     * model "X1" it gives "Acme X1" by joining the two.
     */
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Null or empty input gives "". Only the first character is changed, and the rest of the
     * string is kept as is.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Returns null when the key has never been saved.
     */
    public static String getPreference(String key, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(key, null);
    }

    /**
     * commit() writes synchronously before returning, so a read right after this call sees the new
     * value.
     */
    public static void savePreference(String key, String content, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, content);
        editor.commit();
    }

    public static String getStoredSetting(Context context) {
        return AdHelper.getPreference(AppConstants.adTypeKey, context);
    }


    /**
     * Returns true only when a mobile or Wi-Fi network is connected or connecting. Other
     * transports are not checked. A null context returns false and shows nothing.
     */
    public static boolean isNetworkAvailable(final Context context, boolean flag) {
        boolean available = false;

        /** Getting the system's connectivity service */
        if (context != null) {

            ConnectivityManager conMan = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (conMan != null) {

                /** Getting the mobile and Wi-Fi network info */
                NetworkInfo netInfoMobile = conMan
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo netInfoWIFI = conMan
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                boolean isMobileNetworkAvailable = false;
                if (netInfoMobile != null) {
                    isMobileNetworkAvailable = netInfoMobile.isAvailable();
                }

                /*
                 * If Wi-Fi or mobile network is available, check whether either
                 * one is connected
                 */
                boolean isNetworkAvailable = netInfoWIFI != null && netInfoWIFI.isAvailable() || isMobileNetworkAvailable;
                if (isNetworkAvailable) {

                    boolean isMobileNetworkConnected = false;
                    boolean isWifiNetworkConnected = false;
                    if (netInfoMobile != null) {
                        isMobileNetworkConnected = netInfoMobile.isConnectedOrConnecting();
                    }
                    if (netInfoWIFI != null) {
                        isWifiNetworkConnected = netInfoWIFI.isConnectedOrConnecting();
                    }

                    if (isMobileNetworkConnected || isWifiNetworkConnected) {
                        available = true;
                    }
                }
            }

            // The dialog is shown only when flag is set and the context is an Activity. It is
            // posted to the UI thread, so this method may be called from a background thread.
            if (!available && flag) {
                Log.v("TAG", "context : " + context.toString());
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            buildNoInternetDialog(context).show();

                        }
                    });
                }

            }
        }
        return available;
    }

    public static AlertDialog.Builder buildNoInternetDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have Mobile Data or wifi to access Data");

        // The button only dismisses the dialog and does not retry anything.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        return builder;
    }


    /**
     * Never returns null. A missing address becomes a fixed twelve-character fallback, and colons
     * are stripped, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
     */
    public static String getMacAddress() {
        String macAddress = null;
        WifiManager wifiManager = (WifiManager) MainApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        macAddress = info.getMacAddress();
        if (macAddress == null) {
            macAddress = "000000000000";
        } else {
            macAddress = macAddress.replace(":", "");
        }
        Log.d("Mac Address==>", "==>" + macAddress);
        return macAddress;
    }


    // Maps each "$"-separated token of both parts to a digit and joins the results with "_"
    public static String encodeAdCode(String adpart1, String adpart2) {
        String code = "";
        String code2 = "";
        try {

            // split takes a regex, and "$" is an anchor there, so it must be escaped to split on
            // the literal character.
            String[] arr = adpart1.split("\\$");
            String[] arr2 = adpart2.split("\\$");

            // Tokens that match no table entry are dropped without a mark. If all three tokens of
            // the first part map to 1, 2, 3 and both tokens of the second map to 4, 5, the result
            // is "123_45".
            for (int i = 0; i < arr.length; i++) {
                if (arr[i].equals("acdg*tyI")) {
                    code = code + "0";
                } else if (arr[i].equals("(cl^qw#i")) {
                    code = code + "1";
                } else if (arr[i].equals("YQ%f1g@9")) {
                    code = code + "2";
                } else if (arr[i].equals("z93ag@^h")) {
                    code = code + "3";
                } else if (arr[i].equals("oxv&!d3B")) {
                    code = code + "4";
                } else if (arr[i].equals("e)S@FJ!X")) {
                    code = code + "5";
                } else if (arr[i].equals("&ouc!lH#")) {
                    code = code + "6";
                } else if (arr[i].equals("!m5qXTA^")) {
                    code = code + "7";
                } else if (arr[i].equals("gX!FGa^U")) {
                    code = code + "8";
                } else if (arr[i].equals("sOf!uvV(")) {
                    code = code + "9";
                }
            }

            for (int i = 0; i < arr2.length; i++) {
                if (arr2[i].equals("acdg*tyI")) {
                    code2 = code2 + "0";
                } else if (arr2[i].equals("(cl^qw#i")) {
                    code2 = code2 + "1";
                } else if (arr2[i].equals("YQ%f1g@9")) {
                    code2 = code2 + "2";
                } else if (arr2[i].equals("z93ag@^h")) {
                    code2 = code2 + "3";
                } else if (arr2[i].equals("oxv&!d3B")) {
                    code2 = code2 + "4";
                } else if (arr2[i].equals("e)S@FJ!X")) {
                    code2 = code2 + "5";
                } else if (arr2[i].equals("&ouc!lH#")) {
                    code2 = code2 + "6";
                } else if (arr2[i].equals("!m5qXTA^")) {
                    code2 = code2 + "7";
                } else if (arr2[i].equals("gX!FGa^U")) {
                    code2 = code2 + "8";
                } else if (arr2[i].equals("sOf!uvV(")) {
                    code2 = code2 + "9";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return code + "_" + code2;

    }


    public static String postRequest(String path, HashMap<String, String> param) {
        try {

            // permitAll lets network calls run on whatever thread calls this, including the main
            // thread. The policy stays set on that thread after the call returns.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            lastResponse = postEncoded(path, param);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastResponse;

    }

    /**
     * Sends the map as one JSON object to baseUrl plus path. Any failure returns "" instead of
     * throwing.
     */
    private static String postEncoded(String path, HashMap<String, String> postParameters) {
        String url = AppConstants.baseUrl + path;
        String response = "";
        try {
            JSONStringer putData = new JSONStringer().object();
            for (String key : postParameters.keySet()) {
                // Only entries where both key and value are empty are skipped. An empty key with a
                // non-empty value is still sent.
                if (key.isEmpty() && postParameters.get(key).isEmpty()) continue;
                putData.key(key).value(postParameters.get(key));
            }
            putData.endObject();
            HttpPostClient client = HttpPostClient.getInstance();
            response = client.postJson(url, putData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * Flags are reset first, so a callback from an earlier load cannot show this new interstitial
     * or leave a stale loaded state.
     */
    public static void loadInterstitial(final int pos, final int adType, final Context mContext) {

        bannerLoaded = false;
        interstitialLoaded = false;
        canShowInterstitial = true;
        interstitialDismissed = false;

        if (!Prefs.getKey3().isEmpty() || !Prefs.getKey4().isEmpty()) {

            // Past the failure limit this method does nothing, and no container is hidden for
            // interstitials.
            if (failureCount > maxFailures) {

            } else {

                interstitialShown = false;
                String adpart1 = "";
                String adpart2 = "";

                try {

                    // The two parts come from the interstitial arrays, key3 and key4. An invalid
                    // stored array, or a pos outside it, throws JSONException; a part not read
                    // then stays "", and with both unread the ad is created with the id "_".
                    if (adType == 1) {
                        adpart1 = new JSONArray(Prefs.getKey3()).get(pos).toString();
                        adpart2 = new JSONArray(Prefs.getKey4()).get(pos).toString();
                    } else if (adType == 2) {
                        adpart1 = new JSONArray(Prefs.getKey3()).get(pos).toString();
                        adpart2 = new JSONArray(Prefs.getKey4()).get(pos).toString();
                    } else {
                        adpart1 = new JSONArray(Prefs.getKey3()).get(pos).toString();
                        adpart2 = new JSONArray(Prefs.getKey4()).get(pos).toString();
                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                String code = encodeAdCode(adpart1, adpart2);
                interstitialAd = new InterstitialAd(mContext, code);
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {

                        // An adType outside 1 to 5 still shows the ad but sends no impression
                        // report.
                        if (adType == 1) {
                            new ImpressionReportTask().execute();
                        } else if (adType == 2) {
                            new ImpressionReportTask().execute();
                        } else if (adType == 3) {
                            new ImpressionReportTask().execute();
                        } else if (adType == 4) {
                            new ImpressionReportTask().execute();
                        } else if (adType == 5) {
                            new ImpressionReportTask().execute();
                        }
                        interstitialDismissed = true;

                        interstitialReady = true;

                        if (interstitialDismissed && canShowInterstitial) {
                            interstitialAd.show();
                            interstitialDismissed = false;
                            canShowInterstitial = false;
                        }

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.d("Failed", adError.getErrorMessage() + "");
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Records the start time that onAdFlowFinished later subtracts.
                        // interstitialShown must be true here or that report is skipped.
                        interstitialLoaded = true;
                        adShown = true;
                        Prefs.setTimer(Calendar.getInstance().getTimeInMillis());
                        interstitialShown = true;
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {

                    }
                });
                interstitialAd.loadAd();
            }

        }
    }


    /**
     * Hides the container when both key lists are empty or the failure limit is passed. Otherwise
     * it replaces whatever banner the container held.
     */
    public static void loadBanner(final int pos, final int adType, LinearLayout adContainerView, final Context mContext) {

        bannerLoaded = false;
        interstitialLoaded = false;
        adContainer = adContainerView;

        if (!Prefs.getKey1().isEmpty() || !Prefs.getKey2().isEmpty()) {

            if (failureCount > maxFailures) {
                adContainerView.setVisibility(View.GONE);
            } else {
                // If a tick chain is still running from the previous banner, its seconds are
                // reported and the chain is stopped before the new banner starts.
                if (impressionSeconds != 1 && bannerRefreshing) {
                    bannerRefreshing = false;
                    new ImpressionReportTask().execute();
                }
                String adpart1 = "";
                String adpart2 = "";
                try {

                    if (adType == 1) {
                        adpart1 = new JSONArray(Prefs.getKey1()).get(pos).toString();
                        adpart2 = new JSONArray(Prefs.getKey1()).get(pos).toString();
                    } else if (adType == 2) {
                        adpart1 = new JSONArray(Prefs.getKey1()).get(pos).toString();
                        adpart2 = new JSONArray(Prefs.getKey1()).get(pos).toString();
                    } else if (adType == 3) {
                        adpart1 = new JSONArray(Prefs.getKey1()).get(pos).toString();
                        adpart2 = new JSONArray(Prefs.getKey1()).get(pos).toString();
                    } else {
                        adpart1 = new JSONArray(Prefs.getKey1()).get(pos).toString();
                        adpart2 = new JSONArray(Prefs.getKey1()).get(pos).toString();
                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                // Clearing the container first keeps at most one banner view in it.
                adContainerView.removeAllViews();
                String code = encodeAdCode(adpart1, adpart2);
                // The application context is used, so the banner does not hold a reference to the
                // Activity.
                bannerAd = new AdView(mContext.getApplicationContext(), code, AdSize.BANNER_HEIGHT_50);
                adContainerView.setVisibility(View.VISIBLE);
                adContainerView.addView(bannerAd);
                bannerAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The guard makes sure only one tick chain runs at a time. Without it,
                        // each callback would start another chain and the count would rise faster
                        // than once per second.
                        if (!bannerRefreshing) {
                            bannerRefreshing = true;
                            impressionSeconds = 1;
                            scheduleImpressionTick();
                        }
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.d("Failed", adError.getErrorMessage() + "");
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Stops the tick chain and resets the count, then stores the start time
                        // used by onAdFlowFinished.
                        bannerLoaded = true;
                        bannerRefreshing = false;
                        impressionSeconds = 1;
                        adShown = true;
                        Prefs.setTimer(Calendar.getInstance().getTimeInMillis());
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                bannerAd.loadAd();
            }

        } else {
            adContainerView.setVisibility(View.GONE);
        }

    }

    /**
     * Sends a type "3" request for the given placement and stores the ad arrays and impression
     * limit from the reply. The source value is stored but is not used in this class.
     */
    public static class ConfigSyncTask extends AsyncTask<Void, Void, String> {

        private String placement = "";
        private String source = "";

        public ConfigSyncTask(String placement, String source) {
            super();
            this.placement = placement;
            this.source = source;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String jsonStr = "";
            try {
                HashMap<String, String> postBody = buildCommonParams();
                postBody.put(AppConstants.typeKey, "3");
                postBody.put(AppConstants.viewTimeKey, "");
                postBody.put(AppConstants.packageKey, placement);
                postBody.put(AppConstants.timestampKey, buildTimestampCode(MainApplication.getAppContext()));
                jsonStr = postRequest(AppConstants.creditPath, postBody);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            try {
                try {
                    JSONObject obj = new JSONObject(jsonStr);
                    if (obj.has(AppConstants.codeKey)) {
                        if (obj.getString(AppConstants.codeKey).equals("10")) {
                            if (obj.has(AppConstants.messageKey)) {
                            }
                        }
                    }

                    if (obj.has(AppConstants.dataKey)) {
                        JSONObject objdata = obj.getJSONObject(AppConstants.dataKey);

                        if (objdata.has(AppConstants.tab1Key)) {

                            // Keys are written one by one. If a later array is missing,
                            // getJSONArray throws and the keys already written keep their new
                            // values.
                            Prefs.setKey1(objdata.getJSONArray(AppConstants.tab1Key).toString());
                            Prefs.setKey2(objdata.getJSONArray(AppConstants.tab2Key).toString());
                            Prefs.setKey3(objdata.getJSONArray(AppConstants.tab3Key).toString());
                            Prefs.setKey4(objdata.getJSONArray(AppConstants.tab4Key).toString());
                            // Key5 and KeyOther are both filled from the same tab5 array.
                            Prefs.setKey5(objdata.getJSONArray(AppConstants.tab5Key).toString());
                            Prefs.setKeyOther(objdata.getJSONArray(AppConstants.tab5Key).toString());
                        }
                        // getInt throws when the limit is missing, which also skips the hide step
                        // below.
                        AdManager.maxImpressionCount = objdata.getInt(AppConstants.maxClickKey);
                        if (failureCount > maxFailures) {
                            try {
                                if (adContainer != null)
                                    adContainer.setVisibility(View.GONE);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports the banner's on-screen seconds as type "2". impressionSeconds is read when the
     * background work runs, not when the task is created.
     */
    public static class ImpressionReportTask extends AsyncTask<Void, Void, String> {
        private JsonParser httpClient = new JsonParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(Void... arg0) {

            String url = AppConstants.baseUrl + AppConstants.creditPath;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(AppConstants.typeKey, "2");
            params.put(AppConstants.viewTimeKey, impressionSeconds + "");
            params.put(AppConstants.packageKey, "");
            params.put(AppConstants.timestampKey, buildTimestampCode(MainApplication.getAppContext()));
            return httpClient.request(url, "POST", params).toString();
        }

        /**
         * Handles the reply the same way ConfigSyncTask does, so any report can refresh the stored
         * ad arrays and limit.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                try {
                    JSONObject obj = new JSONObject(result);

                    if (obj.has(AppConstants.codeKey)) {
                        if (obj.getString(AppConstants.codeKey).equals("10")) {
                            if (obj.has(AppConstants.messageKey)) {
                            }
                        }
                    }

                    if (obj.has(AppConstants.dataKey)) {
                        JSONObject objdata = obj.getJSONObject(AppConstants.dataKey);

                        if (objdata.has(AppConstants.tab1Key)) {

                            Prefs.setKey1(objdata.getJSONArray(AppConstants.tab1Key).toString());
                            Prefs.setKey2(objdata.getJSONArray(AppConstants.tab2Key).toString());
                            Prefs.setKey3(objdata.getJSONArray(AppConstants.tab3Key).toString());
                            Prefs.setKey4(objdata.getJSONArray(AppConstants.tab4Key).toString());
                            Prefs.setKey5(objdata.getJSONArray(AppConstants.tab5Key).toString());
                            Prefs.setKeyOther(objdata.getJSONArray(AppConstants.tab5Key).toString());
                        }
                        AdManager.maxImpressionCount = objdata.getInt(AppConstants.maxClickKey);

                        if (failureCount > maxFailures) {
                            try {
                                if (adContainer != null)
                                    adContainer.setVisibility(View.GONE);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports elapsedMillis as type "1". The value is read when the background work runs, so a
     * later onAdFlowFinished could change it first.
     */
    public static class TimeReportTask extends AsyncTask<Void, Void, String> {
        private JsonParser httpClient = new JsonParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(Void... arg0) {

            String url = AppConstants.baseUrl + AppConstants.creditPath;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(AppConstants.typeKey, "1");
            params.put(AppConstants.viewTimeKey, String.valueOf(elapsedMillis));
            params.put(AppConstants.packageKey, "");
            params.put(AppConstants.timestampKey, buildTimestampCode(MainApplication.getAppContext()));

            return httpClient.request(url, "POST", params).toString();
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                try {
                    JSONObject obj = new JSONObject(result);

                    if (obj.has(AppConstants.codeKey)) {
                        if (obj.getString(AppConstants.codeKey).equals("10")) {
                            if (obj.has(AppConstants.messageKey)) {
                            }
                        }
                    }

                    if (obj.has(AppConstants.dataKey)) {
                        JSONObject objdata = obj.getJSONObject(AppConstants.dataKey);

                        if (objdata.has(AppConstants.tab1Key)) {

                            Prefs.setKey1(objdata.getJSONArray(AppConstants.tab1Key).toString());
                            Prefs.setKey2(objdata.getJSONArray(AppConstants.tab2Key).toString());
                            Prefs.setKey3(objdata.getJSONArray(AppConstants.tab3Key).toString());
                            Prefs.setKey4(objdata.getJSONArray(AppConstants.tab4Key).toString());
                            Prefs.setKey5(objdata.getJSONArray(AppConstants.tab5Key).toString());
                            Prefs.setKeyOther(objdata.getJSONArray(AppConstants.tab5Key).toString());
                        }
                        AdManager.maxImpressionCount = objdata.getInt(AppConstants.maxClickKey);

                        if (failureCount > maxFailures) {
                            try {
                                if (adContainer != null)
                                    adContainer.setVisibility(View.GONE);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns advertisingId as it was before this call. The new id is stored later by the task, so
     * the first call usually returns "".
     */
    public static String fetchAdvertisingId() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MainApplication.getAppContext());
                } catch (com.google.android.gms.common.GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (com.google.android.gms.common.GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // If the lookup fails, adInfo stays null and the id becomes "". onPostExecute then
                // overwrites any earlier id with "".
                String id = "";
                try {
                    id = adInfo.getId();
                    advertisingId = id;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                return id;
            }

            @Override
            protected void onPostExecute(String id) {
                advertisingId = id;
            }
        }.execute();
        return advertisingId;
    }

    // Encodes each digit of the current Unix time in seconds as a token, joined with "_"
    public static String buildTimestampCode(Context baseContext) {
        char[] arr = {};
        String code = "";
        try {

            String number = String.valueOf(System.currentTimeMillis() / 1000);
            arr = number.toCharArray();
            for (int i = 0; i < arr.length; i++) {
                if (String.valueOf(arr[i]).equals("0")) {
                    // No separator is added before the first token, so the code never starts or
                    // ends with "_".
                    if (code.equals("")) {
                        code = "4s1SOA";
                    } else {
                        code = code + "_" + "4s1SOA";
                    }

                } else if (String.valueOf(arr[i]).equals("1")) {
                    if (code.equals("")) {
                        code = "ytVQSr";
                    } else {
                        code = code + "_" + "ytVQSr";
                    }
                } else if (String.valueOf(arr[i]).equals("2")) {
                    if (code.equals("")) {
                        code = "17XS5e";
                    } else {
                        code = code + "_" + "17XS5e";
                    }
                } else if (String.valueOf(arr[i]).equals("3")) {
                    if (code.equals("")) {
                        code = "137avV";
                    } else {
                        code = code + "_" + "137avV";
                    }
                } else if (String.valueOf(arr[i]).equals("4")) {
                    if (code.equals("")) {
                        code = "QNp9PL";
                    } else {
                        code = code + "_" + "QNp9PL";
                    }
                } else if (String.valueOf(arr[i]).equals("5")) {
                    if (code.equals("")) {
                        code = "24PXZU";
                    } else {
                        code = code + "_" + "24PXZU";
                    }
                } else if (String.valueOf(arr[i]).equals("6")) {
                    if (code.equals("")) {
                        code = "SEn7QN";
                    } else {
                        code = code + "_" + "SEn7QN";
                    }
                } else if (String.valueOf(arr[i]).equals("7")) {
                    if (code.equals("")) {
                        code = "MV4Ig7";
                    } else {
                        code = code + "_" + "MV4Ig7";
                    }
                } else if (String.valueOf(arr[i]).equals("8")) {
                    if (code.equals("")) {
                        code = "CI4wUu";
                    } else {
                        code = code + "_" + "CI4wUu";
                    }
                } else if (String.valueOf(arr[i]).equals("9")) {
                    if (code.equals("")) {
                        code = "4nQDAl";
                    } else {
                        code = code + "_" + "4nQDAl";
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }


    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a Looper thread such
     * as the main thread.
     */
    public static void scheduleImpressionTick() {

        if (bannerRefreshing) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("CurrentImpression", "sec::" + impressionSeconds);
                    // The increment happens before the flag is checked again. After
                    // bannerRefreshing is cleared, a pending tick still adds one more second.
                    impressionSeconds++;
                    scheduleImpressionTick();

                }
            }, 1000);
        }
    }

    /**
     * Null until showProgressDialog runs, and hideProgressDialog reads it without a null check.
     */
    public static Dialog progressDialog;
}

/*
 * Shows a wallet recharge form and a tabbed wallet history inside one fragment. onCreateView loads
 * ads according to a stored setting, binds the views and wires the click listeners: the three
 * wallet icons set paymentType and the fee label, the tab labels swap the form for the history
 * panel, and the recharge button and picture chooser start work. RechargeTask posts the mobile
 * number, amount and optional Base64 picture, then shows a result dialog or sends the user to
 * LoginActivity. HistoryTask fetches the list named by the static historyStatus and fills
 * historyList through TransactionAdapter. Both tasks assign the shared response field on the main
 * thread once their request has finished.
 */
package com.galvonia.chrtismasgifanim.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvonia.chrtismasgifanim.Activity.LoginActivity;
import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.adapter.TransactionAdapter;
import com.galvonia.chrtismasgifanim.network.AuthJsonParser;
import com.galvonia.chrtismasgifanim.utils.AdHelper;
import com.galvonia.chrtismasgifanim.utils.AdManager;
import com.galvonia.chrtismasgifanim.utils.AppConstants;
import com.galvonia.chrtismasgifanim.utils.Prefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's fragment check is silenced here. The class has only the default no-argument constructor,
 * and onCreate retains the instance across activity recreation.
 */
@SuppressLint("ValidFragment")
public class RechargeFragment2 extends android.support.v4.app.Fragment {
    private static final String TAG = RechargeFragment2.class.getSimpleName();
    
    /**
     * Static, so it is shared by every instance and visible to other classes. The history tab sets
     * it to 2, and the received tab or a pending wallet flag sets it to 3. Nothing in this class
     * sets it back to 0.
     */
    public static int historyTab = 0;
    Context context;
    ProgressBar progressBar;
    /**
     * Holds the last parsed server reply. Whichever of RechargeTask or HistoryTask finishes last
     * overwrites it, and each task assigns it in onPostExecute before reading from it.
     */
    private JSONObject response;
    /**
     * recyclerView is only ever hidden in this class. historyList is the list that receives the
     * TransactionAdapter.
     */
    private RecyclerView recyclerView, historyList;
    private TransactionAdapter historyAdapter;
    /**
     * Both are rebuilt on every showResultDialog call, and the earlier dialog reference is simply
     * replaced.
     */
    android.support.v7.app.AlertDialog dialog;
    android.support.v7.app.AlertDialog.Builder dialogBuilder;
    private LinearLayout adLayout;
    private LinearLayout rechargeMainLayout, rechargeLayout, historyLayout, paytmLayout, noResponseLayout, mainLayout;
    private Button rechargeButton;
    private EditText mobileEdit, amountEdit;
    private TextView chargeText, pictureChooser, rechargeTabView, historyTabView, receivedTabView, noResponseIcon, noResponseText, titleText;
    private ImageView paytmIcon, freeChargeIcon, mobiIcon;

    Bitmap selectedBitmap;
    String encodedImage;
    /**
     * Set to 1 at the start of loadSelectedImage, before decoding, and also when storage
     * permission is granted. While it is 1, RechargeTask attaches encodedImage. A successful
     * recharge resets it to 0.
     */
    int imageSelected = 0;

    /**
     * Stays 0 until a wallet icon is tapped, then becomes 1, 2 or 3. Its only reader is
     * showResultDialog, which uses it to pick the logo.
     */
    private int paymentType = 0;
    /**
     * Each string starts empty. It is copied into chargeText when its matching icon is tapped.
     */
    private String paytmCharge = "", freeChargeCharge = "", mobiCharge = "";

    private Boolean hasStoragePermission = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_recharge, container, false);
        adLayout = (LinearLayout) rootView.findViewById(R.id.adViewLayout);
        // The stored setting picks the ad loader. "0" uses AdManager, "1" uses AdHelper, and null
        // or any other value loads no ads. In both cases ads load only when Prefs.getKey1() is
        // non-null.
        String adType = AdHelper.getStoredSetting(getContext());
        if (adType != null && adType.equals("0")) {
            if (Prefs.getKey1() != null) {
                AdManager.loadInterstitialAd(1, HomeFragment.selectedTab, getActivity());
                AdManager.loadBannerAd(1, HomeFragment.selectedTab, adLayout, getActivity());
            }
                } else if (adType != null && adType.equals("1")) {
                    if (Prefs.getKey1() != null) {
                        AdHelper.loadInterstitial(1, HomeFragment.selectedTab, getActivity());
                        AdHelper.loadBanner(1, HomeFragment.selectedTab, adLayout, getActivity());
                    }
                }
        // Cached here for the toasts and dialogs. It is taken after the ad calls, which read
        // getContext() directly.
        context = getContext();
        mobileEdit = (EditText) rootView.findViewById(R.id.edt_mobilenumer);
        amountEdit = (EditText) rootView.findViewById(R.id.edt_amount);
        rechargeButton = (Button) rootView.findViewById(R.id.img_recharge);
        paytmIcon = (ImageView) rootView.findViewById(R.id.img_paytm);
        freeChargeIcon = (ImageView) rootView.findViewById(R.id.img_freeCharge);
        mobiIcon = (ImageView) rootView.findViewById(R.id.img_Mobi);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        noResponseIcon = (TextView) rootView.findViewById(R.id.tv_noreponse);
        noResponseText = (TextView) rootView.findViewById(R.id.tv_noreponsetext);
        rechargeTabView = (TextView) rootView.findViewById(R.id.tv_recharge);
        chargeText = (TextView) rootView.findViewById(R.id.tvAdminCharge);
        historyTabView = (TextView) rootView.findViewById(R.id.tv_history);
        receivedTabView = (TextView) rootView.findViewById(R.id.tv_Recevied);
        pictureChooser = (TextView) rootView.findViewById(R.id.tvQrCodeChooser);
        rechargeMainLayout = (LinearLayout) rootView.findViewById(R.id.llreHiMain);
        rechargeLayout = (LinearLayout) rootView.findViewById(R.id.llrecharge);
        historyLayout = (LinearLayout) rootView.findViewById(R.id.llHistory);
        paytmLayout = (LinearLayout) rootView.findViewById(R.id.llPaytm);
        noResponseLayout = (LinearLayout) rootView.findViewById(R.id.llNores);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.llMain);
        progressBar = (ProgressBar) rootView.findViewById(R.id.prg_hisotry);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        historyList = (RecyclerView) rootView.findViewById(R.id.hisotry_list);
        // The form starts with the wallet panel shown and the unused recycler hidden.
        paytmLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        // A flag set elsewhere opens the received history as soon as the view is built. It is
        // cleared first, so the jump happens only once per flag.
        if (AdHelper.walletPending) {
           AdHelper.walletPending = false;
            // historyStatus has to be set before HistoryTask runs, because its background step
            // builds the request URL from it.
            historyStatus = "transfer";
            historyTab = 3;
            historyTabView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            rechargeTabView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            receivedTabView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            rechargeLayout.setVisibility(View.GONE);
            historyLayout.setVisibility(View.VISIBLE);
            // With no network, no request is sent. The history list and main panel are hidden, and
            // the no-response panel shows a retry message.
            if(AdHelper.isNetworkAvailable(getActivity(), true)) {
                new HistoryTask().execute();
            }
            else {
                historyList.setVisibility(View.GONE);
                noResponseLayout.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);
                noResponseText.setText("Please Try Again After Sometimes !...");
            }

        }

        // These are the default colors, with the recharge tab highlighted. They run after the
        // pending-flag block, so they override the colors that block set.
        rechargeTabView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        rechargeTabView.setTextColor(getResources().getColor(R.color.white));
        historyTabView.setBackgroundColor(getResources().getColor(R.color.white));
        historyTabView.setTextColor(getResources().getColor(R.color.colorPrimary));
        receivedTabView.setBackgroundColor(getResources().getColor(R.color.white));
        receivedTabView.setTextColor(getResources().getColor(R.color.colorPrimary));

        // Like the other two icons, this one highlights itself, records Paytm and shows its fee.
        paytmIcon.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Value 2 makes showResultDialog show this icon's logo.
                paymentType = 2;
                paytmIcon.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                freeChargeIcon.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                mobiIcon.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                chargeText.setText(paytmCharge);
            }
        });

        freeChargeIcon.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Value 1 makes showResultDialog show this icon's logo.
                paymentType = 1;
                paytmIcon.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                freeChargeIcon.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                mobiIcon.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                chargeText.setText(freeChargeCharge);
            }
        });

        mobiIcon.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Value 3 makes showResultDialog show this icon's logo.
                paymentType = 3;
                paytmIcon.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                freeChargeIcon.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                mobiIcon.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                chargeText.setText(mobiCharge);
            }
        });

        // Only visibility changes here: the form and wallet panels come back. The tab colors and
        // historyTab are left as the last tab set them.
        rechargeTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    recyclerView.setVisibility(View.GONE);
                    rechargeLayout.setVisibility(View.VISIBLE);
                    historyLayout.setVisibility(View.GONE);
                    noResponseLayout.setVisibility(View.GONE);
                    paytmLayout.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.VISIBLE);
            }

        });

        historyTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the "pending" list. The colors mark this tab, and the layouts switch to
                // the history panel before the fetch starts.
                historyStatus = "pending";
                historyTab = 2;
                rechargeTabView.setBackgroundColor(getResources().getColor(R.color.white));
                rechargeTabView.setTextColor(getResources().getColor(R.color.colorPrimary));
                historyTabView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                historyTabView.setTextColor(getResources().getColor(R.color.white));
                receivedTabView.setBackgroundColor(getResources().getColor(R.color.white));
                receivedTabView.setTextColor(getResources().getColor(R.color.colorPrimary));

                rechargeLayout.setVisibility(View.GONE);
                rechargeLayout.setVisibility(View.GONE);
                historyLayout.setVisibility(View.VISIBLE);
                paytmLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                if(AdHelper.isNetworkAvailable(getActivity(), true)) {
                    new HistoryTask().execute();
                }
                else {
                    historyList.setVisibility(View.GONE);
                    noResponseLayout.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);
                    noResponseText.setText("Please Try Again After Sometimes !...");
                }
            }

        });

        receivedTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the "transfer" list. Unlike the history tab, this one does not make
                // mainLayout visible before fetching.
                historyStatus = "transfer";
                historyTab = 3;
                rechargeTabView.setBackgroundColor(getResources().getColor(R.color.white));
                rechargeTabView.setTextColor(getResources().getColor(R.color.colorPrimary));
                historyTabView.setBackgroundColor(getResources().getColor(R.color.white));
                historyTabView.setTextColor(getResources().getColor(R.color.colorPrimary));
                receivedTabView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                receivedTabView.setTextColor(getResources().getColor(R.color.white));

                rechargeLayout.setVisibility(View.GONE);
                historyLayout.setVisibility(View.VISIBLE);
                paytmLayout.setVisibility(View.GONE);
                if(AdHelper.isNetworkAvailable(getActivity(), true)) {
                    new HistoryTask().execute();
                }
                else {
                    historyList.setVisibility(View.GONE);
                    noResponseLayout.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);
                    noResponseText.setText("Please Try Again After Sometimes !...");
                }
            }

        });

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The checks run in order and stop at the first failure: empty number, then empty
               // amount, then network. Only emptiness is checked, so any non-empty text is sent as
               // typed.
               if (mobileEdit.getText().toString().length() == 0) {
                    Toast.makeText(getContext(), "Enter Mobile Number", Toast.LENGTH_LONG).show();
                } else if (amountEdit.getText().toString().length() == 0) {
                    Toast.makeText(getContext(), "Enter Amount", Toast.LENGTH_LONG).show();
                }else if(AdHelper.isNetworkAvailable(getActivity(), true)) {
                      new RechargeTask().execute();
                   }
            }
        });

        pictureChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Called on the fragment, so the picker's reply comes back to this fragment's
                    // onActivityResult. Request code 100 is also the code used for the permission
                    // request.
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 100);
                } catch (Exception e) {
                    // no picker available; ignore
                }
            }

        });


        return rootView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Neither requestCode nor resultCode is checked. Any reply that carries an Intent is
        // treated as a picked image, and a reply without data is ignored.
        if (data != null)
            loadSelectedImage(data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If the permission is granted, a second picker opens with code 100, and its reply arrives
        // through onActivityResult. If it is denied, the request is made again through
        // ActivityCompat with the activity. The answer to that request goes to the activity's
        // onRequestPermissionsResult, not straight to this method.
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imageSelected = 1;
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, 100);
                    } catch (Exception e) {
                        // no picker available; ignore
                    }
                } else {
                    hasStoragePermission = false;
                    android.support.v4.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 100);
                }
                return;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach(): activity = " + activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate(): savedInstanceState = " + savedInstanceState);
        // The fragment instance survives activity recreation, so fields such as encodedImage and
        // paymentType keep their values. onCreateView still runs again and rebinds every view.
        this.setRetainInstance(true);

    }

    /**
     * Builds a new cancelable dialog on each call from dialog_walletfailsuccess. type chooses the
     * check or close image. paymentType 0 sets no logo and leaves the layout's own image. The
     * amount is shown after "Request : ".
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showResultDialog(boolean type, String amount, String title, String message) {
        dialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        dialogBuilder.setCancelable(true);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The parent is null because the dialog supplies its own window for the view.
        View dialogView = inflater.inflate(R.layout.dialog_walletfailsuccess, null);
        dialogBuilder.setView(dialogView);

        ImageView trueFalse = (ImageView) dialogView.findViewById(R.id.ivTrueFalse);
        ImageView logo = (ImageView) dialogView.findViewById(R.id.llReqLogo);
        TextView amountText = (TextView) dialogView.findViewById(R.id.tvTransferAmount);
        TextView requestText = (TextView) dialogView.findViewById(R.id.tvRequestMsg);
        TextView reportText = (TextView) dialogView.findViewById(R.id.tvResMsg);

        if (paymentType == 1) {
            logo.setImageDrawable(getResources().getDrawable(R.drawable.freecharge));
        } else if (paymentType == 2) {
            logo.setImageDrawable(getResources().getDrawable(R.drawable.paytm));
        } else if (paymentType == 3) {
            logo.setImageDrawable(getResources().getDrawable(R.drawable.mobi));
        }

        if (type)
            trueFalse.setImageDrawable(getResources().getDrawable(R.drawable.chk_true));
        else
            trueFalse.setImageDrawable(getResources().getDrawable(R.drawable.chk_close));

        amountText.setText("Request : " + amount);
        requestText.setText(title);
        reportText.setText(message);

        dialog = dialogBuilder.create();
        dialog.show();

    }

    /**
     * Turns the picked image into Base64 text for RechargeTask. The image is decoded, then written
     * back out as PNG; PNG ignores the quality value 70 because it is lossless. Any failure is
     * swallowed after imageSelected has already been set to 1, and any fields assigned before the
     * failure keep their new values.
     */
    public void loadSelectedImage(Intent data) {
        try {
            imageSelected = 1;
            Uri selectedImage = data.getData();

            InputStream imageStream = getActivity().getContentResolver().openInputStream(selectedImage);
            selectedBitmap = BitmapFactory.decodeStream(imageStream);
            imageStream.close();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            selectedBitmap.compress(Bitmap.CompressFormat.PNG, 70, baos);
            byte[] imageBytes = baos.toByteArray();
            // DEFAULT mode wraps the Base64 output with line breaks.
            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

            // The label is the last segment of the URI path, not a provider display name. For
            // example, a path ending in "/media/42" shows "42".
            File file = new File(selectedImage.getPath());
            file.getAbsolutePath();
            String name = file.getName();
            pictureChooser.setText(name);
            Log.d("StringSelectedPath", name);

        } catch (Exception e) {
            // unreadable selection; ignore
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Posts the form to the wallet-create path using the stored token. The wallet_name value is
     * fixed in the map, whatever paymentType says. An image is added only when imageSelected is 1.
     */
    class RechargeTask extends AsyncTask {
        AuthJsonParser api = new AuthJsonParser();
        JSONObject result;

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("wallet_name", "Paytm");
                param.put("mobile_no", mobileEdit.getText().toString());
                param.put("amount", amountEdit.getText().toString());
                if (imageSelected == 1)
                    param.put("image", encodedImage);
                Log.d("request", "starting");
                result = api.request(AppConstants.baseUrl + AppConstants.walletCreatePath, "POST", param, AdHelper.getPreference(AppConstants.tokenKey, getActivity()));
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns null if the request threw before result was assigned. onPostExecute then
            // shows the retry toast.
            return result;
        }

        @Override
        protected void onPreExecute() {
            // Shows the progress dialog before the request. onPostExecute hides it first, before
            // any early return.
            AdHelper.showProgressDialog(getContext());
        }

        protected void onPostExecute(Object result) {
            AdHelper.hideProgressDialog();
            // The page may have gone while the request ran; with no activity there is nothing to show.
            if (getActivity() == null) {
                return;
            }
            try {
                response = (JSONObject) result;
                if (response != null) {
                    // Both keys must be present. A missing key throws JSONException, which is
                    // caught below, and then no dialog is shown.
                    String code = response.getString(AppConstants.codeKey);
                    String msg = response.getString(AppConstants.messageKey);

                    // Code "5" only adds a toast. It then falls through to the flag check like any
                    // other code.
                    if (code.equals("5")) {
                        Toast.makeText(getContext(), response.getString(AppConstants.messageKey), Toast.LENGTH_LONG).show();
                    } else if (code != null && code.equals("25")) {
                        // Clears the stored token, id and notification type, opens LoginActivity
                        // and finishes the host activity. The return stops any result dialog from
                        // appearing on the closing screen. Code "999" takes the same path.
                        AdHelper.savePreference(AppConstants.tokenKey, null, getContext());
                        AdHelper.savePreference(AppConstants.idKey, null, getContext());
                        AdHelper.savePreference(AppConstants.notificationTypeKey, null, getContext());
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                        return;
                    } else if (code != null && code.equals("999")) {
                        AdHelper.savePreference(AppConstants.tokenKey, null, getContext());
                        AdHelper.savePreference(AppConstants.idKey, null, getContext());
                        AdHelper.savePreference(AppConstants.notificationTypeKey, null, getContext());
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                        return;
                    }
                    // The flag check runs after the code branches above, except the ones that open
                    // the login screen.
                    if (response.getString(AppConstants.flagKey).equals("true")) {
                        // The amount is read into the dialog text before the fields are cleared;
                        // in the other order the dialog would show an empty amount. For example,
                        // entering 50 shows "Request : " followed by the Rs string, a space and
                        // 50.
                        showResultDialog(true, getResources().getString(R.string.Rs) + " " + amountEdit.getText().toString(), "Request Accepted", msg);
                        mobileEdit.setText("");
                        amountEdit.setText("");
                        pictureChooser.setText("");
                        imageSelected = 0;
                    } else
                        showResultDialog(false, getResources().getString(R.string.Rs) + " " + amountEdit.getText().toString(), "Not Accepted", msg);
                } else {
                    // A null result means the request threw or returned nothing. Only a toast is
                    // shown.
                    Toast.makeText(getContext(), "Please Try Again After Sometimes !...", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Set by the tab clicks to "pending" or "transfer". The history request below asks for that
     * kind.
     */
    public static String historyStatus;

    /**
     * Fetches the historyStatus kind of wallet history with a GET carrying no parameters. The
     * server's data object is flattened into section titles plus one combined item list for
     * TransactionAdapter.
     */
    class HistoryTask extends AsyncTask {
        AuthJsonParser api = new AuthJsonParser();
        JSONObject result;
        /**
         * Both lists are filled only in onPostExecute on the main thread. onPreExecute replaces
         * them with fresh lists before each run.
         */
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<JSONObject> items = new ArrayList<>();
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                HashMap<String, String> param = new HashMap<>();

                // The URL is the base, then the list path, then "/" and historyStatus, for example
                // ending in "/transfer". The GET sends an empty parameter map and the stored
                // token.
                result = api.request(AppConstants.baseUrl + AppConstants.getAllWalletPath + "/" + historyStatus, "GET", param,
                        AdHelper.getPreference(AppConstants.tokenKey, getActivity()));

                // Only a non-null result is returned. A failed or empty request gives null, which
                // onPostExecute shows as the retry panel.
                if (result != null) {
                    Log.d("JSON result", result.toString());
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            titles = new ArrayList<>();
            items = new ArrayList<>();
            AdHelper.showProgressDialog(getActivity());
        }

        @SuppressLint("NewApi")
        protected void onPostExecute(Object result) {
            AdHelper.hideProgressDialog();
            // The page may have gone while the request ran; with no activity there is nothing to show.
            if (getActivity() == null) {
                return;
            }
            try {
                response = (JSONObject) result;
                if (response != null) {
                    String code = response.getString(AppConstants.codeKey);
                    // Code "5" clears the stored ad type and then carries on parsing the reply.
                    if (code != null && code.equals("5")) {
                        AdHelper.savePreference(AppConstants.adTypeKey, null, getActivity());
                    } else if (code != null && code.equals("25")) {
                        // Clears the session keys, opens LoginActivity and finishes the host
                        // activity. There is no return, so the rest of this method still runs
                        // afterward. Code "999" behaves the same way.
                        AdHelper.savePreference(AppConstants.tokenKey, null, getActivity());
                        AdHelper.savePreference(AppConstants.idKey, null, getActivity());
                        AdHelper.savePreference(AppConstants.notificationTypeKey, null, getActivity());
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    } else if (code != null && code.equals("999")) {
                        AdHelper.savePreference(AppConstants.tokenKey, null, getActivity());
                        AdHelper.savePreference(AppConstants.idKey, null, getActivity());
                        AdHelper.savePreference(AppConstants.notificationTypeKey, null, getActivity());
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                    String msg = response.getString(AppConstants.messageKey);
                    JSONArray array;
                    String s;
                    if (response.getString(AppConstants.flagKey).equals("true")) {
                        // The data value is read as a string, and the exact text "[]" counts as
                        // empty. Anything else is parsed as an object whose keys become section
                        // titles and whose values are arrays. For example, {"A":[x,y],"B":[z]}
                        // gives titles [A, B] and items [x, y, z], in the order returned by
                        // keys().
                        s = response.getString(AppConstants.dataKey);
                        if (s != null && !s.equals("[]")) {
                            JSONObject json = new JSONObject(s);
                            Iterator<String> it = json.keys();
                            while (it.hasNext()) {
                                String key = it.next();
                                titles.add(key);
                                // A value that is not an array throws JSONException, which
                                // abandons the whole render. This happens after earlier keys have
                                // already been added to the lists.
                                array = new JSONArray(json.getString(key));

                                if (array != null) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj = array.getJSONObject(i);
                                        items.add(obj);
                                    }
                                } else {
                                    noResponseLayout.setVisibility(View.VISIBLE);
                                    noResponseText.setText(msg);
                                    noResponseIcon.setBackground(getResources().getDrawable(R.drawable.blockinternet));
                                }
                            }
                            // A new layout manager and adapter are set on every fetch, so each tab
                            // switch fully replaces what the list shows.
                            historyList.setHasFixedSize(true);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            historyList.setLayoutManager(layoutManager);
                            historyAdapter = new TransactionAdapter(getActivity(), titles, items);
                            historyList.setAdapter(historyAdapter);
                            historyList.setVisibility(View.VISIBLE);
                            noResponseLayout.setVisibility(View.GONE);
                            mainLayout.setVisibility(View.VISIBLE);

                        } else {
                            // Used when data is "[]": the list is hidden and the no-response panel
                            // shows the server's message.
                            historyList.setVisibility(View.GONE);
                            noResponseIcon.setVisibility(View.VISIBLE);
                            noResponseLayout.setVisibility(View.VISIBLE);
                            mainLayout.setVisibility(View.GONE);
                            noResponseText.setText(msg);
                        }
                    } else {
                        // Used when the flag is not "true": the server's message appears both in
                        // the panel and in a toast.
                        historyList.setVisibility(View.GONE);
                        noResponseLayout.setVisibility(View.VISIBLE);
                        mainLayout.setVisibility(View.GONE);
                        noResponseText.setText(msg);
                        Toast.makeText(getActivity(), response.getString(AppConstants.messageKey), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Used when there is no reply at all: the generic retry text is shown.
                    historyList.setVisibility(View.GONE);
                    noResponseLayout.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);
                    noResponseText.setText("Please Try Again After Sometimes !...");
                }
            } catch (JSONException e) {
                // On a parse error the views stay as they were before this run; the progress
                // dialog is already hidden.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

        }
    }


}

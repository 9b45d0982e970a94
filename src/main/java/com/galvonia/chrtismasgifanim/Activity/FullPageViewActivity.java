/*
 * Shows one item chosen on another screen full-page and lets the user share it, with the kind of
 * item set by the static HomeFragment.selectedTab. onCreate reads two intent extras. The value
 * kept in assetName is an asset path for tabs 1 and 4, the message text for tab 2, and a drawable
 * name for tab 3, while fileName becomes part of the saved file's name. onCreate then shows the
 * matching view, wires the share button to shareImage, a plain-text send or shareGif for the same
 * tabs, and calls loadAds last. The lifecycle methods switch AdHelper.canShowInterstitial and
 * report foreground and background to MainApplication.
 */
package com.galvonia.chrtismasgifanim.Activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvonia.chrtismasgifanim.MainApplication;
import com.galvonia.chrtismasgifanim.R;
import com.galvonia.chrtismasgifanim.fragment.HomeFragment;
import com.galvonia.chrtismasgifanim.storage.SmsDatabaseHelper;
import com.galvonia.chrtismasgifanim.utils.AdHelper;
import com.galvonia.chrtismasgifanim.utils.AdManager;
import com.galvonia.chrtismasgifanim.utils.AppConstants;
import com.galvonia.chrtismasgifanim.utils.Prefs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import pl.droidsonroids.gif.GifImageView;

public class FullPageViewActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView shareButton;
    private ImageView downloadButton;
    private ImageView favoriteButton;
    private ImageView shareIcon;
    /**
     * Read by updateNavButtons to find the last index; initViews creates it empty, so with no
     * entries that last index is -1.
     */
    private ArrayList<HashMap<String, String>> items;
    /**
     * Overwritten with the pager's current item at the start of every click handled by onClick.
     */
    private int currentPosition;
    private LinearLayout adContainer;
    private ViewPager viewPager;
    private ImageView prevButton;
    private ImageView nextButton;
    private SmsDatabaseHelper dataHelper;
    /**
     * Set from the intent in onCreate; whether it holds an asset path, message text or drawable
     * name depends on selectedTab.
     */
    String assetName;
    private GifImageView gifImageView;
    Drawable drawable;
    private ImageView displayImage;
    private TextView descriptionText;
    private String stringOne = "";
    private String stringTwo = "";
    private String stringThree = "";
    private String stringFour = "";
    String messageText = "";
    String subjectText = "";
    InputStream assetStream = null;
    /**
     * Appended to the save-folder name to build the saved image's file name in shareImage.
     */
    String fileName = "";

    /**
     * Copies the asset at assetName to a file under external storage, asks the media scanner to
     * index it, then opens a share chooser for that file. If the first copy throws, it logs the
     * error and returns before any broadcast or share intent is sent.
     */
    private void shareImage( String imagePath) {
        String savedImagePath = "1.0";
        try {
            File dir = new File(Environment.getExternalStorageDirectory().toString() + "/"+getResources().getString(R.string.appnamesavefile));
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String imageFileName = getResources().getString(R.string.appnamesavefile)+fileName;
            File imageFile = new File(dir, imageFileName);
            savedImagePath = imageFile.getPath();
            InputStream ims = getApplicationContext().getAssets().open(assetName);
            BufferedInputStream bis = new BufferedInputStream(ims);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // Bytes are read one at a time into memory, so the whole asset is held as a byte array
            // before the file is written; a 200 KB asset needs a 200 KB buffer.
            int result = bis.read();
            while (result != -1) {
                buf.write(result);
                result = bis.read();
            }
            FileOutputStream fOutputStream = new FileOutputStream(imageFile);
            fOutputStream.write(buf.toByteArray());
            fOutputStream.flush();
            fOutputStream.close();
            ims.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        //media scanner code
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        mediaScanIntent.setData(Uri.fromFile(new File(savedImagePath)));
        sendBroadcast(mediaScanIntent);
        File root = Environment.getExternalStorageDirectory();//return the root of the external storage
        // With a folder string "X" and fileName "a.jpg", this resolves to root/X/Xa.jpg, the same
        // path as imageFile above, so the shared URI points at the file just written.
        File dir = new File(root, "/" +getResources().getString(R.string.appnamesavefile)+ "/"+getResources().getString(R.string.appnamesavefile)+ fileName);
        try {
            byte[] buffer = new byte[500 * 1024];
            // This second copy reads from the path in fileName alone; any IOException here is
            // swallowed, and the share intent below is still sent.
            InputStream inputStream = new BufferedInputStream(new FileInputStream(fileName));
            FileOutputStream outputStream = new FileOutputStream(dir);

            int length = 0;
            //copy the file content in bytes
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }

            outputStream.close();
        } catch (IOException e) {

        }

        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("image/*");
        Uri uri = Uri.fromFile(dir);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, "Share Image"));
    }

    /**
     * Prev is hidden on the first page and next on the last.
     * With a single item, both are hidden.
     */
    private void updateNavButtons(int position) {
        if (position == 0) {
            this.prevButton.setVisibility(View.GONE);
        } else {
            this.prevButton.setVisibility(View.VISIBLE);
        }
        if (position == this.items.size() - 1) {
            this.nextButton.setVisibility(View.GONE);
        } else {
            this.nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow as shareImage, but the source is a raw resource id. An id of 0 makes
     * openRawResource throw, and the catch below logs it and shares nothing.
     */
    private void shareGif( int assetId) {
        String savedImagePath = "1.0";
        try {
            // The folder and file name are fixed literals plus assetName; for assetName "tree" the
            // file is <external root>/DiwaliApp/DiwaliApp_tree.gif.
            File dir = new File(Environment.getExternalStorageDirectory().toString() + "/"+"DiwaliApp");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String imageFileName = "DiwaliApp_"+assetName+".gif";
            File imageFile = new File(dir, imageFileName);
            savedImagePath = imageFile.getPath();
            InputStream ims =  getResources().openRawResource(assetId);
            BufferedInputStream bis = new BufferedInputStream(ims);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            int result = bis.read();
            while (result != -1) {
                buf.write(result);
                result = bis.read();
            }
            FileOutputStream fOutputStream = new FileOutputStream(imageFile);
            fOutputStream.write(buf.toByteArray());
            fOutputStream.flush();
            fOutputStream.close();
            ims.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        //media scanner code
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        mediaScanIntent.setData(Uri.fromFile(new File(savedImagePath)));
        sendBroadcast(mediaScanIntent);
        File root = Environment.getExternalStorageDirectory();//return the root of the external storage
        // Resolves to the same path as imageFile above, so the share points at the file written in
        // the first block.
        File dir = new File(root, "/" +"DiwaliApp"+ "/"+"DiwaliApp_"+assetName+".gif");
        try {
            byte[] buffer = new byte[500 * 1024];
            // Reads from assetName + ".gif" as a relative path; any IOException is ignored and the
            // share continues.
            InputStream inputStream = new BufferedInputStream(new FileInputStream(assetName+".gif"));
            FileOutputStream outputStream = new FileOutputStream(dir);

            int length = 0;
            //copy the file content in bytes
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }

            outputStream.close();
        } catch (IOException e) {

        }

        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        // Unlike shareImage, the MIME type is exactly image/gif.
        share.setType("image/gif");
        Uri uri = Uri.fromFile(dir);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, "Share Diwali Gif"));
    }

    /**
     * Relies on setContentView having run, since every view is looked up by id; onCreate calls it
     * right after. The ivShare button gets its own listener in onCreate, while the other buttons
     * route to onClick.
     */
    private void initViews() {
        this.dataHelper = new SmsDatabaseHelper(this);
        this.items = new ArrayList();
        this.shareIcon = findViewById(R.id.ibtnShare);
        this.downloadButton = findViewById(R.id.ibtnDownload);
        this.favoriteButton = findViewById(R.id.ibtnFavorite);
        this.adContainer = findViewById(R.id.llytBottomAdView);
        this.viewPager = findViewById(R.id.pager);
        this.prevButton = findViewById(R.id.ibtnPrev);
        this.nextButton = findViewById(R.id.ibtnNext);
        this.displayImage = findViewById(R.id.ivDisplay);
        this.gifImageView = findViewById(R.id.ivGifImage);
        this.shareButton = findViewById(R.id.ivShare);
        this.descriptionText = findViewById(R.id.tvDesc);
        this.prevButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        this.shareIcon.setOnClickListener(this);
        this.downloadButton.setOnClickListener(this);
        this.favoriteButton.setOnClickListener(this);
    }

    private void onShareClick() {
    }

    public void loadAds() {
        // Tabs 2 and 4 give type 1; tabs 1, 3 and any other value leave it 0. For selectedTab 4,
        // the first check passes, 4 is not 2, 4 is not 3, and then 4 == 4 sets type to 1.
        int type = 0;
        if (HomeFragment.selectedTab != 1
               ) {
            if (HomeFragment.selectedTab == 2) {
                type = 1;
            } else if (HomeFragment.selectedTab != 3) {
                if (HomeFragment.selectedTab == 4) {
                    type=1;
                }
            }
        }
        // The stored setting picks the ad source; both branches below pass the same type and tab
        // and bind the banner into adContainer.
        String adType = AdHelper.getStoredSetting(this.getApplicationContext());
        // Ad source "0" loads through AdManager and "1" through AdHelper. A null or any other
        // value loads no ads. Both need Prefs.getKey1() to be non-null.
        if (adType == null || !adType.equals("0")) {

        } else if (Prefs.getKey1() != null) {
            AdManager.loadInterstitialAd(type, HomeFragment.selectedTab, getApplicationContext());
            AdManager.loadBannerAd(type, HomeFragment.selectedTab, adContainer, getApplicationContext());

        }
        if (adType != null) {
            if (adType.equals("1") && Prefs.getKey1() != null) {
                AdHelper.loadInterstitial(type, HomeFragment.selectedTab, getApplicationContext());
                AdHelper.loadBanner(type, HomeFragment.selectedTab, adContainer, getApplicationContext());
            }
        }
    }

    /**
     * After the default back handling, the activity is finished with the slide animations, the
     * same ones the up arrow uses.
     */
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    public void onClick(View v) {
        // The position is recorded before dispatch, so it reflects the page shown before any prev
        // or next move.
        this.currentPosition = this.viewPager.getCurrentItem();
        if (v == this.shareIcon) {
            onShareClick();
        } else if (v == this.downloadButton) {

        } else if (v == this.prevButton) {
            // The buttons are updated from the pager's item after the move, so their visibility
            // follows the page actually shown.
            this.viewPager.setCurrentItem(this.viewPager.getCurrentItem() - 1);
            updateNavButtons(this.viewPager.getCurrentItem());

        } else if (v == this.nextButton) {
            this.viewPager.setCurrentItem(this.viewPager.getCurrentItem() + 1);
            updateNavButtons(this.viewPager.getCurrentItem());

        }
    }

    /**
     * The chosen tab decides the title and which one of the three display views is made visible;
     * the other views keep the visibility the layout gives them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shayri_sull_sms);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        assetName = getIntent().getStringExtra(AppConstants.fileNameKey);
        fileName = getIntent().getStringExtra(AppConstants.nameKey);
        if (HomeFragment.selectedTab == 1) {
            getSupportActionBar().setTitle( "Christmas GIF");
            this.displayImage.setVisibility(View.VISIBLE);
            try {
                // Asset paths are relative to the app's assets folder; on IOException the error is
                // logged and the image view stays empty.
                assetStream = getApplicationContext().getAssets().open(assetName);
                drawable = Drawable.createFromStream(assetStream, null);
                displayImage.setImageDrawable(drawable);
                assetStream.close();

            } catch (IOException ex) {
                ex.printStackTrace();
            }
         } else if (HomeFragment.selectedTab == 2) {
            getSupportActionBar().setTitle( "CHRISTMAS SMS");
            this.descriptionText.setVisibility(View.VISIBLE);
            this.descriptionText.setText(assetName);}
        else if (HomeFragment.selectedTab == 3) {
                getSupportActionBar().setTitle( "CHRISTMAS GIF");
                this.gifImageView.setVisibility(View.VISIBLE);
                // getIdentifier returns 0 when no drawable has that name, and the guard then
                // leaves the GIF view empty.
                int assetId = getResources().getIdentifier(assetName, "drawable", getPackageName());
            if (assetId != 0){
                gifImageView.setImageResource(assetId);
            }
        }
         else if (HomeFragment.selectedTab == 4) {
            getSupportActionBar().setTitle( "CHRISTMAS TREE");
            this.displayImage.setVisibility(View.VISIBLE);
            try {
                assetStream = getApplicationContext().getAssets().open(assetName);
                drawable = Drawable.createFromStream(assetStream, null);
                displayImage.setImageDrawable(drawable);
                assetStream.close();

            } catch (IOException ex) {
                ex.printStackTrace();
            }}

        // The tab is read when the button is clicked, not when the listener is set, so share
        // follows the current value of selectedTab.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomeFragment.selectedTab == 1) {
                    try {
                        shareImage("1.0");
                    } catch (Exception ex) {

                    }
                } else if (HomeFragment.selectedTab == 2) {
                    // For the SMS tab, the text itself is sent as EXTRA_TEXT, and no file is
                    // written.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, assetName);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share SMS Text"));

                }
                else if (HomeFragment.selectedTab == 3) {
                    // The id is looked up again here; if it is 0, shareGif's catch handles the
                    // failure.
                    int assetId = getResources().getIdentifier(assetName, "drawable", getPackageName());
                            shareGif(assetId);


                }
                else if (HomeFragment.selectedTab == 4) {
                    try {
                        shareImage("1.0");
                    } catch (Exception ex) {

                    }
                }
            }
        });
        // Runs after initViews, so adContainer is already bound when the banner is loaded into it.
        loadAds();
    }

    /**
     * Clearing the flag before super stops interstitials from being shown once this screen is
     * gone.
     */
    public void onDestroy() {
        AdHelper.canShowInterstitial = false;
        super.onDestroy();
    }

    /**
     * The home id comes from the up arrow enabled in onCreate; it closes the screen with the same
     * animation as back, and other items go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Reports the background transition before the superclass pause runs.
     */
    protected void onPause() {
        MainApplication.onAppBackground();
        super.onPause();
    }

    /**
     * Reports the foreground, re-allows interstitials and calls onAdFlowFinished before the
     * superclass resume, mirroring onPause and onDestroy.
     */
    public void onResume() {
        MainApplication.onAppForeground();
        AdHelper.canShowInterstitial = true;
        AdHelper.onAdFlowFinished();
        super.onResume();
    }
}

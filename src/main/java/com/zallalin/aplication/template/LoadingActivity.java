/*
 * Runs the app's start screen, from which the user picks a photo either from a grid of device
 * images or from the camera, and is then sent to MakerActivity with that file's path. Both routes
 * go through checkPermissionAndRun, which first asks for storage access. The answer comes back
 * through onRequestPermissionsResult or, after a trip to system settings, through
 * onActivityResult, and the clickedOnGallery flag decides which route continues. The activity is
 * also the listener for the shared WebelinxAdManager: it switches between a banner and a native ad
 * in two holders and finishes itself when the exit interstitial closes. A static tap counter,
 * compared with a randomised threshold, decides when to ask the user to rate the app.
 */
package com.zallalin.aplication.template;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zallalin.aplication.template.Adapters.GalleryAdapter;
import com.zallalin.aplication.template.Helpers.CameraHelper;
import com.zallalin.aplication.template.Helpers.LoadingHelper;
import com.zallalin.aplication.template.Manager.WebelinxAdManager;
import com.zallalin.aplication.template.Parser.SettingsParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class LoadingActivity extends AppCompatActivity implements View.OnClickListener, WebelinxAdManager.AdManagerListener {

    private RelativeLayout rootView;
    private LinearLayout buttons;
    private ImageView logo;
    private ImageView gallery;
    private ImageView camera;
    private RecyclerView recycler;
    private RelativeLayout NativeHolder;
    private RelativeLayout BannerHolder;
    private TextView privacyTxt;
    /**
     * Shared by all instances; gallery, camera and privacy taps add to it, and it is reset to 0 in
     * onCreate and whenever the rate dialog opens.
     */
    public static int counter = 0;
    boolean isInActivity;
    private RelativeLayout loadingContainerR;
    private ProgressBar progressBarLoading;
    public boolean startedUnity = false;
    public boolean adDisplayed = false;
    public boolean timeUp = false;
    public boolean firstTime = true;
    boolean viewsReady = false;
    boolean nativeReady = false;
    public boolean paused = false;
    /**
     * Threshold used by checkCount, set in onCreate to 40 to 45 for users who have not rated and
     * to 15 to 20 for those who have.
     */
    public static int countTop = 0;
    /**
     * Key of the boolean in the "Start" preferences that records that the user tapped the rate
     * button.
     */
    private String ratedSP = "RATED_SP";
    SharedPreferences.Editor editor;
    private InterstitialAd mInterstitialAd;

    /**
     * True while the start screen is shown; false while the gallery is open
     */
    public boolean start;

    /**
     * Must be set before checkPermissionAndRun, because the grant may arrive later in
     * onRequestPermissionsResult or onActivityResult, and this flag is all that tells them whether
     * to open the gallery or the camera.
     */
    public boolean clickedOnGallery;
    /**
     * Set once a native ad is shown, so a later onBannerLoaded keeps the banner hidden.
     */
    private boolean nativeLoaded = false;
    boolean canClick = true;

    /**
     * Used both for the runtime permission request and for the round trip to the app's settings
     * screen, so onActivityResult can re-check the permission under the same code.
     */
    static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;

    /**
     * Replaced with a new empty list every time findViews runs.
     */
    public static ArrayList<View> registration;
    /**
     * Called once per counted action: it opens the rate dialog once counter has reached countTop,
     * and otherwise only counts. With countTop 42, calls made while counter is 0 to 41 raise it,
     * the call at 42 opens the dialog, and the count starts again from 0.
     */
    public void checkCount(){
        if(counter >= countTop){
            showRateDialog();
        }else{
            counter++;
        }
    }

    private void showRateDialog(){
        counter = 0;
        // Untitled dialog with a transparent window background, so only the dialog_rate layout
        // itself is visible.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_rate);

        TextView text = dialog.findViewById(R.id.dialog_text);
        text.setText(getString(R.string.rate_dialog_text));

        Button dialogButton = (Button) dialog.findViewById(R.id.dialog_button_yes);
        dialogButton.setBackgroundResource(R.drawable.btn_empty);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set Preferences for rated
                editor.putBoolean(ratedSP, true);
                editor.apply();
                // After rating, the next threshold is drawn again from 40 to 45 for this session;
                // the next onCreate uses 15 to 20 because the rated flag is now stored.
                countTop = new Random().nextInt(6) + 40;

                Uri uri = Uri.parse(getString(R.string.link_to_app));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                // Check if Google Play is installed
                if (getPackageManager().queryIntentActivities(goToMarket, 0).size() > 0 ) {
                    // Disable dialog and run rate activity
                    dialog.dismiss();
                    // When no app can open the store link, the dialog stays open and only a toast
                    // is shown; onActivityResult takes no action for request code 1234.
                    startActivityForResult(goToMarket, 1234);
                } else {
                    // Show toast that rate is not available
                    Toast.makeText(getApplicationContext(), "Rate not available.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        final Button cancelDialogButton = (Button) dialog.findViewById(R.id.dialog_button_no);
        cancelDialogButton.setBackgroundResource(R.drawable.btn_empty);
        cancelDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Find Views method
     */
    private void findViews(){
        BannerHolder    = findViewById(R.id.banner);
        NativeHolder    = findViewById(R.id.nativeHolder);
        rootView        = findViewById(R.id.rootView);
        logo            = findViewById(R.id.logo);
        buttons         = findViewById(R.id.buttons);
        gallery         = findViewById(R.id.gallery);
        camera          = findViewById(R.id.camera);
        loadingContainerR = findViewById(R.id.loadingContainerR);
        progressBarLoading = findViewById(R.id.progressBarLoading);
        registration   = new ArrayList();
        recycler = findViewById(R.id.galleryRecView);

        // Marks that the view fields above have been assigned.
        viewsReady = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // Mobile Ads is initialised and the start interstitial is requested before the rest of the
        // setup.
        MobileAds.initialize(LoadingActivity.this, getApplicationContext().getString(R.string.AdMobAppID));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.startAM));

        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // The manager is shared; one is created here, with the application context, only when no
        // instance exists yet.
        if(WebelinxAdManager.getInstance() == null)
            new WebelinxAdManager(getApplicationContext(), true);

        // Load settings
        loadSettings();

        // Find views and save them
        findViews();

        // init image loader
        initImageLoader();

        // The start screen is visible first; openGallery clears this flag and onBackPressed reads
        // it.
        start = true;

        // init Counter
        counter = 0;

        // init Preferences
        sp_start = getSharedPreferences("Start", Context.MODE_PRIVATE);
        editor = sp_start.edit();
        editor.apply();
        // Create random TOP count

        Random rand = new Random();
        // Example: with the rated flag stored, nextInt(6)+15 gives 15 to 20 counted actions before
        // the next prompt; without it, the threshold is 40 to 45.
        if(sp_start.getBoolean(ratedSP, false)){
            countTop = rand.nextInt(6)+15;
        }else{
            countTop = rand.nextInt(6)+40;
        }

        gallery.setOnClickListener(this);
        camera.setOnClickListener(this);

        // Create cameraHelper
        cameraHelper=new CameraHelper();

        // Create loader object
        mLoadingHelper=new LoadingHelper(this,(RelativeLayout) findViewById(R.id.loadingContainerR),(ProgressBar) findViewById(R.id.progressBarLoading));

        if(WebelinxAdManager.getInstance() != null){
            // Registers this screen so that native, banner and interstitial callbacks reach it,
            // and loads the exit ad ahead of time so onBackPressed can show it.
            WebelinxAdManager.getInstance().setAdManagerListener(this);
            WebelinxAdManager.getInstance().loadUnityExitAd(LoadingActivity.this);
        }

        initBannerAM();

        privacyTxt = findViewById(R.id.privacyPolicy);
        privacyTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the privacy policy also counts toward the rate prompt.
                counter++;
                startActivity(new Intent(LoadingActivity.this, PrivacyPolicyActivity.class));
            }
        });

        // The interstitial was requested only moments earlier, so it is shown here only if it has
        // already finished loading by the end of onCreate.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void onInterstitialClose(String adName) {
        // Closing the exit ad ends the activity, which completes a back press that left finishing
        // to this callback; closing the start ad removes the loading overlay.
        if(adName.equalsIgnoreCase(getString(R.string.ExitAd))){
            System.gc();
            Runtime.getRuntime().gc();
            finish();
        }else if(adName.equalsIgnoreCase(getString(R.string.StartAd))){
            mLoadingHelper.hideLoading();
        }
    }

    @Override
    public void onInterstitialShow(String adName) {

    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd obj) {
        // A native ad replaces the banner, and nativeLoaded keeps the banner hidden afterwards;
        // headline, body and call to action are trimmed to 30, 90 and 15 characters.
        if(obj!=null && NativeHolder!=null) {
            nativeLoaded = true;
            BannerHolder.setVisibility(View.GONE);

            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.item_native2, null);

            // Set the mediaView.
            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            adView.setMediaView((MediaView) adView.findViewById(R.id.contentad_image));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
            // Set other ad assets.
            ((TextView) adView.getHeadlineView()).setText(reformatText(obj.getHeadline(), 30));
            ((TextView) adView.getBodyView()).setText(reformatText(obj.getBody(), 90));
            ((TextView) adView.getCallToActionView()).setText(reformatText(obj.getCallToAction(), 15));

            // Called after the asset views have been registered on adView, so the ad is bound to
            // those views.
            adView.setNativeAd(obj);

            // Clears any earlier native ad before the new one is added.
            NativeHolder.removeAllViews();
            NativeHolder.setVisibility(View.VISIBLE);
            NativeHolder.addView(adView);

            Log.v("NATIVE_TEST","object received");
        }else {
            // If no ad arrives, only the native holder is hidden; the banner is left as it is.
            if (NativeHolder != null) {
                NativeHolder.setVisibility(View.GONE);
            }
            Log.v("NATIVE_TEST","object NOT received");
        }
    }

    @Override
    public void onNativeClicked() {
        // A click on the native ad asks the manager for another native ad.
        if(WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().getNativeAd();
    }

    /**
     * Cuts text longer than size and appends "...". With size 15, a 20-character call to action
     * becomes its first 15 characters plus "...", 18 characters in all; text of 15 or fewer
     * characters is returned unchanged.
     */
    public CharSequence reformatText(CharSequence src, int size){
        if(src.length()>size)
            src=src.subSequence(0,size) + "...";
        return src;
    }

    @Override
    public void onBannerLoaded() {
        // The banner is shown only while no native ad has been displayed.
        if (BannerHolder!=null && !nativeLoaded)
            BannerHolder.setVisibility(View.VISIBLE);

    }

    @Override
    public void onBannerFailedToLoad() {
        if(BannerHolder!=null)
            BannerHolder.setVisibility(View.GONE);
    }

    @Override
    public void onBannerClicked() {
        // After a click, the current banner view is destroyed and replaced with a new one from the
        // manager; the cast expects the holder's first child to be an AdView.
        if (BannerHolder != null) {
            if (BannerHolder.getChildCount()>0) {
                AdView adTmp = (AdView)BannerHolder.getChildAt(0);
                adTmp.destroy();
                BannerHolder.removeAllViews();
                if(WebelinxAdManager.getInstance() != null)
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(LoadingActivity.this));
            }
        }
    }

    private void initBannerAM(){
        // Adds the manager's banner when a manager exists; the other branch re-finds and clears
        // the holder and adds a banner only if an instance exists by then.
        if (WebelinxAdManager.getInstance() != null) {
            if(BannerHolder!=null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(LoadingActivity.this));
        }else if (BannerHolder!=null){
            BannerHolder = findViewById(R.id.banner);
            BannerHolder.removeAllViews();
            if(WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(LoadingActivity.this));
        }

    }

    private void initImageLoader() {
        // Images are cached on disk, scaled exactly to their target size and decoded as RGB_565,
        // which uses 2 bytes per pixel instead of 4 for ARGB_8888; the weak memory cache lets the
        // garbage collector reclaim bitmaps.
        DisplayImageOptions options=new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration config=new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .memoryCache(new WeakMemoryCache())
                .build();

        // Configures the global ImageLoader once, in onCreate, before the gallery can be opened.
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onClick(View v) {

        // Each button first sets clickedOnGallery, then runs the permission check, and then counts
        // the tap toward the rate prompt.
        switch(v.getId()) {
            case R.id.gallery:
                clickedOnGallery = true;
                checkPermissionAndRun();
                counter++;
                break;

            case R.id.camera:
                clickedOnGallery = false;
                checkPermissionAndRun();
                counter++;
                break;
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports itself connected; with no active
        // network it returns false.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Method is used to load the app settings via SettingsParser
     */
    protected void loadSettings() {
        SettingsParser sParser = new SettingsParser(getApplicationContext());
        try {
            // Any failure while loading settings is printed and ignored, so the screen still
            // opens.
            sParser.loadSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        isInActivity=true;

        // inApp is true while this screen is in the foreground and is cleared again in onPause.
        WebelinxAdManager.inApp=true;

        if(WebelinxAdManager.getInstance()!=null) {
            // Re-registers on every resume, because other screens set their own listener through
            // the manager; a fresh native ad is also requested each time the screen returns.
            WebelinxAdManager.getInstance().setAdManagerListener(LoadingActivity.this);
            WebelinxAdManager.getInstance().getNativeAd();
        }

        // Runs only when the holder reference is missing; in the normal case findViews already set
        // it in onCreate.
        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.banner);
            BannerHolder.removeAllViews();
            if(WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(LoadingActivity.this));
        }

        paused=false;
        canClick=true;
    }

    /**
     * Open Camera method
     */
    public void openCamera(){
        clickedOnGallery=false;
        // The camera result returns to onActivityResult under REQUEST_CODE.
        cameraHelper.dispatchTakePictureIntent(REQUEST_CODE,LoadingActivity.this);
    }

    /**
     * Open Gallery method
     */
    public void openGallery(){

        // Swaps the start screen for the image grid; onBackPressed uses start == false to swap
        // back.
        start = false;

        recycler.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);

        int spanCount = 5; // 5 columns
        GridLayoutManager layoutManager;
        layoutManager=new GridLayoutManager(getApplicationContext(),spanCount);

        recycler.setLayoutManager(layoutManager);

        // The image list is queried again each time openGallery runs, and tapping a thumbnail
        // opens MakerActivity with that image's file path.
        GalleryAdapter adapter = new GalleryAdapter(getApplicationContext(), listImages(), new GalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String str) {

                openEditActivity(MakerActivity.class,str);
            }
        });

        recycler.setAdapter(adapter);

    }

    /**
     * Method returns arraylist with path for gallery photos
     */
    private ArrayList<String> listImages(){
        // Returns the file paths of external images, newest first by date taken, followed by
        // internal ones; when external storage is not mounted, only internal images are queried.
        ArrayList<String> list = new ArrayList<>();

        Cursor cursor, cursor2 = null;
        int dataColumn;
        int count=0;

        String[] projection = new String[] { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media._ID };
        Boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if(sdCardExist){
            //Query all external images
            cursor = LoadingActivity.this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC");
            //Query all internal images
            cursor2 = LoadingActivity.this.getContentResolver().query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC");

            //Get the number of results found so we can iterate through each result
            count = cursor.getCount();
            //Add the number of internal images to the result count to iterate through all of them
            count = count+cursor2.getCount();
        }else {
            //Query all internal images
            cursor = LoadingActivity.this.getContentResolver().query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC");
            //Get the number of results found so we can iterate through each result
            count = cursor.getCount();
        }

        //Find the column where data is held
        dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);


        if(sdCardExist) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                list.add(cursor.getString(dataColumn));
            }

            // The index continues across the combined count. With 3 external and 2 internal
            // images, count is 5, and i runs through 3 and 4, reading positions 0 and 1 of the
            // internal cursor.
            for (int i = cursor.getCount(); i < count; i++){
                cursor2.moveToPosition(i - cursor.getCount());

                // The column index is looked up on cursor2 itself, because dataColumn was taken
                // from the first cursor.
                list.add(cursor2.getString(cursor2.getColumnIndex(MediaStore.Images.Media.DATA)));
            }

            //Close the cursor
            cursor.close();
            cursor2.close();
        }else {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                list.add(cursor.getString(dataColumn));
            }

            //Close the cursor
            cursor.close();
        }

        return list;
    }

    /**
     * Check if we have permission, if not ask for it, if yes start run.
     */
    public void checkPermissionAndRun(){
        // If access is missing, the outcome arrives later in onRequestPermissionsResult; otherwise
        // the chosen route starts at once.
        if (ContextCompat.checkSelfPermission(LoadingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(LoadingActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
        }else {
            if(clickedOnGallery){
                openGallery();
            }else {
                openCamera();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, since a single permission is requested; an empty
        // result array, as delivered when the request is interrupted, does nothing.
        if(grantResults.length > 0){

            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
                    // Open gallery
                    if(clickedOnGallery){
                        openGallery();
                    }else {
                        openCamera();
                    }
                }
            }else if(grantResults[0] == PackageManager.PERMISSION_DENIED){
                if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE){
                    // When the platform advises showing a rationale, the user gets an explanation
                    // and can ask again; otherwise, as happens after "don't ask again", the dialog
                    // offers the app's settings screen instead.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(LoadingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){

                        // Create the AlertDialog object and return it
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoadingActivity.this);

                        // Define title
                        builder.setTitle(getString(R.string.permission_denied));

                        // Define message
                        builder.setMessage(getString(R.string.permission_storage_gallery));

                        // Add the YES button
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Checking permission storage
                                ActivityCompat.requestPermissions(LoadingActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
                            }
                        });

                        // Add the NO button
                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Just disabling dialog
                            }
                        });

                        builder.show();
                    }else{
                        // Disable dialog and go to settings

                        // Create the AlertDialog object and return it
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoadingActivity.this);

                        // Define title
                        builder.setTitle(getString(R.string.permission_denied));

                        // Define message
                        builder.setMessage(getString(R.string.permission_storage_gallery_settings));

                        // Add the YES button
                        builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", LoadingActivity.this.getPackageName(), null);
                                intent.setData(uri);
                                // Started for a result under the same code, so returning from
                                // settings re-checks the permission in onActivityResult and
                                // continues the chosen route.
                                startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
                            }
                        });

                        // Add the CANCEL button
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Just disabling dialog
                            }
                        });

                        builder.show();
                    }

                }
            }
        }
    }

    /**
     * The target activity receives the path under the extra key "pathToFile".
     */
    public void openEditActivity(Class<?> cls,String pathToFile){

        Intent intent =new Intent(LoadingActivity.this,cls);

        //Pass the path to the file on the intent
        intent.putExtra("pathToFile",pathToFile);
        startActivity(intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Clicks are re-enabled on any returned result.
        canClick=true;

        // Update image on permission request
        if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE){
            // After the settings round trip, the chosen route continues only if the permission is
            // now granted; otherwise nothing happens.
            if (ContextCompat.checkSelfPermission(LoadingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if(clickedOnGallery){
                    openGallery();
                }else {
                    openCamera();
                }
            }
        }

        if (requestCode == REQUEST_CODE) {
            isCameraOn = false;

            if(resultCode == RESULT_OK) {
                // If the helper holds no path, the one stored under "path" in this activity's
                // preferences is used and then cleared, so a later result cannot pick it up again.
                if(cameraHelper.mCurrentPhotoPath == null){
                    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
                    cameraHelper.mCurrentPhotoPath = prefs.getString("path", null);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putString("path", null);
                    prefsEditor.apply();
                }
                cameraHelper.handleBigCameraPhoto(LoadingActivity.this);
                // The path is checked again after handleBigCameraPhoto, and the editor opens only
                // if one is set.
                if (cameraHelper.mCurrentPhotoPath!=null) {

                    //Pass the path to the file
                    path = cameraHelper.mCurrentPhotoPath;
                    activityToStart=MakerActivity.class;

                    //Call method to create intent and open activity
                    openEditActivity(activityToStart,path);
                }
            } else if(resultCode == RESULT_CANCELED){
                // On a cancelled capture, the file at the prepared path is deleted.
                if(cameraHelper.mCurrentPhotoPath!=null)
                    new File(cameraHelper.mCurrentPhotoPath).delete();
            }
        }
    }
    /**
     * Preferences file "Start", which holds the rated flag; it is opened in onCreate.
     */
    SharedPreferences sp_start;
    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    private static final int REQUEST_CODE = 1313;

    //Stores the path given by cameraHelper
    String path;
    //Activity class to open with the path
    Class<?> activityToStart;

    CameraHelper cameraHelper;
    public boolean isCameraOn=false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the helper's bitmap and whether one exists; onRestoreInstanceState reads back only
        // the bitmap.
        outState.putParcelable("viewbitmap", cameraHelper.mImageBitmap);
        outState.putBoolean("imageviewvisibility", (cameraHelper.mImageBitmap!=null));

        // call superclass to save any view hierarchy
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        cameraHelper.mImageBitmap = inState.getParcelable("viewbitmap");
    }

    @Override
    public void onBackPressed() {
        boolean showAd = false;
        // From the gallery, back returns to the start screen instead of leaving the activity.
        if (!start) {
            start = true;
            recycler.setVisibility(View.GONE);
            rootView.setVisibility(View.VISIBLE);
        } else {
            // On the start screen an exit ad is tried first. If none is shown, the activity
            // finishes directly; otherwise onInterstitialClose finishes it when the ad closes.
            if (WebelinxAdManager.getInstance() != null)
                showAd = WebelinxAdManager.getInstance().showUnityAd();
            if(!showAd) {
                System.gc();
                Runtime.getRuntime().gc();
                finish();
                super.onBackPressed();
            }
        }
    }

    protected void onPause(){
        // paused is set to true on every pause, and inApp is cleared while the screen is in the
        // background.
        super.onPause();
        if(isFinishing()){
            paused=true;
        }
        //when app is paused
        paused=true;
        WebelinxAdManager.inApp=false;
    }

    @Override
    public void onStop(){
        super.onStop();
        isInActivity=false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the ad and state flags, destroys the banner's AdView if one is attached, and
        // tells the manager that the app is exiting.
        paused =false;
        startedUnity = false;
        timeUp = false;
        adDisplayed = false;
        firstTime = false;
        if (BannerHolder!=null && BannerHolder.getChildCount()>0) {
            AdView adTmp = (AdView) BannerHolder.getChildAt(0);
            adTmp.destroy();
        }

        if(WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().exitApp();
    }

    /**
     * Created in onCreate around the loading overlay; onInterstitialClose hides the overlay when
     * the start ad closes.
     */
    LoadingHelper mLoadingHelper;
}

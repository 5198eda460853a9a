/*
 * Shows the finished picture and lets the user save it, share it, rate the app or start over, with
 * banner and interstitial ads around it. When MakerActivity.hasGifs is 0, init shows
 * MakerActivity's still bitmap. Otherwise it layers a base bitmap, a frame overlay and the shared
 * GifImage views. A save click passes the clickOnSaveOrShare guard and the storage-permission
 * check, then saveAs starts SaveImageTask (one PNG) or SaveGifTask (one snapshot of the root per
 * gif frame, encoded to the Pictures directory). Save, share and "more" clicks raise
 * LoadingActivity.counter, and onResume shows the rate dialog once it reaches countTop.
 */
package com.zallalin.aplication.template;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.zallalin.aplication.template.Helpers.AndroidFileIO;
import com.zallalin.aplication.template.Helpers.FileIO;
import com.zallalin.aplication.template.Helpers.GifImage;
import com.zallalin.aplication.template.Helpers.SingleMediaScanner;
import com.zallalin.aplication.template.Helpers.share.ShareManager;
import com.zallalin.aplication.template.Manager.WebelinxAdManager;
import com.waynejo.androidndkgif.GifEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class SaveAndShareActivity extends AppCompatActivity implements View.OnClickListener, WebelinxAdManager.AdManagerListener, ShareManager.IShareTaskStatus {

    /**
     * image holds the base picture, frame the overlay drawn above it, and gifsLay the moved
     * GifImage views; root is the layout snapshotted for each GIF frame.
     */
    ImageView back, start, insta, fb, twi, more, save, rate, image, frame;
    RelativeLayout gifsLay, progress;
    ProgressBar pb;
    RelativeLayout BannerHolder;
    RelativeLayout root;
    /**
     * Set by SaveImageTask to the saved file, or to null when saveImage fails.
     */
    File imageForShare;
    /**
     * Request code passed with the storage permission request in checkPermissionAndRun.
     */
    static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;

    /**
     * Preferences file "Start"; the editor is used only by the rate dialog's YES button.
     */
    SharedPreferences sp;
    SharedPreferences.Editor edit;
    private String ratedSP = "RATED_SP";
    /**
     * True while a save is starting or running, so repeated save clicks start nothing; cleared by
     * the tasks' end callbacks, or at once when permission has to be requested.
     */
    boolean clickOnSaveOrShare = false;

    /**
     * Called from each onResume, so the dialog appears when the user returns, for example from a
     * share app. With countTop at 40, the 40th counted click triggers it on the next resume.
     */
    public void checkCount() {
        if (LoadingActivity.counter >= LoadingActivity.countTop) {
            showRateDialog();
        }
    }

    private void showRateDialog() {
        // The counter is reset before the dialog is built, so declining still needs countTop more
        // counted clicks before the next prompt.
        LoadingActivity.counter = 0;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_rate);

        TextView tv = (TextView) dialog.findViewById(R.id.dialog_text);
        tv.setText(getString(R.string.rate_dialog_text));

        Button btnYES = (Button) dialog.findViewById(R.id.dialog_button_yes);
        btnYES.setBackgroundResource(R.drawable.btn_empty);
        btnYES.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Records under RATED_SP that the user chose to rate.
                edit.putBoolean(ratedSP, true);
                edit.apply();

                // nextInt(6) returns 0 to 5, so the next prompt threshold is 40 to 45 counted
                // clicks; NO leaves countTop unchanged.
                LoadingActivity.countTop = new Random().nextInt(6) + 40;

                Uri uri = Uri.parse(getString(R.string.link_to_app));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                // Opens the link only when some installed app can handle it; otherwise the dialog
                // stays open and a toast explains why.
                if (getPackageManager().queryIntentActivities(goToMarket, 0).size() > 0) {
                    dialog.dismiss();
                    startActivityForResult(goToMarket, 1234);
                } else {
                    Toast.makeText(getApplicationContext(), "Rate not available.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button btnNO = (Button) dialog.findViewById(R.id.dialog_button_no);
        btnNO.setBackgroundResource(R.drawable.btn_empty);
        btnNO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onInterstitialClose(String interstitial) {
        // Only the interstitial started from onBackPressed finishes the activity, and it leaves
        // as onBackPressed does. The name match ignores case.
        if (interstitial.equalsIgnoreCase(getString(R.string.Ad))) {
            finish();
            MakerActivity.fromFinish = true;
            gifsLay.removeAllViews();
        }
    }

    @Override
    public void onInterstitialShow(String interstitial) {

    }

    @Override
    public void onBannerClicked() {
        // Replaces the clicked banner with a fresh one from the manager; the cast expects the
        // holder's first child to be an AdView.
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(SaveAndShareActivity.this));
        }
    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onBannerLoaded() {
        // Null checks guard callbacks that may arrive before init has found the holder.
        if (BannerHolder != null)
            BannerHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null)
            BannerHolder.setVisibility(View.GONE);
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_and_share);
        init();
        // Runs after the first layout: until then the image view has no size, so no bitmap.
        image.post(new Runnable() {
            @Override
            public void run() {
                ShareManager.getInstance().initShareManager(SaveAndShareActivity.this, getBitmapForShare()
                        , getString(R.string.link), getString(R.string.message),
                        getString(R.string.title));
            }
        });

        // Creates the ad manager with the application context if none exists, then checks
        // getInstance again before using it.
        if (WebelinxAdManager.getInstance() == null)
            new WebelinxAdManager(getApplicationContext(), false);
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        // Runs after init, which has already found BannerHolder.
        initBannerAM();
    }

    private void init() {

        sp = getApplicationContext().getSharedPreferences("Start", Context.MODE_PRIVATE);
        edit = sp.edit();
        // Applies an empty edit; the editor stays in the field for later puts.
        edit.apply();

        root = findViewById(R.id.rootFinish);
        BannerHolder = findViewById(R.id.banner);

        progress = findViewById(R.id.progressLayout);
        progress.setVisibility(View.GONE);
        pb = findViewById(R.id.progressBar);

        back = findViewById(R.id.backFinish);
        back.setOnClickListener(SaveAndShareActivity.this);
        start = findViewById(R.id.newFinish);
        start.setOnClickListener(SaveAndShareActivity.this);
        save = findViewById(R.id.save);
        save.setOnClickListener(SaveAndShareActivity.this);
        fb = findViewById(R.id.fb);
        fb.setOnClickListener(SaveAndShareActivity.this);
        insta = findViewById(R.id.insta);
        insta.setOnClickListener(SaveAndShareActivity.this);
        twi = findViewById(R.id.twi);
        twi.setOnClickListener(SaveAndShareActivity.this);
        more = findViewById(R.id.more);
        more.setOnClickListener(SaveAndShareActivity.this);
        rate = findViewById(R.id.rate);
        rate.setOnClickListener(SaveAndShareActivity.this);

        frame = findViewById(R.id.frameFinish);

        gifsLay = findViewById(R.id.gifsFinish);
        image = findViewById(R.id.imageFinish);

        Bitmap finalBit = null;
        // A hasGifs of 0 means a still picture that is shown as is; any other value uses the split
        // base, frame and gif layers.
        if (MakerActivity.hasGifs == 0) {
            finalBit = MakerActivity.finishBitmap;
        } else {
            try {
                MakerActivity.fromEditGif = false;
                finalBit = MakerActivity.underFrameBitmap;
                Bitmap fBit = MakerActivity.frameBitmap;

                frame.setImageBitmap(fBit);
                // addView throws IllegalStateException if a GifImage still has a parent; the catch
                // below then shows a blank bitmap instead of the base picture.
                for (GifImage g : MakerActivity.gifoviZaFinish) {
                    gifsLay.addView(g);
                    // The gifs here only display, so they take no touch or focus.
                    g.setClickable(false);
                    g.setFocusable(false);
                    g.setFocusableInTouchMode(false);
                }
            } catch (IllegalStateException e) {
                // Fall back to an empty screen-sized bitmap
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                finalBit = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
            }
        }

        image.setImageBitmap(finalBit);
        root.invalidate();
    }

    // Renders one snapshot of the root layout for each gif frame
    private ArrayList<Bitmap> makeBitmaps() {
        ArrayList<GifImage> gifovi = new ArrayList<>();
        ArrayList<Bitmap> bitovi = new ArrayList<>();

        for (int i = 0; i < gifsLay.getChildCount(); i++) {
            View child = gifsLay.getChildAt(i);
            if (child instanceof GifImage) {
                gifovi.add(((GifImage) child));
            }
        }

        // The loop runs from 0 to noGifs inclusive but captures only while i is below noGifs. With
        // noGifs 3, gif frames 0, 1 and 2 are captured, and the last pass switches the gifs to
        // index 3 without a snapshot.
        for (int i = 0; i <= MakerActivity.noGifs; i++) {
            for (int gi = 0; gi < gifovi.size(); gi++) {
                gifovi.get(gi).switchBit(i);
            }
            if (i != MakerActivity.noGifs) {
                // createBitmap copies the snapshot. loadBitmapFromView returns null while root has
                // zero size, so root must already be laid out.
                bitovi.add(Bitmap.createBitmap(loadBitmapFromView(root)));
            }
        }
        return bitovi;
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size, or returns null if either
     * side is 0.
     */
    public Bitmap loadBitmapFromView(View v) {
        Bitmap b = null;
        int w = v.getWidth();
        int h = v.getHeight();
        if (w > 0 && h > 0) {
            b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            // Lays the view out at the origin with its own size, so it draws from 0,0 on the
            // canvas.
            v.layout(0, 0, v.getWidth(), v.getHeight());
            v.draw(c);
        }
        return b;
    }

    public static void SaveGif(ArrayList<Bitmap> frames, Context context) {

        // The name is GIF_ followed by the date and time to the second, so two saves in the same
        // second get the same name.
        String imageFileName = "GIF_" + (new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())) + ".gif";
        File pictureDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String pictureDirectoryPath = pictureDirectory.getAbsolutePath();
        File file = new File(pictureDirectoryPath);
        file = new File(file, imageFileName);
        try {
            generateGifs(file.getAbsolutePath(), frames);
            // The media scan makes the new file visible to gallery apps; the empty listener
            // ignores its result.
            MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception e) {
            // Any failure is only printed; the caller carries on as if the save worked.
            e.printStackTrace();
        }
    }

    /**
     * Takes the output size from the first frame, so the list must not be empty and every frame
     * should match that size.
     */
    public static void generateGifs(String fileName, ArrayList<Bitmap> frames) {
        GifEncoder encoder = new GifEncoder();
        try {
            // If init fails with FileNotFoundException, the stack trace is printed and the frames
            // are still passed to the encoder.
            encoder.init(frames.get(0).getWidth(), frames.get(0).getHeight(), fileName, GifEncoder.EncodingType.ENCODING_TYPE_STABLE_HIGH_MEMORY);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        for (Bitmap frame : frames) {
            // Every frame gets the same delay, MakerActivity.durationGif.
            encoder.encodeFrame(frame, MakerActivity.durationGif);
        }
        encoder.close();
    }

    private void initBannerAM() {
        // Adds the manager's banner view to the holder when a manager exists.
        if (BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null) {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            } else {
                BannerHolder = findViewById(R.id.banner);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null)
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button behaves like the system back key, including the interstitial.
            case R.id.backFinish:
                onBackPressed();
                break;
            case R.id.newFinish:
                // CLEAR_TOP returns to an existing LoadingActivity and clears the activities above
                // it, starting over from there.
                Intent intent = new Intent(SaveAndShareActivity.this, LoadingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
                startActivity(intent);
                break;
            case R.id.save:
                // The counter rises even when the guard below ignores the click; the rate and back
                // buttons do not count.
                LoadingActivity.counter++;
                if (!clickOnSaveOrShare) {
                    clickOnSaveOrShare = true;
                    Log.i("TAG", "Cuva sliku");
                    checkPermissionAndRun();
                }
                break;
            case R.id.fb:
                LoadingActivity.counter++;
                // ShareManager shares the bitmap it was given in onCreate, so a share tapped
                // before the first layout has run may find it uninitialised.
                ShareManager.getInstance().shareViaSocialNetworks(ShareManager.getInstance().FACEBOOK);
                break;
            case R.id.insta:
                LoadingActivity.counter++;
                ShareManager.getInstance().shareViaSocialNetworks(ShareManager.getInstance().INSTAGRAM);
                break;
            case R.id.twi:
                LoadingActivity.counter++;
                ShareManager.getInstance().shareViaSocialNetworks(ShareManager.getInstance().TWITER);
                break;
            case R.id.more:
                LoadingActivity.counter++;
                startActivity(new Intent(SaveAndShareActivity.this, MoreAppsActivity.class));
                break;
            case R.id.rate:
                Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                rateIntent.setData(Uri.parse(getString(R.string.link_to_app)));
                if (rateIntent.resolveActivity(getPackageManager()) != null)
                    startActivity(rateIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // inApp is true only between onResume and onPause.
        WebelinxAdManager.inApp = true;

        // Registering again on each resume sends ad callbacks back to this activity.
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.banner);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }

        checkCount();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroys the banner's AdView before the ad manager's exitApp is called.
        if (BannerHolder != null && BannerHolder.getChildCount() > 0)
            ((AdView) BannerHolder.getChildAt(0)).destroy();
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().exitApp();
        }
    }


    @Override
    public void onBackPressed() {
        // showAd returning false means no interstitial appeared, so the screen closes here. When
        // one does appear, onInterstitialClose closes the screen instead.
        if (WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
            finish();
            MakerActivity.fromFinish = true;
            // Detaching the GifImage views frees them, so the same objects can be added to a
            // layout again.
            gifsLay.removeAllViews();
            super.onBackPressed();
        }
    }

    /**
     * onPreExecute captures the bitmap on the UI thread, and doInBackground only writes it to a
     * file. The task always returns true; textForToast stays empty on failure, so no toast appears
     * then.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
        String textForToast = "";
        Bitmap bit;

        @Override
        protected Boolean doInBackground(Void... voids) {
            System.gc();
            // saveImage(false, ...) writes a file named by the current time in milliseconds and
            // recycles bit.
            imageForShare = saveImage(false, bit);
            if (imageForShare != null)
                textForToast = getString(R.string.messageSaved);
            return true;
        }

        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
            // The picture is read from the view here, on the UI thread, as SaveGifTask does.
            bit = getBitmapForShare();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            progress.setVisibility(View.GONE);
            if (!textForToast.equals(""))
                Toast.makeText(getApplicationContext(), textForToast, Toast.LENGTH_SHORT).show();
            clickOnSaveOrShare = false;
        }

        @Override
        protected void onCancelled() {
            progress.setVisibility(View.GONE);
            clickOnSaveOrShare = false;
        }
    }

    /**
     * onPreExecute builds every frame snapshot on the UI thread before the background encode
     * starts. onPostExecute only hides the progress and clears the guard.
     */
    public class SaveGifTask extends AsyncTask<Void, Void, Boolean> {

        ArrayList<Bitmap> bits = new ArrayList<>();
        String textForToast = "";

        @Override
        protected Boolean doInBackground(Void... voids) {
            System.gc();
            SaveGif(bits, SaveAndShareActivity.this);
            textForToast = getString(R.string.messageSaved);
            return true;
        }

        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
            bits = makeBitmaps();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            progress.setVisibility(View.GONE);
            clickOnSaveOrShare = false;
        }
    }

    /**
     * Captures only the image view's own drawing; the frame and gif layers are separate views and
     * are not included.
     */
    private Bitmap getBitmapForShare() {
        return getViewBitmap(image);
    }

    /**
     * Copies the view's drawing cache. It enables the cache and clears the cache background color
     * for the capture, then restores both settings on every path. It returns null if no cache
     * could be built.
     */
    private Bitmap getViewBitmap(View view) {

        Bitmap b = null;
        view.clearFocus();
        view.setPressed(false);
        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);
        int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(0);
        // A colored cache background means any existing cache was drawn with that color, so it is
        // discarded before rebuilding.
        if (color != 0) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        Bitmap cacheBitmap = view.getDrawingCache();
        if (cacheBitmap == null) {
            view.setWillNotCacheDrawing(willNotCache);
            view.setDrawingCacheBackgroundColor(color);
            return null;
        }

        try {
            // The copy is needed because destroyDrawingCache below frees the view's cache bitmap.
            b = Bitmap.createBitmap(cacheBitmap);
        } catch (RuntimeException | OutOfMemoryError oom) {
            // On RuntimeException or OutOfMemoryError the activity finishes and b stays null.
            Toast.makeText(this, getString(R.string.no_space), Toast.LENGTH_SHORT).show();
            Log.i("observing", getClass() + " threw outOfMemoryError");
            finish();
        }
        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);
        return b;
    }

    /**
     * forShare picks the fixed name ".share.jpg"; otherwise the name is the current time in
     * milliseconds plus ".png". Both are written as PNG. Any exception, including a null b,
     * returns null; on success the scanned file is returned and b is recycled, so callers must not
     * draw it afterwards.
     */
    public File saveImage(boolean forShare, Bitmap b) {
        System.gc();

        FileIO fio = new AndroidFileIO(this);
        OutputStream output = null;
        String filename = "";
        try {
            if (forShare)
                filename = ".share.jpg";
            else
                filename = System.currentTimeMillis() + ".png";

            output = fio.writeFile(filename);
            b.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.flush();
            output.close();
            new SingleMediaScanner(this, fio.returnFile(filename));
            b.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return fio.returnFile(filename);
    }

    private void saveAs() {
        if (MakerActivity.hasGifs == 0) {
            // THREAD_POOL_EXECUTOR lets the save run in parallel with other AsyncTasks instead of
            // queuing behind them.
            new SaveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        } else {
            new SaveGifTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        }
    }

    public void checkPermissionAndRun() {
        // Saving starts only when write access to external storage is already granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
            // No save task runs here, so allow the next save click
            clickOnSaveOrShare = false;
        } else {
            saveAs();
        }
    }

    /**
     * Share results are ignored; the share buttons do nothing after ShareManager reports back.
     */
    @Override
    public void onShareTaskFinished(boolean isSuccess, String error) {

    }


}

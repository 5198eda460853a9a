/*
 * Runs the photo editor screen: it places a chosen photo in a 16:9 area and lets the user add a
 * filter, a frame overlay, stickers, animated gifs and text, then opens the save screen. onCreate
 * reads the photo path from the intent, sizes the area, syncs the reward unlock counts and builds
 * the frame, filter and sticker/gif pickers. onClick then switches the footer panels and sends
 * each pick to ImageArea (photo, stickers, text) or to gifLayout (gifs). Stickers, text and gifs
 * draw ids from one counter, and currentID, set by invalidateOtherStickers, names the item that
 * edit and delete act on. Most taps also raise a shared counter that triggers a rating prompt.
 */
package com.zallalin.aplication.template;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.zallalin.aplication.template.Adapters.FilterAdapter;
import com.zallalin.aplication.template.Adapters.FrameAdapter;
import com.zallalin.aplication.template.Adapters.GifAdapter;
import com.zallalin.aplication.template.Adapters.StickerAdapter;
import com.zallalin.aplication.template.Helpers.Constants;
import com.zallalin.aplication.template.Helpers.CurveHelper;
import com.zallalin.aplication.template.Helpers.GifImage;
import com.zallalin.aplication.template.Helpers.TextOptions;
import com.zallalin.aplication.template.Manager.WebelinxAdManager;
import com.zallalin.aplication.template.MyComponents.ImageArea;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import pl.droidsonroids.gif.GifImageView;

public class MakerActivity extends AppCompatActivity implements View.OnClickListener, WebelinxAdManager.AdManagerListener, RewardedVideoAdListener {
    /**
     * Running id source shared by stickers, text and gifs: each new item takes the next value, so
     * one id in currentID can match either an ImageArea image or a GifImage.
     */
    int countElements;
    GifAdapter gifAdapter;
    /**
     * Toggle view that swaps the shared stickersList between the sticker adapter and the gif
     * adapter; gifOrStick records which one is showing.
     */
    GifImageView gifOrSticker;
    private ImageView frames;
    private ImageView filters;
    private ImageView stickers;
    private ImageView add;
    private ImageView remove;
    private ImageView text;
    private ImageView edit;
    /**
     * Static so the static helpers invalidateOtherStickers and changeLastSticker can reach the
     * editing surface without an instance; it is assigned in init.
     */
    public static ImageArea imageArea;
    private RecyclerView framesList;
    private RecyclerView filtersList;
    private RecyclerView stickersList;
    /**
     * Tells onActivityResult whether the text coming back from KeyboardActivity is new (false) or
     * replaces the selected text item (true).
     */
    public static boolean textEdit;
    private LinearLayout header;
    private LinearLayout footerOptions;
    private ConstraintLayout transition;
    private ConstraintLayout rightButtons;
    private ConstraintLayout rootEdit;
    private ImageView hideAndSeek;
    private ImageView back;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Every GifImage added in this session, in insertion order; getSelectedGif and delete search
     * it by _NumberView, and newEditor and onResume detach and reattach its views.
     */
    public static ArrayList<GifImage> gifoviZaFinish;
    public static RelativeLayout FooterLists;
    public static RelativeLayout BannerHolder;
    /**
     * Holds only GifImage children; invalidateOtherStickers casts every child to GifImage.
     */
    static RelativeLayout gifLayout;
    public static boolean hideOrSeek;
    /**
     * Set to true just before launching the text editor or the save screen, and cleared in
     * onResume and in onActivityResult.
     */
    public static boolean SAVE;
    public static boolean subFooter;
    public static final int TEXT_ACTIVITY = 28;
    public static boolean fromFinish;
    public int displayWidth;
    public int displayHeight;
    private ImageView next;
    /**
     * When true, a sticker or gif pick replaces the selected item instead of adding a new one; the
     * edit button sets it and the add button clears it.
     */
    public static boolean fromEdit;
    public static boolean fromEditGif;
    /**
     * hasGifs counts gifs added through the picker; newEditor takes the single-bitmap path only
     * while it is 0.
     */
    public static int noGifs, hasGifs, durationGif;
    /**
     * marginWidth holds the right margin that moveListClose records before hiding, so moveListOpen
     * and shrinkList can animate back to the same value.
     */
    public int startWidth, startHeight, marginWidth;
    private ImageView Frame;
    public static int _IdOfSelectedView;
    public static int screen_width, screen_height;
    /**
     * Composed results for the save flow: finishBitmap is one flattened image, while frameBitmap
     * and underFrameBitmap keep the frame and the layers under it apart when gifs are present.
     */
    public static Bitmap frameBitmap, underFrameBitmap, finishBitmap;
    String path;
    /**
     * The "rewards" preferences hold the number of unlocked frames, stickers and gifs, under keys
     * of the same names.
     */
    public static SharedPreferences sp_rewards;
    private String ratedSP = "RATED_SP";
    public static RelativeLayout picture;
    SharedPreferences.Editor editor;
    SharedPreferences.Editor editor_rewards;
    SharedPreferences sp;
    /**
     * Id of the item the user last selected, shared across ImageArea images and GifImage views.
     */
    public static int currentID;
    FrameAdapter frameAdapter;
    StickerAdapter stickerAdapter;
    FilterAdapter filterAdapter;
    ImageView reward_frames;
    ImageView reward_stickers;
    ImageView reward_gifs;
    /**
     * Each flag marks which category a started rewarded video should unlock; onRewarded reads it
     * and resets it.
     */
    boolean add_frames = false;
    boolean add_stickers = false;
    boolean add_gifs = false;
    public static ArrayList<Bitmap> bits;
    /**
     * Shows the rating dialog once the shared tap counter in LoadingActivity reaches its
     * threshold; nearly every editor action increments the counter and then calls this.
     */
    public void checkCount(){
        if(LoadingActivity.counter >= LoadingActivity.countTop)
            showRateDialog();

    }
    private void showRateDialog(){
        // Resetting the counter first means the prompt only comes back after countTop more counted
        // taps.
        LoadingActivity.counter = 0;
        final Dialog rateDialog = new Dialog(this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        rateDialog.setContentView(R.layout.dialog_rate);
        TextView text = (TextView) rateDialog.findViewById(R.id.dialog_text);
        text.setText(getString(R.string.rate_dialog_text));
        final Button yes = (Button) rateDialog.findViewById(R.id.dialog_button_yes);
        yes.setBackgroundResource(R.drawable.btn_empty);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // editor comes from the "Start" preferences opened in init, so init must have run
                // before this dialog can appear.
                editor.putBoolean(ratedSP, true);
                editor.apply();
                Random generator = new Random();
                // New threshold between 40 and 45 inclusive, because nextInt(6) yields 0 to 5.
                LoadingActivity.countTop = 40 + generator.nextInt(6);

                Uri uri = Uri.parse(getString(R.string.link_to_app));
                Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);

                // Only launches when some installed app can handle the link; otherwise the dialog
                // stays open and a toast is shown. The request code 1234 is not handled in
                // onActivityResult, which only reacts to TEXT_ACTIVITY.
                if (getPackageManager().queryIntentActivities(goMarket, 0).size() > 0) {
                    rateDialog.dismiss();
                    startActivityForResult(goMarket,1234);
                } else {
                    Toast.makeText(getApplicationContext(),"Rate not available.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        final Button no = (Button) rateDialog.findViewById(R.id.dialog_button_no);
        no.setBackgroundResource(R.drawable.btn_empty);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateDialog.dismiss();
            }
        });
        rateDialog.show();
    }
    /**
     * Sets up ads and the reward counts, binds the views, sizes the canvas to 16:9, loads the
     * photo from the "pathToFile" extra and builds the pickers. The order matters: the reward
     * buttons and init must be bound before the picker builders hide buttons or touch picture.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maker);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Raw display size kept in statics for code outside this method; the canvas itself is
        // sized from getMetrics below.
        screen_width = size.x;
        screen_height = size.y;

        MobileAds.initialize(this,getString(R.string.AdMobAppID));
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        // Loads the first rewarded video now so the reward buttons can show it;
        // onRewardedVideoAdClosed loads the next one.
        mRewardedVideoAd.loadAd(getString(R.string.AdMobReward), new AdRequest.Builder().build());
        SharedPreferences rewardsPrefs = getApplicationContext().getSharedPreferences("rewards",Context.MODE_PRIVATE);
        editor_rewards = rewardsPrefs.edit();
        // Each count is raised to at least the resource baseline and otherwise kept as stored. For
        // example, with a baseline of 5, a stored 3 becomes 5, while a stored 15 earned from
        // rewards stays 15.
        if(rewardsPrefs.getInt("frames",0)<getResources().getInteger(R.integer.frames))
            editor_rewards.putInt("frames",getResources().getInteger(R.integer.frames));
        else
            editor_rewards.putInt("frames",rewardsPrefs.getInt("frames",getResources().getInteger(R.integer.frames)));
        if(rewardsPrefs.getInt("stickers",0)<getResources().getInteger(R.integer.stickers))
            editor_rewards.putInt("stickers",getResources().getInteger(R.integer.stickers));
        else
            editor_rewards.putInt("stickers",rewardsPrefs.getInt("stickers",getResources().getInteger(R.integer.stickers)));
        if(rewardsPrefs.getInt("gifs",0)<getResources().getInteger(R.integer.gifs))
            editor_rewards.putInt("gifs",getResources().getInteger(R.integer.gifs));
        else
            editor_rewards.putInt("gifs",rewardsPrefs.getInt("gifs",getResources().getInteger(R.integer.gifs)));
        // commit writes synchronously, so the adjusted counts are in place before setFrameRecViews
        // and setStickerRecViews read them below.
        editor_rewards.commit();
        reward_frames = (ImageView) findViewById(R.id.reward_frames);
        reward_stickers = (ImageView) findViewById(R.id.reward_stickers);
        reward_gifs = (ImageView) findViewById(R.id.reware_gifs);
        reward_frames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does nothing until an ad has loaded; the flag set next tells onRewarded
                // which category to unlock.
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                    add_frames = true;
                }
            }
        });
        reward_stickers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                    add_stickers = true;
                }
            }
        });
        reward_gifs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                    add_gifs = true;
                }
            }
        });
        init();
        getMetrics(getResources());
        // The picture container and ImageArea both take the 16:9 size that getMetrics computed, so
        // layers drawn into one line up with the other.
        ViewGroup.LayoutParams layoutParams = picture.getLayoutParams();
        layoutParams.width = displayWidth;
        layoutParams.height = displayHeight;
        picture.setLayoutParams(layoutParams);
        imageArea.setWidth(displayWidth);
        imageArea.setHeight(displayHeight);

        path = getIntent().getStringExtra("pathToFile");
        // ucitaj gifove
        durationGif = getResources().getInteger(R.integer.duration_of_gif_frame);
        noGifs = getResources().getInteger(R.integer.number_of_gif_frames);

        // The photo enters ImageArea as its first image with type 1; setImageWithFilter later
        // replaces index 0 on that basis.
        imageArea.addImage(path,  1, path);
        setFrameRecViews();
        setFilterRecViews();
        setStickerRecViews();
        // All panels start hidden; each panel is slid back in by openList when its button is
        // pressed.
        footerOptions.setVisibility(View.INVISIBLE);
        FooterLists.setVisibility(View.INVISIBLE);
        closeList(framesList);
        closeList(filtersList);
        closeList(stickersList);
        closeList(footerOptions);
        // These flags are static and survive from a previous editor instance, so they are reset
        // here for a fresh session.
        fromEdit = false;
        hideOrSeek = true;
        subFooter = false;
        fromFinish = false;
        fromEditGif = true;
        hasGifs = 0; // kada je 0 nema gifova u pictureu
        countElements = 0;
        currentID = 0;
        gifoviZaFinish = new ArrayList<>();
        // Creates the ad manager singleton if none exists, then registers this activity so banner,
        // interstitial and native callbacks reach it.
        if(WebelinxAdManager.getInstance() == null) new WebelinxAdManager(getApplicationContext(), false);
        if(WebelinxAdManager.getInstance() != null) WebelinxAdManager.getInstance().setAdManagerListener(this);
        initBannerAM();
    }

    /**
     * Binds every view and click listener used later and opens the "Start" preferences editor that
     * the rating dialog writes to. It must run before anything touches picture, imageArea,
     * gifLayout or the panels.
     */
    private void init(){
        sp = getApplicationContext().getSharedPreferences("Start",Context.MODE_PRIVATE);
        editor = sp.edit();
        editor.apply();
        BannerHolder = (RelativeLayout) findViewById(R.id.banner);
        rootEdit = (ConstraintLayout) findViewById(R.id.rootEdit);
        imageArea = (ImageArea) findViewById(R.id.imageEditor);
        framesList = (RecyclerView) findViewById(R.id.framesList);
        filtersList = (RecyclerView) findViewById(R.id.filtersList);
        stickersList = (RecyclerView) findViewById(R.id.stickerList);
        header = (LinearLayout) findViewById(R.id.headerEditor);
        transition = (ConstraintLayout) findViewById(R.id.transition);
        rightButtons = (ConstraintLayout) findViewById(R.id.rightButtons);
        gifLayout = (RelativeLayout) findViewById(R.id.gifLayout);
        filters = (ImageView) findViewById(R.id.filterButton);
        filters.setOnClickListener(this);
        frames = (ImageView) findViewById(R.id.frameButton);
        frames.setOnClickListener(this);
        stickers = (ImageView) findViewById(R.id.stickerButton);
        stickers.setOnClickListener(this);
        text = (ImageView) findViewById(R.id.textButton);
        text.setOnClickListener(this);
        add = (ImageView) findViewById(R.id.add);
        add.setOnClickListener(this);
        edit = (ImageView) findViewById(R.id.edit);
        edit.setOnClickListener(this);
        remove = (ImageView) findViewById(R.id.delete);
        remove.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.backEditor);
        back.setOnClickListener(this);
        next = (ImageView) findViewById(R.id.newEditor);
        next.setOnClickListener(this);
        hideAndSeek = (ImageView) findViewById(R.id.hideSeek);
        hideAndSeek.setOnClickListener(this);
        Frame = (ImageView) findViewById(R.id.Frame);
        picture = (RelativeLayout) findViewById(R.id.picture);
        FooterLists = (RelativeLayout) findViewById(R.id.footerLists);
        footerOptions = (LinearLayout) findViewById(R.id.footerOptions);
        gifOrSticker = (GifImageView) findViewById(R.id.gifOrSticker);
        gifOrSticker.setOnClickListener(this);
    }

    /**
     * Puts the ad manager's banner view into the banner container. If the manager is missing, the
     * container is looked up again and cleared instead, and a banner is added only if the manager
     * now exists.
     */
    private void initBannerAM(){
        if(BannerHolder != null) {
            if(WebelinxAdManager.getInstance() != null){
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            } else {
                BannerHolder = (RelativeLayout) findViewById(R.id.banner);
                BannerHolder.removeAllViews();
                if(WebelinxAdManager.getInstance() != null){
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
                }
            }
        }
    }

    /**
     * Makes numberOfView the current selection across both layers: it hides the selection square
     * on every ImageArea image and marks only the GifImage whose _NumberView matches as selected.
     * Because ids are shared, at most one item on either layer ends up highlighted.
     */
    public static void invalidateOtherStickers(int numberOfView) {
        currentID = numberOfView;
        for (ImageArea.Img img : imageArea.images)
            img.hideSquere();
        imageArea.invalidate();
        for (int i = 0; i < gifLayout.getChildCount(); i++) {
            GifImage g = (GifImage) gifLayout.getChildAt(i);
            if (g._NumberView == numberOfView)
                g.set_Selected(true);
            else
                g.set_Selected(false);
        }
        gifLayout.invalidate();
    }

    /**
     * Counts sticker thumbnails by reflecting over the generated drawable ids and matching names
     * that contain "small_sticker_". The match is by substring, not prefix, and every call scans
     * all drawable fields again.
     */
    private int get_no_stickers() {
        int res = 0;
        // get stickers res
        final Field[] fields = R.drawable.class.getFields();
        for (int i = 0; i < fields.length; i++) {
            // treba ispitati da li ucitava samo naljepnice, u resources imam i ikonice
            if (fields[i].getName().contains("small_sticker_")) res++;
        }
        return res;
    }

    /**
     * Counts available gifs the same way, by drawable names that contain "rage_".
     */
    private int get_no_gifs() {
        int res = 0;
        // get gifs res
        final Field[] fields = R.drawable.class.getFields();
        for (int i = 0; i < fields.length; i++) {
            // treba ispitati da li ucitava samo gifove, u resources imam i ikonice
            if (fields[i].getName().contains("rage_")) res++;
        }
        return res;
    }

    /**
     * false while stickersList shows the sticker adapter, true while it shows the gif adapter;
     * edit uses it to decide which layer the selection belongs to.
     */
    boolean gifOrStick;

    /**
     * Builds the sticker and gif adapters, which share stickersList, and clamps each to the number
     * unlocked. If everything is unlocked, the reward button is hidden and the stored count is cut
     * down to what exists. For example, with 20 stickers and 25 stored, 20 are shown and 20
     * stored; with 10 stored, 10 are shown.
     */
    private void setStickerRecViews() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        stickersList.setLayoutManager(linearLayoutManager);
        sp_rewards = getApplicationContext().getSharedPreferences("rewards", Context.MODE_PRIVATE);
        editor_rewards = sp_rewards.edit();
        // A missing key reads as 5, which matches the initial count of stickerCount.
        int sp_r_stickers = sp_rewards.getInt("stickers",5);
        int stickerCount = 5;
        if(get_no_stickers()<=sp_r_stickers) {
            stickerCount = get_no_stickers();
            reward_stickers.setVisibility(View.GONE);
            editor_rewards.putInt("stickers",stickerCount);
        } else {
            stickerCount=sp_r_stickers;
        }
        int sp_r_gifs = sp_rewards.getInt("gifs",5);
        int gifCount = 5;
        if(get_no_gifs()<=sp_r_gifs) {
            gifCount = get_no_gifs();
            reward_gifs.setVisibility(View.GONE);
            editor_rewards.putInt("gifs",gifCount);
        } else {
            gifCount=sp_r_gifs;
        }
        // One commit covers both the sticker and the gif clamp above.
        editor_rewards.commit();
        stickerAdapter = new StickerAdapter(this, stickerCount, new StickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int number) {
                // Picks resolve to the full-size "sticker_N" drawable by name at run time, while
                // the list itself shows the "small_sticker_" thumbnails.
                String name = "sticker_" + String.valueOf(number);
                int stickerID = getApplicationContext().getResources().getIdentifier(name, "drawable", getApplicationContext().getPackageName());
                Bitmap stickerBitmap = BitmapFactory.decodeResource(getResources(), stickerID);
                // A new sticker takes the next id from countElements; in edit mode the selected
                // sticker's bitmap is swapped and its id kept.
                if (!fromEdit) {
                    countElements++;
                    addSticker(stickerBitmap,name,countElements);
                }else {
                    changeLastSticker(stickerBitmap,name);
                }
                LoadingActivity.counter++;
                checkCount();
            }


        });

        // A new gif is added as a GifImage view to gifLayout, not to ImageArea, and is tracked in
        // gifoviZaFinish and counted in hasGifs. In edit mode only the selected gif's animation is
        // swapped.
        gifAdapter = new GifAdapter(MakerActivity.this, gifCount, new GifAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int number) {
                if(!fromEdit) {
                    String gifName = "rage_" + String.valueOf(number);
                    GifImage newGif = new GifImage(MakerActivity.this, gifName, 0, MakerActivity.this);
                    gifLayout.addView(newGif);
                    gifoviZaFinish.add(newGif);
                    picture.invalidate();
                    hasGifs++;
                    countElements++;
                    // The id is assigned after the view is added; until then the new gif cannot
                    // match currentID.
                    newGif.set_NumberView(countElements);
                } else {
                    GifImage gif = getSelectedGif();
                    if(gif!=null){
                        String gifname = "rage_" + String.valueOf(number);
                        gif.setGifImage(gifname);
                    }
                }
                LoadingActivity.counter++;
                checkCount();
            }
        });

        stickersList.setAdapter(stickerAdapter);
        // Resets the shared list to show stickers, matching the adapter just set.
        gifOrStick = false; // stickersList
    }
    /**
     * Adds a sticker as type 0 under the given id and selects it. lookAtLastValues is cleared for
     * a fresh item, whereas the replacement paths set it to true before re-adding.
     */
    public void addSticker(Bitmap bm, String string, int id){
        ImageArea.lookAtLastValues = false;
        imageArea.addImage(id,bm,0,string);
        imageArea.selectLastImageByType(0);

    }
    /**
     * Replaces the selected sticker in place: it removes it and adds the new bitmap with the same
     * id, so currentID and delete still match it. Only type 0 items are replaced. A null selection
     * throws inside the try and is only logged.
     */
    public static void changeLastSticker(Bitmap bm, String string){
        try {
            ImageArea.Img current = imageArea.getSelectedImage();
            if (current.resourceType == 0) {
                ImageArea.lookAtLastValues = true;
                imageArea.removeSelected();
                imageArea.addImage(current.id, bm, 0, string);
                imageArea.selectLastImageByType(0);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Applies a GPU filter to the original photo and puts the result into image 0. The file is
     * decoded again on each call, so filters never stack: choosing a second filter replaces the
     * first.
     */
    public void setImageWithFilter(Context context, GPUImageFilter filter, int position){

        Bitmap temp = BitmapFactory.decodeFile(path);
        // Portrait photos are rotated 270 degrees so they become landscape and fit the 16:9 area.
        if (temp.getWidth() < temp.getHeight()) {
            Matrix matrix = new Matrix();
            matrix.postRotate(270);
            temp = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);
        }
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setImage(temp); // this loads image on the current thread, should be run in a thread
        gpuImage.setFilter(filter);
        temp = gpuImage.getBitmapWithFilterApplied();
        ImageArea.Img current = imageArea.images.get(0);
        // Keeps the existing characteristic of the base image and replaces only its bitmap, again
        // as type 1.
        imageArea.replaceImage(temp,1,current.characteristic,0);
    }
    /**
     * Builds the filter picker from CurveHelper's filter list. The adapter previews each filter on
     * a single 160x100 downscaled copy of the photo held by one GPUImage.
     */
    private void setFilterRecViews(){

        try {
            ArrayList<GPUImageFilter> filters = new CurveHelper().getFilters();
            String path = getIntent().getStringExtra("pathToFile");
            Bitmap temp = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path), 160, 100, false);
            GPUImage gpuImage = new GPUImage(getApplicationContext());
            gpuImage.setImage(temp); // this loads image on the current thread, should be run in a thread
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
            filtersList.setLayoutManager(linearLayoutManager);
            filterAdapter = new FilterAdapter(getApplicationContext(), gpuImage, filters, new FilterAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int number, GPUImageFilter filter) {
                    setImageWithFilter(getApplicationContext(), filter, number);
                    LoadingActivity.counter++;
                    checkCount();

                }

            });
            filtersList.setAdapter(filterAdapter);
        } catch (OutOfMemoryError ignored) {

        }
    }

    /**
     * Counts frame thumbnails by drawable names that contain "small_frame_".
     */
    private int get_no_frames() {
        int res = 0;
        // get frames res
        final Field[] fields = R.drawable.class.getFields();
        for (int i = 0; i < fields.length; i++) {
            // treba ispitati da li ucitava samo projekte, u resources imam i ikonice
            if (fields[i].getName().contains("small_frame_")) res++;
        }
        return res;
    }

    /**
     * Builds the frame picker, showing the smaller of the available and unlocked frame counts and
     * hiding the reward button when all are unlocked. Unlike the sticker builder, it does not
     * write the clamped count back.
     */
    private void setFrameRecViews() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        framesList.setLayoutManager(linearLayoutManager);
        sp_rewards = getApplicationContext().getSharedPreferences("rewards", Context.MODE_PRIVATE);
        int sp_r_frames = sp_rewards.getInt("frames",5);
        int frameCount = 5;
        if(get_no_frames()<=sp_r_frames) {
            frameCount = get_no_frames();
            reward_frames.setVisibility(View.GONE);
        } else {
            frameCount=sp_r_frames;
        }
        frameAdapter = new FrameAdapter(getApplicationContext(), frameCount, new FrameAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Position 0 means no frame: a fully transparent bitmap the size of the Frame view
                // is loaded into it. If Frame has no size yet, createBitmap throws and the catch
                // shows a toast.
                if (position == 0) {
                    try {
                        Bitmap emptyFrame = Bitmap.createBitmap(Frame.getWidth(), Frame.getHeight(), Bitmap.Config.ARGB_8888);
                        Glide.with(getApplicationContext()).load(emptyFrame).into(Frame);
                    } catch (Exception | OutOfMemoryError eFrame) {
                        Toast.makeText(getApplicationContext(), "Glide error", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Other positions load the full "big_frame_N" drawable into the Frame overlay
                    // through Glide.
                    String name = "big_frame_" + String.valueOf(position);
                    int frameID = getApplicationContext().getResources().getIdentifier(name, "drawable", getApplicationContext().getPackageName());
                    try {
                        Glide.with(getApplicationContext()).load(frameID).into(Frame);
                    } catch (Exception | OutOfMemoryError eFrame) {
                        Toast.makeText(getApplicationContext(), "Glide error", Toast.LENGTH_SHORT).show();
                    }
                }
                LoadingActivity.counter++;
                checkCount();
            }
        });
        framesList.setAdapter(frameAdapter);
    }
    /**
     * Fits a 16:9 rectangle inside the display. The long side follows the orientation, then
     * whichever side is too large is cut to the other: 1080x1920 portrait gives width 1080 and
     * height (int)(1080*0.5625) = 607; 2340x1080 landscape keeps height 1080 and gets width
     * (int)(1080*1.7777778) = 1920.
     */
    private void getMetrics(Resources res){
        DisplayMetrics metrics = res.getDisplayMetrics();
        displayWidth = (res.getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
        displayHeight = (res.getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) ? Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);
        if(displayHeight>(int)(displayWidth*0.5625f)) {
            displayHeight = (int)(displayWidth*0.5625f);
        }else {
            displayWidth = (int)(displayHeight*1.7777778f);
        }
    }



    /**
     * Renders a view into a new ARGB bitmap at its current size. It returns null when the view has
     * not been laid out yet (zero width or height).
     */
    public Bitmap loadBitmapFromView(View v) {
        int w = v.getWidth();
        int h = v.getHeight();
        Bitmap bm = null;
        if (w > 0 && h > 0) {
            bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bm);
            // Lays the view out at the origin so it draws at 0,0 on the canvas, whatever its
            // position in the parent.
            v.layout(0, 0, v.getWidth(), v.getHeight());
            v.draw(c);
        }

        return bm;
    }
    /**
     * Handles every button. Panel buttons keep frame_on, filter_on, sticker_on and text_on
     * exclusive by closing whichever other panel is open, and most branches end by counting the
     * tap toward the rating prompt.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add:
                // Outside text mode, add switches to adding new stickers or gifs (fromEdit false);
                // in text mode it opens the text editor for a new text item.
                if(!text_on) {
                    fromEdit = false;
                    FooterLists.setVisibility(View.VISIBLE);
                    stickers.setImageDrawable(getResources().getDrawable(R.drawable.button_stickers_click));
                    if (filter_on) {
                        filter_on = false;
                        filters.setImageDrawable(getResources().getDrawable(R.drawable.button_filters));
                        closeList(filtersList);
                    }
                    if (frame_on) {
                        frame_on = false;
                        frames.setImageDrawable(getResources().getDrawable(R.drawable.button_frame));
                        closeList(framesList);
                    }
                    if (text_on) {
                        text_on = false;
                        text.setImageDrawable(getResources().getDrawable(R.drawable.button_text));
                        closeList(footerOptions);
                    }
                }
                else{
                    textEdit = false;
                    SAVE = true;
                    // Builds the background for the text editor: the picture container, then
                    // ImageArea, then the frame drawn over it, so the frame stays on top.
                    Bitmap bit =  loadBitmapFromView(picture);
                    Bitmap imageAreaBitmap =  loadBitmapFromView(imageArea);
                    Bitmap layer_frame = loadBitmapFromView(Frame);
                    Canvas c = new Canvas(bit);
                    Matrix matrix = new Matrix();
                    c.drawBitmap(imageAreaBitmap,matrix,null);
                    c.drawBitmap(layer_frame,matrix,null);

                    if(bit != null) {
                        // The previous composite is recycled before the new copy replaces it, so
                        // only one finishBitmap is held at a time.
                        if(finishBitmap!=null) {
                            finishBitmap.recycle();
                            finishBitmap = null;
                        }
                        finishBitmap = bit.copy(bit.getConfig(), true);
                        bit.recycle();
                    }

                    Intent intent = new Intent(this,KeyboardActivity.class);
                    // The result comes back in onActivityResult, which adds new text because
                    // textEdit is false.
                    startActivityForResult(intent,TEXT_ACTIVITY);

                }
                LoadingActivity.counter++;
                checkCount();
                break;
            case R.id.edit:
                            // Outside text mode, edit needs a selection on the layer the list
                            // currently shows: an ImageArea image for stickers, or a GifImage for
                            // gifs. It then reopens the sticker list with fromEdit set so the next
                            // pick replaces that item.
                            if(!text_on) {
                                if (!gifOrStick) {
                                    ImageArea.Img current = imageArea.getSelectedImage();
                                    if (current != null) {
                                        FooterLists.setVisibility(View.VISIBLE);
                                        stickers.setImageDrawable(getResources().getDrawable(R.drawable.button_stickers_click));
                                        if (filter_on) {
                                            filter_on = false;
                                            filters.setImageDrawable(getResources().getDrawable(R.drawable.button_filters));
                                            closeList(filtersList);
                                        }
                                        if (frame_on) {
                                            frame_on = false;
                                            frames.setImageDrawable(getResources().getDrawable(R.drawable.button_frame));
                                            closeList(framesList);
                                        }
                                        if (text_on) {
                                            text_on = false;
                                            text.setImageDrawable(getResources().getDrawable(R.drawable.button_text));
                                            closeList(footerOptions);
                                        }
                                        openList(stickersList);
                                        fromEdit = true;
                                    }
                                } else {
                                    GifImage gif = getSelectedGif();
                                    if (gif != null) {
                                        FooterLists.setVisibility(View.VISIBLE);
                                        stickers.setImageDrawable(getResources().getDrawable(R.drawable.button_stickers_click));
                                        if (filter_on) {
                                            filter_on = false;
                                            filters.setImageDrawable(getResources().getDrawable(R.drawable.button_filters));
                                            closeList(filtersList);
                                        }
                                        if (frame_on) {
                                            frame_on = false;
                                            frames.setImageDrawable(getResources().getDrawable(R.drawable.button_frame));
                                            closeList(framesList);
                                        }
                                        if (text_on) {
                                            text_on = false;
                                            text.setImageDrawable(getResources().getDrawable(R.drawable.button_text));
                                            closeList(footerOptions);
                                        }
                                        openList(stickersList);
                                        fromEdit = true;
                                    }
                                }
                            }
                            else{
                                try {
                                    // Text edit path: textEdit makes onActivityResult replace the
                                    // selected text rather than add new text.
                                    textEdit = true;
                                    SAVE = true;
                                    ImageArea.Img current = imageArea.getSelectedImage();
                                    // Copies the selected bitmap before it is removed. With
                                    // nothing selected this line throws, the catch below swallows
                                    // it and nothing happens.
                                    Bitmap temp = Bitmap.createBitmap(current.nativeBitmap);

                                    if(current!=null) {
                                        // The stored text settings are loaded into the shared
                                        // Constants so the text editor starts from the existing
                                        // text, font and colours.
                                        if (current.resourceType == 2){
                                            TextOptions textOptions = (TextOptions) current.characteristic;
                                            Constants.CURRENT_FONT_COLOR = textOptions.textColor;
                                            Constants.CURRENT_OUTLINE_COLOR = textOptions.outlineColor;
                                            Constants.CURRENT_OUTLINE_OP = textOptions.outlineOpacity;
                                            Constants.CURRENT_FONT_OP = textOptions.textOpacity;
                                            Constants.CURRENT_TEXT = textOptions.text;
                                            Constants.CURRENT_FONT = textOptions.font;
                                        }

                                        // The selected item is removed before the snapshot so the
                                        // background passed to the editor does not include the
                                        // text being edited.
                                        imageArea.removeSelected();
                                        Bitmap bit = loadBitmapFromView(picture);
                                        Bitmap imageAreaBitmap = loadBitmapFromView(imageArea);
                                        Bitmap layer_frame = loadBitmapFromView(Frame);
                                        Canvas c = new Canvas(bit);
                                        Matrix matrix = new Matrix();
                                        c.drawBitmap(imageAreaBitmap, matrix, null);
                                        c.drawBitmap(layer_frame, matrix, null);

                                        // Re-adds the original copy and selects it. If the editor
                                        // is cancelled it stays as it was, and on success
                                        // onActivityResult replaces this selected item.
                                        ImageArea.lookAtLastValues = true;
                                        imageArea.addImage(temp, 2, current.characteristic);
                                        imageArea.selectLastImageByType(2);
                                        imageArea.invalidate();

                                        if (bit != null) {
                                            if (finishBitmap != null) {
                                                finishBitmap.recycle();
                                                finishBitmap = null;
                                            }
                                            finishBitmap = bit.copy(bit.getConfig(), true);
                                            bit.recycle();
                                        }

                                        Intent intent = new Intent(this, KeyboardActivity.class);
                                        startActivityForResult(intent, TEXT_ACTIVITY);
                                    }
                                }catch (NullPointerException e){

                                }

                            }
                LoadingActivity.counter++;
                checkCount();

                break;
            case R.id.delete:
                try {
                    // Deletes the item whose id equals currentID, but an ImageArea item goes only
                    // while the panel for its type is open: stickers (type 0) with the sticker
                    // panel, text (type 2) with the text panel. A gif with that id is removed from
                    // gifLayout and from gifoviZaFinish in any panel.
                    for (int i = 0; i < imageArea.images.size(); i++) {
                        ImageArea.Img current = imageArea.images.get(i);
                        if (current.id == currentID) {
                            if (sticker_on && current.resourceType == 0) {
                                imageArea.images.remove(i);
                            } else if (text_on && current.resourceType == 2) {
                                imageArea.images.remove(i);
                            }
                        }
                    }
                    for (int i = 0; i < gifoviZaFinish.size(); i++) {
                        GifImage gif = gifoviZaFinish.get(i);
                        if (gif._NumberView == currentID) {
                            gifLayout.removeView(gif);
                            gifoviZaFinish.remove(i);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                LoadingActivity.counter++;
                checkCount();
                break;
            case R.id.hideSeek:
                // Hiding slides the header out, retracts the right buttons and widens the
                // transition area. moveListClose must run before stretchList because it records
                // marginWidth, which stretchList animates from.
                if(hideOrSeek){
                    closeList(header);
                    moveListClose(rightButtons);
                    stretchList(transition);
                    hideOrSeek = false;
                    hideAndSeek.setImageDrawable(getResources().getDrawable(R.drawable.seek_btn));
                }else {
                    openList(header);
                    moveListOpen(rightButtons);
                    shrinkList(transition);
                    hideOrSeek = true;
                    hideAndSeek.setImageDrawable(getResources().getDrawable(R.drawable.hide_btn));
                }
                LoadingActivity.counter++;
                checkCount();
                break;
            // Filters show no reward buttons. The branch toggles: when open it closes the list,
            // and otherwise it opens filtersList after closing any other open panel.
            case R.id.filterButton:
                reward_frames.setVisibility(View.GONE);
                reward_stickers.setVisibility(View.GONE);
                reward_gifs.setVisibility(View.GONE);
                footerOptions.setWeightSum(3);
                if (!filter_on) {
                    filter_on = true;
                    FooterLists.setVisibility(View.VISIBLE);
                    filters.setImageDrawable(getResources().getDrawable(R.drawable.button_filters_click));
                    if (frame_on) {
                        frame_on = false;
                        frames.setImageDrawable(getResources().getDrawable(R.drawable.button_frame));
                        closeList(framesList);
                    }
                    if (text_on) {
                        text_on = false;
                        text.setImageDrawable(getResources().getDrawable(R.drawable.button_text));
                        closeList(footerOptions);
                    }
                    if (sticker_on) {
                        sticker_on = false;
                        subFooter = false;
                        stickers.setImageDrawable(getResources().getDrawable(R.drawable.button_stickers));
                        closeList(stickersList);
                        closeList(footerOptions);
                    }
                    openList(filtersList);
                }else {
                    closeList(filtersList);
                    filter_on = false;
                    filters.setImageDrawable(getResources().getDrawable(R.drawable.button_filters));
                }
                LoadingActivity.counter++;
                checkCount();
                break;
            case R.id.stickerButton:
                reward_frames.setVisibility(View.GONE);
                // The sticker panel also opens footerOptions as a sub-footer (subFooter), and the
                // weight sum differs from the other panels, which set 3.
                footerOptions.setWeightSum(4);
                if (!sticker_on) {
                    sticker_on = true;
                    subFooter = true;
                    FooterLists.setVisibility(View.VISIBLE);
                    stickers.setImageDrawable(getResources().getDrawable(R.drawable.button_stickers_click));
                    if (filter_on) {
                        filter_on = false;
                        filters.setImageDrawable(getResources().getDrawable(R.drawable.button_filters));
                        closeList(filtersList);
                    }
                    if (frame_on) {
                        frame_on = false;
                        frames.setImageDrawable(getResources().getDrawable(R.drawable.button_frame));
                        closeList(framesList);
                    }
                    if (text_on) {
                        text_on = false;
                        text.setImageDrawable(getResources().getDrawable(R.drawable.button_text));
                    }
                    openList(stickersList);
                    if (subFooter) {
                        openList(footerOptions);
                    }
                }else {
                    // Closing the sticker panel hides both reward buttons, since they only apply
                    // while sticker or gif pickers are visible.
                    closeList(stickersList);
                    reward_stickers.setVisibility(View.GONE);
                    reward_gifs.setVisibility(View.GONE);
                    if (subFooter) {
                        closeList(footerOptions);
                    }
                    subFooter = false;
                    sticker_on = false;
                    stickers.setImageDrawable(getResources().getDrawable(R.drawable.button_stickers));
                }
                LoadingActivity.counter++;
                checkCount();
                break;
            case R.id.gifOrSticker:
                // Swaps the shared list between stickers and gifs and shows the reward button for
                // the kind now listed, but only while fewer are unlocked than exist. With 30 gifs
                // and 10 unlocked, switching to gifs shows reward_gifs. A missing key reads as 100
                // here.
                if(gifOrStick){
                    if (sp_rewards.getInt("stickers", 100) < get_no_stickers()) {
                        reward_stickers.setVisibility(View.VISIBLE);
                        reward_gifs.setVisibility(View.GONE);
                    } else {
                        reward_stickers.setVisibility(View.GONE);
                        reward_gifs.setVisibility(View.GONE);
                    }
                    gifOrStick = false;
                    stickersList.setAdapter(stickerAdapter);
                    openList(stickersList);
                }else{
                    if (sp_rewards.getInt("gifs", 100) < get_no_gifs()) {
                        reward_stickers.setVisibility(View.GONE);
                        reward_gifs.setVisibility(View.VISIBLE);
                    } else {
                        reward_gifs.setVisibility(View.GONE);
                        reward_stickers.setVisibility(View.GONE);
                    }
                    gifOrStick = true;
                    stickersList.setAdapter(gifAdapter);
                    openList(stickersList);
                }
                LoadingActivity.counter++;
                checkCount();
                break;
            case R.id.backEditor:

                // Leaves directly, without the interstitial that onBackPressed may show.
                finish();

                break;

            // Saving has two paths. With no gifs, everything is flattened into finishBitmap. With
            // gifs, the layers under the frame and the frame are kept as separate bitmaps, and the
            // gif views are deselected and detached from gifLayout.
            case R.id.newEditor:
                SAVE = true;
                if(hasGifs==0){
                    Bitmap bit =  loadBitmapFromView(picture);
                    Bitmap imageAreaBitmap =  loadBitmapFromView(imageArea);
                        Bitmap layer_frame = loadBitmapFromView(Frame);
                    Canvas c = new Canvas(bit);
                    Matrix matrix = new Matrix();
                    c.drawBitmap(imageAreaBitmap,matrix,null);
                    c.drawBitmap(layer_frame,matrix,null);

                    if(bit != null) {
                        if(finishBitmap!=null) {
                            finishBitmap.recycle();
                            finishBitmap = null;
                        }
                        finishBitmap = bit.copy(bit.getConfig(), true);
                        bit.recycle();
                    }

                }else{
                    underFrameBitmap = loadBitmapFromView(imageArea);
                    frameBitmap = loadBitmapFromView(Frame);
                    // Detaching matters because an Android view can only have one parent at a
                    // time; onResume re-adds these views when fromFinish is set.
                    for(GifImage g : gifoviZaFinish){
                        g.set_Selected(false);
                        gifLayout.removeView(g);
                    }

                }
                Intent intent = new Intent(this,SaveAndShareActivity.class);
                startActivity(intent);
                break;
            // Toggles the text panel, which is footerOptions itself. Unlike most other branches,
            // this one does not count the tap toward the rating prompt.
            case R.id.textButton:
                reward_frames.setVisibility(View.GONE);
                reward_stickers.setVisibility(View.GONE);
                reward_gifs.setVisibility(View.GONE);
                footerOptions.setWeightSum(3);
                if (!text_on) {
                    text_on = true;
                    FooterLists.setVisibility(View.VISIBLE);
                    text.setImageDrawable(getResources().getDrawable(R.drawable.button_text_click));
                    if (frame_on) {
                        frame_on = false;
                        frames.setImageDrawable(getResources().getDrawable(R.drawable.button_frame));
                        closeList(framesList);
                    }
                    if (sticker_on) {
                        sticker_on = false;
                        subFooter = false;
                        stickers.setImageDrawable(getResources().getDrawable(R.drawable.button_stickers));
                        closeList(stickersList);
                    }
                    if (filter_on) {
                        filter_on = false;
                        filters.setImageDrawable(getResources().getDrawable(R.drawable.button_filters));
                        closeList(filtersList);
                    }
                    openList(footerOptions);
                }
                else {
                    closeList(footerOptions);
                    text_on = false;
                    text.setImageDrawable(getResources().getDrawable(R.drawable.button_text));
                }
                break;
            // Toggles the frame panel. The reward button for frames appears only while fewer
            // frames are unlocked than exist (a missing key reads as 45) and is hidden again on
            // close.
            case R.id.frameButton:
                reward_stickers.setVisibility(View.GONE);
                reward_gifs.setVisibility(View.GONE);
                if (!frame_on) {
                    frame_on = true;
                    footerOptions.setWeightSum(3);
                    FooterLists.setVisibility(View.VISIBLE);
                    frames.setImageDrawable(getResources().getDrawable(R.drawable.button_frame_select));
                    if (filter_on) {
                        filter_on = false;
                        filters.setImageDrawable(getResources().getDrawable(R.drawable.button_filters));
                        closeList(filtersList);
                    }
                    if (sticker_on) {
                        sticker_on = false;
                        subFooter = false;
                        stickers.setImageDrawable(getResources().getDrawable(R.drawable.button_stickers));
                        closeList(stickersList);
                        closeList(footerOptions);
                    }
                    if (text_on) {
                        text_on = false;
                        text.setImageDrawable(getResources().getDrawable(R.drawable.button_text));
                        closeList(footerOptions);
                    }
                    openList(framesList);
                    if (sp_rewards.getInt("frames",45) < get_no_frames()) reward_frames.setVisibility(View.VISIBLE);
                }
                else {
                    closeList(framesList);
                    frame_on = false;
                    frames.setImageDrawable(getResources().getDrawable(R.drawable.button_frame));
                    reward_frames.setVisibility(View.GONE);
                }
                LoadingActivity.counter++;
                checkCount();
                break;
            default:
                break;
        }
    }
    /**
     * Linear search of the tracked gifs for the one whose _NumberView equals currentID; returns
     * null when the selection is an ImageArea item or nothing.
     */
    private GifImage getSelectedGif(){
        for(int i=0;i<gifoviZaFinish.size();i++){
            GifImage gif = gifoviZaFinish.get(i);
            if(gif._NumberView==currentID) return gif;
        }
        return null;
    }

    /**
     * Which footer panel is open. Each branch in onClick that opens a panel clears the other
     * three, so at most one is true.
     */
    boolean frame_on = false;
    boolean filter_on = false;
    boolean sticker_on = false;
    boolean text_on = false;

    /**
     * Widens the right margin of the transition area from 0 back to the recorded marginWidth over
     * 500 ms, but only while some footer panel is open.
     */
    private void shrinkList(final ConstraintLayout transS){
        if (sticker_on || text_on || filter_on || frame_on) {
            final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) transS.getLayoutParams();
            final ValueAnimator slideAnimator = ValueAnimator.ofInt(0, marginWidth);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    params.rightMargin = (Integer) slideAnimator.getAnimatedValue();
                    transS.setLayoutParams(params);
                }
            });

            slideAnimator.setDuration(500);
            slideAnimator.start();
        }
    }

    /**
     * Animates the transition area's right margin from marginWidth down to 0, again only while a
     * panel is open; it relies on moveListClose having just set marginWidth.
     */
    private void stretchList(final ConstraintLayout transS){
        if(sticker_on || text_on || filter_on || frame_on) {
            final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) transS.getLayoutParams();
            final ValueAnimator slideAnimator = ValueAnimator.ofInt(marginWidth,0);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    params.rightMargin = (Integer) slideAnimator.getAnimatedValue();
                    transS.setLayoutParams(params);
                }
            });
            slideAnimator.setDuration(500);
            slideAnimator.start();
        }
    }

    /**
     * Slides a view back by animating its right margin from 0 to the marginWidth saved when it was
     * hidden.
     */
    private void moveListOpen(final View view) {
        final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        final ValueAnimator slideAnimator = ValueAnimator.ofInt(0, marginWidth);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.rightMargin = (Integer) slideAnimator.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        slideAnimator.setDuration(500);
        slideAnimator.start();
    }

    @Override
    protected void onResume() {
        // Resumes the rewarded ad, clears SAVE after returning from the text or save screen, and
        // marks the app as in the foreground for the ad manager.
        super.onResume();
        mRewardedVideoAd.resume(this);
        if(SAVE){
            SAVE=false;
        }
        // Back from the save screen: its gifs go back into gifLayout and can be touched again.
        if(fromFinish){
            // The gifs detached in newEditor are reattached here when fromFinish is true, so they
            // appear and can be touched again.
            fromFinish=false;
            fromEditGif=true;
            for(GifImage g : gifoviZaFinish) gifLayout.addView(g);
        }
        WebelinxAdManager.inApp = true;
        if(WebelinxAdManager.getInstance() != null) WebelinxAdManager.getInstance().setAdManagerListener(this);
        // Rebuilds the banner only if the container reference was lost; otherwise the existing
        // banner is kept.
        if(BannerHolder == null) {
            BannerHolder = (RelativeLayout) findViewById(R.id.banner);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // inApp false tells the ad manager the editor is no longer in the foreground; onResume
        // sets it back.
        WebelinxAdManager.inApp = false;
        mRewardedVideoAd.pause(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the rewarded ad and the banner AdView, which is expected as the container's
        // first child, then tells the ad manager the app is exiting.
        mRewardedVideoAd.destroy(this);
        if(BannerHolder!=null && BannerHolder.getChildCount() > 0) ((AdView) BannerHolder.getChildAt(0)).destroy();

        if(WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().exitApp();
    }

    @Override
    public void onBackPressed() {
        // If the ad manager shows an interstitial for this key, the activity stays open and
        // onInterstitialClose finishes it; otherwise it finishes right away.
        if(WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))){
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Records the view's current right margin into marginWidth, then animates the margin to 0 so
     * the view slides off. The open animations later restore that recorded value.
     */
    private void moveListClose(final View view) {
        final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        marginWidth = params.rightMargin;
        final ValueAnimator slideAnimator = ValueAnimator.ofInt(marginWidth, 0);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.rightMargin = (Integer) slideAnimator.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        slideAnimator.setDuration(500);
        slideAnimator.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the text editor is handled. On cancel nothing changes, and
        // in edit mode the original text re-added before launch stays in place.
        if (resultCode == RESULT_OK) {
            if(requestCode==TEXT_ACTIVITY){
                SAVE = false;
                // New text takes the next id from countElements and uses the bitmap that
                // KeyboardActivity left in toSave, plus the current settings in Constants.
                if(!textEdit){
                    ImageArea.lookAtLastValues = false;
                    countElements++;
                    TextOptions textOptions = new TextOptions(Constants.CURRENT_TEXT, Constants.CURRENT_FONT, Constants.CURRENT_FONT_COLOR, Constants.CURRENT_FONT_OP, Constants.CURRENT_OUTLINE_COLOR, Constants.CURRENT_OUTLINE_OP);
                    imageArea.addImage(countElements, KeyboardActivity.toSave, 2, textOptions);
                    imageArea.selectLastImageByType(2);
                }else{
                    // Edit: replaces the selected text with the new bitmap and settings while
                    // keeping its id, so currentID and delete still match it.
                    ImageArea.Img current = imageArea.getSelectedImage();
                    if(current.resourceType == 2){
                        ImageArea.lookAtLastValues = true;
                        imageArea.removeSelected();
                        TextOptions textOptions = new TextOptions(Constants.CURRENT_TEXT, Constants.CURRENT_FONT, Constants.CURRENT_FONT_COLOR, Constants.CURRENT_FONT_OP, Constants.CURRENT_OUTLINE_COLOR, Constants.CURRENT_OUTLINE_OP);
                        imageArea.addImage(current.id, KeyboardActivity.toSave, 2, textOptions);
                        imageArea.selectLastImageByType(2);
                    }
                }

            }
        }
    }

    /**
     * Slides a view in from the right: translationX goes from its width to 0 over 500 ms, and the
     * view becomes visible as the animation starts.
     */
    private void openList( final View v) {
        ObjectAnimator containerControllsAnimatorUp = ObjectAnimator.ofFloat(v, "translationX", v.getWidth(), 0.0f);
        containerControllsAnimatorUp.setDuration(500);
        containerControllsAnimatorUp.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        containerControllsAnimatorUp.start();
    }
    /**
     * Slides a view out to the right by its own width over 500 ms and sets it to GONE when the
     * animation ends. A view with zero width does not move and just disappears at the end.
     */
    private void closeList(final View v) {
        ObjectAnimator containerControllsAnimatorDown = ObjectAnimator.ofFloat(v, "translationX", 0.0f, v.getWidth());
        containerControllsAnimatorDown.setDuration(500);
        containerControllsAnimatorDown.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        containerControllsAnimatorDown.start();
    }

    @Override
    public void onInterstitialShow(String s) {

    }

    @Override
    public void onInterstitialClose(String s) {
        // Finishes only after the interstitial that onBackPressed requested, matched by the same
        // ad key, so other interstitials do not close the editor.
        if(s.equalsIgnoreCase(getString(R.string.Ad))){
            finish();
        }
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Loads the next rewarded video as soon as one closes; the reward buttons check isLoaded
        // and do nothing until it is ready.
        mRewardedVideoAd.loadAd(getString(R.string.AdMobReward), new AdRequest.Builder().build());
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        if (add_frames) {
            sp_rewards = getApplicationContext().getSharedPreferences("rewards", Context.MODE_PRIVATE);
            editor_rewards.putInt("frames", sp_rewards.getInt("frames", 0) + 5);
            editor_rewards.commit();
            setFrameRecViews();
            add_frames = false;

        }
        if (add_stickers) {
            sp_rewards = getApplicationContext().getSharedPreferences("rewards", Context.MODE_PRIVATE);
            editor_rewards.putInt("stickers", sp_rewards.getInt("stickers", 0) + 5);
            editor_rewards.commit();
            setStickerRecViews();
            add_stickers = false;

        }
        if (add_gifs) {
            sp_rewards = getApplicationContext().getSharedPreferences("rewards", Context.MODE_PRIVATE);
            editor_rewards.putInt("gifs", sp_rewards.getInt("gifs", 0) + 5);
            editor_rewards.commit();
            setStickerRecViews();
            add_gifs = false;

        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onBannerClicked() {
        // After a banner click, the old AdView is destroyed and replaced with a fresh banner from
        // the ad manager.
        if(BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
    }

    @Override
    public void onBannerLoaded() {
        // The banner container is shown only once a banner has loaded and hidden when loading
        // fails, so an empty slot takes no space.
        if(BannerHolder != null) BannerHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerFailedToLoad() {
        if(BannerHolder != null) BannerHolder.setVisibility(View.GONE);
    }
}

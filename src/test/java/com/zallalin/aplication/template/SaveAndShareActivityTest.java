/*
 * Drives the finish screen under Robolectric along the path a user takes. A small blue photo is
 * written to the cache and MakerActivity is built on it, optionally with the first gif placed. The
 * newEditor tap then yields the intent from which SaveAndShareActivity, or a subclass, is built.
 * Save, share, rate, back and new taps are checked against files in the public Pictures folder,
 * started intents, toasts, dialogs and preferences. LoadingActivity's static counter and
 * threshold, and MakerActivity's static bitmaps and gif list, carry state between screens, so
 * setUp resets the counters before each test.
 */
package com.zallalin.aplication.template;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zallalin.aplication.template.Helpers.GifImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveAndShareActivityTest {

    Application app;
    /**
     * pictures is the public Pictures folder and saved is its app-named subfolder, where the PNG
     * tests expect output.
     */
    File pictures;
    File saved;

    @Before
    public void setUp() {
        // The static counter and threshold outlive each test; a threshold of 1000 keeps the rate
        // prompt away unless a test lowers it, as the rate tests do with 2 and 0.
        LoadingActivity.counter = 0;
        LoadingActivity.countTop = 1000;
        app = RuntimeEnvironment.getApplication();
        // Saving checks this permission; the denied-path test revokes it itself.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Only the File object is made here; the folder may not exist until the first save, which
        // count allows for.
        saved = new File(pictures, app.getString(R.string.app_name));
    }

    /**
     * Returns a MakerActivity opened on a 64 by 48 solid blue PNG passed as pathToFile; with gif
     * true it also places the first gif, so the finish screen gets gif layers.
     */
    MakerActivity maker(boolean gif) throws Exception {
        File photo = new File(app.getCacheDir(), "photo.png");
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(photo);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent(app, MakerActivity.class).putExtra("pathToFile", photo.getPath());
        MakerActivity m = Robolectric.buildActivity(MakerActivity.class, intent).setup().get();
        if (gif) {
            // the gif list as a user opens it: stickers, then the gif toggle, then the first gif
            m.findViewById(R.id.stickerButton).performClick();
            m.findViewById(R.id.gifOrSticker).performClick();
            // The one-second idle lets the gif list fill before its first child is read; with no
            // children getChildAt returns null and the click throws.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ViewGroup list = m.findViewById(R.id.stickerList);
            list.getChildAt(0).findViewById(R.id.gifItem).performClick();
        }
        return m;
    }

    /**
     * Leaves the editor through newEditor and checks the intent targets SaveAndShareActivity. It
     * then builds c from that same intent, so a subclass such as Reporting gets the same extras;
     * the unchecked cast holds because c extends SaveAndShareActivity.
     */
    ActivityController<SaveAndShareActivity> open(MakerActivity m, Class<? extends SaveAndShareActivity> c) {
        m.findViewById(R.id.newEditor).performClick();
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<SaveAndShareActivity> ctl = (ActivityController<SaveAndShareActivity>) Robolectric.buildActivity(c, next).setup();
        // Drains work posted during setup before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return ctl;
    }

    SaveAndShareActivity screen(boolean gif) throws Exception {
        return open(maker(gif), SaveAndShareActivity.class).get();
    }

    /**
     * Polls while progressLayout is visible, at most 150 rounds of idle plus a 20 ms sleep, about
     * three seconds; the sleep gives work outside the main looper time to finish. It never fails
     * on timeout: a save still running shows up in the file assertions that follow.
     */
    void waitForSave(SaveAndShareActivity a) throws Exception {
        for (int i = 0; i < 150 && a.findViewById(R.id.progressLayout).getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Registers a fake activity pkg.Main with a filter for the action plus an optional MIME type
     * and URI scheme, so implicit intents of that shape resolve. CATEGORY_DEFAULT is added because
     * startActivity only matches filters that declare it; for example, ACTION_VIEW with scheme
     * market makes rate links startable.
     */
    void handler(String pkg, String action, String type, String scheme) throws Exception {
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(action);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) f.addDataType(type);
        if (scheme != null) f.addDataScheme(scheme);
        pm.addIntentFilterForActivity(c, f);
    }

    /**
     * Throws ClassCastException if the drawable is not a BitmapDrawable; callers use assertSame,
     * so the very Bitmap object is checked, not equal pixels.
     */
    Bitmap shown(SaveAndShareActivity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * dir.list() returns null when the folder does not exist, which is counted as 0 files.
     */
    int count(File dir) {
        String[] names = dir.list();
        return names == null ? 0 : names.length;
    }

    @Test
    public void showsFinishedPictureWithoutGifs() throws Exception {
        // Without a gif the screen shows the MakerActivity.finishBitmap object itself and adds no
        // gif views.
        SaveAndShareActivity a = screen(false);
        assertNotNull(MakerActivity.finishBitmap);
        assertSame(MakerActivity.finishBitmap, shown(a, R.id.imageFinish));
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.gifsFinish)).getChildCount());
    }

    @Test
    public void savesPngOfShownPicture() throws Exception {
        // The PNG must land in the app-named subfolder, sized exactly like the laid-out
        // imageFinish, be handed to the media scanner and be confirmed by a Saved toast.
        SaveAndShareActivity a = screen(false);
        a.findViewById(R.id.save).performClick();
        waitForSave(a);
        File[] files = saved.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png"));
        java.awt.image.BufferedImage png = ImageIO.read(files[0]);
        assertEquals(a.findViewById(R.id.imageFinish).getWidth(), png.getWidth());
        assertEquals(a.findViewById(R.id.imageFinish).getHeight(), png.getHeight());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(files[0].getAbsolutePath()));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savesAnimatedGifOverLayers() throws Exception {
        // With a gif the picture is split into the layer under the frame and the frame itself, and
        // the gif view is moved into gifsFinish.
        SaveAndShareActivity a = screen(true);
        GifImage gif = MakerActivity.gifoviZaFinish.get(0);
        assertSame(MakerActivity.underFrameBitmap, shown(a, R.id.imageFinish));
        assertSame(MakerActivity.frameBitmap, shown(a, R.id.frameFinish));
        assertSame(a.findViewById(R.id.gifsFinish), gif.getParent());
        a.findViewById(R.id.save).performClick();
        waitForSave(a);
        File out = null;
        // The GIF is looked for directly in Pictures, not in the app subfolder; if several match,
        // the last one listed wins.
        for (File f : pictures.listFiles()) if (f.getName().endsWith(".gif")) out = f;
        assertNotNull(out);
        ImageReader r = ImageIO.getImageReadersByFormatName("gif").next();
        r.setInput(ImageIO.createImageInputStream(out));
        // The file must hold four frames; GIF delayTime counts hundredths of a second, so 10 on
        // the last frame means 100 ms.
        assertEquals(4, r.getNumImages(true));
        IIOMetadataNode tree = (IIOMetadataNode) r.getImageMetadata(3).getAsTree("javax_imageio_gif_image_1.0");
        assertEquals("10", ((IIOMetadataNode) tree.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime"));
        assertEquals(a.findViewById(R.id.rootFinish).getWidth(), r.getWidth(0));
    }

    @Test
    public void sharesPictureToInstalledApp() throws Exception {
        handler("com.instagram.android", Intent.ACTION_SEND, "image/*", null);
        SaveAndShareActivity a = screen(false);
        a.findViewById(R.id.insta).performClick();
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.instagram.android", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.link)));
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        InputStream in = app.getContentResolver().openInputStream(uri);
        java.awt.image.BufferedImage png = ImageIO.read(in);
        in.close();
        assertEquals(a.findViewById(R.id.imageFinish).getWidth(), png.getWidth());
        assertEquals(a.findViewById(R.id.imageFinish).getHeight(), png.getHeight());
    }

    @Test
    public void moreRateBackAndNew() throws Exception {
        // Covers the remaining buttons in order. More opens MoreAppsActivity, and rate starts
        // nothing while no handler takes market URIs but opens link_to_app once one is registered.
        // Back finishes and detaches the gif view, and new returns to LoadingActivity with
        // FLAG_ACTIVITY_CLEAR_TOP.
        SaveAndShareActivity a = screen(true);
        GifImage gif = MakerActivity.gifoviZaFinish.get(0);
        a.findViewById(R.id.more).performClick();
        assertEquals(MoreAppsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.rate).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        handler("com.android.vending", Intent.ACTION_VIEW, null, "market");
        a.findViewById(R.id.rate).performClick();
        assertEquals(app.getString(R.string.link_to_app), shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.backFinish).performClick();
        assertTrue(a.isFinishing());
        assertNull(gif.getParent());
        a.findViewById(R.id.newFinish).performClick();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void ratePromptOnResumeAfterCountedActions() throws Exception {
        handler("com.android.vending", Intent.ACTION_VIEW, null, "market");
        LoadingActivity.countTop = 2;
        ActivityController<SaveAndShareActivity> ctl = open(maker(false), SaveAndShareActivity.class);
        SaveAndShareActivity a = ctl.get();
        assertNull(ShadowDialog.getLatestDialog());
        a.findViewById(R.id.more).performClick();
        a.findViewById(R.id.more).performClick();
        ctl.pause().resume();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(0, LoadingActivity.counter);
        d.findViewById(R.id.dialog_button_yes).performClick();
        assertTrue(app.getSharedPreferences("Start", Context.MODE_PRIVATE).getBoolean("RATED_SP", false));
        assertFalse(d.isShowing());
        assertEquals(app.getString(R.string.link_to_app), shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void secondSaveTapWhileSavingIsIgnored() throws Exception {
        SaveAndShareActivity a = screen(false);
        a.findViewById(R.id.save).performClick();
        // The 5 ms pause lets the first save start so the second tap lands while it runs; only one
        // file is written, yet both taps are counted, giving 2.
        Thread.sleep(5);
        a.findViewById(R.id.save).performClick();
        waitForSave(a);
        assertEquals(1, count(saved));
        assertEquals(2, LoadingActivity.counter);
    }

    @Test
    public void withoutPermissionRequestsItAndWritesNothing() throws Exception {
        // With the permission denied, the tap requests it under REQUEST_EXTERNAL_STORAGE_CODE
        // instead of saving, and waitForSave must still return.
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        SaveAndShareActivity a = screen(false);
        a.findViewById(R.id.save).performClick();
        waitForSave(a);
        assertEquals(SaveAndShareActivity.REQUEST_EXTERNAL_STORAGE_CODE, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(0, count(saved));
        // the tap is not left blocked: once granted, the next tap saves
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.save).performClick();
        waitForSave(a);
        assertEquals(1, count(saved));
    }

    /**
     * Records the arguments of onShareTaskFinished without calling the parent. success stays null
     * until the callback runs, so unboxing it in an assertion throws NullPointerException if the
     * callback never fires.
     */
    public static class Reporting extends SaveAndShareActivity {
        Boolean success;
        String error;

        @Override
        public void onShareTaskFinished(boolean isSuccess, String error) {
            success = isSuccess;
            this.error = error;
        }
    }

    @Test
    public void shareReportsFailureWhenAppMissing() throws Exception {
        // No handler is registered for the fb target, so sharing must report failure with a
        // message naming the missing app and start nothing.
        Reporting a = (Reporting) open(maker(false), Reporting.class).get();
        a.findViewById(R.id.fb).performClick();
        assertFalse(a.success);
        assertTrue(a.error.contains("Facebook"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void rateDialogYesWithoutStoreStaysAndNoCloses() throws Exception {
        // A threshold of 0 makes the prompt show as soon as the screen opens. Without a store
        // handler, yes keeps the dialog open, shows a toast and still sets RATED_SP; no then
        // closes it without starting anything.
        LoadingActivity.countTop = 0;
        SaveAndShareActivity a = screen(false);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.dialog_button_yes).performClick();
        assertTrue(d.isShowing());
        assertEquals("Rate not available.", ShadowToast.getTextOfLatestToast());
        assertTrue(app.getSharedPreferences("Start", Context.MODE_PRIVATE).getBoolean("RATED_SP", false));
        d.findViewById(R.id.dialog_button_no).performClick();
        assertFalse(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}

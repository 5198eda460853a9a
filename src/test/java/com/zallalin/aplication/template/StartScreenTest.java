/*
 * Exercises the launcher screen under Robolectric: picking images from a fake MediaStore and the
 * storage-permission request answered through the activity result. It also covers taking a photo
 * through a FileProvider URI, the privacy page, the more-apps list and the shared Constants lists.
 * The static external and internal lists feed the gallery: tests fill them and the Media provider
 * registered in setUp serves them. setUp clears these lists and the FileProvider cache, so no test
 * sees another's rows or folders. Other apps are faked by install, which makes one exact intent
 * resolve.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallalin.aplication.template.Adapters.MoreAppsAdapter;
import com.zallalin.aplication.template.Helpers.Constants;
import com.zallalin.aplication.template.Helpers.Link;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    // MediaStore rows, oldest first
    static List<String> external = new ArrayList<>(), internal = new ArrayList<>();

    /**
     * Stands in for the media provider. query serves the external list for the external images URI
     * and the internal list for any other URI, each row being the path and 1. MatrixCursor
     * requires each row to match the projection length, so only two-column queries with the path
     * first work.
     */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String sort) {
            // The list is copied so the reverse below never reorders the shared one; for example
            // external [old, latest] with sort datetaken DESC gives [latest, old].
            List<String> rows = new ArrayList<>(uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? external : internal);
            if ("datetaken DESC".equals(sort)) Collections.reverse(rows);
            MatrixCursor c = new MatrixCursor(p);
            for (String path : rows) c.addRow(new Object[]{path, 1});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        LoadingActivity.counter = 0;
        LoadingActivity.countTop = 1000;
        external.clear();
        internal.clear();
        // Registers Media under the media authority so MediaStore URIs reach it.
        Robolectric.setupContentProvider(Media.class, "media");
        // As on a phone, the public Pictures folder lies in external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps the roots of its first call; Robolectric gives each test new folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * The permission is granted before the activity is built, so onCreate already sees it; with
     * false, storage stays ungranted. Each call builds a fresh LoadingActivity.
     */
    static LoadingActivity start(boolean granted) {
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        return Robolectric.buildActivity(LoadingActivity.class).setup().get();
    }

    /**
     * Makes exactly this intent resolve to a fake other.app activity, so handler checks and
     * startActivity find one.
     */
    static void install(Intent intent) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "other.app";
        ri.activityInfo.name = "other.app.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, ri);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a real 8 by 8 PNG to a temp file so gallery thumbnails have something to decode.
     */
    static String png() throws Exception {
        File f = File.createTempFile("img", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getPath();
    }

    @Test
    public void galleryShowsExternalThenInternalNewestFirstAndTapOpensMaker() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String old = png(), latest = png(), system = png();
        external.addAll(Arrays.asList(old, latest));
        internal.add(system);
        LoadingActivity a = start(true);
        a.findViewById(R.id.gallery).performClick();
        RecyclerView grid = a.findViewById(R.id.galleryRecView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rootView).getVisibility());
        // Thumbnails arrive off the main thread, so this polls up to 100 rounds of idle plus 20 ms
        // until the first cell has a drawable.
        for (int i = 0; i < 100 && (grid.getChildCount() == 0 || ((ImageView) grid.getChildAt(0)).getDrawable() == null); i++) {
            idle();
            Thread.sleep(20);
        }
        assertNotNull(((ImageView) grid.getChildAt(0)).getDrawable());
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(MakerActivity.class.getName(), next.getComponent().getClassName());
            opened.add(next.getStringExtra("pathToFile"));
        }
        assertEquals(Arrays.asList(latest, old, system), opened);
        // Back while the grid is open returns to rootView instead of finishing.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rootView).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
    }

    @Test
    public void withoutMountedStorageGalleryListsInternalImagesOnly() {
        // The external list is filled too, to show it is not read when storage is not mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        external.add("/sd/a.png");
        internal.add("/system/b.png");
        LoadingActivity a = start(true);
        a.findViewById(R.id.gallery).performClick();
        idle();
        RecyclerView grid = a.findViewById(R.id.galleryRecView);
        assertEquals(1, grid.getChildCount());
        grid.getChildAt(0).performClick();
        assertEquals("/system/b.png", shadowOf(a).getNextStartedActivity().getStringExtra("pathToFile"));
    }

    // The system's permission screen answers through the activity result, as on a phone.
    static void answer(LoadingActivity a, int result) {
        // Reads the request the activity started and checks it asks only for storage. It then
        // replies with RESULT_OK and matching names and results arrays.
        Intent ask = shadowOf(a).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        assertArrayEquals(new String[]{STORAGE}, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, answer);
    }

    @Test
    public void deniedStorageWithRationaleExplainsAsksAgainAndGrantOpensGallery() {
        LoadingActivity a = start(false);
        a.findViewById(R.id.gallery).performClick();
        // Set after the tap but before the answer, because the activity checks the rationale while
        // handling the denial.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        answer(a, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.permission_storage_gallery), shadowOf(dialog).getMessage());
        // The grid stays hidden until the permission is granted.
        assertEquals(View.GONE, a.findViewById(R.id.galleryRecView).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle so the repeated request is started before answer reads it.
        idle();
        answer(a, PackageManager.PERMISSION_GRANTED);
        assertEquals(View.VISIBLE, a.findViewById(R.id.galleryRecView).getVisibility());
    }

    @Test
    public void deniedStorageForGoodOffersSettingsAndReturnWithGrantOpensGallery() {
        // The rationale stays false, which the activity treats as denied for good, so it offers
        // settings instead.
        LoadingActivity a = start(false);
        a.findViewById(R.id.gallery).performClick();
        answer(a, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.permission_storage_gallery_settings), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + a.getPackageName(), settings.getDataString());
        // The permission is granted while away in settings; coming back with RESULT_CANCELED still
        // opens the gallery, since it follows the permission, not the result code.
        shadowOf(a.getApplication()).grantPermissions(STORAGE);
        shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.galleryRecView).getVisibility());
    }

    /**
     * Makes a camera app resolvable, grants storage and taps camera, leaving the capture intent
     * for the caller to read.
     */
    LoadingActivity cameraClicked() {
        install(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        LoadingActivity a = start(true);
        a.findViewById(R.id.camera).performClick();
        return a;
    }

    @Test
    public void cameraPhotoOpensMakerWithItsFile() {
        LoadingActivity a = cameraClicked();
        Intent capture = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The photo file exists before the camera starts. Its path is kept in cameraHelper and in
        // the activity's preferences under path, which the recreated-activity test relies on.
        File photo = new File(a.cameraHelper.mCurrentPhotoPath);
        assertTrue(photo.exists());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // EXTRA_OUTPUT must be the FileProvider content URI under its pictures root, not a file
        // URI.
        assertEquals("content://com.zallalin.aplication.template.fileprovider/pictures/Pictures/" + photo.getName(), out.toString());
        assertEquals(photo.getPath(), a.getPreferences(Context.MODE_PRIVATE).getString("path", null));
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        Intent maker = shadowOf(a).getNextStartedActivity();
        assertEquals(MakerActivity.class.getName(), maker.getComponent().getClassName());
        assertEquals(photo.getPath(), maker.getStringExtra("pathToFile"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
    }

    @Test
    public void cancelledCameraDeletesTheFile() {
        LoadingActivity a = cameraClicked();
        Intent capture = shadowOf(a).getNextStartedActivity();
        File photo = new File(a.cameraHelper.mCurrentPhotoPath);
        shadowOf(a).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertFalse(photo.exists());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void photoTakenWhileStartWasRecreatedOpensMakerWithStoredPath() {
        String path = cameraClicked().cameraHelper.mCurrentPhotoPath;
        LoadingActivity recreated = start(true);
        recreated.onActivityResult(1313, Activity.RESULT_OK, null);
        assertEquals(path, shadowOf(recreated).getNextStartedActivity().getStringExtra("pathToFile"));
    }

    @Test
    public void withoutCameraAppNothingStartsAndNoFileIsMade() {
        LoadingActivity a = start(true);
        a.findViewById(R.id.camera).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(a.cameraHelper.mCurrentPhotoPath);
    }

    @Test
    public void privacyPolicyShowsTextAndBackCloses() {
        LoadingActivity a = start(false);
        a.findViewById(R.id.privacyPolicy).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        PrivacyPolicyActivity p = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        TextView text = p.findViewById(R.id.privacyText);
        assertEquals(p.getString(R.string.privacy_policy_text), text.getText().toString());
        assertTrue(text.getParent() instanceof ScrollView);
        p.findViewById(R.id.backPrivacy).performClick();
        assertTrue(p.isFinishing());
    }

    RecyclerView moreApps(MoreAppsActivity m) {
        // Idle lets the RecyclerView lay out its rows before they are counted.
        idle();
        return m.findViewById(R.id.recyclerMore);
    }

    @Test
    public void moreAppsListsLinksAndTapOpensLinkAndCloses() {
        start(false);
        install(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.zallalin.com")));
        MoreAppsActivity m = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        RecyclerView list = moreApps(m);
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("Website", ((TextView) row.findViewById(R.id.textMain)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.iconMain)).getDrawable());
        row.performClick();
        Intent view = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.zallalin.com", view.getDataString());
        assertTrue(m.isFinishing());
        MoreAppsActivity back = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        back.onBackPressed();
        assertTrue(back.isFinishing());
    }

    @Test
    public void moreAppsLinkWithoutAppOnlyCloses() {
        start(false);
        MoreAppsActivity m = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        moreApps(m).getChildAt(0).performClick();
        assertNull(shadowOf(m).getNextStartedActivity());
        assertTrue(m.isFinishing());
    }

    @Test
    public void moreAppsRowReboundToLinkWithoutIconOpensThatLink() {
        start(false);
        // Appends a third link to the singleton list; its icon name has no shipped image.
        Constants.getInstance().getLinks().add(new Link("Blog", "https://blog.zallalin.com", "blog.png"));
        install(new Intent(Intent.ACTION_VIEW, Uri.parse("https://blog.zallalin.com")));
        MoreAppsActivity m = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        RecyclerView list = moreApps(m);
        // a scrolled list binds the first row again, to the link whose icon is not shipped
        MoreAppsAdapter.ViewHolder row = (MoreAppsAdapter.ViewHolder) list.getChildViewHolder(list.getChildAt(0));
        ((MoreAppsAdapter) list.getAdapter()).onBindViewHolder(row, 2);
        assertEquals("Blog", ((TextView) row.itemView.findViewById(R.id.textMain)).getText().toString());
        // The icon left by the earlier binding must be cleared, and the tap must follow the newly
        // bound link.
        assertNull(((ImageView) row.itemView.findViewById(R.id.iconMain)).getDrawable());
        row.itemView.performClick();
        assertEquals("https://blog.zallalin.com", shadowOf(m).getNextStartedActivity().getDataString());
    }

    @Test
    public void startingAgainKeepsOneEntryPerSetting() {
        start(false);
        start(false);
        assertEquals(3, Constants.getInstance().getFonts().size());
        assertEquals(2, Constants.getInstance().getLinks().size());
    }
}

/*
 * Robolectric tests for MakerActivity, the photo editor. open writes a solid-colour PNG and starts
 * the editor on it. click, tap and the touch helpers drive buttons, list rows and synthetic
 * MotionEvents on MakerActivity.picture, advancing the main looper after each step. Results are
 * read from MakerActivity's statics: imageArea with its images and selection, gifLayout,
 * gifoviZaFinish, currentID and the finish bitmaps. touch returns whether the picture consumed a
 * DOWN, and the tests use that as a hit test for stickers, gifs and texts.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zallalin.aplication.template.Adapters.GifAdapter;
import com.zallalin.aplication.template.Helpers.CurveHelper;
import com.zallalin.aplication.template.Helpers.GifImage;
import com.zallalin.aplication.template.MyComponents.ImageArea;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MakerActivityTest {
    /**
     * An opaque fill for the test photo; pixel checks compare against it to tell whether a filter
     * changed the photo.
     */
    static final int PHOTO = 0xFF336699;
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    ActivityController<MakerActivity> ctl;
    MakerActivity a;
    ImageArea area;
    /**
     * Event time in milliseconds; touch moves it forward so every event is later than the one
     * before.
     */
    long t;

    @Before
    public void setUp() {
        LoadingActivity.counter = 0;
        LoadingActivity.countTop = 1000;
        // finishBitmap is static, so it is cleared here to let a test assert that Next leaves it
        // null.
        MakerActivity.finishBitmap = null;
    }

    void open(int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(PHOTO);
        File f = tmp.newFile();
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // setup drives the activity through create, start and resume, so layout and the static
        // views are ready.
        ctl = Robolectric.buildActivity(MakerActivity.class, new Intent().putExtra("pathToFile", f.getPath())).setup();
        a = ctl.get();
        // imageArea is static, so a second open in the same test points area at the new editor.
        area = MakerActivity.imageArea;
    }

    void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    void idle() {
        // Each step moves the clock 600 ms, so delayed posts and animations run before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    RecyclerView list(int id) {
        return (RecyclerView) a.findViewById(id);
    }

    View row(int list, int i) {
        RecyclerView.Adapter ad = list(list).getAdapter();
        // A fresh holder is bound outside the list's layout, so any row can be checked without
        // scrolling.
        RecyclerView.ViewHolder h = ad.createViewHolder(list(list), 0);
        ad.bindViewHolder(h, i);
        return h.itemView;
    }

    void tap(int list, int i) {
        row(list, i).performClick();
        idle();
    }

    boolean touch(int action, float... xy) {
        // xy holds one x,y pair per pointer, and pointer ids run from 0 to n - 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        // downs a second apart are never a double tap (which would start a quick scale)
        t += action == MotionEvent.ACTION_DOWN ? 1000 : 20;
        // The event has n pointers, no meta or button state and unit precision, from a
        // touchscreen; the return value says whether the picture consumed it.
        return MakerActivity.picture.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /**
     * Only the DOWN's result counts, because hit testing happens there.
     */
    boolean tapAt(float x, float y) {
        boolean hit = touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        return hit;
    }

    // finger 0 stays at (x, y); finger 1 starts r0 to its right and turns by deg while its distance goes to r1
    void twoFingers(float x, float y, float r0, float r1, double deg) {
        float x1 = x + r0, y1 = y;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // The pointer index 1 is shifted into the action's index bits so that this event adds the
        // second finger.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, x1, y1);
        // Six moves go linearly to the end angle and radius. With deg 30 and r0 = r1 = 100, the
        // last move puts finger 1 at (x + 86.6, y + 50); y grows downward, so a positive angle
        // turns clockwise on screen.
        for (int i = 1; i <= 6; i++) {
            double rad = Math.toRadians(deg * i / 6);
            float r = r0 + (r1 - r0) * i / 6;
            x1 = x + (float) (r * Math.cos(rad));
            y1 = y + (float) (r * Math.sin(rad));
            touch(MotionEvent.ACTION_MOVE, x, y, x1, y1);
        }
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, x1, y1);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    ImageArea.Img last() {
        return area.images.get(area.images.size() - 1);
    }

    void addSticker(int i) {
        click(R.id.stickerButton);
        tap(R.id.stickerList, i);
    }

    GifImage addGif(int i) {
        click(R.id.stickerButton);
        click(R.id.gifOrSticker);
        tap(R.id.stickerList, i);
        // The newly added gif is the last child of gifLayout.
        return (GifImage) MakerActivity.gifLayout.getChildAt(MakerActivity.gifLayout.getChildCount() - 1);
    }

    @Test
    public void photoFillsTheSixteenByNinePicture() throws Exception {
        open(400, 300);
        // A 400x300 photo still gives a 320x180 16:9 picture, while the image keeps its 400-pixel
        // native width.
        assertEquals(320, MakerActivity.picture.getWidth());
        assertEquals(180, MakerActivity.picture.getHeight());
        assertEquals(320, area.getWidth());
        assertEquals(180, area.getHeight());
        assertEquals(1, area.images.size());
        // The photo is the only image, with resourceType 1.
        assertEquals(1, area.images.get(0).resourceType);
        assertEquals(400, area.images.get(0).nativeBitmap.getWidth());
    }

    @Test
    public void filterRowsShowThumbnailsAndTapReplacesPhoto() throws Exception {
        open(40, 30);
        click(R.id.filterButton);
        int count = new CurveHelper().getFilters().size();
        assertEquals(count, list(R.id.filtersList).getAdapter().getItemCount());
        for (int i = 0; i < count; i++) {
            Bitmap thumb = ((BitmapDrawable) ((ImageView) row(R.id.filtersList, i)).getDrawable()).getBitmap();
            // Each filter row shows a thumbnail 160 pixels wide.
            assertEquals(160, thumb.getWidth());
        }
        tap(R.id.filtersList, 1);
        assertEquals(1, area.images.size());
        assertEquals(40, area.images.get(0).nativeBitmap.getWidth());
        // Filter 1 keeps the size but changes the pixels.
        assertNotEquals(PHOTO, area.images.get(0).nativeBitmap.getPixel(5, 5));
        // the first filter leaves the photo as it is, rebuilt from the file
        tap(R.id.filtersList, 0);
        assertEquals(PHOTO, area.images.get(0).nativeBitmap.getPixel(5, 5));
    }

    @Test
    public void portraitPhotoIsTurnedToLandscape() throws Exception {
        open(30, 40);
        // A 30x40 portrait photo is stored as 40x30.
        assertEquals(40, area.images.get(0).nativeBitmap.getWidth());
        assertEquals(30, area.images.get(0).nativeBitmap.getHeight());
    }

    @Test
    public void frameRowLaysFrameAndRowZeroClearsIt() throws Exception {
        open(40, 30);
        click(R.id.frameButton);
        ImageView frame = (ImageView) a.findViewById(R.id.Frame);
        tap(R.id.framesList, 1);
        // Frames load asynchronously, so this polls up to 100 times, idling and sleeping 20 ms
        // each time, until a drawable appears.
        for (int i = 0; i < 100 && frame.getDrawable() == null; i++) {
            idle();
            Thread.sleep(20);
        }
        Object big = frame.getDrawable();
        assertNotNull(big);
        tap(R.id.framesList, 0);
        // Waits until the drawable is both set and different from the frame of row 1.
        for (int i = 0; i < 100 && (frame.getDrawable() == big || frame.getDrawable() == null); i++) {
            idle();
            Thread.sleep(20);
        }
        Bitmap cleared = ((BitmapDrawable) frame.getDrawable()).getBitmap();
        // The frame for row 0 is transparent at the sample pixel.
        assertEquals(0, cleared.getPixel(5, 5));
    }

    @Test
    public void stickerIsAddedMovedReplacedInPlaceAndDeleted() throws Exception {
        open(40, 30);
        addSticker(2);
        assertEquals(2, area.images.size());
        assertEquals("sticker_2", last().characteristic);
        assertSame(last(), area.getSelectedImage());
        // currentID holds the new sticker's id, 1; the photo is image 0.
        assertEquals(1, MakerActivity.currentID);
        // The sticker starts centred at (160, 90); dragging 140 px right moves it so that x 290
        // hits and x 100 misses.
        assertTrue(touch(MotionEvent.ACTION_DOWN, 160, 90));
        touch(MotionEvent.ACTION_MOVE, 300, 90);
        touch(MotionEvent.ACTION_UP, 300, 90);
        assertFalse(tapAt(100, 90));
        assertTrue(tapAt(290, 90));
        click(R.id.edit);
        tap(R.id.stickerList, 3);
        assertEquals(2, area.images.size());
        assertEquals("sticker_3", last().characteristic);
        // The replacement keeps id 1 and the dragged place, since 290 still hits.
        assertEquals(1, last().id);
        assertTrue(tapAt(290, 90));
        assertFalse(tapAt(100, 90));
        click(R.id.delete);
        assertEquals(1, area.images.size());
    }

    @Test
    public void gifIsAddedMovedSwappedAndDeleted() throws Exception {
        open(40, 30);
        GifImage gif = addGif(1);
        assertTrue(list(R.id.stickerList).getAdapter() instanceof GifAdapter);
        assertEquals(1, MakerActivity.gifLayout.getChildCount());
        assertEquals("rage_1", gif.name);
        assertTrue(touch(MotionEvent.ACTION_DOWN, 10, 10));
        assertEquals(gif._NumberView, MakerActivity.currentID);
        touch(MotionEvent.ACTION_MOVE, 60, 30);
        touch(MotionEvent.ACTION_UP, 60, 30);
        // Dragging from (10, 10) to (60, 30) is an offset of (50, 20), which ends up in _PosX and
        // _PosY.
        assertEquals(50f, gif._PosX, 0.01f);
        assertEquals(20f, gif._PosY, 0.01f);
        click(R.id.edit);
        tap(R.id.stickerList, 2);
        assertEquals("rage_2", gif.name);
        click(R.id.delete);
        assertEquals(0, MakerActivity.gifLayout.getChildCount());
        // Deleting the gif also removes it from gifoviZaFinish.
        assertTrue(MakerActivity.gifoviZaFinish.isEmpty());
        // a new editor starts with no selection, so Edit and Delete leave its untouched gif alone
        open(40, 30);
        GifImage other = addGif(0);
        click(R.id.edit);
        tap(R.id.stickerList, 2);
        click(R.id.delete);
        assertEquals("rage_0", other.name);
        assertEquals(2, MakerActivity.gifoviZaFinish.size());
    }

    @Test
    public void onlyUnlockedCountsAreListedAndRewardTapGrantsNothing() throws Exception {
        open(40, 30);
        // Defaults list 4 stickers, 4 frames and 3 gifs; the sticker reward button shows only in
        // sticker mode.
        assertEquals(4, list(R.id.stickerList).getAdapter().getItemCount());
        assertEquals(4, list(R.id.framesList).getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.reward_frames).getVisibility());
        click(R.id.stickerButton);
        assertEquals(View.VISIBLE, a.findViewById(R.id.reward_stickers).getVisibility());
        click(R.id.gifOrSticker);
        assertEquals(3, list(R.id.stickerList).getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.reware_gifs).getVisibility());
        click(R.id.gifOrSticker);
        assertEquals(View.VISIBLE, a.findViewById(R.id.reward_stickers).getVisibility());
        click(R.id.reward_stickers);
        // onRewarded is called directly, and the sticker count still stays at 4.
        a.onRewarded(null);
        assertEquals(4, list(R.id.stickerList).getAdapter().getItemCount());
        assertEquals(4, a.getSharedPreferences("rewards", Context.MODE_PRIVATE).getInt("stickers", 0));
    }

    @Test
    public void storedCountsBelowDefaultsAreRaisedAndAboveAreKept() throws Exception {
        // A stored sticker count of 5, above the default, is kept; a frame count of 2 is raised to
        // 4 and written back.
        RuntimeEnvironment.getApplication().getSharedPreferences("rewards", Context.MODE_PRIVATE)
                .edit().putInt("stickers", 5).putInt("frames", 2).commit();
        open(40, 30);
        assertEquals(5, list(R.id.stickerList).getAdapter().getItemCount());
        assertEquals(4, list(R.id.framesList).getAdapter().getItemCount());
        assertEquals(4, a.getSharedPreferences("rewards", Context.MODE_PRIVATE).getInt("frames", 0));
    }

    @Test
    public void hideSlidesHeaderAndButtonsAwayAndShowBringsThemBack() throws Exception {
        open(40, 30);
        View header = a.findViewById(R.id.headerEditor);
        View buttons = a.findViewById(R.id.rightButtons);
        click(R.id.hideSeek);
        assertEquals(View.GONE, header.getVisibility());
        // Hidden buttons have a right margin of 0; shown again, they have 96.
        assertEquals(0, ((ConstraintLayout.LayoutParams) buttons.getLayoutParams()).rightMargin);
        click(R.id.hideSeek);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(96, ((ConstraintLayout.LayoutParams) buttons.getLayoutParams()).rightMargin);
    }

    @Test
    public void nextWithoutGifsFlattensPictureAndOpensShare() throws Exception {
        open(40, 30);
        click(R.id.newEditor);
        // Without gifs, Next flattens everything into a 320x180 finishBitmap and starts
        // SaveAndShareActivity.
        assertEquals(320, MakerActivity.finishBitmap.getWidth());
        assertEquals(180, MakerActivity.finishBitmap.getHeight());
        assertEquals(SaveAndShareActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nextWithGifsKeepsLayersAndDetachesGifs() throws Exception {
        open(40, 30);
        GifImage gif = addGif(0);
        click(R.id.newEditor);
        // With gifs, finishBitmap stays null; the layer under the frame and the frame are kept
        // apart, and the gifs leave gifLayout for gifoviZaFinish.
        assertNull(MakerActivity.finishBitmap);
        assertEquals(320, MakerActivity.underFrameBitmap.getWidth());
        assertEquals(180, MakerActivity.frameBitmap.getHeight());
        assertEquals(0, MakerActivity.gifLayout.getChildCount());
        assertSame(gif, MakerActivity.gifoviZaFinish.get(0));
        assertNull(gif.getParent());
        Intent next = shadowOf(a).getNextStartedActivity();
        // back from the save screen: the gif is shown where it was and can be dragged again
        ctl.pause();
        Robolectric.buildActivity(SaveAndShareActivity.class, next).setup().get().onBackPressed();
        // The extra pause and resume show that resuming twice still leaves the gif attached just
        // once.
        ctl.resume().pause().resume();
        assertSame(MakerActivity.gifLayout, gif.getParent());
        assertTrue(touch(MotionEvent.ACTION_DOWN, 10, 10));
        // the same when Back showed an ad and the save screen closes with it
        touch(MotionEvent.ACTION_UP, 10, 10);
        click(R.id.newEditor);
        ctl.pause();
        SaveAndShareActivity s = Robolectric.buildActivity(SaveAndShareActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // Closing an ad with the Ad string finishes the save screen.
        s.onInterstitialClose(s.getString(R.string.Ad));
        assertTrue(s.isFinishing());
        ctl.resume();
        assertSame(MakerActivity.gifLayout, gif.getParent());
    }

    @Test
    public void backClosesEditor() throws Exception {
        open(40, 30);
        click(R.id.backEditor);
        assertTrue(a.isFinishing());
    }

    @Test
    public void touchSelectsTopmostStickerAndGifTouchDeselectsIt() throws Exception {
        open(40, 30);
        addSticker(0);
        // The first sticker is moved to x 260, so the second, added at the centre, overlaps it
        // only partly.
        touch(MotionEvent.ACTION_DOWN, 160, 90);
        touch(MotionEvent.ACTION_MOVE, 260, 90);
        touch(MotionEvent.ACTION_UP, 260, 90);
        tap(R.id.stickerList, 1);
        // x 300 hits only the moved sticker (id 1); x 200 lies under both and picks the later one
        // (id 2).
        assertTrue(tapAt(300, 90));
        assertEquals(1, MakerActivity.currentID);
        assertEquals(1, area.getSelectedImage().id);
        assertTrue(tapAt(200, 90));
        assertEquals(2, area.getSelectedImage().id);
        GifImage gif = addGif(0);
        // Touching a gif makes its number the currentID and clears the sticker selection.
        assertTrue(tapAt(10, 10));
        assertEquals(gif._NumberView, MakerActivity.currentID);
        assertNull(area.getSelectedImage());
    }

    @Test
    public void fingersTurnAndPinchStickerAndReplacementKeepsItsPlaceScaleAngleAndId() throws Exception {
        open(40, 30);
        addSticker(0);
        // Before the turn this point lies outside the square.
        assertFalse(tapAt(285, 60));
        // clockwise on screen: the turned square now reaches this point
        twoFingers(160, 90, 100, 100, 30);
        assertTrue(tapAt(285, 60));
        // The pinch cuts the finger distance from 340 to 180 without turning, which shrinks the
        // sticker so y 170 below the centre now misses.
        twoFingers(160, 90, 340, 180, 0);
        assertTrue(tapAt(178, 158));
        assertFalse(tapAt(160, 170));
        click(R.id.edit);
        tap(R.id.stickerList, 1);
        assertEquals("sticker_1", last().characteristic);
        // The replacement still hits and misses at the same points, so it kept place, scale and
        // angle.
        assertTrue(tapAt(178, 158));
        assertFalse(tapAt(160, 170));
        assertEquals(1, area.getSelectedImage().id);
    }

    @Test
    public void gifTurnsWithFingers() throws Exception {
        open(40, 30);
        GifImage gif = addGif(0);
        twoFingers(10, 10, 100, 100, 30);
        // A 30-degree finger turn is stored as the gif's _LastAngle.
        assertEquals(30f, gif._LastAngle, 0.01f);
    }

    @Test
    public void deleteRemovesOnlyTheKindOfTheOpenMode() throws Exception {
        open(40, 30);
        addSticker(0);
        click(R.id.textButton);
        // In text mode Delete leaves the selected sticker alone; in sticker mode it removes it.
        click(R.id.delete);
        assertEquals(2, area.images.size());
        click(R.id.stickerButton);
        click(R.id.delete);
        assertEquals(1, area.images.size());
    }

    @Test
    public void editedTextKeepsItsIdAndPlace() throws Exception {
        open(40, 30);
        click(R.id.textButton);
        // toSave is filled by hand because the keyboard screen is never run; the result is sent
        // straight back to Maker.
        KeyboardActivity.toSave = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        click(R.id.add);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals(2, last().resourceType);
        int id = last().id;
        // The text is dragged from the centre to (60, 40), and after the edit it is still hit
        // there and not at the centre.
        touch(MotionEvent.ACTION_DOWN, 160, 90);
        touch(MotionEvent.ACTION_MOVE, 60, 40);
        touch(MotionEvent.ACTION_UP, 60, 40);
        click(R.id.edit);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals(2, area.images.size());
        assertEquals(id, last().id);
        assertSame(last(), area.getSelectedImage());
        assertTrue(tapAt(60, 40));
        assertFalse(tapAt(160, 90));
    }
}

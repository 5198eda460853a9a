/*
 * Robolectric tests for the text editor round trip. open builds one MakerActivity per test on a
 * real PNG, switches it to text mode, taps add or edit and launches the KeyboardActivity from the
 * intent Maker started. ok and receiveResult hand the result back to that same Maker. Each test
 * then checks the text images in the static MakerActivity.imageArea, the Constants globals and the
 * FONT shared preferences that hold the palette and font check marks.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zallalin.aplication.template.Helpers.Constants;
import com.zallalin.aplication.template.Helpers.TextOptions;
import com.zallalin.aplication.template.MyComponents.ImageArea;
import com.zallalin.aplication.template.MyComponents.MyTextView;
import com.zallalin.aplication.template.Parser.SettingsParser;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyboardActivityTest {

    /**
     * Kept across open calls within one test, so later opens reuse the same editor and its images.
     */
    MakerActivity maker;
    /**
     * The intent behind the latest KeyboardActivity; ok must answer with this same intent.
     */
    Intent started;

    @Before
    public void setUp() {
        // Puts the static LoadingActivity counters at the same values before every test.
        LoadingActivity.counter = 0;
        LoadingActivity.countTop = 1000;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Opens the editor on a real PNG, turns on text mode and taps add or edit.
    private KeyboardActivity open(int button) throws Exception {
        if (maker == null) {
            // The blue bitmap is written to a temporary PNG because MakerActivity reads the photo
            // from a file path in the extras.
            Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.BLUE);
            File f = File.createTempFile("photo", ".png");
            FileOutputStream out = new FileOutputStream(f);
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Intent i = new Intent(RuntimeEnvironment.getApplication(), MakerActivity.class).putExtra("pathToFile", f.getPath());
            maker = Robolectric.buildActivity(MakerActivity.class, i).setup().get();
            idle();
            // Text mode is turned on only once; later calls skip straight to the add or edit
            // button.
            maker.findViewById(R.id.textButton).performClick();
            idle();
        }
        maker.findViewById(button).performClick();
        started = shadowOf(maker).getNextStartedActivityForResult().intent;
        assertEquals(KeyboardActivity.class.getName(), started.getComponent().getClassName());
        KeyboardActivity k = Robolectric.buildActivity(KeyboardActivity.class, started).setup().get();
        idle();
        return k;
    }

    private void type(KeyboardActivity k, String s) {
        ((EditText) k.findViewById(R.id.hidenEdit)).setText(s);
        idle();
    }

    private void ok(KeyboardActivity k) {
        k.findViewById(R.id.newKey).performClick();
        // The result goes back with null data, so Maker takes the text from shared state rather
        // than from the intent.
        shadowOf(maker).receiveResult(started, shadowOf(k).getResultCode(), null);
    }

    private RecyclerView tab(KeyboardActivity k, int id) {
        k.findViewById(id).performClick();
        idle();
        return (RecyclerView) k.findViewById(R.id.textRecycler);
    }

    private View row(RecyclerView r, int pos, int id) {
        // Off-screen rows have no view holder, so the list is scrolled and laid out before the
        // lookup.
        r.scrollToPosition(pos);
        idle();
        return r.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    /**
     * Returns the single image with resourceType 2, the kind a text result adds, or null if there
     * is none. The assert inside the loop fails as soon as a second one turns up.
     */
    private ImageArea.Img onlyText() {
        ImageArea.Img found = null;
        for (ImageArea.Img img : MakerActivity.imageArea.images)
            if (img.resourceType == 2) {
                assertNull(found);
                found = img;
            }
        return found;
    }

    private SharedPreferences font() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("FONT", Context.MODE_PRIVATE);
    }

    @Test
    public void addTypesOutlinedTextAndEditorAddsItSelected() throws Exception {
        KeyboardActivity k = open(R.id.add);
        // assertSame checks that the preview shows the editor's finishBitmap object itself.
        assertSame(MakerActivity.finishBitmap, ((BitmapDrawable) ((ImageView) k.findViewById(R.id.preview)).getDrawable()).getBitmap());
        type(k, "Hello");
        MyTextView text = (MyTextView) k.findViewById(R.id.editText);
        assertEquals("Hello", text.getText().toString());
        // setTextSize(100) goes through the capping override: 100 sp is more than the 32 px
        // maximum, so the size ends at 32.
        assertEquals(16f, text.getTextSize(), 0);
        text.setTextSize(100);
        assertEquals(32f, text.getTextSize(), 0);
        ok(k);
        assertEquals(Activity.RESULT_OK, shadowOf(k).getResultCode());
        // By this point toSave holds the rendered text that Maker places on the picture.
        assertTrue(KeyboardActivity.toSave.getWidth() > 0);
        ImageArea.Img img = onlyText();
        assertSame(img, MakerActivity.imageArea.getSelectedImage());
        TextOptions o = (TextOptions) img.characteristic;
        assertEquals("Hello", o.text);
        // A new text starts white for both fill and outline.
        assertEquals(Color.WHITE, o.textColor);
        assertEquals(Color.WHITE, o.outlineColor);
    }

    @Test
    public void fontTabListsFontsAndTapSetsTypefaceAndKeepsCheck() throws Exception {
        // The fonts list is cleared first so that parsing again leaves exactly the three parsed
        // fonts.
        Constants.getInstance().getFonts().clear();
        new SettingsParser(RuntimeEnvironment.getApplication()).loadSettings();
        // A stale check is stored at index 2; opening add resets it, which is why row 2 shows no
        // check.
        font().edit().putInt("CHECK_F", 2).commit();
        KeyboardActivity k = open(R.id.add);
        MyTextView text = (MyTextView) k.findViewById(R.id.editText);
        RecyclerView r = tab(k, R.id.textFont);
        assertEquals(3, r.getAdapter().getItemCount());
        assertEquals("Mono", ((TextView) row(r, 1, R.id.fontName)).getText().toString());
        assertEquals(View.INVISIBLE, row(r, 2, R.id.fontCheck).getVisibility());
        ((View) row(r, 1, R.id.fontName).getParent()).performClick();
        idle();
        assertEquals("DejaVuSansMono.ttf", Constants.CURRENT_FONT);
        assertEquals(((TextView) row(r, 1, R.id.fontName)).getTypeface(), text.getTypeface());
        // The tap writes the new font index to CHECK_F and moves the check mark to row 1.
        assertEquals(1, font().getInt("CHECK_F", -1));
        assertEquals(View.VISIBLE, row(r, 1, R.id.fontCheck).getVisibility());
    }

    @Test
    public void paletteTabsPickTextAndOutlineColourAndKeepChecks() throws Exception {
        KeyboardActivity k = open(R.id.add);
        MyTextView text = (MyTextView) k.findViewById(R.id.editText);
        RecyclerView r = tab(k, R.id.textColor);
        // The colour palette has 222 entries in two spans, and only row 0 is checked at first.
        assertEquals(222, r.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) r.getLayoutManager()).getSpanCount());
        assertEquals(View.VISIBLE, row(r, 0, R.id.imgCheckDialog).getVisibility());
        // generateColors gives the same list the adapter shows, so index 30 matches row 30.
        int c = k.generateColors().get(30);
        row(r, 30, R.id.imgQueue).performClick();
        idle();
        assertEquals(c, text.getCurrentTextColor());
        assertEquals(c, Constants.CURRENT_FONT_COLOR);
        // Picking row 30 clears the check on row 0, so only one row is checked at a time.
        assertEquals(View.INVISIBLE, row(r, 0, R.id.imgCheckDialog).getVisibility());

        // The textEdit tab shows the outline palette, with its own check on row 0.
        r = tab(k, R.id.textEdit);
        assertEquals(View.VISIBLE, row(r, 0, R.id.imgCheckDialog).getVisibility());
        int o = k.generateColors().get(7);
        row(r, 7, R.id.imgQueue).performClick();
        assertEquals(o, Constants.CURRENT_OUTLINE_COLOR);
        // Changing the outline leaves the fill colour alone.
        assertEquals(c, text.getCurrentTextColor());
        // Fill and outline choices are saved under separate keys and come back when the text
        // palette is reopened.
        assertEquals(7, font().getInt("CHECK_O_C", 0));
        assertEquals(30, font().getInt("CHECK_F_C", 0));
        r = tab(k, R.id.textColor);
        assertEquals(View.VISIBLE, row(r, 30, R.id.imgCheckDialog).getVisibility());
    }

    @Test
    public void emptyTextAndBackCancelAndAddNothing() throws Exception {
        KeyboardActivity k = open(R.id.add);
        // The image count is taken before the empty OK so the test can show that nothing was
        // added.
        int n = MakerActivity.imageArea.images.size();
        ok(k);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(k).getResultCode());
        assertTrue(k.isFinishing());
        assertEquals(n, MakerActivity.imageArea.images.size());
        k = open(R.id.add);
        type(k, "x");
        // Back cancels even when text has been typed.
        k.findViewById(R.id.backKey).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(k).getResultCode());
        assertTrue(k.isFinishing());
    }

    @Test
    public void editReopensTextAndReplacesItInPlaceThenDeleteRemovesIt() throws Exception {
        KeyboardActivity k = open(R.id.add);
        type(k, "Hello");
        tab(k, R.id.textColor);
        ((SeekBar) k.findViewById(R.id.opacitySeek)).setProgress(40);
        ok(k);
        int id = onlyText().id;
        // The global text is changed so that the "Hello" seen on edit can only come from the
        // selected image's TextOptions.
        Constants.CURRENT_TEXT = "other";
        k = open(R.id.edit);
        MyTextView text = (MyTextView) k.findViewById(R.id.editText);
        assertEquals("Hello", text.getText().toString());
        // 40 percent opacity: 255 * 40 / 100 = 102 alpha on white.
        assertEquals(Color.argb(102, 255, 255, 255), text.getCurrentTextColor());
        assertEquals(40, Constants.CURRENT_FONT_OP);
        type(k, "Bye");
        ok(k);
        ImageArea.Img img = onlyText();
        // Same id: the edited text replaces the old image in place.
        assertEquals(id, img.id);
        assertEquals("Bye", ((TextOptions) img.characteristic).text);
        maker.findViewById(R.id.delete).performClick();
        assertNull(onlyText());
    }

    @Test
    public void newTextResetsChecksInFontPrefsAndStartsWhite() throws Exception {
        // Stale check marks and globals are set before opening to show that add resets them.
        font().edit().putInt("CHECK_F", 1).putInt("CHECK_F_C", 5).putInt("CHECK_O_C", 9).commit();
        Constants.CURRENT_FONT_COLOR = Color.RED;
        Constants.CURRENT_OUTLINE_COLOR = 0;
        Constants.CURRENT_FONT_OP = 40;
        Constants.CURRENT_OUTLINE_OP = 10;
        Constants.CURRENT_FONT = "DejaVuSansMono.ttf";
        KeyboardActivity k = open(R.id.add);
        assertEquals(Constants.DEFAULT_FONT, Constants.CURRENT_FONT);
        assertEquals(255, Constants.CURRENT_OUTLINE_OP);
        // CHECK_F goes to -1 (no font checked) and both colour checks go back to row 0.
        assertEquals(-1, font().getInt("CHECK_F", 7));
        assertEquals(0, font().getInt("CHECK_F_C", 7));
        assertEquals(0, font().getInt("CHECK_O_C", 7));
        assertEquals(Color.WHITE, Constants.CURRENT_FONT_COLOR);
        assertEquals(Color.WHITE, Constants.CURRENT_OUTLINE_COLOR);
        tab(k, R.id.textColor);
        ((SeekBar) k.findViewById(R.id.opacitySeek)).setProgress(50);
        // 50 percent: 255 * 50 / 100 = 127.5, which truncates to 127 alpha.
        assertEquals(Color.argb(127, 255, 255, 255), ((MyTextView) k.findViewById(R.id.editText)).getCurrentTextColor());
    }

    @Test
    public void opacityBarActsOnPaletteOpenedLast() throws Exception {
        KeyboardActivity k = open(R.id.add);
        MyTextView text = (MyTextView) k.findViewById(R.id.editText);
        SeekBar sb = (SeekBar) k.findViewById(R.id.opacitySeek);
        tab(k, R.id.textColor);
        tab(k, R.id.textEdit);
        // The writeText tab does not take over the opacity bar, so it still drives the outline
        // palette opened just before.
        tab(k, R.id.writeText);
        sb.setProgress(20);
        assertEquals(20, Constants.CURRENT_OUTLINE_OP);
        // 20 percent: 255 * 20 / 100 = 51 alpha, applied to the outline only.
        assertEquals(Color.argb(51, 255, 255, 255), Constants.CURRENT_OUTLINE_COLOR);
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        tab(k, R.id.textColor);
        // Reopening the text palette sets the bar back to the text opacity, still at 100.
        assertEquals(100, sb.getProgress());
        sb.setProgress(60);
        // 60 percent gives 153 alpha on the fill, while the outline keeps its 51.
        assertEquals(Color.argb(153, 255, 255, 255), text.getCurrentTextColor());
        assertEquals(Color.argb(51, 255, 255, 255), Constants.CURRENT_OUTLINE_COLOR);
    }
}

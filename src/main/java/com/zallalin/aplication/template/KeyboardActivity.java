/*
 * Lets the user type and style one line of text over a preview image, then renders the styled text
 * view to a bitmap for the caller. Typing goes into a hidden EditText whose watcher copies each
 * change into the visible MyTextView and into Constants.CURRENT_TEXT. The toolbar buttons switch
 * the footer's RecyclerView between a font list and two color grids, and the seek bar changes the
 * alpha of either the font color or the outline color, depending on which grid was opened last.
 * All styling is kept in static fields of Constants, so reopening the screen with
 * MakerActivity.textEdit set restores it. Most toolbar, list and seek bar actions increment
 * LoadingActivity.counter, and once it reaches LoadingActivity.countTop a rate dialog is shown.
 */
package com.zallalin.aplication.template;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zallalin.aplication.template.Adapters.FontAdapter;
import com.zallalin.aplication.template.Adapters.TextColorAdapter;
import com.zallalin.aplication.template.Helpers.Constants;
import com.zallalin.aplication.template.Helpers.Font;
import com.zallalin.aplication.template.MyComponents.MyTextView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Receives clicks from the four toolbar buttons and the confirm button through onClick, switching
 * on the view id.
 */
public class KeyboardActivity extends AppCompatActivity implements View.OnClickListener {


    ImageView back;
    EditText hiden;
    SharedPreferences sp;
    SharedPreferences.Editor edit;
    ImageView textColor;
    ImageView textFont;
    ImageView textOptions;
    MyTextView editText;
    ImageView writeText;
    RecyclerView recV;
    ArrayList<Font> fonts;
    ArrayList<Integer> colors;
    ImageView check;
    TextWatcher tw;
    SeekBar sb;
    /**
     * True while the font-color grid is active and false while the outline grid is active. The
     * seek bar listener and setSeekBarOp read it, so the grid opened last decides what the seek
     * bar edits. Being static, it keeps its value across instances.
     */
    public static boolean fontOrBorder;
    /**
     * Set only when the confirm button is pressed with non-empty text. It can still be null if the
     * text view has zero width or height at that moment.
     */
    public static Bitmap toSave;
    ConstraintLayout footer;

    /**
     * Key written as true in the "Start" preferences when the user accepts the rate dialog.
     */
    private String ratedSP = "RATED_SP";

    /**
     * Called right after each increment of the shared counter, so the dialog appears on the
     * interaction that reaches the threshold.
     */
    public void checkCount() {
        if (LoadingActivity.counter>=LoadingActivity.countTop)
            showRateDialog();

    }


    private void showRateDialog() {
        // The counter is reset before the dialog is built, so counting starts over whether the
        // user accepts or declines.
        LoadingActivity.counter = 0;
        final Dialog rateDialog = new Dialog(this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the dialog layout's own drawable form the visible
        // shape.
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rateDialog.setContentView(R.layout.dialog_rate);

        TextView tv = rateDialog.findViewById(R.id.dialog_text);
        tv.setText(getString(R.string.rate_dialog_text));

        Button yes = rateDialog.findViewById(R.id.dialog_button_yes);
        yes.setBackgroundResource(R.drawable.btn_empty);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit.putBoolean(ratedSP,true);
                edit.apply();
                // Accepting also draws a new threshold: nextInt(6) yields 0 to 5, so countTop
                // becomes a value from 40 to 45.
                LoadingActivity.countTop = new Random().nextInt(6) + 40;
                Uri uri = Uri.parse(getString(R.string.link_to_app));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Only starts the view intent if some activity can handle it. Otherwise a toast is
                // shown and the dialog stays open.
                if (getPackageManager().queryIntentActivities(goToMarket, 0).size() > 0){
                    rateDialog.dismiss();
                    startActivityForResult(goToMarket, 1234);

                } else {
                    Toast.makeText(getApplicationContext(), "Rate not available.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button no = rateDialog.findViewById(R.id.dialog_button_no);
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
     * Shows MakerActivity.finishBitmap behind the text, assigned in onCreate.
     */
    ImageView preview;

    private void init() {
        preview = findViewById(R.id.preview);
        footer = findViewById(R.id.footerKeyboard);
        editText = findViewById(R.id.editText);
        back = findViewById(R.id.backKey);
        hiden = findViewById(R.id.hidenEdit);
        // The editor created here is kept in the field and reused by the rate dialog. Applying it
        // while it is still empty writes nothing.
        sp = getApplicationContext().getSharedPreferences("Start", Context.MODE_PRIVATE);
        edit = sp.edit();
        edit.apply();
        textColor = findViewById(R.id.textColor);
        textColor.setOnClickListener(this);
        textFont = findViewById(R.id.textFont);
        textFont.setOnClickListener(this);
        textOptions = findViewById(R.id.textEdit);
        textOptions.setOnClickListener(this);
        writeText = findViewById(R.id.writeText);
        writeText.setOnClickListener(this);
        recV = findViewById(R.id.textRecycler);
        sb = findViewById(R.id.opacitySeek);
        // The seek bar works in percent from 0 to 100. The listener scales this to an alpha value
        // from 0 to 255.
        sb.setMax(100);
        tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any change to the hidden field, including the setText calls in onCreate, marks
                // the write button as the active tab and clears the other three.
                writeText.setBackgroundColor(getResources().getColor(R.color.backgroundTint));
                textFont.setBackgroundColor(getResources().getColor(R.color.backgroundNoTint));
                textColor.setBackgroundColor(getResources().getColor(R.color.backgroundNoTint));
                textOptions.setBackgroundColor(getResources().getColor(R.color.backgroundNoTint));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Copies the whole current text into the display view and stores it in
                // Constants.CURRENT_TEXT, which onCreate restores when the screen is reopened for
                // editing.
                editText.setText(s);
                editText.invalidate();
                Constants.CURRENT_TEXT = String.valueOf(s);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        // The hidden EditText is the actual input field. The MyTextView only displays its content.
        hiden.addTextChangedListener(tw);
        check = findViewById(R.id.newKey);
        check.setOnClickListener(this);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                if (fontOrBorder) {
                    Constants.CURRENT_FONT_OP = seekBar.getProgress();
                    // Keeps the RGB of the stored color and replaces only its alpha. For example,
                    // progress 50 gives (50 / 100) * 255 = 127.5, which is truncated to 127. The
                    // new color is written back to Constants so it is used when the screen is
                    // reopened.
                    int progress = (int) ((i / 100f) * 255);
                    int r = Color.red(Constants.CURRENT_FONT_COLOR);
                    int g = Color.green(Constants.CURRENT_FONT_COLOR);
                    int bl = Color.blue(Constants.CURRENT_FONT_COLOR);
                    editText.setTextColor(Color.argb(progress, r, g, bl));
                    editText.invalidate();
                    Constants.CURRENT_FONT_COLOR = Color.argb(progress, r, g, bl);
                } else {
                    Constants.CURRENT_OUTLINE_OP = seekBar.getProgress();
                    int progress = (int) ((i / 100f) * 255);
                    int r = Color.red(Constants.CURRENT_OUTLINE_COLOR);
                    int g = Color.green(Constants.CURRENT_OUTLINE_COLOR);
                    int bl = Color.blue(Constants.CURRENT_OUTLINE_COLOR);
                    // The outline width is always 4 in this activity. Only the outline color and
                    // its alpha change.
                    editText.setStroke(4, Color.argb(progress, r, g, bl));
                    editText.invalidate();
                    Constants.CURRENT_OUTLINE_COLOR = Color.argb(progress, r, g, bl);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The counter is incremented once per drag, when the finger is lifted, not on each
                // progress step.
                LoadingActivity.counter++;
                checkCount();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard);
        init();
        fonts = new ArrayList<>();
        ArrayList<Font> allFonts = Constants.getInstance().getFonts();
        fonts.addAll(allFonts);
        preview.setImageBitmap(MakerActivity.finishBitmap);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Text size is based on the longer screen side in landscape and the shorter side in
        // portrait. For example, a 1080x1920 portrait screen gives div 1080, TEXT_SIZE 54 and a
        // maximum size of 108.
        int div = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Math.max(metrics.widthPixels, metrics.heightPixels)
                : Math.min(metrics.widthPixels, metrics.heightPixels);
        int TEXT_SIZE = (int) (div / 20f);
        // For new text, all styling fields in Constants are reset to their defaults and the stored
        // font selection values are cleared. The display starts as white text with a white
        // outline.
        if (!MakerActivity.textEdit) {
            editText.setMaxTextSize(TEXT_SIZE * 2);
            editText.setTextSize(TEXT_SIZE);
            editText.setMaxLines(1);
            Constants.CURRENT_FONT_COLOR = Constants.DEFAULT_FONT_COLOR;
            Constants.CURRENT_OUTLINE_COLOR = Constants.DEFAULT_OUTLINE_COLOR;
            Constants.CURRENT_FONT_OP = (int) Constants.DEFAULT_FONT_OP;
            Constants.CURRENT_OUTLINE_OP = (int) Constants.DEFAULT_OUTLINE_OP;
            Constants.CURRENT_FONT = Constants.DEFAULT_FONT;
            editText.setTypeface(Typeface.createFromAsset(getApplication().getAssets(), "fonts/" + Constants.DEFAULT_FONT));
            editText.setTextColor(Color.WHITE);
            editText.setStroke(4, Color.WHITE);
            editText.invalidate();
            refreshSP();
        } else {
            // When editing existing text, the stored style is restored. Setting the hidden field's
            // text fires the watcher, which copies the text to the display view again and
            // highlights the write button.
            Typeface tf = Typeface.createFromAsset(getApplication().getAssets(), "fonts/" + Constants.CURRENT_FONT);
            editText.setText(Constants.CURRENT_TEXT);
            hiden.setText(Constants.CURRENT_TEXT);
            editText.setTypeface(tf);
            editText.setMaxTextSize(TEXT_SIZE * 2);
            editText.setTextSize(TEXT_SIZE);
            editText.setMaxLines(1);
            editText.setTextColor(Constants.CURRENT_FONT_COLOR);
            editText.setStroke(4, Constants.CURRENT_OUTLINE_COLOR);
            editText.invalidate();
        }

        // The back button returns RESULT_CANCELED, so the caller does not read toSave.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                onBackPressed();
            }
        });


    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs on every resume, including a return from the store page, so the screen always comes
        // back in typing mode with the footer hidden.
        firstInit();
    }

    private void refreshSP() {
        // Resets three selection values in the "FONT" preferences file: CHECK_F to -1, and
        // CHECK_F_C and CHECK_O_C to 0.
        SharedPreferences.Editor edit = getSharedPreferences("FONT", Context.MODE_PRIVATE).edit();
        edit.putInt("CHECK_F", -1);
        edit.putInt("CHECK_F_C", 0);
        edit.putInt("CHECK_O_C", 0);
        edit.apply();
    }

    /**
     * Builds a new 222-color palette on every call and replaces the colors field. The first 6
     * entries are grays with value 5/5 down to 0/5, from white to black. After them come 36 hues,
     * 0 to 350 in steps of 10, with 6 colors each. For each hue, 4 colors use saturation 0.25,
     * 0.5, 0.75 and 1 at full value, and 2 use full saturation at value 0.75 and 0.5.
     */
    public ArrayList<Integer> generateColors() {
        colors = new ArrayList<>();
        double valueOffset = 1.0 / 4.0D;
        double hueOffset = 360.0 / 36.0D;
        int colorIndex = 0;
        int colorNum = 0;
        float[] hsv = new float[3];
        for (; colorIndex < 6; colorIndex++) {
            hsv[0] = 0f;
            hsv[1] = 0;
            hsv[2] = (float) ((5.0 - colorIndex) / 5.0);
            colorNum = Color.HSVToColor(hsv);
            colors.add(colorNum);
        }
        // The step values 10 and 0.25 are exact in binary floating point, so the loop bounds give
        // exactly 36 hues and 4 plus 2 shades per hue.
        for (double hue = 0f; hue < 360f; hue += hueOffset) {
            for (double val = valueOffset; val <= 1; val += valueOffset) {
                hsv[0] = (float) hue;
                hsv[1] = (float) val;
                hsv[2] = 1f;
                colorNum = Color.HSVToColor(hsv);
                colors.add(colorNum);
                if (colors.size() == 42) {
                    Log.e("", "");
                }
            }
            double maxVal = 1.0;
            for (double val = maxVal - valueOffset; val >= valueOffset * 2; val -= valueOffset) {
                hsv[0] = (float) hue;
                hsv[1] = (float) maxVal;
                hsv[2] = (float) val;
                colorNum = Color.HSVToColor(hsv);
                colors.add(colorNum);
                if (colors.size() == 42) {
                    Log.e("", "");
                }
            }
        }
        return colors;
    }

    /**
     * Enters typing mode: the hidden input becomes focusable and visible, and the footer with the
     * list and seek bar is hidden.
     */
    private void firstInit() {
        hiden.setFocusable(true);
        hiden.setFocusableInTouchMode(true);
        editText.requestFocus();
        footer.setVisibility(View.INVISIBLE);
        hiden.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.newKey:
                // Empty text cancels without producing a bitmap. Otherwise the display view is
                // rendered into toSave and RESULT_OK is returned.
                if (TextUtils.isEmpty(editText.getText())) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    toSave = loadBitmapFromView(editText);
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case R.id.writeText:
                writeText.setBackgroundColor(getResources().getColor(R.color.backgroundTint));
                textFont.setBackgroundColor(getResources().getColor(R.color.backgroundNoTint));
                textColor.setBackgroundColor(getResources().getColor(R.color.backgroundNoTint));
                textOptions.setBackgroundColor(getResources().getColor(R.color.backgroundNoTint));
                LoadingActivity.counter++;
                checkCount();
                firstInit();
                break;
            case R.id.textFont:
                writeText.setBackgroundColor(getResources().getColor(R.color.backgroundNoTint));
                textFont.setBackgroundColor(getResources().getColor(R.color.backgroundTint));
                textColor.setBackgroundColor(getResources().getColor(R.color.backgroundNoTint));
                textOptions.setBackgroundColor(getResources().getColor(R.color.backgroundNoTint));
                LoadingActivity.counter++;
                checkCount();
                setRecViewFont();
                footer.setVisibility(View.VISIBLE);
                // The font list has no opacity setting, so the seek bar is removed from the layout
                // in this mode.
                sb.setVisibility(View.GONE);
                hiden.setVisibility(View.INVISIBLE);
                break;
            case R.id.textColor:
                writeText.setBackgroundColor(getResources().getColor(R.color.backgroundNoTint));
                textFont.setBackgroundColor(getResources().getColor(R.color.backgroundNoTint));
                textColor.setBackgroundColor(getResources().getColor(R.color.backgroundTint));
                textOptions.setBackgroundColor(getResources().getColor(R.color.backgroundNoTint));
                LoadingActivity.counter++;
                checkCount();
                setRecViewFontColor();
                // Must run after setRecViewFontColor, because that method sets fontOrBorder, which
                // decides which stored opacity is loaded into the seek bar.
                setSeekBarOp();
                footer.setVisibility(View.VISIBLE);
                sb.setVisibility(View.VISIBLE);
                hiden.setVisibility(View.INVISIBLE);
                break;
            case R.id.textEdit:
                writeText.setBackgroundColor(getResources().getColor(R.color.backgroundNoTint));
                textFont.setBackgroundColor(getResources().getColor(R.color.backgroundNoTint));
                textColor.setBackgroundColor(getResources().getColor(R.color.backgroundNoTint));
                textOptions.setBackgroundColor(getResources().getColor(R.color.backgroundTint));
                LoadingActivity.counter++;
                checkCount();
                setRecViewBorder();
                footer.setVisibility(View.VISIBLE);
                sb.setVisibility(View.VISIBLE);
                hiden.setVisibility(View.INVISIBLE);
                // Runs after setRecViewBorder has set fontOrBorder to false, so the seek bar shows
                // the outline opacity.
                setSeekBarOp();
                break;
        }
    }

    private void setSeekBarOp() {
        if (fontOrBorder) {
            sb.setProgress(Constants.CURRENT_FONT_OP);
        } else {
            sb.setProgress(Constants.CURRENT_OUTLINE_OP);
        }
    }

    private void setRecViewFont() {
        // Fonts are shown as a single horizontal row.
        LinearLayoutManager lm = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        recV.setLayoutManager(lm);
        FontAdapter ft = new FontAdapter(getApplicationContext(), fonts, new FontAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Font text) {

                // Loads the chosen font from the assets "fonts" folder. Only the file name is
                // stored in Constants, and onCreate reloads the font from it.
                Typeface tf = Typeface.createFromAsset(getApplication().getAssets(), "fonts/" + text.getFile());
                editText.setTypeface(tf);
                editText.invalidate();
                Constants.CURRENT_FONT = text.getFile();
                LoadingActivity.counter++;
                checkCount();

            }
        });
        recV.setAdapter(ft);
    }

    private void setRecViewBorder() {
        // Colors are shown as a two-row grid that scrolls horizontally.
        GridLayoutManager lm = new GridLayoutManager(getApplicationContext(), 2, GridLayoutManager.HORIZONTAL, false);
        recV.setLayoutManager(lm);
        // Switches the seek bar to outline mode before the grid is shown.
        fontOrBorder = false;
        TextColorAdapter adapter = new TextColorAdapter(this, generateColors(), new TextColorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int color) {
                // Colors from the palette are fully opaque, so picking one replaces any alpha set
                // earlier with the seek bar.
                editText.setStroke(4, color);
                editText.invalidate();
                Constants.CURRENT_OUTLINE_COLOR = color;
                LoadingActivity.counter++;
                checkCount();

            }
        });
        recV.setAdapter(adapter);
    }

    private void setRecViewFontColor() {
        GridLayoutManager lm = new GridLayoutManager(getApplicationContext(), 2, GridLayoutManager.HORIZONTAL, false);
        recV.setLayoutManager(lm);
        // Switches the seek bar to font-color mode before the grid is shown.
        fontOrBorder = true;
        TextColorAdapter adapter = new TextColorAdapter(this, generateColors(), new TextColorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int color) {
                editText.setTextColor(color);
                editText.invalidate();
                Constants.CURRENT_FONT_COLOR = color;
                LoadingActivity.counter++;
                checkCount();
            }
        });

        recV.setAdapter(adapter);
    }

    public Bitmap loadBitmapFromView(View v) {
        // Returns null when the view has not been measured yet (width or height 0). Otherwise it
        // draws the view at its current size into a new ARGB_8888 bitmap, after placing its bounds
        // at the origin with the same size.
        int w = v.getWidth();
        int h = v.getHeight();
        Bitmap bmp = null;
        if (w > 0 && h > 0) {
            bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            v.layout(0, 0, v.getWidth(), v.getHeight());
            v.draw(c);
        }
        return bmp;
    }

    @Override
    public void onBackPressed() {

        // Hides the soft keyboard from the focused view before the activity closes.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        finish();
        super.onBackPressed();
    }
}

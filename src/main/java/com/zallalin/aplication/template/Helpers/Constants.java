/*
 * A single shared instance, created on the first getInstance call, holds app-wide lists of fonts,
 * links and colors, a string settings map, and parallel lists of drawable names and ids filled by
 * listRaw. Static fields hold the default and current text, font, color and opacity values, which
 * other classes read and assign directly; for example, TextColorAdapter sets the current font and
 * outline colors.
 */
package com.zallalin.aplication.template.Helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.zallalin.aplication.template.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class Constants {

  private static Constants ourInstance;

  /**
   * names and frames are parallel: index i in both refers to the same drawable. names stays null
   * until listRaw first runs.
   */
  public ArrayList<String> names;
  public ArrayList<Integer> frames = new ArrayList<>();
  public Bitmap currentTextBitmap;

  ArrayList<Font> fonts = new ArrayList<>();
  ArrayList<Link> links =new ArrayList<>();
  ArrayList<String> colors = new ArrayList<>();


  HashMap<String, String> settings = new HashMap<>();

  /**
   * These statics are shared app-wide; a new text starts with the DEFAULT values.
   */
  public static String DEFAULT_FONT = "18thCtrKurStart.ttf";
  public static String DEFAULT_TEXT = "Sample Text";
  public static int DEFAULT_FONT_COLOR = Color.WHITE;
  public static int DEFAULT_OUTLINE_COLOR = Color.WHITE;
  public static float DEFAULT_OUTLINE_OP = 255;
  public static float DEFAULT_FONT_OP = 255;

  public static String CURRENT_FONT = "18thCtrKurStart.ttf";
  public static String CURRENT_TEXT = "Sample Text";
  /**
   * These colors hold 0, a fully transparent ARGB value, until something assigns them.
   */
  public static int CURRENT_OUTLINE_COLOR;
  public static int CURRENT_FONT_COLOR;
  public static int CURRENT_OUTLINE_OP = 255;
  public static int CURRENT_FONT_OP = 255;

  public static Constants getInstance() {
    if (ourInstance == null) {
      ourInstance = new Constants();
    }
    return ourInstance;
  }

  public ArrayList<Font> getFonts() {
    return fonts;
  }

  public ArrayList<Link> getLinks() {
    return links;
  }

  private Constants() {


  }

  /**
   * Returns false only if put throws. A duplicate key replaces the earlier value.
   */
  public boolean putValue(String key, String value){

    try{

      settings.put(key, value);

      return true;
    } catch (Exception e){

      e.printStackTrace();
      return false;
    }


  }

  /**
   * Returns null for a key that was never stored.
   */
  public String getValue(String key){
    return settings.get(key);
  }


  // Collects names and resource ids of all drawables whose name starts with the given prefix
  public void listRaw(String prefix, Context context){

    // Each public static field of the generated R.drawable class stands for one drawable resource.
    final Field[] fields = R.drawable.class.getFields();

    if(frames != null) {

      frames.clear();
    }
    // The old lists are cleared before being replaced, so a list a caller obtained earlier from
    // names or frames becomes empty rather than keeping stale entries.
    frames = new ArrayList<>();

    if(names != null) {

      names.clear();
    }
    names = new ArrayList<>();

    for (Field field : fields) {
      // With the prefix "rage_", the fields rage_0, rage_1 and so on are collected in the order
      // getFields returns, which is not guaranteed to be sorted.
      if (field.getName().startsWith(prefix)) {
        int resID = context.getResources().getIdentifier(field.getName() , "drawable", context.getPackageName());

        String name = field.getName();
        names.add(name);
        frames.add(resID);

      }
    }


  }



}

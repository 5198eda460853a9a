/*
 * Pairs a font's display name with its asset file, so FontAdapter can label a row and load its
 * typeface.
 */
package com.zallalin.aplication.template.Helpers;

/**
 * A font from settings.xml: its shown name and its file in assets/fonts.
 */
public class Font {

  String name;
  String file;

  public Font(String name, String file) {
    this.name = name;
    this.file = file;
  }

  public String getName() {
    return name;
  }

  public String getFile() {
    return file;
  }
}

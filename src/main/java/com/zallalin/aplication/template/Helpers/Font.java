// SHELL: compile-only placeholder, to be written for real
package com.zallalin.aplication.template.Helpers;
public class Font {
  public Font(String name, String file) { }
  public String getName() { return null; }
  public String getFile() { return null; }
}

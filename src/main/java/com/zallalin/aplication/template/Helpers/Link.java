// SHELL: compile-only placeholder, to be written for real
package com.zallalin.aplication.template.Helpers;
public class Link {
  public Link(String name, String path, String file) { }
  public String getName() { return null; }
  public String getPath() { return null; }
  public String getFile() { return null; }
}

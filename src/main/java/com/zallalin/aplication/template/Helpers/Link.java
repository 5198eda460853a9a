/*
 * Plain value holder for one entry of the more-apps list; the constructor sets the fields and the
 * getters read them.
 */
package com.zallalin.aplication.template.Helpers;

/**
 * A More Apps entry from settings.xml: its shown name, the address it opens and its icon file in
 * assets/icons.
 */
public class Link {

  String name;
  String path;
  String file;

  public Link(String name, String path, String file) {
    this.name = name;
    this.path = path;
    this.file = file;
  }

  public String getName() {
    return name;
  }

  public String getPath() {
    return path;
  }

  public String getFile() {
    return file;
  }
}

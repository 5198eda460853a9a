// SHELL: compile-only placeholder, to be written for real
package com.zallalin.aplication.template.Helpers.Poly;
public class Polygon {
  public static class Builder {
    public Builder addVertex(Point point) { return this; }
    public Polygon build() { return new Polygon(); }
  }
  public static Builder Builder() { return new Builder(); }
  public boolean contains(Point point) { return false; }
}

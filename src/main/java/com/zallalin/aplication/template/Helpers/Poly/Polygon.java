/*
 * Tests whether a point lies inside a polygon built vertex by vertex through its Builder.
 * ImageArea uses it to hit-test turned rectangles.
 */
package com.zallalin.aplication.template.Helpers.Poly;

import java.util.ArrayList;

/**
 * Closed polygon made of its vertices in order; the last vertex joins the first.
 */
public class Polygon {

  private final ArrayList<Point> vertices;

  private Polygon(ArrayList<Point> vertices) {
    this.vertices = vertices;
  }

  public static Builder Builder() {
    return new Builder();
  }

  public static class Builder {

    private final ArrayList<Point> vertices = new ArrayList<>();

    // The coordinates are copied, so later changes to the given point do not move the polygon.
    public Builder addVertex(Point point) {
      vertices.add(new Point(point.x, point.y));
      return this;
    }

    public Polygon build() {
      return new Polygon(vertices);
    }
  }

  /**
   * Even-odd rule: a ray from the point to the right crosses the edges an odd number of times
   * when the point is inside, whatever the polygon's rotation.
   */
  public boolean contains(Point point) {
    boolean inside = false;
    for (int i = 0, j = vertices.size() - 1; i < vertices.size(); j = i++) {
      Point a = vertices.get(i);
      Point b = vertices.get(j);
      // Each edge runs from vertex i to the previous vertex j, starting with the closing edge from
      // the last vertex to the first.
      if ((a.y > point.y) != (b.y > point.y)
        && point.x < a.x + (point.y - a.y) * (b.x - a.x) / (b.y - a.y)) {
        inside = !inside;
      }
    }
    return inside;
  }
}

/*
 * Stand-in for ShowcaseView's PointTarget, which no package registry serves: what a showcase
 * points at, a fixed point in the window, in pixels.
 */
package com.espian.showcaseview.targets;

import android.graphics.Point;

public class PointTarget {

    private final Point point;

    /** A point in the window, in pixels. */
    public PointTarget(int x, int y) {
        this.point = new Point(x, y);
    }

    /** The point in window coordinates. */
    public Point getPoint() {
        return point;
    }
}

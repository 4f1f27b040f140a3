/*
 * Stand-in for ShowcaseView's showcase target, which no package registry serves; the app calls it
 * under the obfuscated name of the jar it was linked against (com.d.a.d.d). What a showcase points
 * at: a view (its centre) or a fixed point in the window, in pixels.
 */
package com.d.a.d;

import android.graphics.Point;
import android.view.View;

public class d {

    private final View view;
    private final Point point;

    /** The centre of a view. */
    public d(View view) {
        this.view = view;
        this.point = null;
    }

    /** A point in the window, in pixels. */
    public d(int x, int y) {
        this.view = null;
        this.point = new Point(x, y);
    }

    /** The point in window coordinates; a view that is not laid out yet gives its window position. */
    public Point getPoint() {
        if (view == null) {
            return point;
        }
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Point(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
    }
}

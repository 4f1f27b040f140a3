/*
 * Stand-in for ShowcaseView's OnShowcaseEventListener (legacy two-method version), which no package
 * registry serves.
 */
package com.espian.showcaseview;

public interface OnShowcaseEventListener {

    /** The showcase was dismissed. */
    void onShowcaseViewHide(ShowcaseView showcaseView);

    /**
     * A showcase shows as it is inserted, before a listener can be set, so the stand-in never
     * calls this (as in the library, where only an explicit show() did).
     */
    void onShowcaseViewShow(ShowcaseView showcaseView);
}

/*
 * Stand-in for ShowcaseView's OnShowcaseEventListener (legacy two-method version), which no package
 * registry serves; the app calls it under the obfuscated name of the jar it was linked against
 * (com.d.a.a_2): a(c_2) onShowcaseViewHide, b(c_2) onShowcaseViewShow.
 */
package com.d.a;

public interface a_2 {

    /** onShowcaseViewHide: the showcase was dismissed. */
    void a(c_2 showcaseView);

    /**
     * onShowcaseViewShow. A showcase shows as it is inserted, before a listener can be set, so the
     * stand-in never calls this (as in the library, where only an explicit show() did).
     */
    void b(c_2 showcaseView);
}

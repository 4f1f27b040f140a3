/*
 * Stand-in for appcompat-v7's android.support.v7.app.ActionBar, which no package registry serves.
 * Written from this app's callers; it has only the members they use. Each call goes to the
 * activity's platform action bar (Activity.getActionBar()). That can be null (a NoActionBar theme,
 * a floating window): the calls then do nothing, and the title is kept here.
 */
package android.support.v7.app;

import android.app.Activity;

public class ActionBar {

    private final Activity activity;
    private CharSequence title;

    ActionBar(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        android.app.ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setTitle(int resId) {
        setTitle(activity.getText(resId));
    }

    public CharSequence getTitle() {
        android.app.ActionBar actionBar = activity.getActionBar();
        CharSequence current = (actionBar == null) ? null : actionBar.getTitle();
        if (current == null) {
            current = title;
        }
        if (current == null) {
            current = activity.getTitle();
        }
        return current;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        android.app.ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }
}

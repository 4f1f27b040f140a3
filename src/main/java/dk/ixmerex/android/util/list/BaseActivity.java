/*
 * Base activity that keeps its content view as a ViewGroup in rootView so ViewUtils can recycle it
 * on destroy. It tracks whether it is resumed, hides the indeterminate progress indicator on pause
 * and on back, and requests garbage collection at pause, resume and destroy.
 */
package dk.ixmerex.android.util.list;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.ixmerex.android.util.ViewUtils;

@SuppressLint("Registered")
public class BaseActivity extends ActionBarActivity {
    /**
     * True from onResume until onPause; it is public so other code can read it.
     */
    public boolean resumed = false;
    protected ViewGroup rootView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        resumed = false;
        System.gc();
        super.onPause();
        setSupportProgressBarIndeterminateVisibility(false);
    }

    @Override
    protected void onResume() {
        resumed = true;
        System.gc();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViewUtils.recycleViews(rootView);
        rootView = null;
        System.gc();
    }

    @Override
    public void onBackPressed() {
        try {
            setSupportProgressBarIndeterminateVisibility(false);
            super.onBackPressed();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent so the returned view is the layout's own root. It then goes
        // through setContentView(View) so rootView is recorded. A layout whose root is not a
        // ViewGroup throws ClassCastException here.
        ViewGroup root = (ViewGroup) LayoutInflater.from(this).inflate(layoutResID, null);

        setContentView(root);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // The content has already been set by this point, so a view that is not a ViewGroup throws
        // ClassCastException after being shown.
        rootView = (ViewGroup) view;
    }

    @Override
    public void setContentView(View rootView, ViewGroup.LayoutParams params) {
        super.setContentView(rootView, params);
        this.rootView = (ViewGroup) rootView;
    }
}

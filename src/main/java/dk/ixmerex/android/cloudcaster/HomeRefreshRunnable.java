/*
 * Runnable wrapper that calls HomeActivity.refresh() on whichever thread or handler runs it.
 */
package dk.ixmerex.android.cloudcaster;

class HomeRefreshRunnable implements Runnable {
    final HomeActivity activity;

    HomeRefreshRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refresh();
    }
}

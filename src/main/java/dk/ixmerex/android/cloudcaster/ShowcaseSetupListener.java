/*
 * Chains the help tour. When the first showcase is dismissed, it hides the main drawer list and
 * opens a second showcase for the right drawer at the stored target. It then animates a swipe
 * gesture and shows the secondary list.
 */
package dk.ixmerex.android.cloudcaster;

import com.espian.showcaseview.OnShowcaseEventListener;
import com.espian.showcaseview.ShowcaseView;
import com.espian.showcaseview.targets.PointTarget;

import dk.ixmerex.android.util.AppLog;

class ShowcaseSetupListener implements OnShowcaseEventListener {
    final HomeActivity activity;
    final PointTarget target;
    final int width;
    final int height;

    ShowcaseSetupListener(HomeActivity activity, PointTarget target, int width, int height) {
        this.activity = activity;
        this.target = target;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onShowcaseViewHide(ShowcaseView showcaseView) {
        try {
            activity.uiHelper.hide(activity.drawerList);
            ShowcaseView rightDrawerShowcase =
                    ShowcaseView.insertShowcaseView(target, activity,
                            R.string.help_right_drawer_menu_title,
                            R.string.help_right_drawer_menu, activity.showcaseOptions);
            // The gesture runs from the right edge to the middle at half height; for a width of
            // 1080 and a height of 1920, it goes from (1080, 960) to (540, 960).
            rightDrawerShowcase.animateGesture(width, height / 2, width / 2, height / 2);

            activity.uiHelper.show(activity.secondaryList);
            // This listener hides the secondary list again as soon as the new showcase is shown.
            rightDrawerShowcase.setOnShowcaseEventListener(new ShowcaseEventListener(this));
        } catch (Exception ex) {
            AppLog
                    .error("HomeActivity", "Error showing showcaseView",
                            ex);
        }
    }

    @Override
    public void onShowcaseViewShow(ShowcaseView showcaseView) {

    }

}

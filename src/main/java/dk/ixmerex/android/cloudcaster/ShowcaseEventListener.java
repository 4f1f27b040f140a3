/*
 * Listener for the second help step, created by ShowcaseSetupListener. When the right-drawer
 * showcase appears it hides the activity's secondary list; hiding the showcase does nothing.
 */
package dk.ixmerex.android.cloudcaster;

import com.espian.showcaseview.OnShowcaseEventListener;
import com.espian.showcaseview.ShowcaseView;

class ShowcaseEventListener implements OnShowcaseEventListener {
    final ShowcaseSetupListener parent;

    ShowcaseEventListener(ShowcaseSetupListener parent) {
        this.parent = parent;
    }

    @Override
    public void onShowcaseViewHide(ShowcaseView showcaseView) {

    }

    @Override
    public void onShowcaseViewShow(ShowcaseView showcaseView) {
        parent.activity.uiHelper.hide(parent.activity.secondaryList);
    }
}

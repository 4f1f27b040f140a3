package dk.ixmerex.android.cloudcaster;

import com.d.a.d.d;

import dk.ixmerex.android.util.AppLog;

class ShowcaseSetupListener implements com.d.a.a_2 {
    final HomeActivity activity;
    final d target;
    final int width;
    final int height;

    ShowcaseSetupListener(HomeActivity activity, d target, int width, int height) {
        this.activity = activity;
        this.target = target;
        this.width = width;
        this.height = height;
    }

    @Override
    public void a(com.d.a.c_2 showcaseView) {
        try {
            activity.uiHelper.hide(activity.drawerList);
            com.d.a.c_2 showcaseView2 =
                    com.d.a.c_2.a(target, activity,
                            R.string.help_right_drawer_menu_title,
                            R.string.help_right_drawer_menu, activity.rightMenuTarget);
            showcaseView2.a(width, height / 2, width / 2, height / 2);

            activity.uiHelper.show(activity.secondaryList);
            showcaseView2.setOnShowcaseEventListener(new ShowcaseEventListener(this));
        } catch (Exception ex) {
            AppLog
                    .error("HomeActivity", "Error showing showcaseView",
                            ex);
        }
    }

    @Override
    public void b(com.d.a.c_2 showcaseView) {

    }

}

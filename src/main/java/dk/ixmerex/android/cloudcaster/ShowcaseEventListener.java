package dk.ixmerex.android.cloudcaster;

class ShowcaseEventListener implements com.d.a.a_2  {
    final ShowcaseSetupListener parent;

    ShowcaseEventListener(ShowcaseSetupListener parent) {
        this.parent = parent;
    }

    @Override
    public void a(com.d.a.c_2 showcaseView) {

    }

    @Override
    public void b(com.d.a.c_2 showcaseView) {
        parent.activity.uiHelper.hide(parent.activity.secondaryList);
    }
}

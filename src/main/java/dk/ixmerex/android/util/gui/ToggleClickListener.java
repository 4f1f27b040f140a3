/*
 * Toggles an ExpandablePanel. It builds an ExpandAnimation from the current height state to the
 * other one, notifies the panel's listener, starts the animation on the content view and flips the
 * expanded flag.
 */
package dk.ixmerex.android.util.gui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

class ToggleClickListener implements View.OnClickListener
{
  final ExpandablePanel panel;
  ToggleClickListener(ExpandablePanel p)
  {
    this.panel = p;
  }

  @Override
  public void onClick(View v)
  {
    Animation a;
    if (panel.expanded)
    {
      // Collapsing runs from expandedHeight down to collapsedHeight. The listener is called before
      // the animation starts, not when it ends.
      a = new ExpandAnimation(panel, panel.expandedHeight, panel.collapsedHeight);
      panel.listener.onCollapse(panel.header, panel.content);
    }
    else
    {
      a = new ExpandAnimation(panel, panel.collapsedHeight, panel.expandedHeight);
      panel.listener.onExpand(panel.header, panel.content);
    }

    a.setDuration(panel.animationDuration);

    // A zero height is raised to 1 and a layout is requested before starting, so the content has a
    // laid-out size when the animation begins.
    if (panel.content.getLayoutParams().height == 0)
    {
      ViewGroup.LayoutParams lp = panel.content.getLayoutParams();
      lp.height = 1;
      panel.content.setLayoutParams(lp);
      panel.content.requestLayout();
    }

    panel.content.startAnimation(a);
    // The flag flips immediately, so a second click during the animation starts from the full
    // height of the other state, not from the current height.
    panel.expanded = !panel.expanded;
  }
}

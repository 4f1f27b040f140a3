/*
 * Implements PanelStateListener with empty callbacks, so a panel can be given a listener that does
 * nothing on expand or collapse.
 */
package dk.ixmerex.android.util.gui;

import android.view.View;

class PanelStateAdapter implements PanelStateListener
{
  final ExpandablePanel panel;
  
  PanelStateAdapter(ExpandablePanel p)
  {
    this.panel=p;
  }

  @Override
  public void onCollapse(View header, View content) {
    
  }

  @Override
  public void onExpand(View header, View content) {
    
  }
}

/*
 * Called by ToggleClickListener just before each expand or collapse animation starts.
 */
package dk.ixmerex.android.util.gui;

import android.view.View;

public interface PanelStateListener
{
  public abstract void onCollapse(View header, View content);

  public abstract void onExpand(View header, View content);
}

/*
 * Animates the height of an ExpandablePanel's content view between two pixel values by rewriting
 * its layout params on every frame.
 */
package dk.ixmerex.android.util.gui;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class ExpandAnimation extends Animation
{
  final ExpandablePanel panel;  
  private final int startHeight;
  private final int heightDelta;
  public ExpandAnimation(ExpandablePanel p, int fromHeight, int toHeight)
  {
    this.panel = p;
    startHeight = fromHeight;
    // For example, animating from 0 to 300 gives a delta of 300, so at interpolated time 0.5 the
    // height is 150. A negative delta shrinks the view.
    heightDelta = toHeight - startHeight;
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t)
  {
    ViewGroup.LayoutParams lp = panel.content.getLayoutParams();
    lp.height = (int) (startHeight + heightDelta * interpolatedTime);
    panel.content.setLayoutParams(lp);
  }

  /**
   * Returning true tells the animation system that the view's bounds change during the animation.
   */
  @Override
  public boolean willChangeBounds()
  {
    return true;
  }
}

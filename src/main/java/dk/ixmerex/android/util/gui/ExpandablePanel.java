/*
 * Lays children out vertically; once inflation ends, child 0 becomes the header and child 1 the
 * content, collapsed to height 0, and the header gets a ToggleClickListener on this panel. Each
 * measure pass records the content's natural height in expandedHeight for the package-visible
 * listener classes.
 */
package dk.ixmerex.android.util.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** A panel whose first child is a header that expands and collapses the second child, the content. */
public class ExpandablePanel extends LinearLayout {
	View header;
	View content;
	boolean expanded = false;
	int collapsedHeight = 0;
	int expandedHeight = 0;
	int animationDuration = 300;
	PanelStateListener listener;

	public ExpandablePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		listener = new PanelStateAdapter(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		header = getChildAt(0);
		content = getChildAt(1);
		ViewGroup.LayoutParams lp = content.getLayoutParams();
		lp.height = collapsedHeight;
		content.setLayoutParams(lp);
		header.setOnClickListener(new ToggleClickListener(this));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An UNSPECIFIED height lets the content report its full height despite its collapsed
		// params.
		content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		expandedHeight = content.getMeasuredHeight();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}

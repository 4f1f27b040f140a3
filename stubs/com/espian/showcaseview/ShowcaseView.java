/*
 * Stand-in for ShowcaseView (the legacy espian/amlcurran library), which no package registry
 * serves: insertShowcaseView, animateGesture and setOnShowcaseEventListener. A plain overlay on
 * the activity's content: it dims the screen, rings the target (a PointTarget), shows the title
 * and detail text with an OK button, and blocks touches to the views below. OK hides it, and so does a click anywhere
 * else when the options say hideOnClickOutside; hiding removes it and tells the listener.
 */
package com.espian.showcaseview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.espian.showcaseview.targets.PointTarget;

public class ShowcaseView extends FrameLayout {

    /** Options of a showcase (ShowcaseView.ConfigOptions). */
    public static class ConfigOptions {
        /** Whether a click outside the OK button hides the showcase too. */
        public boolean hideOnClickOutside = false;
    }

    private final PointTarget target;
    private final ConfigOptions options;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final TextView titleView;
    private final TextView detailView;
    private OnShowcaseEventListener listener;

    ShowcaseView(Context context, PointTarget target, ConfigOptions options) {
        super(context);
        this.target = target;
        this.options = options;
        density = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setClickable(true);
        setOnClickListener(new OutsideClickListener(this));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * density);
        ringPaint.setColor(Color.WHITE);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (24 * density);
        texts.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        texts.addView(titleView);
        detailView = new TextView(context);
        detailView.setTextColor(Color.WHITE);
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        texts.addView(detailView);
        Button okButton = new Button(context);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new OkClickListener(this));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.END;
        texts.addView(okButton, buttonParams);
        addView(texts, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Shows a showcase of target with the texts on the activity's content. options may be null
     * (defaults).
     */
    public static ShowcaseView insertShowcaseView(PointTarget target, Activity activity, int titleRes, int detailRes,
            ConfigOptions options) {
        ShowcaseView showcase = new ShowcaseView(activity, target, options == null ? new ConfigOptions() : options);
        showcase.titleView.setText(titleRes);
        showcase.detailView.setText(detailRes);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(showcase,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return showcase;
    }

    public void setOnShowcaseEventListener(OnShowcaseEventListener listener) {
        this.listener = listener;
    }

    /**
     * A dot fades in at the target's point plus (offsetStartX, offsetStartY), moves to the point
     * plus (offsetEndX, offsetEndY) and fades out (pixels).
     */
    public void animateGesture(float offsetStartX, float offsetStartY, float offsetEndX, float offsetEndY) {
        Point point = targetPoint();
        int size = (int) (40 * density);
        // A plain dot stands in for the library's hand image.
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.getPaint().setColor(0xB0FFFFFF);
        View hand = new View(getContext());
        hand.setBackground(dot);
        hand.setAlpha(0f);
        addView(hand, new FrameLayout.LayoutParams(size, size));
        float startX = point.x + offsetStartX - size / 2f;
        float startY = point.y + offsetStartY - size / 2f;
        hand.setX(startX);
        hand.setY(startY);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(hand, "alpha", 0f, 1f).setDuration(300);
        ObjectAnimator moveX = ObjectAnimator.ofFloat(hand, "x", startX, point.x + offsetEndX - size / 2f).setDuration(1000);
        ObjectAnimator moveY = ObjectAnimator.ofFloat(hand, "y", startY, point.y + offsetEndY - size / 2f).setDuration(1000);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(hand, "alpha", 1f, 0f).setDuration(300);
        AnimatorSet gesture = new AnimatorSet();
        gesture.play(moveX).with(moveY).after(fadeIn);
        gesture.play(fadeOut).after(moveX);
        gesture.start();
    }

    /** Removes the showcase and tells the listener. */
    public void hide() {
        ((ViewGroup) getParent()).removeView(this);
        if (listener != null) {
            listener.onShowcaseViewHide(this);
        }
    }

    /** The target's point in this view's coordinates. */
    private Point targetPoint() {
        Point point = target.getPoint();
        int[] location = new int[2];
        getLocationInWindow(location);
        return new Point(point.x - location[0], point.y - location[1]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The whole screen is dimmed here, the target included, unlike the library, which cuts a
        // clear circle there.
        canvas.drawColor(0xCC000000);
        Point point = targetPoint();
        canvas.drawCircle(point.x, point.y, 48 * density, ringPaint);
    }

    /** The OK button. */
    static final class OkClickListener implements View.OnClickListener {
        final ShowcaseView showcase;

        OkClickListener(ShowcaseView showcase) {
            this.showcase = showcase;
        }

        @Override
        public void onClick(View v) {
            showcase.hide();
        }
    }

    /** A click on the overlay outside the OK button. */
    static final class OutsideClickListener implements View.OnClickListener {
        final ShowcaseView showcase;

        OutsideClickListener(ShowcaseView showcase) {
            this.showcase = showcase;
        }

        @Override
        public void onClick(View v) {
            if (showcase.options.hideOnClickOutside) {
                showcase.hide();
            }
        }
    }
}

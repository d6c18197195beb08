/*
 * Shows an app alert as a bar docked to the bottom of an Activity's content view, with the alert
 * text and a close button, and slides it in and out. showDelayed posts a SliderRunnable on the
 * main thread, which calls showSlider; taps on the close button or bar body lead to dismissAll,
 * which removes every tracked bar and reports the dismissal. The static dismissing flag is shared
 * with SliderAnimationListener: dismissAll sets it and the end of a slide-in clears it.
 */
package com.appbrain.ads;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appbrain.proto.Messages.AppAlert;
import com.appbrain.util.ApiCompat;
import com.appbrain.util.DisplayUtils;
import com.appbrain.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class AlertSliderManager {

  /**
   * Bound to the main looper, so posted sliders run on the UI thread whatever thread calls
   * showDelayed.
   */
  public static final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Weak references to the bars added by showSlider, so a bar whose Activity is gone can still be
   * collected; dismissAll empties it.
   */
  public static List alertViews;
  /**
   * True from a dismissAll until a slide-in animation ends; showDelayed reads it to choose both
   * the delay and whether to animate.
   */
  public static boolean dismissing;

  public static final class ColorScheme {
    public int textColor;
    public int backgroundColor;
    public int pressedColor;

    public ColorScheme() {
    }
  }

  AlertSliderManager() {
  }

  public static Drawable createStateDrawable(int normal, int pressed) {
    StateListDrawable drawable = new StateListDrawable();
    // The pressed state must be added first: StateListDrawable uses the first matching entry, and
    // the empty state set matches everything, so it would hide the pressed color.
    drawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(pressed));
    drawable.addState(new int[] {}, new ColorDrawable(normal));
    return drawable;
  }

  /**
   * Shows a slider after a delay. When dismissing another slider, wait until
   * that slider finished dismissing.
   */
  public static void showDelayed(Activity activity, AppAlert data) {
    // The 200 ms matches the slide-out duration in dismissAll; right after a dismissal the new
    // slider waits 200 ms and slides in, otherwise it appears at once without animation.
    int delay = (dismissing ? 200 : 0);
    mainHandler.postDelayed(new SliderRunnable(activity, data, dismissing), delay);
  }

  private static final class SliderRunnable implements Runnable {
    private final Activity activity;
    private final AppAlert data;
    private final boolean animation;

    private SliderRunnable(Activity activity, AppAlert data, boolean animation) {
      this.activity = activity;
      this.data = data;
      this.animation = animation;
    }

    @Override
    public final void run() {
      // The Activity may have started finishing during the delay, in which case nothing is added.
      if (!activity.isFinishing()) {
        showSlider(activity, data, animation);
      }
    }
  }

  /**
   * Shows an alert slider with the given params.
   */
  public static void showSlider(Activity activity, AppAlert data, boolean animation) {
    final ViewGroup contentView = ViewUtils.getContentView(activity);
    if (contentView == null) {
      return;
    }

    // Check if the alert is already displayed. We check by looking for a view with a special tag.
    for (int i = 0; i < contentView.getChildCount(); i++) {
      Object tag = contentView.getChildAt(i).getTag();
      if (tag != null && tag.equals("appbrain.internal.AppAlertSliderManager")) {
        return;
      }
    }

    ColorScheme colorScheme = new ColorScheme();
    // The 0xcc alpha makes the background about 80% opaque (204 of 255); any scheme other than 0
    // or 1 leaves all three colors at 0, fully transparent.
    switch (data.getColorScheme()) {
      case 0:
        colorScheme.textColor = Color.WHITE;
        colorScheme.backgroundColor = 0xcc000000;
        colorScheme.pressedColor = 0xcc444444;
        break;
      case 1:
        colorScheme.textColor = Color.BLACK;
        colorScheme.backgroundColor = 0xccffffff;
        colorScheme.pressedColor = 0xccbbbbbb;
        break;
    }

    // Also the bar's minimum height, so the close button is at least 50 dp square.
    int buttonWidth = DisplayUtils.dpToPx(50);
    TextView text = new TextView(activity);
    text.setPadding(DisplayUtils.dpToPx(16), DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(16),
        DisplayUtils.dpToPx(4));
    text.setText(data.getText());
    text.setTextColor(colorScheme.textColor);
    final TextView close = new TextView(activity);
    close.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
    close.setTextColor(colorScheme.textColor);
    ApiCompat.getInstance().setBackground(
        close, createStateDrawable(Color.TRANSPARENT, colorScheme.pressedColor));
    close.setGravity(Gravity.CENTER);
    close.setText("\u00D7");
    close.setOnClickListener(new CloseButtonListener(data));

    LinearLayout container = new LinearLayout(activity);
    container.setTag("appbrain.internal.AppAlertSliderManager");
    container.setOrientation(LinearLayout.HORIZONTAL);
    ApiCompat.getInstance().setBackground(
        container, createStateDrawable(colorScheme.backgroundColor, colorScheme.pressedColor));
    container.setBaselineAligned(false);
    container.setGravity(Gravity.CENTER_VERTICAL);
    container.setMinimumHeight(buttonWidth);
    // Width 0 with weight 1 lets the text take all space left after the fixed-width close button.
    container.addView(text,
        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    // With MATCH_PARENT the close button fills the slider's full height.
    container.addView(close,
        new LinearLayout.LayoutParams(buttonWidth, ViewGroup.LayoutParams.MATCH_PARENT));
    // Without an action, taps on the bar body do nothing; only the close button reacts.
    if (data.hasAction()) {
      container.setOnClickListener(new SliderClickListener(data, activity));
    }

    // Add it to the layout.
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.BOTTOM;
    contentView.addView(container, params);
    if (alertViews == null) {
      alertViews = new ArrayList();
    }
    alertViews.add(new WeakReference(container));

    // Animate to appear.
    if (animation) {
      // Moves the bar from one full bar height below its place (Y at 1.0 of its own size) up to 0.
      Animation slideIn = new TranslateAnimation(
          Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
          Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
      slideIn.setDuration(200);
      slideIn.setAnimationListener(new SliderAnimationListener());
      container.startAnimation(slideIn);
    }
  }

  /**
   * Hides all alert sliders.
   */
  public static void dismissAll(AppAlert data, boolean isClick) {
    if (alertViews != null) {
      for (WeakReference viewRef : (List<WeakReference>) alertViews) {
        View view = (View) viewRef.get();
        if (view != null) {
          if (view.getAnimation() != null) {
            view.getAnimation().cancel();
          }
          if (view.getParent() != null) {
            // The slide-out starts only for a visible bar; the bar is detached from its parent
            // right away either way.
            if (view.isShown()) {
              Animation slideOut = new TranslateAnimation(
                  Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                  Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
              slideOut.setDuration(200);
              view.startAnimation(slideOut);
            }
            ((ViewGroup) view.getParent()).removeView(view);
          }
        }
      }
      alertViews.clear();
    }
    // Set even when no bar was tracked, so the next showDelayed waits 200 ms and slides in.
    dismissing = true;
    AlertTracker.onAlertDismissed(data, isClick);
  }
}

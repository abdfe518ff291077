package app.floatwindow;

import android.os.CountDownTimer;

import util.PermissionUtils;

/**
 * Ticks once a second and practically never finishes; once the overlay can be
 * drawn, the controller's views are attached and the controller's timer is cancelled.
 */
public final class PollTimer extends CountDownTimer {
  public final FloatWindowController controller;

  public PollTimer(FloatWindowController controller) {
    // Long.MAX_VALUE makes onFinish practically unreachable, with a tick every 1000 ms.
    super(Long.MAX_VALUE, 1000L);
    this.controller = controller;
  }

  @Override
  public void onTick(long millisUntilFinished) {
    if (PermissionUtils.canDrawOverlays(controller.builder.context)) {
      // Runs on every tick while overlays are allowed, until the cancel below stops the timer.
      controller.attachViews();
      // Cancels the controller's poll timer, which is not necessarily this one, once the views
      // are attached.
      CountDownTimer timer = controller.pollTimer;
      if (timer != null && controller.shown) {
        timer.cancel();
      }
    }
  }

  @Override
  public void onFinish() {
  }
}

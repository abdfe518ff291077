package base;

import android.app.Activity;

import app.floatwindow.FloatListener;

/**
 * Sends the activity to the back once the float window is up, so it shows over what lies beneath.
 */
public final class ActivityCallback implements FloatListener {
  public final Activity activity;

  public ActivityCallback(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onStateChanged(boolean state) {
    // Runs on every state change, whatever state is; true lets even a non-root activity move its
    // task.
    activity.moveTaskToBack(true);
  }

  @Override
  public void onClosed() {
  }
}

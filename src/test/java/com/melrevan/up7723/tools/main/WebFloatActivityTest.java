/*
 * Drives WebFloatActivity and its float window end to end under Robolectric's paused main looper,
 * where posted work runs only when a test idles or advances the looper. Helpers launch the
 * activity, walk through the confirm and float dialogs, and report which of the server's two
 * windows are added. The overlay permission flag in ShadowSettings picks the path: granted, agree
 * attaches at once; denied, it opens the settings screen and a timer keeps checking until the
 * grant arrives or a restart cancels it.
 */
package com.melrevan.up7723.tools.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.melrevan.up7723.tools.Constants;
import com.melrevan.up7723.tools.R;
import com.melrevan.up7723.tools.view.server.FloatingServer;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.floatwindow.FloatWindow;
import app.floatwindow.FloatWindowController;

/** The app, run from WebFloatActivity as a user runs it, with Robolectric as the host. */
@RunWith(RobolectricTestRunner.class)
public class WebFloatActivityTest {

  /**
   * setup takes the activity through create, start and resume; the idle then drains work posted on
   * the way, so tests begin from a settled state.
   */
  private ActivityController<WebFloatActivity> launch() {
    ActivityController<WebFloatActivity> controller =
        Robolectric.buildActivity(WebFloatActivity.class).setup();
    idle();
    return controller;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static FloatWindowController controllerOf(WebFloatActivity activity) {
    return activity.floatWindow.holder.controller;
  }

  /**
   * Needs the controller's binder to be set; while it is null this throws NullPointerException.
   */
  private static FloatingServer serverOf(WebFloatActivity activity) {
    return controllerOf(activity).binder.getServer();
  }

  /** Which of the server's two windows the window manager holds. */
  private static String windows(FloatingServer server) {
    // getViews lists the views currently added to the window manager, so removals show up here
    // too.
    List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(server.mWindowManager)).getViews();
    // Yields "panel icon" with both windows, "panel " or "icon" with one and "" with none.
    return (views.contains(server.mPanelView) ? "panel " : "") + (views.contains(server.mFloatView) ? "icon" : "");
  }

  /** Taps btn_float and confirms; returns the float dialog that opens. */
  private static Dialog openFloatDialog(WebFloatActivity activity) {
    activity.findViewById(R.id.btn_float).performClick();
    // The first idle lets the confirm dialog show; the second lets the float dialog open, so
    // getLatestDialog returns it rather than the confirm.
    idle();
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    return ShadowDialog.getLatestDialog();
  }

  /** Opens the float window with overlay permission and returns the server holding its windows. */
  private FloatingServer attach(WebFloatActivity activity) {
    // Granted up front, so agree attaches at once instead of opening the overlay settings screen.
    ShadowSettings.setCanDrawOverlays(true);
    openFloatDialog(activity).findViewById(R.id.agree).performClick();
    idle();
    return serverOf(activity);
  }

  private static void touch(View view, int action, float x, float y) {
    MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
    view.dispatchTouchEvent(event);
    // Recycles the event once dispatched, as obtain may hand out pooled instances.
    event.recycle();
  }

  @Test
  public void launchShowsThePageAndTheFloatButton() {
    WebFloatActivity activity = launch().get();
    FrameLayout container = activity.findViewById(R.id.web_container);
    // The page WebView is the container's first child.
    WebView webView = (WebView) container.getChildAt(0);
    assertEquals(Constants.PAGE_URL, shadowOf(webView).getLastLoadedUrl());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_float).getVisibility());
  }

  @Test
  public void floatButtonAsksFirstAndCancelShowsAToast() {
    WebFloatActivity activity = launch().get();
    activity.findViewById(R.id.btn_float).performClick();
    idle();
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(confirm.isShowing());
    // Cancel must both close the confirm dialog and post a toast with the cancel text.
    confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    idle();
    assertEquals("你点击了取消", ShadowToast.getTextOfLatestToast());
    assertFalse(confirm.isShowing());

    Dialog floatDialog = openFloatDialog(activity);
    assertTrue(floatDialog.isShowing());
    // 300 dp in pixels, rounded to nearest: at density 1.5 that is 450.5, truncated to 450.
    int width = (int) (activity.getResources().getDisplayMetrics().density * 300f + 0.5f);
    assertEquals(width, floatDialog.getWindow().getAttributes().width);
    floatDialog.findViewById(R.id.close).performClick();
    assertFalse(floatDialog.isShowing());
  }

  @Test
  public void agreeWithoutPermissionOpensSettingsAndAttachesOnceGranted() {
    WebFloatActivity activity = launch().get();
    // Denied, so agree must take the settings path and start polling.
    ShadowSettings.setCanDrawOverlays(false);
    Dialog floatDialog = openFloatDialog(activity);
    floatDialog.findViewById(R.id.agree).performClick();
    // The float dialog closes even though the float window is not yet attached.
    assertFalse(floatDialog.isShowing());
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
    assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    FloatingServer server = serverOf(activity);
    // Three seconds without the grant must leave both windows unadded, so ticks keep checking
    // without attaching.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertEquals("", windows(server));

    ShadowSettings.setCanDrawOverlays(true);
    // The grant must be picked up by a tick within one second.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals("panel icon", windows(server));
    // The cancelled timer schedules no further tick.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    // A zero next task time means the main looper's queue is empty.
    assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
  }

  @Test
  public void aTickBeforeTheBinderArrivesAttachesOnceItHas() {
    WebFloatActivity activity = launch().get();
    FloatWindowController controller = controllerOf(activity);
    FloatingServer.LocalBinder binder = controller.binder;
    // Cleared to imitate the interval before the service connects; ticks then must neither attach
    // nor fail.
    controller.binder = null; // as before onServiceConnected
    ShadowSettings.setCanDrawOverlays(false);
    openFloatDialog(activity).findViewById(R.id.agree).performClick();
    ShadowSettings.setCanDrawOverlays(true);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // Permission alone is not enough: with no binder the controller stays unshown.
    assertFalse(controller.shown);

    controller.binder = binder;
    // The timer outlived the binder-less tick, so the next one attaches.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals("panel icon", windows(binder.getServer()));
  }

  @Test
  public void attachAddsPanelAndIconWindowsAndSendsTheActivityBack() {
    WebFloatActivity activity = launch().get();
    FloatingServer server = attach(activity);
    assertEquals("panel icon", windows(server));

    // The panel window is added hidden and the icon window visible; the panel hosts a float view
    // whose web_container holds a WebView.
    assertEquals(View.GONE, server.mPanelView.getVisibility());
    ViewGroup panelContainer = server.mPanelView.findViewById(R.id.panel_container);
    View floatView = panelContainer.getChildAt(0);
    FrameLayout webContainer = floatView.findViewById(R.id.web_container);
    assertTrue(webContainer.getChildAt(0) instanceof WebView);

    assertEquals(View.VISIBLE, server.mFloatView.getVisibility());
    ViewGroup floatLayout = server.mFloatView.findViewById(R.id.float_layout);
    assertEquals(R.id.float_icon, floatLayout.getChildAt(0).getId());
    int width = server.mWindowManager.getDefaultDisplay().getWidth();
    int height = server.mWindowManager.getDefaultDisplay().getHeight();
    // The icon starts at the right edge, halfway down: on a 1080 by 1920 display, x is 1080 and y
    // 960.
    assertEquals(width, server.mFloatWindowParams.x);
    assertEquals(height / 2, server.mFloatWindowParams.y);
    // Attaching also sends the activity's task to the back.
    assertTrue(shadowOf(activity).isTaskMovedToBack());
  }

  @Test
  public void iconTapShowsThePanelAndDragMovesTheIcon() {
    FloatingServer server = attach(launch().get());
    View icon = server.mFloatView.findViewById(R.id.float_icon);
    touch(icon, MotionEvent.ACTION_DOWN, 100, 100);
    // Down and up at the same point count as a tap, which swaps the icon for the panel.
    touch(icon, MotionEvent.ACTION_UP, 100, 100);
    assertEquals(View.VISIBLE, server.mPanelView.getVisibility());
    assertEquals(View.GONE, server.mFloatView.getVisibility());
    // Both windows then carry exactly FLAG_NOT_TOUCH_MODAL, so the flags are replaced, not added
    // to.
    assertEquals(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, server.mPanelWindowParams.flags);
    assertEquals(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, server.mFloatWindowParams.flags);

    touch(icon, MotionEvent.ACTION_DOWN, 100, 100);
    touch(icon, MotionEvent.ACTION_MOVE, 400, 500);
    // Dragging centres the icon under the finger: with a measured width of 120, x becomes 400
    // minus 60, or 340.
    assertEquals(400 - server.mFloatView.getMeasuredWidth() / 2, server.mFloatWindowParams.x);
    assertEquals(500 - server.mFloatView.getMeasuredHeight() / 2, server.mFloatWindowParams.y);
  }

  @Test
  public void panelSwapsBackMovesAndResizes() {
    FloatingServer server = attach(launch().get());
    // Opens the panel first, so the panel_icon tap below swaps back to the icon.
    server.togglePanel();
    server.mPanelView.findViewById(R.id.panel_icon).performClick();
    assertEquals(View.GONE, server.mPanelView.getVisibility());
    assertEquals(View.VISIBLE, server.mFloatView.getVisibility());
    // Swapping back replaces the flags of both windows with exactly FLAG_NOT_FOCUSABLE.
    assertEquals(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, server.mPanelWindowParams.flags);
    assertEquals(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, server.mFloatWindowParams.flags);

    View container = server.mPanelView.findViewById(R.id.panel_container);
    int x = server.mPanelWindowParams.x;
    int y = server.mPanelWindowParams.y;
    // Dragging the container moves the panel by the finger's delta, here 30 and 50.
    touch(container, MotionEvent.ACTION_DOWN, 100, 200);
    touch(container, MotionEvent.ACTION_MOVE, 130, 250);
    assertEquals(x + 30, server.mPanelWindowParams.x);
    assertEquals(y + 50, server.mPanelWindowParams.y);

    View handle = server.mPanelView.findViewById(R.id.panel_container_right);
    touch(handle, MotionEvent.ACTION_DOWN, 500, 500);
    // The right handle resizes from the size at the down event by the finger's delta: 40 wider, 60
    // taller.
    int width = server.mPanelView.getWidth();
    int height = server.mPanelView.getHeight();
    touch(handle, MotionEvent.ACTION_MOVE, 540, 560);
    assertEquals(width + 40, server.mPanelWindowParams.width);
    assertEquals(height + 60, server.mPanelWindowParams.height);
    // Shrinking past nothing stops at 0 rather than turning into MATCH_PARENT or WRAP_CONTENT.
    touch(handle, MotionEvent.ACTION_MOVE, 500 - width - 10, 500 - height - 10);
    assertEquals(0, server.mPanelWindowParams.width);
    assertEquals(0, server.mPanelWindowParams.height);
  }

  @Test
  public void rotationClampsThePanelAndDestroyRemovesTheWindows() {
    FloatingServer server = attach(launch().get());
    // In landscape only the height is clamped, to the display height; the oversized width stays.
    RuntimeEnvironment.setQualifiers("+land");
    server.mPanelWindowParams.width = 5000;
    server.mPanelWindowParams.height = 5000;
    server.onConfigurationChanged(server.getResources().getConfiguration());
    assertEquals(5000, server.mPanelWindowParams.width);
    assertEquals(server.mWindowManager.getDefaultDisplay().getHeight(), server.mPanelWindowParams.height);

    RuntimeEnvironment.setQualifiers("+port");
    // In portrait it is the width that is clamped, to the display width.
    server.mPanelWindowParams.height = 5000;
    server.onConfigurationChanged(server.getResources().getConfiguration());
    assertEquals(server.mWindowManager.getDefaultDisplay().getWidth(), server.mPanelWindowParams.width);
    assertEquals(5000, server.mPanelWindowParams.height);

    // Destroy removes both windows.
    server.onDestroy();
    assertEquals("", windows(server));
    // With the windows already gone, a second destroy only logs.
    server.onDestroy();
  }

  @Test
  public void restartRemovesTheWindowsAndTheFloatCanBeTurnedOnAgain() {
    ActivityController<WebFloatActivity> controller = launch();
    WebFloatActivity activity = controller.get();
    FloatingServer server = attach(activity);
    // A full pause, stop and restart takes both windows down and resets the started and shown
    // flags.
    controller.pause().stop().restart();
    idle();
    assertEquals("", windows(server));
    assertFalse(server.started);
    assertFalse(controllerOf(activity).shown);

    // A restart while the timer waits for the permission cancels it.
    ShadowSettings.setCanDrawOverlays(false);
    openFloatDialog(activity).findViewById(R.id.agree).performClick();
    controller.pause().stop().restart();
    ShadowSettings.setCanDrawOverlays(true);
    // Two seconds after the grant still add nothing, so the restart stopped the polling.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals("", windows(server));

    // The same server can attach again after all this.
    attach(activity);
    assertEquals("panel icon", windows(server));
  }

  @Test
  public void aBuilderWithoutAContextIsRejected() {
    // A builder with no context is refused at construction with IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> new FloatWindow(new FloatWindow.Builder()));
  }
}

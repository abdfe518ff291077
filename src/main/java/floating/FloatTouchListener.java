/*
 * Moves or resizes FloatingServer's overlay windows using raw screen touch coordinates. On each
 * gesture's ACTION_DOWN, anchors are stored in public fields of the server. Each ACTION_MOVE reads
 * them back, writes new LayoutParams and applies them through the WindowManager with
 * updateViewLayout. Each server field is checked before use, and an unset one raises Kotlin's
 * UninitializedPropertyAccessException. Every path returns true, so the view keeps receiving the
 * rest of each gesture.
 */
package floating;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;

import com.melrevan.up7723.tools.view.server.FloatingServer;

import kotlin.jvm.internal.Intrinsics;

// Touch handler for FloatingServer: mode 0 drags the panel, mode 1 resizes it, otherwise drags the float view
public final class FloatTouchListener implements View.OnTouchListener {
  public final int mode;
  /**
   * Holds the anchors between events, so the down and the moves of one gesture must reach the same
   * server.
   */
  public final FloatingServer server;

  public FloatTouchListener(FloatingServer server, int mode) {
    this.mode = mode;
    this.server = server;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    switch (mode) {
      case 0: {
        Intrinsics.checkNotNullParameter(server, "this$0");
        int action = event.getAction();
        // Down captures the pointer and the window origin, and move applies the delta; up, cancel
        // and other actions change nothing here.
        if (action != MotionEvent.ACTION_DOWN) {
          if (action == MotionEvent.ACTION_MOVE) {
            // The pointer's delta from the down point is added to the window position captured at
            // down. E.g. the panel is at (40, 100) and the finger goes down at (300, 500), then
            // moves to (350, 480): dx is 50, dy is -20 and the new origin is (90, 80).
            int dx = (int) (event.getRawX() - server.panelX);
            int dy = (int) (event.getRawY() - server.panelY);
            WindowManager.LayoutParams panelWindowParams = server.mPanelWindowParams;
            if (panelWindowParams == null) {
              // The Kotlin helper always throws, so throw null is never reached; the same guard
              // repeats for each field read below.
              Intrinsics.throwUninitializedPropertyAccessException("mPanelWindowParams");
              throw null;
            }
            panelWindowParams.x = server.floatX + dx;
            panelWindowParams.y = server.floatY + dy;
            ViewManager windowManager = server.mWindowManager;
            if (windowManager == null) {
              Intrinsics.throwUninitializedPropertyAccessException("mWindowManager");
              throw null;
            }
            View panelView = server.mPanelView;
            if (panelView == null) {
              Intrinsics.throwUninitializedPropertyAccessException("mPanelView");
              throw null;
            }
            windowManager.updateViewLayout(panelView, panelWindowParams);
            return true;
          }
        } else {
          // 分别记录 panelX, panelY, mFloatX, mFloatY
          server.panelX = (int) event.getRawX();
          server.panelY = (int) event.getRawY();
          WindowManager.LayoutParams panelWindowParams = server.mPanelWindowParams;
          if (panelWindowParams == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPanelWindowParams");
            throw null;
          }
          // This is the base position; each move is measured against it rather than against the
          // previous move, so the steps don't compound.
          server.floatX = panelWindowParams.x;
          server.floatY = panelWindowParams.y;
        }
        break;
      }
      case 1: {
        Intrinsics.checkNotNullParameter(server, "this$0");
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
          if (action == MotionEvent.ACTION_MOVE) {
            // 使用 mPanelView, mWindowManager
            int dx = (int) (event.getRawX() - server.screenWidth);
            int dy = (int) (event.getRawY() - server.screenHeight);
            int width = server.panelWidth + dx;
            int height = server.panelHeight + dy;
            // Dragging past the starting edge clamps the size to zero: width 400 dragged 500 to
            // the left gives -100, which is stored as 0.
            if (width < 0) width = 0;
            if (height < 0) height = 0;

            WindowManager.LayoutParams panelWindowParams = server.mPanelWindowParams;
            if (panelWindowParams == null) {
              Intrinsics.throwUninitializedPropertyAccessException("mPanelWindowParams");
              throw null;
            }
            panelWindowParams.width = width;
            panelWindowParams.height = height;
            ViewManager windowManager = server.mWindowManager;
            if (windowManager == null) {
              Intrinsics.throwUninitializedPropertyAccessException("mWindowManager");
              throw null;
            }
            View panelView = server.mPanelView;
            if (panelView == null) {
              Intrinsics.throwUninitializedPropertyAccessException("mPanelView");
              throw null;
            }
            windowManager.updateViewLayout(panelView, panelWindowParams);
            return true;
          }
        } else {
          // Update screenWidth/screenHeight and panelWidth/panelHeight.
          server.screenWidth = (int) event.getRawX();
          server.screenHeight = (int) event.getRawY();
          View panelView = server.mPanelView;
          if (panelView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPanelView");
            throw null;
          }
          // This is the laid-out size; before layout getWidth and getHeight return 0, so a resize
          // would start from zero.
          server.panelWidth = panelView.getWidth();
          View panelView1 = server.mPanelView;
          if (panelView1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mPanelView");
            throw null;
          }
          server.panelHeight = panelView1.getHeight();
        }
        break;
      }
      default: {
        Intrinsics.checkNotNullParameter(server, "this$0");
        int action = event.getAction();
        boolean moved;
        if (action == MotionEvent.ACTION_DOWN) {
          // The down time and point are kept for the tap test on ACTION_UP.
          server.lastClickTime = System.currentTimeMillis();
          server.touchDownX = (int) event.getRawX();
          server.touchDownY = (int) event.getRawY();
          // A tap with no move is released where it went down.
          server.touchX = server.touchDownX;
          server.touchY = server.touchDownY;
        } else {
          if (action == MotionEvent.ACTION_UP) {
            // Up does not refresh touchX and touchY, so hasMoved sees the point last stored by
            // down or move.
            moved = server.hasMoved();
            long now = System.currentTimeMillis();
            long downTime = server.lastClickTime;
            // Only a tap, released within 200 ms without a drag, toggles the panel.
            if (!moved && now - downTime < 200L)
              server.togglePanel();
          } else if (action == MotionEvent.ACTION_MOVE) {
            // The point is stored before hasMoved is asked, so the check reflects this event.
            server.touchX = (int) event.getRawX();
            server.touchY = (int) event.getRawY();
            if (server.hasMoved()) {
              // Once moved, the float view is centred on the finger instead of being shifted by a
              // delta: rawX 500 with a measured width of 120 gives x 440.
              WindowManager.LayoutParams floatWindowParams = server.mFloatWindowParams;
              if (floatWindowParams == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mFloatWindowParams");
                throw null;
              }
              View floatViewForX = server.mFloatView;
              if (floatViewForX == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mFloatView");
                throw null;
              }
              floatWindowParams.x = (int) event.getRawX() - floatViewForX.getMeasuredWidth() / 2;
              View floatViewForY = server.mFloatView;
              if (floatViewForY == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mFloatView");
                throw null;
              }
              floatWindowParams.y = (int) event.getRawY() - floatViewForY.getMeasuredHeight() / 2;
              ViewManager windowManager = server.mWindowManager;
              if (windowManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mWindowManager");
                throw null;
              }
              View floatView = server.mFloatView;
              if (floatView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mFloatView");
                throw null;
              }
              WindowManager.LayoutParams floatWindowParams1 = server.mFloatWindowParams;
              if (floatWindowParams1 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mFloatWindowParams");
                throw null;
              }
              windowManager.updateViewLayout(floatView, floatWindowParams1);
            }
          }
        }
      }
    }
    return true;
  }
}

package app.click;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.melrevan.up7723.tools.view.server.FloatingServer;

import app.floatwindow.FloatWindowController;
import app.floatwindow.PollTimer;
import kotlin.jvm.internal.Intrinsics;
import util.PermissionUtils;

/**
 * A null target passes the cast, so the null check below is what fails fast on it.
 */
public final class ClickAction implements View.OnClickListener {
  public final int kind; // 0 = dismiss dialog, 2 = show float window, otherwise toggle panel
  public final Object target; // dialog, controller or server

  public ClickAction(int k, Object t) {
    kind = k;
    target = t;
  }

  /**
   * target must match kind: Dialog for 0, FloatWindowController for 2 and FloatingServer for any
   * other kind.
   */
  @Override
  public final void onClick(View v) {
    switch (kind) {
      case 0: {
        Dialog dialog = (Dialog) target;
        // Fails before dismiss when target is null, since casting null to Dialog succeeds.
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        dialog.dismiss();
        break;
      }
      case 2: {
        FloatWindowController controller = (FloatWindowController) target;
        Intrinsics.checkNotNullParameter(controller, "this$0");
        Context context = controller.builder.context;
        // Before Android M the permission always holds, so the views attach straight away.
        if (PermissionUtils.canDrawOverlays(context)) {
          controller.attachViews();
        } else {
          // Asks for the overlay permission; the timer attaches the views once it is granted.
          context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
              Uri.parse("package:" + context.getPackageName())));
          // Started after the settings screen opens; the tests show it keeps polling until the
          // permission is granted and a binder is present.
          controller.pollTimer = new PollTimer(controller);
          controller.pollTimer.start();
        }
        break;
      }
      default: {
        FloatingServer server = (FloatingServer) target;
        Intrinsics.checkNotNullParameter(server, "this$0");
        server.togglePanel();
        break;
      }
    }
  }
}

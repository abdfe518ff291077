/*
 * Handles a dialog button click according to kind. Kind 0 casts the target to
 * FloatWindowController and calls showDialog. Any other kind casts it to AlertDialog.Builder and
 * shows a short toast with the builder's context. Both paths then dismiss the dialog.
 */
package app.floatwindow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
  public final int kind; // 0 = confirm, otherwise cancel
  public final Object target; // either builder or controller

  public DialogClickHandler(int k, Object t) {
    kind = k;
    target = t;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    switch (kind) {
      case 0: {
        // If the target's class doesn't match kind, the cast throws ClassCastException before
        // anything is shown or dismissed.
        FloatWindowController controller = (FloatWindowController) target;
        Intrinsics.checkNotNullParameter(controller, "this$0");
        controller.showDialog();
        dialog.dismiss();
        break;
      }
      default: {
        // Toast message "你点击了取消"
        AlertDialog.Builder builder = (AlertDialog.Builder) target;
        Intrinsics.checkNotNullParameter(builder, "$builder");
        Toast.makeText(builder.getContext(), "你点击了取消", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
        break;
      }
    }
  }
}

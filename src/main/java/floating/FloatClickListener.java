/*
 * For kind 1, asks through an alert dialog whether to open the float window; any other kind
 * ignores the click. The positive button's handler is built from the activity's float window
 * controller, the negative one's from the builder itself.
 */
package floating;

import android.app.AlertDialog;
import android.view.View;

import com.melrevan.up7723.tools.main.WebFloatActivity;

import app.floatwindow.DialogClickHandler;

import kotlin.jvm.internal.Intrinsics;

public final class FloatClickListener implements View.OnClickListener {
  public final int kind; // 1 = ask to show the float window, otherwise nothing
  public final Object target; // the activity for kind 1

  /**
   * The no-argument form yields kind 0 with no target, so its clicks do nothing.
   */
  public FloatClickListener() {
    this(0, null);
  }

  public FloatClickListener(int k, Object t) {
    kind = k;
    target = t;
  }

  @Override
  public final void onClick(View v) {
    switch (kind) {
      case 1: {
        WebFloatActivity activity = (WebFloatActivity) target;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("是否开启悬浮窗？");
        builder.setPositiveButton("确定",
            new DialogClickHandler(0, activity.floatWindow.holder.controller));
        builder.setNegativeButton("取消", new DialogClickHandler(1, builder));
        builder.show();
        break;
      }
      default:
        break;
    }
  }
}

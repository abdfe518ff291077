package app.dialog;

import android.app.Dialog;
import android.view.View;

public final class DialogAction implements View.OnClickListener {
  public final Dialog dialog;
  public final int kind; // the kind of the wrapped action
  public final View.OnClickListener action;

  public DialogAction(Dialog d, int k, View.OnClickListener a) {
    dialog = d;
    kind = k;
    action = a;
  }

  /**
   * Dismisses the dialog before the wrapped action runs.
   */
  @Override
  public final void onClick(View v) {
    // Dismissing first means the dialog is gone even if the wrapped action throws or opens another
    // screen.
    dialog.dismiss();
    action.onClick(v);
  }
}

/*
 * Configures a float window through a plain Builder that holds the context, the views, a drag flag
 * and a listener. A null context is rejected with IllegalArgumentException; otherwise the builder
 * goes to a FloatWindowHolder, which creates the controller.
 */
package app.floatwindow;

import android.content.Context;
import android.view.View;

public final class FloatWindow {

  public FloatWindowHolder holder;

  public static final class Builder {
    public boolean draggable;
    public Context context;
    public View floatView;
    public View panelView;
    public FloatListener listener;
  }

  public FloatWindow(Builder builder) {
    if (builder.context == null) {
      throw new IllegalArgumentException("context should not be null....");
    } else {
      this.holder = new FloatWindowHolder(builder);
    }
  }
}

package app.floatwindow;

public final class FloatWindowHolder {
  public final FloatWindowController controller;

  /**
   * Builds the controller once from the builder, and the final field keeps it fixed.
   */
  public FloatWindowHolder(FloatWindow.Builder builder) {
    w0.e.e(builder, "builder");
    this.controller = new FloatWindowController(builder);
  }
}

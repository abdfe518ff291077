/*
 * Creates and keeps the FloatWindowController for a builder; a null builder fails the Kotlin
 * parameter check before any controller exists.
 */
package app.floatwindow;

import kotlin.jvm.internal.Intrinsics;

public final class FloatWindowHolder {
  public final FloatWindowController controller;

  public FloatWindowHolder(FloatWindow.Builder builder) {
    Intrinsics.checkNotNullParameter(builder, "builder");
    this.controller = new FloatWindowController(builder);
  }
}

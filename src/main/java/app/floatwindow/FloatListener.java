/*
 * A pair of callbacks: one reports a boolean state change, the other reports a close.
 */
package app.floatwindow;

public interface FloatListener {
  void onStateChanged(boolean state);
  void onClosed();
}

/*
 * Carries a settable name, "identity" by default, which toString returns; the static array of four
 * names doesn't depend on any instance.
 */
package easing;

public class EasingType {
  // "standard", "accelerate", "decelerate", "linear"
  public static final String[] easingNames = new String[]{
      "standard",
      "accelerate",
      "decelerate",
      "linear"
  };
  public String name = "identity";

  public String toString() {
    return name;
  }
}

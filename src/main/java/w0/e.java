package w0;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kotlin's null and lateinit checks as the Java sources call them.
 */
public final class e {
  /** Throws NullPointerException naming the parameter when value is null. */
  public static void e(Object value, String name) {
    Intrinsics.checkNotNullParameter(value, name);
  }

  /** Throws for a lateinit property read before it was set. */
  public static void h(String name) {
    Intrinsics.throwUninitializedPropertyAccessException(name);
  }
}

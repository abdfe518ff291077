package util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public final class PermissionUtils {
  /** Whether the app may draw over other apps; always so before Android M. */
  public static boolean canDrawOverlays(Context context) {
    // The short-circuit keeps Settings.canDrawOverlays, added in M, from running on older
    // releases.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
  }
}

package com.melrevan.up7723.tools;

/**
 * Shared by the activity, the float panel and the tests, which compare loaded URLs against
 * PAGE_URL.
 */
public final class Constants {
  /** Whether the activity shows its float button. */
  public static final boolean SHOW_FLOAT = true;
  /** The page that the activity and the float panel load. */
  public static final String PAGE_URL = "https://example.com/";
}

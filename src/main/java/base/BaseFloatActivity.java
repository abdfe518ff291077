package base;

import android.app.Activity;

/**
 * Base of the activities that build a float window.
 */
public abstract class BaseFloatActivity extends Activity {
}

/*
 * An abstract Android Service that adds nothing of its own; subclasses must still implement
 * onBind.
 */
package floating;

import android.app.Service;

public abstract class BaseFloatService extends Service {
  public BaseFloatService() {

  }
}

/*
 * Lets the Back key step back through the history of the object returned by GexinSdkActivity.d for
 * the given activity, before normal Back handling.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.igexin.sdk.GexinSdkActivity;

public final class KeyBackListener implements View.OnKeyListener {
  final GexinSdkActivity activity;

  public KeyBackListener(GexinSdkActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // Only the key-down event is acted on, so the matching key-up does not trigger a second step
    // back.
    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)
        && GexinSdkActivity.d(this.activity).canGoBack()) {
      GexinSdkActivity.d(this.activity).goBack();
      // Returning true consumes the key press; with no history left, false lets the activity
      // handle Back as usual.
      return true;
    }
    return false;
  }
}

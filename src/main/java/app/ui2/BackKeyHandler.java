/*
 * Turns a back-key release into a click on the stored listener, passing the stored parent as the
 * clicked view.
 */
package app.ui2;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class BackKeyHandler {
  private ViewGroup parent;
  private View.OnClickListener clickListener;

  public BackKeyHandler(ViewGroup parent, View.OnClickListener clickListener) {
    this.parent = parent;
    this.clickListener = clickListener;
  }

  /* Returns true (consumed), false (unconsumed), or null (no action). */
  public Boolean handleBackKey(KeyEvent event) {
    // Only the key-up counts, so the down event returns null; with no listener, false reports the
    // key unconsumed.
    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK
        && event.getAction() == KeyEvent.ACTION_UP) {
      if (this.clickListener != null) {
        this.clickListener.onClick(this.parent);
        return true;
      }
      return false;
    }
    return null;
  }
}

/*
 * Connects a WordSearchGameOverActivity to its layout. The constructor fills the stats TextView
 * field and wires the main-menu button to the activity's click handler. unbind undoes both, so the
 * activity no longer holds the views.
 */
package br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import br.com.peldafen.bibliasagrada.almeida.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WordSearchGameOverActivity_ViewBinding implements Unbinder {
  private WordSearchGameOverActivity target;

  /**
   * Kept only so unbind can detach the click listener from the button.
   */
  private View mainMenuView;

  @UiThread
  public WordSearchGameOverActivity_ViewBinding(WordSearchGameOverActivity target,
      View source) {
    this.target = target;

    View view;
    target.mGameStatText = Utils.findRequiredViewAsType(source, R.id.tvGameStats, "field 'mGameStatText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnMainMenu, "method 'onMainMenuClick'");
    mainMenuView = view;
    // The debouncing listener ignores a second tap that lands before the first has been handled,
    // so a burst of taps calls onMainMenuClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMainMenuClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WordSearchGameOverActivity target = this.target;
    // A second unbind throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGameStatText = null;

    mainMenuView.setOnClickListener(null);
    mainMenuView = null;
  }
}

/*
 * Wires the game-over screen's views to its activity. The constructor finds the stat text view and
 * the main menu button inside the given root view. It stores the text view on the activity and
 * gives the button a debounced click listener that calls onMainMenuClick. unbind undoes this once,
 * clearing the activity's field and the button's listener.
 */
package br.com.peldafen.bibliasagrada.feminina.game.wordsearch.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import br.com.peldafen.bibliasagrada.feminina.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WordSearchGameOverActivity_ViewBinding implements Unbinder {
  private WordSearchGameOverActivity target;

  private View mainMenuButton;

  @UiThread
  public WordSearchGameOverActivity_ViewBinding(WordSearchGameOverActivity activity) {
    // The one-argument form searches from the window's decor view, so the activity's layout must
    // already be set when this runs.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public WordSearchGameOverActivity_ViewBinding(final WordSearchGameOverActivity target, View source) {
    this.target = target;

    View view;
    target.mGameStatText = Utils.findRequiredViewAsType(source, R.id.game_stat_text, "field 'mGameStatText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.main_menu_btn, "method 'onMainMenuClick'");
    mainMenuButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMainMenuClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WordSearchGameOverActivity target = this.target;
    // The first unbind nulls target, so a second call fails here instead of touching cleared
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGameStatText = null;

    mainMenuButton.setOnClickListener(null);
    mainMenuButton = null;
  }
}

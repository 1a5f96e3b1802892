/*
 * Binds the main menu activity's recycler view and grid-size spinner from the given root view and
 * loads the dimension array from resources into its field. unbind clears the two view fields only
 * once and throws on a repeated call; the int array is left in place.
 */
package br.com.peldafen.bibliasagrada.feminina.game.wordsearch.activity;

import android.view.View;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import br.com.peldafen.bibliasagrada.feminina.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class WordSearchMainMenuActivity_ViewBinding implements Unbinder {
  private WordSearchMainMenuActivity target;

  @UiThread
  public WordSearchMainMenuActivity_ViewBinding(WordSearchMainMenuActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public WordSearchMainMenuActivity_ViewBinding(WordSearchMainMenuActivity target, View source) {
    this.target = target;

    target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'", RecyclerView.class);
    target.mGridSizeSpinner = Utils.findRequiredViewAsType(source, R.id.game_template_spinner, "field 'mGridSizeSpinner'", Spinner.class);
    // This value comes from the source view's context resources rather than a view lookup, so it
    // needs no matching view id in the layout.
    target.mGameRoundDimVals = source.getContext().getResources().getIntArray(R.array.game_round_dimension_values);
  }

  @Override
  @CallSuper
  public void unbind() {
    WordSearchMainMenuActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRv = null;
    target.mGridSizeSpinner = null;
  }
}

/*
 * Fills a WordSearchMainMenuActivity's view fields and grid-dimension array from the inflated
 * layout and its resources. unbind clears the view references again.
 */
package br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity;

import android.content.res.Resources;
import android.view.View;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import br.com.peldafen.bibliasagrada.almeida.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class WordSearchMainMenuActivity_ViewBinding implements Unbinder {
  private WordSearchMainMenuActivity target;

  @UiThread
  public WordSearchMainMenuActivity_ViewBinding(WordSearchMainMenuActivity target,
      View source) {
    this.target = target;

    target.mRv = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRv'", RecyclerView.class);
    target.mGridSizeSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_game_size, "field 'mGridSizeSpinner'", Spinner.class);
    // The int array comes from the source view's context resources rather than from a view lookup.
    Resources res = source.getContext().getResources();
    target.mGameRoundDimVals = res.getIntArray(R.array.word_search_kids_grid_dimens);
  }

  @Override
  @CallSuper
  public void unbind() {
    WordSearchMainMenuActivity target = this.target;
    // Throws on a second unbind; mGameRoundDimVals is left in place because it holds no view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRv = null;
    target.mGridSizeSpinner = null;
  }
}

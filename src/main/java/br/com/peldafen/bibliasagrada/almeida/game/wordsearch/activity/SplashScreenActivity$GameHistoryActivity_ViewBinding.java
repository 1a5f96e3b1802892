/*
 * Binds GameHistoryActivity's views and its clear-button click for ButterKnife. The constructor
 * looks up the required views in the given root and writes them into the activity's fields. It
 * also wires btnClear to onButtonClearClick through a debouncing listener. unbind reverses this
 * once, and a second call fails.
 */
package br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import br.com.peldafen.bibliasagrada.almeida.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SplashScreenActivity$GameHistoryActivity_ViewBinding implements Unbinder {
  private SplashScreenActivity.GameHistoryActivity target;

  private View clearButton;

  @UiThread
  public SplashScreenActivity$GameHistoryActivity_ViewBinding(
      SplashScreenActivity.GameHistoryActivity target) {
    // With no root given, the activity window's decor view is used as the search root for the
    // views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashScreenActivity$GameHistoryActivity_ViewBinding(
      final SplashScreenActivity.GameHistoryActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails right away if the view id is missing or has another type, using
    // the quoted field or method name in its message.
    target.mTextEmpty = Utils.findRequiredViewAsType(source, R.id.textEmpty, "field 'mTextEmpty'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btnClear, "method 'onButtonClearClick'");
    clearButton = view;
    // DebouncingOnClickListener lets through one click at a time, so a fast double tap on clear
    // reaches onButtonClearClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onButtonClearClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashScreenActivity.GameHistoryActivity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextEmpty = null;
    target.mRecyclerView = null;

    // The listener is removed so the button no longer holds a reference back to the target
    // activity.
    clearButton.setOnClickListener(null);
    clearButton = null;
  }
}

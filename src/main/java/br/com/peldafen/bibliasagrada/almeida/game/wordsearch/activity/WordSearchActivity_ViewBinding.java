/*
 * Copies views from an inflated layout into a word-search activity's fields so the activity can
 * use them without looking each one up itself. The constructor finds each view by resource id,
 * checks its type where one is given, and stores it directly in the activity; it also stores a
 * gray color. unbind only drops this object's own reference to the activity.
 */
package br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.custom.FlowLayout;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.custom.LetterBoard;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class WordSearchActivity_ViewBinding implements Unbinder {
    /**
     * Kept only so that unbind has something to clear.
     */
    private WordSearchActivity activity;

    @UiThread
    public WordSearchActivity_ViewBinding(WordSearchActivity activity, View source) {
        this.activity = activity;
        // If the id is missing or the view is of the wrong type, Butter Knife fails at once, and
        // the quoted field name appears in its error message.
        activity.mTextDuration = Utils.findRequiredViewAsType(source, (int) R.id.text_duration, "field 'mTextDuration'", TextView.class);
        activity.mLetterBoard = Utils.findRequiredViewAsType(source, (int) R.id.letter_board, "field 'mLetterBoard'", LetterBoard.class);
        activity.mFlowLayout = Utils.findRequiredViewAsType(source, (int) R.id.flow_layout, "field 'mFlowLayout'", FlowLayout.class);
        // Bound as a plain View, so no type check is made here.
        activity.mTextSelLayout = Utils.findRequiredView(source, (int) R.id.layout_text_sel, "field 'mTextSelLayout'");
        activity.mTextSelection = Utils.findRequiredViewAsType(source, (int) R.id.text_selection, "field 'mTextSelection'", TextView.class);
        activity.mAnsweredTextCount = Utils.findRequiredViewAsType(source, (int) R.id.text_tries, "field 'mAnsweredTextCount'", TextView.class);
        activity.mWordsCount = Utils.findRequiredViewAsType(source, (int) R.id.text_words_count, "field 'mWordsCount'", TextView.class);
        activity.mFinishedText = Utils.findRequiredViewAsType(source, (int) R.id.finished_text, "field 'mFinishedText'", TextView.class);
        activity.mLoading = Utils.findRequiredView(source, (int) R.id.loading, "field 'mLoading'");
        activity.mLoadingText = Utils.findRequiredViewAsType(source, (int) R.id.loading_text, "field 'mLoadingText'", TextView.class);
        activity.mContentLayout = Utils.findRequiredView(source, (int) R.id.layout_content, "field 'mContentLayout'");
        // Not a view: the color is resolved once, through the source view's context.
        activity.mGrayColor = ContextCompat.getColor(source.getContext(), (int) R.color.gray_color);
    }

    @Override
    public void unbind() {
        // The activity's view fields stay assigned after this call.
        this.activity = null;
    }
}

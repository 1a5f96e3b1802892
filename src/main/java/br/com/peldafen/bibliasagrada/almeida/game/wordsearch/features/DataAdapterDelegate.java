/*
 * The rows of the game history: a kept game's name and figures, with a delete button. A tap on
 * the row or on the button goes to the ItemListener.
 */
package br.com.peldafen.bibliasagrada.almeida.game.wordsearch.features;

import android.widget.TextView;

import app.adapter.MultiTypeAdapter;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.commons.TimeFormatter;

import entity.GameRoundSummary;

public class DataAdapterDelegate extends MultiTypeAdapter.Delegate<GameRoundSummary> {

    public interface ItemListener {
        void onDeleteClick(GameRoundSummary summary);

        void onItemClick(GameRoundSummary summary);
    }

    private ItemListener listener;

    public DataAdapterDelegate() {
        super(GameRoundSummary.class, R.layout.word_search_history_item);
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBind(GameRoundSummary summary, MultiTypeAdapter.ItemViewHolder holder) {
        ((TextView) holder.getView(R.id.textName)).setText(summary.getName());
        ((TextView) holder.getView(R.id.textInfo)).setText(summary.getGridRowCount() + " x "
                + summary.getGridColCount() + " · " + summary.getUsedWordCount() + " · "
                + TimeFormatter.format(summary.getDuration()));
        holder.itemView.setOnClickListener(view -> listener.onItemClick(summary));
        holder.getView(R.id.btnDelete).setOnClickListener(view -> listener.onDeleteClick(summary));
    }
}

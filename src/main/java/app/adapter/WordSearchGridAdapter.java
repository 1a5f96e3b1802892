/*
 * The cards of the word-search grid: each shows a word search's picture and description, and a
 * tap starts that word search with its grid size and word file.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity.WordSearchActivity;
import br.com.peldafen.bibliasagrada.almeida.model.WordSearch.WordSearch;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Builds its cards in code rather than from a layout and reuses recycled cards. Each card is bound
 * to the word search at its position, whose fields fill the picture and caption and become the
 * extras of the game it starts.
 */
public class WordSearchGridAdapter extends BaseAdapter {

    private final Activity activity;
    private final List wordSearches;

    public WordSearchGridAdapter(Activity activity, List wordSearches) {
        this.activity = activity;
        this.wordSearches = wordSearches;
    }

    @Override
    public int getCount() {
        return wordSearches.size();
    }

    @Override
    public Object getItem(int position) {
        return wordSearches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled card keeps its two children, the picture at index 0 and the caption at index
        // 1, which the binding below reads by index.
        LinearLayout card = (LinearLayout) convertView;
        if (card == null) {
            card = new LinearLayout(activity);
            card.setOrientation(LinearLayout.VERTICAL);
            card.setGravity(Gravity.CENTER_HORIZONTAL);
            // A 120 dp square in pixels: at density 2.0 that is 240 px.
            int size = (int) (120 * activity.getResources().getDisplayMetrics().density);
            card.addView(new ImageView(activity), new LinearLayout.LayoutParams(size, size));
            TextView text = new TextView(activity);
            text.setGravity(Gravity.CENTER);
            card.addView(text);
        }
        // The list is untyped, so each element must be a WordSearch or this cast fails.
        WordSearch wordSearch = (WordSearch) getItem(position);
        Glide.with(activity).load(wordSearch.getUrlImage()).into((ImageView) card.getChildAt(0));
        ((TextView) card.getChildAt(1)).setText(wordSearch.getDescription());
        // Set again on every bind, so a reused card starts the word search now at its position,
        // not the one it showed before.
        card.setOnClickListener(view -> {
            Intent intent = new Intent(activity, WordSearchActivity.class);
            // The game reads the grid size, the theme name and the word data under these keys.
            intent.putExtra("ROW", wordSearch.getRows());
            intent.putExtra("COL", wordSearch.getCols());
            intent.putExtra("THEME_NAME", wordSearch.getDescription());
            intent.putExtra("THEME_DATA_WORDS", wordSearch.getJson());
            activity.startActivity(intent);
        });
        return card;
    }
}

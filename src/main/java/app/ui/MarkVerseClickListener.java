/*
 * Click handler that applies one mark color to every verse currently selected in a verse list. For
 * each selected position it writes the mark into the row's hidden TextViews, the BibleVerse model
 * and the row background, and stores it in the database. Afterwards it clears the selection, hides
 * the search layout and the main toolbar, and shows the scroll and quick-access bars. The adapter
 * is looked up again on each call, and is unwrapped first when the list has header or footer
 * views.
 */
package app.ui;

import app.adapters.VerseListAdapter;
import app.content.BibleDatabase;
import app.util.ListViewUtils;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;

import java.util.List;

public class MarkVerseClickListener implements View.OnClickListener {

    private Activity activity;
    private ListView listView;
    private BibleDatabase database;
    /**
     * Raw mark value that is stored on each verse and in the database; it is turned into a
     * background resource only for display.
     */
    private int markColor;

    public MarkVerseClickListener(Activity activity, ListView listView, int markColor) {
        this.activity = activity;
        this.listView = listView;
        this.markColor = markColor;
        this.database = new BibleDatabase(activity);
    }

    private void hideToolbar() {
        LinearLayout mainToolBar = (LinearLayout) activity.findViewById(R.id.main_toolBar);
        mainToolBar.setVisibility(View.GONE);
    }

    private void resetSelection() {
        LinearLayout searchLayout = (LinearLayout) activity.findViewById(R.id.searchLayout);
        searchLayout.setVisibility(View.GONE);
        clearSelections();
    }

    private VerseListAdapter resolveAdapter() {
        // A list with header or footer views wraps its real adapter, so the wrapped one must be
        // taken out before the cast to VerseListAdapter.
        if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            return (VerseListAdapter) ((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter();
        } else {
            return (VerseListAdapter) listView.getAdapter();
        }
    }

    private void clearSelections() {
        List<Integer> selection = getVerseAdapter().getSortedSelection();
        for (int position : selection) {
            BibleVerse verse = (BibleVerse) getVerseAdapter().getItem(position);
            verse.setSelected(false);
        }
        // Each verse's selected flag is reset before the position list itself is emptied.
        selection.clear();
    }

    public VerseListAdapter getVerseAdapter() {
        return resolveAdapter();
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {

        List<Integer> selection = getVerseAdapter().getSortedSelection();

        for (int position : selection) {

            // getMarkColorRes maps the raw mark value to the resource id that
            // setBackgroundResource expects.
            int colorValue = VerseListAdapter.getMarkColorRes(markColor);
            View selectedVerse = ListViewUtils.getViewByPosition(position, listView);

            BibleVerse selectedItem = (BibleVerse) listView.getItemAtPosition(position);

            TextView isMarkedTextView = (TextView)selectedVerse.findViewById(R.id.tvMarked);
            TextView markColorTextView = (TextView)selectedVerse.findViewById(R.id.tvMarkColor);
            // The hidden tvMarkColor and tvMarked views carry the mark state as text inside the
            // row itself.
            markColorTextView.setText(Integer.toString(markColor));
            isMarkedTextView.setText(Boolean.toString(true));

            selectedItem.setSelected(false);
            selectedItem.setMarkColor(markColor);
            selectedItem.setMarked(true);

            LinearLayout verseTextLayout = (LinearLayout) selectedVerse;
            verseTextLayout.setBackgroundResource(colorValue);
            database.updateMarked(selectedItem.getBookId(), selectedItem.getChapterNumber(), selectedItem.getVerseNumber(), true, markColor);
        }

        // Runs after the loop because clearSelections reads and then empties the same selection
        // list; clearing it earlier would skip the remaining verses.
        resetSelection();

        hideToolbar();

        LinearLayout scrollUpDownLayout = (LinearLayout) activity.findViewById(R.id.scroll);
        scrollUpDownLayout.setVisibility(View.VISIBLE);
        LinearLayout quickAccessLayout = (LinearLayout) activity.findViewById(R.id.quick_access_toolBar);
        quickAccessLayout.setVisibility(View.VISIBLE);
    }
}

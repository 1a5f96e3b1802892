/*
 * Click handler that clears the mark from every verse currently selected in a verse list. For each
 * selected row it updates the hidden marker TextViews and the BibleVerse model, repaints the
 * background with the plain color for the current screen mode, and writes an unmarked state with
 * color 0 to the database. It then clears the selection, which unmarks those same verses again in
 * the model and database, hides the search layout and the main toolbar, and shows the scroll and
 * quick-access bars.
 */
package app.ui;

import app.adapters.VerseListAdapter;
import app.content.BibleDatabase;
import app.util.ListViewUtils;
import app.util.PreferenceStore;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;

import java.util.List;

public class VerseHighlightClickListener implements View.OnClickListener {

    private Activity activity;
    private BibleDatabase database;
    private ListView listView;
    private int markColor;
    /**
     * Created on first use by getPreferences.
     */
    private PreferenceStore preferences;

    public VerseHighlightClickListener(Activity activity, ListView listView, int markColor) {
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

    private PreferenceStore getPreferences() {
        if (this.preferences == null) {
            this.preferences = new PreferenceStore(activity);
        }
        return this.preferences;
    }

    private void clearSelections() {
        List<Integer> selection = getVerseAdapter().getSortedSelection();
        // Reads each verse through the adapter's getItem, whereas onClick uses the list's
        // getItemAtPosition.
        for (int position : selection) {
            BibleVerse verse = (BibleVerse) getVerseAdapter().getItem(position);
            verse.setSelected(false);
            verse.setMarked(false);
            verse.setMarkColor(0);
            // One database write per selected position, each storing unmarked with color 0.
            database.updateMarked(verse.getBookId(), verse.getChapterNumber(), verse.getVerseNumber(), false, 0);
        }
        selection.clear();
    }

    public VerseListAdapter getVerseAdapter() {
            // A list with header or footer views wraps its real adapter, so the wrapped one is
            // taken out before the cast.
            if (listView.getAdapter() instanceof HeaderViewListAdapter) {
                return (VerseListAdapter) ((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter();
            } else {
                return (VerseListAdapter) listView.getAdapter();
            }
        }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {

        List<Integer> selection = getVerseAdapter().getSortedSelection();
        for (int position : selection) {

            View selectedVerse = ListViewUtils.getViewByPosition(position, listView);

            BibleVerse selectedItem = (BibleVerse) listView.getItemAtPosition(position);

            TextView isMarkedTextView = (TextView)selectedVerse.findViewById(R.id.tvMarked);
            TextView markColorTextView = (TextView)selectedVerse.findViewById(R.id.tvMarkColor);
            markColorTextView.setText(Integer.toString(markColor));
            isMarkedTextView.setText(Boolean.toString(true));
            isMarkedTextView.setText(Boolean.toString(true));
            selectedItem.setSelected(false);
            selectedItem.setMarkColor(markColor);
            selectedItem.setMarked(false);

            // Screen mode defaults to 1 when unset, which paints the row white; any value other
            // than 0, 1 or 2 leaves the background unchanged.
            int screenMode = getPreferences().getInt("SCREEN_MODE", 1);

            switch (screenMode) {
                case 0:
                    ((LinearLayout) selectedVerse).setBackgroundColor(Color.BLACK);
                    break;
                case 1:
                    ((LinearLayout) selectedVerse).setBackgroundColor(Color.WHITE);
                    break;
                // Mode 2 parses a fixed hex color on each pass through the loop.
                case 2:
                    ((LinearLayout) selectedVerse).setBackgroundColor(Color.parseColor("#CCA17F"));
                    break;
                default:
                    break;
            }

            database.updateMarked(selectedItem.getBookId(), selectedItem.getChapterNumber(), selectedItem.getVerseNumber(), false, 0);
        }

        // Must follow the loop, because clearSelections reads and then empties the same selection
        // list.
        resetSelection();

        hideToolbar();

        LinearLayout scrollUpDownLayout = (LinearLayout) activity.findViewById(R.id.scroll);
        scrollUpDownLayout.setVisibility(View.VISIBLE);
        LinearLayout quickAccessLayout = (LinearLayout) activity.findViewById(R.id.quick_access_toolBar);
        quickAccessLayout.setVisibility(View.VISIBLE);
    }
}

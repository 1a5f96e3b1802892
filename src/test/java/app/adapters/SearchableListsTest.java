/*
 * Drives the dictionary list adapter's search filter and the row views of both list adapters under
 * Robolectric, checking which titles survive a search and what each row shows. The filter helper
 * starts a filter and pumps the main looper until the completion callback fires. It then reads the
 * adapter's current items back as one string, so the search test can compare a whole result in a
 * single assertion.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.Category;
import br.com.peldafen.bibliasagrada.almeida.model.Dictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the dictionary and topic lists, and their search box, which keeps the words that hold the typed text
 * whatever their accents and case.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchableListsTest {

    /**
     * The filter result is published through the main looper, so the loop sleeps and idles the
     * looper until the listener sets the flag. It gives up after 200 rounds, about two seconds of
     * sleep. The visible titles are then joined with a ';' after each, e.g. "Abraão;Babel;".
     */
    private static String filter(DictionaryAdapter adapter, String text) throws InterruptedException {
        // A one-element array, because the lambda can only capture effectively final locals yet
        // must still record that the callback ran.
        boolean[] done = {false};
        adapter.getFilter().filter(text, count -> done[0] = true);
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            words.append(((Dictionary) adapter.getItem(i)).getTitle()).append(';');
        }
        return words.toString();
    }

    @Test
    public void searchIgnoresAccentsAndCase() throws InterruptedException {
        List<Dictionary> entries = new ArrayList<>();
        // The ids become 1, 2 and 3 in list order, since each is taken from the list size before
        // its entry is added.
        for (String word : new String[]{"Abraão", "Água viva", "Babel"}) {
            Dictionary entry = new Dictionary();
            entry.setId(Integer.toString(entries.size() + 1));
            entry.setTitle(word);
            entries.add(entry);
        }
        DictionaryAdapter adapter = new DictionaryAdapter(RuntimeEnvironment.getApplication(), R.layout.searchable_list_item,
                R.id.searchable_item_title, R.id.searchable_item_number, entries);

        // "AGUA" matches only "Água viva", so both case and accents are folded before comparing.
        // "ab" keeps "Babel" as well, so the match is a substring anywhere and not just a prefix.
        // The empty query brings all three back in their original order.
        assertEquals("Água viva;", filter(adapter, "AGUA"));
        assertEquals("Abraão;Babel;", filter(adapter, "ab"));
        assertEquals("Abraão;Água viva;Babel;", filter(adapter, ""));
    }

    @Test
    public void rowsShowTheEntryOrTheTopic() {
        Context context = RuntimeEnvironment.getApplication();
        Dictionary entry = new Dictionary();
        entry.setId("7");
        entry.setTitle("Babel");
        List<Dictionary> entries = new ArrayList<>();
        entries.add(entry);
        View row = new DictionaryAdapter(context, R.layout.searchable_list_item, R.id.searchable_item_title,
                R.id.searchable_item_number, entries).getView(0, null, new FrameLayout(context));
        assertEquals("7", ((TextView) row.findViewById(R.id.searchable_item_number)).getText().toString());
        assertEquals("Babel", ((TextView) row.findViewById(R.id.searchable_item_title)).getText().toString());

        List<Category> topics = new ArrayList<>();
        topics.add(new Category(3, "Fé"));
        row = new CategoryAdapter(context, R.layout.searchable_list_item, R.id.searchable_item_title,
                R.id.searchable_item_number, topics).getView(0, null, new FrameLayout(context));
        assertEquals("Fé", ((TextView) row.findViewById(R.id.searchable_item_title)).getText().toString());
        // A topic has no number to show, so the category adapter's row hides that view with GONE
        // rather than leaving it empty but visible.
        assertEquals(View.GONE, row.findViewById(R.id.searchable_item_number).getVisibility());
    }
}

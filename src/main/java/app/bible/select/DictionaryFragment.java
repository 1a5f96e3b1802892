/*
 * The entry list of DictionaryActivity: every word of the dictionary, hymn book or study whose table
 * is in the preference tableNameStringDictionary, with a search box that filters it as one types
 * (DictionaryAdapter: accents and case ignored). Numbers show when showTitleNumbersbooleanDictionary
 * is set. Tapping an entry stores its id in currentIdIntDictionary and opens
 * DictionaryDetailActivity, which pages from there. DailyBreadFragment and ContentFragment are the
 * same list over other data.
 */
package app.bible.select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.adapters.DictionaryAdapter;
import app.adapters.SearchableAdapter;
import app.util.PreferenceStore;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.DictionaryDetailActivity;
import br.com.peldafen.bibliasagrada.almeida.model.Dictionary;
import br.com.peldafen.bibliasagrada.almeida.repository.DictionaryRepository;

import java.util.ArrayList;
import java.util.List;

public class DictionaryFragment extends Fragment {
    private SearchableAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_searchable_list, container, false);
        ListView listView = root.findViewById(R.id.searchable_list_view);
        adapter = createAdapter(requireContext(), getPreferences());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> open(adapter.getItem(position)));
        EditText search = root.findViewById(R.id.searchable_list_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                adapter.getFilter().filter(text);
            }

            @Override
            public void afterTextChanged(Editable text) {
            }
        });
        return root;
    }

    protected PreferenceStore getPreferences() {
        return new PreferenceStore(requireContext());
    }

    /** The words of the table, in id order; the ids run from the table's first id on. */
    protected SearchableAdapter createAdapter(Context context, PreferenceStore preferences) {
        DictionaryRepository repository = new DictionaryRepository(context,
                preferences.getString("tableNameStringDictionary", ""));
        List words = repository.getFavoriteWords();
        int firstId = repository.getMinId();
        List<Dictionary> entries = new ArrayList<>();
        for (int i = 0; i < words.size(); i++) {
            Dictionary entry = new Dictionary();
            entry.setId(Integer.toString(firstId + i));
            entry.setTitle((String) words.get(i));
            entries.add(entry);
        }
        return entryAdapter(context, entries, preferences.getBoolean("showTitleNumbersbooleanDictionary", false));
    }

    protected static SearchableAdapter entryAdapter(Context context, List<Dictionary> entries, boolean showNumbers) {
        return new DictionaryAdapter(context, R.layout.searchable_list_item, R.id.searchable_item_title,
                R.id.searchable_item_number, entries) {
            @Override
            protected void bindItem(Object item, TextView text, TextView textDetail) {
                super.bindItem(item, text, textDetail);
                text.setVisibility(showNumbers ? View.VISIBLE : View.GONE);
            }
        };
    }

    protected void open(Object item) {
        getPreferences().putInt("currentIdIntDictionary", Integer.parseInt(((Dictionary) item).getId()));
        Intent intent = new Intent(requireContext(), DictionaryDetailActivity.class);
        intent.putExtra("SOURCE_SCREEN", "DICTIONARY_SCREEN");
        startActivity(intent);
    }
}

/*
 * The topic list of ListOfListActivity: the topics of the database in LIST_OF_LIST_DB_FILE_NAME
 * (temas.mp3 or the self-help autoajudabiblia.mp3), with a search box. Tapping a topic stores it
 * (ListOfListKeys) and opens ListOfList2Activity with its verses.
 */
package app.bible.select;

import android.content.Context;
import android.content.Intent;

import app.adapters.CategoryAdapter;
import app.adapters.SearchableAdapter;
import app.util.PreferenceStore;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.ListOfList2Activity;
import br.com.peldafen.bibliasagrada.almeida.model.Category;
import br.com.peldafen.bibliasagrada.almeida.repository.TopicRepository;

import constants.ListOfListKeys;

public class ContentFragment extends DictionaryFragment {

    @Override
    protected SearchableAdapter createAdapter(Context context, PreferenceStore preferences) {
        TopicRepository repository = new TopicRepository(requireActivity(),
                preferences.getString("LIST_OF_LIST_DB_FILE_NAME", "temas.mp3"));
        return new CategoryAdapter(context, R.layout.searchable_list_item, R.id.searchable_item_title,
                R.id.searchable_item_number, repository.getCategories());
    }

    @Override
    protected void open(Object item) {
        Category topic = (Category) item;
        getPreferences().putInt(ListOfListKeys.LIST_OF_LIST_SELECTED, topic.getId());
        getPreferences().putString(ListOfListKeys.LIST_OF_LIST_NAME, topic.getName());
        startActivity(new Intent(requireContext(), ListOfList2Activity.class));
    }
}

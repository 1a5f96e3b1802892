/*
 * The devotional archive of DailyBreadDictionaryActivity: the daily bread entries of the user's
 * language (pao_diario.mp3, pao_diario_en.mp3 or pao_diario_es.mp3) with a search box. Tapping an
 * entry stores its id in DAILY_BREAD_PK and opens DailyBreadActivity on it.
 */
package app.bible.select;

import android.content.Context;
import android.content.Intent;

import app.adapters.SearchableAdapter;
import app.util.LocaleUtils;
import app.util.PreferenceStore;

import br.com.peldafen.bibliasagrada.almeida.activity.DailyBreadActivity;
import br.com.peldafen.bibliasagrada.almeida.model.Dictionary;
import br.com.peldafen.bibliasagrada.almeida.repository.DailyBreadRepository;

public class DailyBreadFragment extends DictionaryFragment {

    @Override
    protected SearchableAdapter createAdapter(Context context, PreferenceStore preferences) {
        String language = preferences.getString("userlanguage", LocaleUtils.getCurrentLanguageCode(context));
        String fileName = "pt".equals(language) ? "pao_diario.mp3"
                : "es".equals(language) ? "pao_diario_es.mp3" : "pao_diario_en.mp3";
        DailyBreadRepository repository = new DailyBreadRepository(context, "pao_diario", fileName);
        return entryAdapter(context, repository.getEntries(),
                preferences.getBoolean("showTitleNumbersbooleanDictionary", false));
    }

    @Override
    protected void open(Object item) {
        getPreferences().putInt("DAILY_BREAD_PK", Integer.parseInt(((Dictionary) item).getId()));
        startActivity(new Intent(requireContext(), DailyBreadActivity.class));
    }
}

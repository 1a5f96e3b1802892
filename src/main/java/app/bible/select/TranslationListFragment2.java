/*
 * Lists the Bible translations known to ContentLoader whose database file, given by getMp3Path,
 * exists on the device. A tap selects a translation, and a long press offers to delete it.
 * Selecting copies the translation's fields into PreferenceStore under TRANSLATION_* keys and
 * starts MainActivity. DeleteClickListener compares against the saved TRANSLATION_INITIALS to
 * refuse deleting the translation in use. The same translation list and adapter go to
 * TranslationLongClickListener.OfflineList, and the package-private static accessors let that
 * listener's dialogs reach this fragment's ListView and preferences.
 */
package app.bible.select;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.adapters.TranslationListAdapter;
import app.content.ContentLoader;
import app.util.ActivityLauncher;
import app.util.PreferenceStore;
import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.MainActivity;
import br.com.peldafen.bibliasagrada.almeida.model.BibleTranslation;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;
import app.util.LocaleUtils;

import java.io.File;
import java.util.List;

public class TranslationListFragment2 extends Fragment {
    private PreferenceStore preferences;
    private ContentLoader translationRepository;
    private ListView translationList;

    // Accessors used by the dialog listeners
    static ListView getTranslationList(TranslationListFragment2 fragment) {
        // Null until onCreateView has run.
        return fragment.translationList;
    }

    static PreferenceStore getPreferencesOf(TranslationListFragment2 fragment) {
        return fragment.getPreferences();
    }

    private PreferenceStore getPreferences() {
        if (preferences == null) {
            preferences = new PreferenceStore(getActivity());
        }
        return preferences;
    }

    private ContentLoader getTranslationRepository() {
        if (translationRepository == null) {
            translationRepository = new ContentLoader();
        }
        return translationRepository;
    }

    /**
     * Falls back to the device default locale code from LocaleUtils when none is saved.
     */
    public String getLocaleCode() {
        return getPreferences().getString("TRANSLATION_LOCALE_CODE", LocaleUtils.getDefaultLocaleCode(getActivity()));
    }

    public String getInitials() {
        // Null until a translation has been chosen, so before that the in-use check in
        // DeleteClickListener matches nothing.
        return getPreferences().getString("TRANSLATION_INITIALS", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onResume();
        final View rootView = inflater.inflate(R.layout.frg_translation, container, false);

        translationList = rootView.findViewById(R.id.translation_list);
        translationList.setDivider(null);

        List<BibleTranslation> allTranslations = getTranslationRepository().getBibleTranslations(getActivity());

        // Filtrar traduções cujo arquivo de versículo não existe localmente
        List<BibleTranslation> translations = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Translations without a path or whose file is missing are left out, so a catalogued but
        // not downloaded translation does not appear.
        for (BibleTranslation t : allTranslations) {
            String filePath = t.getMp3Path();
            if (filePath != null && new File(filePath).exists()) {
                translations.add(t);
            }
        }

        final TranslationListAdapter adapter = new TranslationListAdapter(getActivity(), R.id.rowNormal, R.layout.frg_translation_row, translations);

        // The list background follows the screen mode saved in preferences.
        ThemeColors.applyListBackground(ThemeColors.getScreenMode(getPreferences()), translationList);

        translationList.setAdapter(adapter);
        translationList.setLongClickable(true);
        // The long-click listener receives the same list object and adapter that the dialog
        // listeners later remove entries through.
        translationList.setOnItemLongClickListener(new TranslationLongClickListener.OfflineList(this, translations, adapter));

        translationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long arg3) {
                // Each row view carries its BibleTranslation as its tag, the same tag
                // DeleteClickListener reads.
                BibleTranslation item = (BibleTranslation) v.getTag();

                // Must come before the TRANSLATION_LOCALE_CODE write below, which reads the locale
                // back through getLocaleCode and stores it again.
                setLocaleCode(item.getLocale());

                // MainActivity is started before the preference writes below it.
                ActivityLauncher.callStartActivityFromOutsideOfAnActivity(getActivity(), MainActivity.class);

                getPreferencesOf(TranslationListFragment2.this).putString("TRANSLATION_LANGUAGE", item.getLanguage());
                getPreferencesOf(TranslationListFragment2.this).putBoolean("TRANSLATION_MOST_READED", item.isMostReaded());
                getPreferencesOf(TranslationListFragment2.this).putString("TRANSLATION_NAME", item.getTranslation());
                getPreferencesOf(TranslationListFragment2.this).putString("TRANSLATION_URL", item.getUrl());
                // The verse and dictionary table aliases are fixed strings, not values taken from
                // the item.
                getPreferencesOf(TranslationListFragment2.this).putString("TRANSLATION_DB_VERSE_ALIAS", "versiculo");
                getPreferencesOf(TranslationListFragment2.this).putString("TRANSLATION_DB_DICTIONARY_ALIAS", "dicionario");
                getPreferencesOf(TranslationListFragment2.this).putString("TRANSLATION_LOCALE_CODE", getLocaleCode());
                getPreferencesOf(TranslationListFragment2.this).putString("TRANSLATION_INITIALS", item.getTranslationAbbreviation());
                getPreferencesOf(TranslationListFragment2.this).putString("TRANSLATION_DB_VERSE_FILE_PATH", item.getMp3Path());
                getPreferencesOf(TranslationListFragment2.this).putString("TRANSLATION_DB_DICTIONARY_PATH", item.getDictionaryAudioPath());
                getPreferencesOf(TranslationListFragment2.this).putBoolean("TRANSLATION_ONLY_OT", item.isOnlyOldTestment());
                getPreferencesOf(TranslationListFragment2.this).putBoolean("TRANSLATION_ONLY_NT", item.isOnlyNewTestment());
            }
        });

        return rootView;
    }

    public void setLocaleCode(String localeCode) {
        getPreferences().putString("TRANSLATION_LOCALE_CODE", localeCode);
    }
}

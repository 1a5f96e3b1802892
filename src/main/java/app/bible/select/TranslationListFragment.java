/*
 * Shows the Bible translations loaded by ContentLoader and lets the user switch to one. Tapping an
 * enabled row copies the current TRANSLATION_ settings to BACKUP_ keys and writes the row's values
 * into the TRANSLATION_ keys of the shared PreferenceStore. If the translation's file exists,
 * MainActivity starts. If it doesn't, the old values are restored when there is no network, and
 * otherwise a TranslationDownloadTask runs behind a progress dialog. A
 * TRANSLATION_IS_PROCESSING_DOWNLOAD preference allows one download at a time. Long presses go to
 * TranslationLongClickListener, which reaches back through getListView and getOuterSettings.
 */
package app.bible.select;

import app.adapters.BaseTranslationAdapter;
import app.content.BibleDatabase;
import app.content.ContentLoader;
import dmax.dialog.SpotsDialog;
import app.download.TranslationDownloadTask;
import app.tasks.TaskRunner;
import app.util.ActivityLauncher;
import app.util.LocaleUtils;
import app.util.NetworkChecker;
import app.util.PreferenceStore;
import app.util.ToastUtils;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.MainActivity;
import br.com.peldafen.bibliasagrada.almeida.model.BibleTranslation;

import java.io.File;
import java.util.List;

public class TranslationListFragment extends Fragment {

    /**
     * The ListView inside the inflated layout, not the layout root. It is set in onCreateView and
     * cleared in onDestroyView, so getListView returns null outside that span.
     */
    private ListView rootView;
    private BibleDatabase db;
    private PreferenceStore settings;
    private TranslationDownloadTask downloadTask;

    /**
     * Static accessors let the same-package listeners reach this fragment's private view and
     * settings.
     */
    static ListView getListView(TranslationListFragment fragment) {
        return fragment.rootView;
    }

    static PreferenceStore getOuterSettings(TranslationListFragment fragment) {
        return fragment.getSettings();
    }

    /**
     * savedIndex is the 0-based position stored on the last tap. One is subtracted so the list
     * scrolls to the row above it: a saved 5 selects row 4, and the default 0 gives -1. The call
     * runs right after setAdapter, before the first layout, so there is no child yet and the
     * offset is 0.
     */
    private void restoreScrollPosition(int savedIndex) {
        int position = savedIndex-1;
        View topView = rootView.getChildAt(0);
        int top = (topView == null) ? 0 : topView.getTop() - rootView.getPaddingTop();
        rootView.setSelectionFromTop(position, top);
    }

    /**
     * Created lazily from getActivity(). onDestroy and onDetach null it, so the next call builds a
     * new store, which needs an attached activity.
     */
    private PreferenceStore getSettings() {
        if (settings == null) {
            settings = new PreferenceStore(getActivity());
        }
        return settings;
    }

    public String getDictionaryPath() { return getSettings().getString("TRANSLATION_DB_DICTIONARY_PATH",null); }

    public String getVerseFilePath() { return getSettings().getString("TRANSLATION_DB_VERSE_FILE_PATH",null); }

    /**
     * Builds the download file name from the stored locale and initials. For example, locale "EN"
     * and initials "ABC" give "en_abc.jpg", and a null locale gives "abc.jpg". Initials must be
     * non-null or toLowerCase throws.
     */
    public String getImageFileName() {

            String locale = this.getLocaleCode();
            String initials = this.getInitials();

           StringBuilder imageFilename = new StringBuilder();
            if (locale!=null) {
                imageFilename.append(locale.toLowerCase()).append("_");
            }
            imageFilename.append(initials.toLowerCase()).append(".jpg");
            return imageFilename.toString();
    }

    /**
     * Falls back to the device default from LocaleUtils when no translation locale is stored.
     */
    public String getLocaleCode() { return getSettings().getString("TRANSLATION_LOCALE_CODE", LocaleUtils.getDefaultLocaleCode(getActivity())); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onResume();
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_translation_list, container, false);
        // The local rootView is the inflated root and is what the method returns; the field takes
        // the ListView inside it.
        this.rootView = (ListView) rootView.findViewById(R.id.selectTranslationFragmentListViewId);
        this.rootView.setDivider(null);
        ContentLoader contentLoader = new ContentLoader();
        // creates cells with bible translations
        List<BibleTranslation> translations = contentLoader.getBibleTranslations(getActivity());
        BaseTranslationAdapter adapter = new BaseTranslationAdapter(this.getActivity(), R.id.listCellBibleVerseListCellNumber, R.layout.list_cell,
                translations);

        this.rootView.setAdapter(adapter);
        this.rootView.setLongClickable(true);
        // The long-press handler gets the same list instance the adapter shows, and passes it on
        // to the delete listener.
        this.rootView.setOnItemLongClickListener(new TranslationLongClickListener(this, translations));
        this.rootView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Rows carry their BibleTranslation as tag; taps on disabled translations are
                // ignored.
                BibleTranslation translation = (BibleTranslation) view.getTag();
                if (!translation.isDisabled()) {
                    // Read back by restoreScrollPosition the next time the list is created.
                    getOuterSettings(TranslationListFragment.this).putInt("LAST_SELECTED_TRANSLATION_INDEX",position);
                    // Whether this file exists decides between launching directly and downloading
                    // first.
                    File file = new File(translation.getMp3Path());
                    // Snapshot of every current TRANSLATION_ value, taken before anything is
                    // overwritten, so it can go to BACKUP_ keys and be rolled back when offline.
                    String backupLanguage = getOuterSettings(TranslationListFragment.this).getString("TRANSLATION_LANGUAGE",null);
                    String backupLocale = getOuterSettings(TranslationListFragment.this).getString("TRANSLATION_LOCALE_CODE",null);
                    boolean backupMostReaded = getOuterSettings(TranslationListFragment.this).getBoolean("TRANSLATION_MOST_READED",false);
                    boolean backupOnlyOt = getOuterSettings(TranslationListFragment.this).getBoolean("TRANSLATION_ONLY_OT",false);
                    boolean backupOnlyNt = getOuterSettings(TranslationListFragment.this).getBoolean("TRANSLATION_ONLY_NT",false);
                    String backupInitials = getOuterSettings(TranslationListFragment.this).getString("TRANSLATION_INITIALS",null);
                    String backupName = getOuterSettings(TranslationListFragment.this).getString("TRANSLATION_NAME",null);
                    String backupAfter = getOuterSettings(TranslationListFragment.this).getString("TRANSLATION_URL",null);
                    String backupBeforeEpubFile = getOuterSettings(TranslationListFragment.this).getString("TRANSLATION_DB_VERSE_FILE_PATH",null);
                    String backupBeforeDictionary = getOuterSettings(TranslationListFragment.this).getString("TRANSLATION_DB_DICTIONARY_PATH",null);
                    // The BACKUP_ copy keeps the previous translation; the two alias keys get
                    // fixed literals rather than values read from settings.
                    getOuterSettings(TranslationListFragment.this).putString("BACKUP_TRANSLATION_LANGUAGE", backupLanguage);
                    getOuterSettings(TranslationListFragment.this).putString("BACKUP_TRANSLATION_LOCALE_CODE", backupLocale);
                    getOuterSettings(TranslationListFragment.this).putBoolean("BACKUP_TRANSLATION_MOST_READED", backupMostReaded);
                    getOuterSettings(TranslationListFragment.this).putBoolean("BACKUP_TRANSLATION_ONLY_OT", backupOnlyOt);
                    getOuterSettings(TranslationListFragment.this).putBoolean("BACKUP_TRANSLATION_ONLY_NT", backupOnlyNt);
                    getOuterSettings(TranslationListFragment.this).putString("BACKUP_TRANSLATION_INITIALS",backupInitials);
                    getOuterSettings(TranslationListFragment.this).putString("BACKUP_TRANSLATION_NAME",backupName);
                    getOuterSettings(TranslationListFragment.this).putString("BACKUP_TRANSLATION_URL",backupAfter);
                    getOuterSettings(TranslationListFragment.this).putString("BACKUP_TRANSLATION_DB_VERSE_ALIAS","versiculo");
                    getOuterSettings(TranslationListFragment.this).putString("BACKUP_TRANSLATION_DB_DICTIONARY_ALIAS","dicionario");
                    getOuterSettings(TranslationListFragment.this).putString("BACKUP_TRANSLATION_DB_VERSE_FILE_PATH",backupBeforeEpubFile);
                    getOuterSettings(TranslationListFragment.this).putString("BACKUP_TRANSLATION_DB_DICTIONARY_PATH",backupBeforeDictionary);
                    // From here the TRANSLATION_ keys describe the tapped translation, so
                    // getLocaleCode, getInitials, getVerseFilePath and the other getters below
                    // return the new values.
                    getOuterSettings(TranslationListFragment.this).putString("TRANSLATION_LANGUAGE",translation.getLanguage());
                    getOuterSettings(TranslationListFragment.this).putString("TRANSLATION_LOCALE_CODE",translation.getLocale());
                    getOuterSettings(TranslationListFragment.this).putBoolean("TRANSLATION_MOST_READED", translation.isMostReaded());
                    getOuterSettings(TranslationListFragment.this).putBoolean("TRANSLATION_ONLY_OT", translation.isOnlyOldTestment());
                    getOuterSettings(TranslationListFragment.this).putBoolean("TRANSLATION_ONLY_NT", translation.isOnlyNewTestment());
                    getOuterSettings(TranslationListFragment.this).putString("TRANSLATION_INITIALS",translation.getTranslationAbbreviation());
                    getOuterSettings(TranslationListFragment.this).putString("TRANSLATION_NAME",translation.getTranslation());
                    getOuterSettings(TranslationListFragment.this).putString("TRANSLATION_URL",translation.getUrl());
                    getOuterSettings(TranslationListFragment.this).putString("TRANSLATION_DB_VERSE_ALIAS","versiculo");
                    getOuterSettings(TranslationListFragment.this).putString("TRANSLATION_DB_DICTIONARY_ALIAS","dicionario");
                    getOuterSettings(TranslationListFragment.this).putString("TRANSLATION_DB_VERSE_FILE_PATH",translation.getMp3Path());
                    getOuterSettings(TranslationListFragment.this).putString("TRANSLATION_DB_DICTIONARY_PATH",translation.getDictionaryAudioPath());

                    // não existe ainda
                    if (!file.exists()) {
                        // Without a network, each overwritten TRANSLATION_ key except the two
                        // aliases is rolled back, so the previous translation stays in effect. The
                        // BACKUP_ keys and the saved index keep their new values.
                        if (!NetworkChecker.hasInternetConnection(getActivity())) {
                            getOuterSettings(TranslationListFragment.this).putString("TRANSLATION_LANGUAGE", backupLanguage);
                            getOuterSettings(TranslationListFragment.this).putString("TRANSLATION_LOCALE_CODE", backupLocale);
                            getOuterSettings(TranslationListFragment.this).putBoolean("TRANSLATION_MOST_READED", backupMostReaded);
                            getOuterSettings(TranslationListFragment.this).putBoolean("TRANSLATION_ONLY_OT", backupOnlyOt);
                            getOuterSettings(TranslationListFragment.this).putBoolean("TRANSLATION_ONLY_NT", backupOnlyNt);
                            getOuterSettings(TranslationListFragment.this).putString("TRANSLATION_INITIALS", backupInitials);
                            getOuterSettings(TranslationListFragment.this).putString("TRANSLATION_NAME", backupName);
                            getOuterSettings(TranslationListFragment.this).putString("TRANSLATION_URL", backupAfter);
                            getOuterSettings(TranslationListFragment.this).putString("TRANSLATION_DB_VERSE_FILE_PATH", backupBeforeEpubFile);
                            getOuterSettings(TranslationListFragment.this).putString("TRANSLATION_DB_DICTIONARY_PATH", backupBeforeDictionary);
                            ToastUtils.showShortTop(getActivity(), getActivity().getString(R.string.noInternetConnectionLabel));
                            return;
                        }
                        // The flag lives in preferences rather than in the fragment, so it
                        // outlasts a recreated fragment; onDestroy clears it. A tap while it is
                        // set only shows a wait toast.
                        if (!isProcessingDownload()) {
                            setProcessingDownload(true);
                        } else {
                            ToastUtils.showShortTop(getActivity(), getActivity().getString(R.string.wait_last_download));
                            return;
                        }

                        // A non-cancelable progress dialog, built and shown here and then handed
                        // to the download task.
                        AlertDialog dialog = new SpotsDialog.Builder()
                                .setContext(getActivity())
                                .setMessage(getActivity().getString(R.string.preparing_data))
                                .setCancelable(false)
                                .build();

                        dialog.show();

                        // getVerseFilePath now returns the mp3 path written above, which is the
                        // same path whose absence was just checked.
                        translation.setFilePath(getVerseFilePath());
                        String baseFileUrl = getOuterSettings(TranslationListFragment.this).getString("server_base_url", getString(R.string.meuAppbaseServerUrlDefaultValue));
                        // The URL is the server base (the "server_base_url" preference or the
                        // resource default), then "/bible-translations/", then the image name.
                        // With locale "en" and initials "abc" it ends in
                        // "/bible-translations/en_abc.jpg".
                        String downloadTranslationFileServerUrl = baseFileUrl+"/bible-translations/"+getImageFileName();
                        // Each write below stores what its getter reads from the same key,
                        // persisting again the selection written above.
                        getOuterSettings(TranslationListFragment.this).putString("TRANSLATION_LOCALE_CODE",getLocaleCode());
                        // put in settings the tag attribute
                        getOuterSettings(TranslationListFragment.this).putString("TRANSLATION_INITIALS",getInitials());
                        getOuterSettings(TranslationListFragment.this).putString("TRANSLATION_DB_VERSE_FILE_PATH",getVerseFilePath());
                        getOuterSettings(TranslationListFragment.this).putString("TRANSLATION_DB_DICTIONARY_PATH",getDictionaryPath());
                        getOuterSettings(TranslationListFragment.this).putBoolean("TRANSLATION_ONLY_OT", isOnlyOt());
                        getOuterSettings(TranslationListFragment.this).putBoolean("TRANSLATION_ONLY_NT", isOnlyNt());
                        TaskRunner.execute(new TranslationDownloadTask(TranslationListFragment.this.getActivity(), downloadTranslationFileServerUrl, dialog, LocaleUtils.getCurrentLanguageCode(getActivity())), new String[]{""});

                        // The download path returns here and does not start MainActivity.
                        return;
                    }

                    // Same re-persisting as on the download path; an existing file then goes
                    // straight to MainActivity.
                    getOuterSettings(TranslationListFragment.this).putString("TRANSLATION_LOCALE_CODE",getLocaleCode());
                    // put in settings the tag attribute
                    getOuterSettings(TranslationListFragment.this).putString("TRANSLATION_INITIALS",getInitials());
                    getOuterSettings(TranslationListFragment.this).putString("TRANSLATION_DB_VERSE_FILE_PATH",getVerseFilePath());
                    getOuterSettings(TranslationListFragment.this).putString("TRANSLATION_DB_DICTIONARY_PATH",getDictionaryPath());
                    getOuterSettings(TranslationListFragment.this).putBoolean("TRANSLATION_ONLY_OT", isOnlyOt());
                    getOuterSettings(TranslationListFragment.this).putBoolean("TRANSLATION_ONLY_NT", isOnlyNt());
                    ActivityLauncher.callStartActivityFromOutsideOfAnActivity(getActivity(), MainActivity.class);

                }
            }
        });

        // restore position
        restoreScrollPosition(getSettings().getInt("LAST_SELECTED_TRANSLATION_INDEX", 0));
        return rootView;
    }

    /**
     * Releases references, cancels any held download task (errors are only logged) and clears the
     * processing flag so later downloads are not blocked. settings was just nulled, so
     * setProcessingDownload builds a new store through getActivity, which is still set because
     * onDetach comes later. Any failure is rethrown unchecked.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            db = null;
            settings = null;
            if (downloadTask != null) {
                try {
                    downloadTask.cancel(true);
                    downloadTask = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.setProcessingDownload(false);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Detaching the listeners and adapter drops the list's references back to this fragment; after
     * this getListView yields null.
     */
    @Override
    public void onDestroyView() {
        if (rootView!=null) {
            rootView.setOnItemClickListener(null);
            rootView.setOnItemLongClickListener(null);
            rootView.setAdapter(null);
            rootView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Nulling settings makes the next getSettings build a store from whatever activity the
        // fragment is attached to then.
        db = null;
        settings = null;
        super.onDetach();
    }


    public String getInitials() { return getSettings().getString("TRANSLATION_INITIALS",null);}

    public boolean isOnlyNt() { return getSettings().getBoolean("TRANSLATION_ONLY_NT",false); }

    public boolean isOnlyOt() { return getSettings().getBoolean("TRANSLATION_ONLY_OT",false);  }

    /**
     * Default false; every instance reads and writes this same key.
     */
    public boolean isProcessingDownload() {
        return getSettings().getBoolean("TRANSLATION_IS_PROCESSING_DOWNLOAD", false);
    }

    public void setProcessingDownload(boolean is) {
        getSettings().putBoolean("TRANSLATION_IS_PROCESSING_DOWNLOAD", is);
    }

}

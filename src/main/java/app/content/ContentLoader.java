/*
 * Builds the app's content lists (Bible translations, dictionaries, hymns, image sets, the game
 * menu and word searches) from JSON arrays named by file in a remote config folder. Every getter
 * except getTranslationLocale builds a URL from the server_base_url preference (or
 * R.string.url_base), R.string.remote_config, "/remote-config/" and the file name, and hands it to
 * an Mp3DownloadTask through TaskRunner. It then reads the local copy under dataDir/mp3/ when that
 * file exists, and falls back to the readAsset text when the file is missing or empty. Non-empty
 * local text is stored in the shared PreferenceStore, and the translation, dictionary and hymn
 * getters call DialogHelper when that text differs from the stored value. Parsing turns each array
 * entry into a model object and skips any entry whose keys cannot be read.
 */
package app.content;

import app.util.PreferenceStore;
import app.util.ResourceUtils;
import app.download.Mp3DownloadTask;

import android.app.Activity;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.BibleTranslation;
import br.com.peldafen.bibliasagrada.almeida.model.DictionaryDefinition;
import br.com.peldafen.bibliasagrada.almeida.model.GameGallery;
import br.com.peldafen.bibliasagrada.almeida.model.WordSearch.WordSearch;
import br.com.peldafen.bibliasagrada.almeida.util.FallbackQuizLoader;
import br.com.peldafen.bibliasagrada.almeida.util.DialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.LocaleUtils;
import app.tasks.TaskRunner;
import br.com.peldafen.bibliasagrada.almeida.game.model.GalleryItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and parses remote content (translations, dictionaries, hymns, games, etc.)
 * from remote JSON config files.
 */
public class ContentLoader {

    /**
     * Starts a download of url into filename through TaskRunner and swallows any Throwable, Errors
     * included, so callers always go on to read the local copy whether or not the download could
     * be started.
     */
    private static void downloadFile(Activity activity, String url, String filename) {
        try {
            TaskRunner.execute(new Mp3DownloadTask(activity, url, null, filename), new String[]{""});
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the text for filename. A missing filePath goes straight to readAsset. Otherwise
     * readDownloaded is tried, with readAsset as the fallback on null or empty text. Non-empty
     * text is stored in the preferences under filename before it is returned. Callers pass
     * dataDir/mp3/filename, so the path and the name always refer to the same file.
     */
    private String loadConfigText(String filePath, String contentString, Activity activity, String filename) {
        File f = new File(filePath);

        if (!f.exists()) {
            return FallbackQuizLoader.readAsset(activity, filename);
        }else {


            String result = FallbackQuizLoader.readDownloaded(activity, filename);
            // Null or empty downloaded text counts as absent, so an empty file on disk never
            // replaces the asset text.
            if (result==null || result.isEmpty()){
                result = FallbackQuizLoader.readAsset(activity, filename);
            }


            String previous = getPrefs(activity).getString(filename, null);

            // Only non-empty text is cached, so a failed read never overwrites a value stored
            // earlier under this file name.
            if (result != null && !result.isEmpty()) {
                getPrefs(activity).putString(filename, result);
            } else {
                // fallback to bundled asset
                result = FallbackQuizLoader.readAsset(activity, filename);
                // This is the result of a second readAsset call and can still be null or empty
                // when the asset read also fails; callers pass it straight to new JSONArray.
                return result;

            }



            return result;


        }


    }

    /**
     * Preference store shared by every method on this instance; getPrefs creates it on first use.
     */
    private PreferenceStore prefs;
    private PreferenceStore getPrefs(Activity activity) {
        // Built from the first Activity passed in; later calls with a different Activity keep
        // using this same store.
        if(prefs == null) prefs = new PreferenceStore(activity);
        return prefs;
    }

    /**
     * The only state is the lazily created preference store, so a loader can be constructed before
     * any Activity is available.
     */
    public ContentLoader() {
    }


    // ========== Bible Translations ==========

    public List getBibleTranslations(Activity activity) {
        // Directory given to every parsed translation through setFilePath; it ends with a slash,
        // unlike the bare dataDir that the other getters take.
        String dir_mp3 = activity.getApplicationInfo().dataDir +"/mp3/";
        List translations = new ArrayList();
        String fileName = "translations.json";
        // LocaleUtils decides between the two file names; the chosen name is then used for the
        // URL, the local path and the asset fallback alike.
        if (LocaleUtils.useCtTranslations(activity)) {
            fileName = "ct-translations.json";
        }
        try {


            // With a base "B" and a remote_config "C", this yields
            // "BC/remote-config/translations.json". The base comes from the server_base_url
            // preference when it is set.
            String jsonPath = getPrefs(activity).getString("server_base_url", activity.getString(R.string.url_base)) + activity.getString(R.string.remote_config) + "/remote-config/" + fileName;
            String jsonLink = jsonPath;
            try {
                // A failure to create or start the download is swallowed, so the method still
                // reads whatever local copy or asset exists.
                Mp3DownloadTask downloadTask = new Mp3DownloadTask(activity, jsonLink, null, fileName);
                TaskRunner.execute(downloadTask,new String[]{""});
            } catch (Exception ex) {
            }
            String chosenPath = activity.getApplicationInfo().dataDir + "/mp3/"+fileName;
            String fileContent = "" ;
            File file = new File(chosenPath);
            // A local copy is preferred; without one, the readAsset text is used and nothing is
            // cached or announced.
            if (file.exists()) {
                fileContent = FallbackQuizLoader.readDownloaded(activity,fileName);
                if (fileContent==null || fileContent.isEmpty()){
                    fileContent = FallbackQuizLoader.readAsset(activity,fileName);
                }
                // Unlike the other getters, the cache uses the fixed key "translations-json", so
                // both translation file names share one stored value.
                String prevString = getPrefs(activity).getString("translations-json", null);
                if (fileContent != null && !fileContent.isEmpty()){
                    // DialogHelper is called only when non-empty text differs from the cached
                    // value. That includes the first run, when the cached value is null. Identical
                    // text on later calls shows nothing.
                    if (!fileContent.equals(prevString)){
                        getPrefs(activity).putString("translations-json", fileContent);
                        DialogHelper.showErrorDialog(activity, activity.getString(R.string.note), activity.getString(R.string.os_translacoes_foram_atualizadas));
                    }
                }
                else {
                    // Reached when both readDownloaded and the first readAsset gave null or empty
                    // text; this calls readAsset once more.
                    fileContent = FallbackQuizLoader.readAsset(activity,fileName);
                }
            } else {
                fileContent = FallbackQuizLoader.readAsset(activity,fileName);
            }
            // parseTranslations catches per-entry JSONExceptions itself, so a JSONException here
            // comes from the top-level array parse. Clearing the list guarantees that the asset
            // fallback below runs.
            try {
                parseTranslations(activity, dir_mp3, translations, fileContent);
            } catch (JSONException e) {
                translations.clear();
            }
            // The list is empty when the text is "[]", when the parse failed, or when every entry
            // was skipped; any of these triggers one parse of the readAsset text. If that parse
            // throws, the outer catch returns the empty list.
            if (translations.size() < 1) {
                fileContent = FallbackQuizLoader.readAsset(activity,fileName);
                parseTranslations(activity, dir_mp3, translations, fileContent);
            }
        } catch (JSONException ignored) {
        }
        return translations;
    }

    /**
     * Appends items to translations in array order and inserts a header item whenever the display
     * language changes from the previous entry. For example, chosen languages English, English,
     * Spanish, English give header, item, item, header, item, header, item, so a language gets a
     * single header only when its entries are adjacent.
     */
    private void parseTranslations(Activity activity, String dir, List translations, String fileContent) throws JSONException {
        JSONArray jArray = new JSONArray(fileContent);
        String packageName = activity.getPackageName();
        String current_language_option = "";
        BibleTranslation last = null;
        for (int i = 0; i < jArray.length(); i++) {
            try {
                JSONObject object = jArray.getJSONObject(i);
                // Each getString below must succeed, or the catch at the end of the loop skips the
                // whole entry. The entry then adds neither a header nor an item, because all keys
                // are read before anything is appended.
                String locale = object.getString("locale");
                String onlyOT = object.getString("onlyOT");
                String onlyNT = object.getString("onlyNT");
                boolean only_ot = false;
                boolean only_nt = false;
                // Only the exact text "true" sets a flag; any other value leaves it false.
                if (onlyOT.equals("true")) {
                    only_ot = true;
                }
                if (onlyNT.equals("true")) {
                    only_nt = true;
                }
                String abr = object.getString("abbreviation");
                String translation = object.getString("translation");
                String language_en = object.getString("language-en");
                String language_es = object.getString("language-es");
                String language_pt = object.getString("language-pt");

                // Read again for each entry, from the "userlanguage" preference, with
                // getTranslationLocale as the default.
                String userlanguage = getPrefs(activity).getString("userlanguage", getTranslationLocale(activity));
                String language_selected = language_en;
                // Codes other than en, es and pt keep the language-en value.
                switch (userlanguage) {
                    case "en":
                        language_selected = language_en;
                        break;
                    case "es":
                        language_selected = language_es;
                        break;
                    case "pt":
                        language_selected = language_pt;
                        break;
                }
                // current_language_option starts empty, so the first entry gets a header unless
                // its chosen language value is itself empty.
                if (!current_language_option.equals(language_selected)) {
                    current_language_option = language_selected;
                    last = new BibleTranslation();
                    // The header text is whatever ResourceUtils.getStringFromResourceName returns
                    // for language_selected and userlanguage; the item's language below is
                    // obtained the same way.
                    last.setHeaderDescription(ResourceUtils.getStringFromResourceName(activity, language_selected, userlanguage));
                    last.setHeader(true);
                    translations.add(last);
                }
                // The header object stays only in the list; last now holds a fresh item for the
                // entry itself.
                last = new BibleTranslation();
                last.setOnlyOldTestment(only_ot);
                last.setOnlyNewTestment(only_nt);
                last.setTranslationAbbreviation(abr);
                last.setLocale(locale);
                String language = ResourceUtils.getStringFromResourceName(activity, language_selected, userlanguage);
                last.setLanguage(language);
                last.setTranslation(translation);
                last.setSelected(false);
                last.setFilePath(dir);
                // The item is marked selected when its getCode value equals the code from
                // LocaleUtils.getSelectedTranslationCode; there is no break, so several matching
                // items would all be marked.
                String url = last.getCode();
                if (url.equals(LocaleUtils.getSelectedTranslationCode(activity))) {
                    last.setSelected(true);
                }
                translations.add(last);
            } catch (JSONException ignored) {
            }
            // a malformed entry is skipped
        }
    }

    // ========== Dictionaries & Hymns ==========

    public List getDictionaries(Activity activity, String language) {
        // Uses the same download, local copy, cache and asset steps as getBibleTranslations, but
        // caches under the file name itself and parses with parseShareableDictionaries, which also
        // reads the optional share key.
        String dir = activity.getApplicationInfo().dataDir;
        List dictionaries = new ArrayList<>();
        String fileName = "dictionaries-en.json";
        // Any language other than en, es or pt keeps the English file name.
        switch (language) {
            case "en":
                fileName = "dictionaries-en.json";
                break;
            case "es":
                fileName = "dictionaries-es.json";
                break;
            case "pt":
                fileName = "dictionaries-pt.json";
                break;
        }
        String fileContent = "";
        try {
            String jsonPath = getPrefs(activity).getString("server_base_url", activity.getString(R.string.url_base)) + activity.getString(R.string.remote_config) + "/remote-config/" + fileName;
            String jsonLink = jsonPath;
            try {
                TaskRunner.execute(new Mp3DownloadTask(activity, jsonLink, null, fileName), new String[]{""});
            } catch (Exception ignored) {
            }
            String chosenPath = activity.getApplicationInfo().dataDir + "/mp3/" + fileName;
            File file = new File(chosenPath);
            if (file.exists()) {
                fileContent = FallbackQuizLoader.readDownloaded(activity, fileName);
                if (fileContent==null || fileContent.isEmpty()){
                    fileContent = FallbackQuizLoader.readAsset(activity,fileName);
                }
                // The cache key is the file name, so each language's file is compared only against
                // its own stored text.
                String prevString = getPrefs(activity).getString(fileName, null);
                if (fileContent != null && !fileContent.isEmpty()) {
                    if (!fileContent.equals(prevString)) {
                        // Failures while storing or showing the dialog are swallowed, so they
                        // cannot stop the list from being built.
                        try {
                            getPrefs(activity).putString(fileName, fileContent);
                            DialogHelper.showErrorDialog(activity, activity.getString(R.string.note), activity.getString(R.string.files_updated));
                        } catch (Exception ignored) {
                        }
                    }
                }else {
                    fileContent = FallbackQuizLoader.readAsset(activity,fileName);
                }
            } else {
                fileContent = FallbackQuizLoader.readAsset(activity, fileName);
            }
            // As with translations, a top-level parse failure clears the list and an empty list
            // triggers one parse of the readAsset text. A JSONException from that second parse is
            // caught outside, and the method returns an empty list.
            try {
                parseShareableDictionaries(activity, dictionaries, fileContent);
            } catch (JSONException e) {
                dictionaries.clear();
            }
            if (dictionaries.size() < 1) {
                String interiorContent = FallbackQuizLoader.readAsset(activity, fileName);
                parseShareableDictionaries(activity, dictionaries, interiorContent);
            }
        } catch (JSONException ignored) {
        }
        return dictionaries;
    }

    /**
     * Same steps as getDictionaries for the hymns-<lang>.json files, but entries go through
     * parseDictionaries, so the harpa-off preference can drop one. The returned list holds
     * DictionaryDefinition objects.
     */
    public List getHymns(Activity activity, String language) {
        String dir = activity.getApplicationInfo().dataDir;
        List dictionaries = new ArrayList<>();
        String fileName = "hymns-en.json";
        // en, es and pt pick their own file; any other code keeps hymns-en.json.
        switch (language) {
            case "en":
                fileName = "hymns-en.json";
                break;
            case "es":
                fileName = "hymns-es.json";
                break;
            case "pt":
                fileName = "hymns-pt.json";
                break;
        }
        String fileContent = "";
        try {
            String jsonPath = getPrefs(activity).getString("server_base_url", activity.getString(R.string.url_base)) + activity.getString(R.string.remote_config) + "/remote-config/" + fileName;
            String jsonLink = jsonPath;
            try {
                TaskRunner.execute(new Mp3DownloadTask(activity, jsonLink, null, fileName), new String[]{""});
            } catch (Exception ignored) {
            }
            String chosenPath = activity.getApplicationInfo().dataDir + "/mp3/" + fileName;
            File file = new File(chosenPath);
            if (file.exists()) {

                fileContent = FallbackQuizLoader.readDownloaded(activity, fileName);
                if (fileContent==null || fileContent.isEmpty()){
                    fileContent = FallbackQuizLoader.readAsset(activity,fileName);
                }

                // Cached and compared under the file name, with the same update dialog as the
                // dictionaries.
                String prevString = getPrefs(activity).getString(fileName, null);
                if (fileContent != null && !fileContent.isEmpty()) {
                    if (!fileContent.equals(prevString)) {
                        try {
                            getPrefs(activity).putString(fileName, fileContent);
                            DialogHelper.showErrorDialog(activity, activity.getString((R.string.note)), activity.getString(R.string.files_updated));
                        } catch (Exception ignored) {
                        }
                    }
                }else {
                    fileContent = FallbackQuizLoader.readAsset(activity,fileName);
                }
            } else {
                fileContent = FallbackQuizLoader.readAsset(activity, fileName);
            }
            try {
                // Same recovery as getDictionaries: clear on a top-level failure, then one asset
                // parse if the list is empty.
                parseDictionaries(activity, dictionaries, fileContent);
            } catch (JSONException e) {
                dictionaries.clear();
            }
            if (dictionaries.size() < 1) {
                String interiorContent = FallbackQuizLoader.readAsset(activity, fileName);
                parseDictionaries(activity, dictionaries, interiorContent);
            }
        } catch (JSONException ignored) {
        }
        return dictionaries;
    }

    /**
     * Builds one DictionaryDefinition per array entry. The twelve keys read with getString are
     * required, and an entry missing any of them is skipped.
     */
    private void parseShareableDictionaries(Activity activity, List dictionaries, String fileContent) throws JSONException {
        JSONArray jArray = new JSONArray(fileContent);
        String packageName = activity.getPackageName();
        DictionaryDefinition dictionary_definition = null;
        for (int i = 0; i < jArray.length(); i++) {
            try {
                JSONObject object = jArray.getJSONObject(i);
                String table_name = object.getString("table-name");
                String dictionary_app_name = object.getString("dictionary-app-name");
                String icon_id = object.getString("icon");
                String show_title_numbers = object.getString("show-title-numbers");
                String show_title = object.getString("show-title");
                String enable_add_to_favorites = object.getString("enable-add-to-favorites");
                String allow_multilevel = object.getString("allow-multilevel");
                String hide_directional_buttons = object.getString("hide-directional-buttons");
                String center_text_horizontal = object.getString("center-text-horizontal");
                String replace_title = object.getString("replace-title");
                String new_title = object.getString("new-title");
                String show_pagination = object.getString("show-pagination");
                // share is the only optional key: any exception while reading it leaves share null
                // instead of skipping the entry.
                String share = null;
                try {
                    share = object.getString("share");
                } catch (Exception e2) {
                }

                String userlanguage = getPrefs(activity).getString("userlanguage", getTranslationLocale(activity));
                dictionary_definition = new DictionaryDefinition();
                dictionary_definition.setDictAppName(dictionary_app_name);
                dictionary_definition.setIconResourceId(icon_id);
                dictionary_definition.setNewTitle(new_title);
                dictionary_definition.setTableName(table_name);
                // Flag strings go through parseBoolean, so only the exact text "true" turns a flag
                // on.
                dictionary_definition.setAllowMultiLevel(parseBoolean(allow_multilevel));
                dictionary_definition.setCenterTextHorizontal(parseBoolean(center_text_horizontal));
                dictionary_definition.setAllowMultiLevel(parseBoolean(allow_multilevel));
                dictionary_definition.setEnableAddToFavorites(parseBoolean(enable_add_to_favorites));
                dictionary_definition.setHideDirectionalButtons(parseBoolean(hide_directional_buttons));
                dictionary_definition.setShowPagination(parseBoolean(show_pagination));
                dictionary_definition.setShowTitle(parseBoolean(show_title));
                dictionary_definition.setShowTitleNumbers(parseBoolean(show_title_numbers));
                dictionary_definition.setReplaceTitle(parseBoolean(replace_title));
                // Without a share key, setShareable is never called, so the object keeps whatever
                // default DictionaryDefinition gives it.
                if(share != null){
                    dictionary_definition.setShareable(parseBoolean(share));
                }
                dictionaries.add(dictionary_definition);
            } catch (JSONException ignored) {
            }
            // a malformed entry is skipped
        }
    }

    /**
     * Reads the same twelve required keys as parseShareableDictionaries but no share key; each
     * definition is appended unless the filter below drops it.
     */
    private void parseDictionaries(Activity activity, List dictionaries, String fileContent) throws JSONException {
        JSONArray jArray = new JSONArray(fileContent);
        String packageName = activity.getPackageName();
        for (int i = 0; i < jArray.length(); i++) {
            try {
                JSONObject object = jArray.getJSONObject(i);
                String table_name = object.getString("table-name");
                String dictionary_app_name = object.getString("dictionary-app-name");
                String icon_id = object.getString("icon");
                String show_title_numbers = object.getString("show-title-numbers");
                String show_title = object.getString("show-title");
                String enable_add_to_favorites = object.getString("enable-add-to-favorites");
                String allow_multilevel = object.getString("allow-multilevel");
                String hide_directional_buttons = object.getString("hide-directional-buttons");
                String center_text_horizontal = object.getString("center-text-horizontal");
                String replace_title = object.getString("replace-title");
                String new_title = object.getString("new-title");
                String show_pagination = object.getString("show-pagination");

                String userlanguage = getPrefs(activity).getString("userlanguage", getTranslationLocale(activity));
                // harpa-off defaults to false, so with the preference unset every entry is kept.
                boolean harpa_off = getPrefs(activity).getBoolean("harpa-off", false);
                // An entry is dropped only when harpa-off is true and its app name equals this
                // exact literal; with harpa-off false, the name is not checked at all.
                if (!harpa_off || !dictionary_app_name.equals("Harpa Crist??")) {
                    DictionaryDefinition dictionary_definition = new DictionaryDefinition();
                    dictionary_definition.setAllowMultiLevel(parseBoolean(allow_multilevel));
                    dictionary_definition.setCenterTextHorizontal(parseBoolean(center_text_horizontal));
                    dictionary_definition.setAllowMultiLevel(parseBoolean(allow_multilevel));
                    dictionary_definition.setDictAppName(dictionary_app_name);
                    dictionary_definition.setEnableAddToFavorites(parseBoolean(enable_add_to_favorites));
                    dictionary_definition.setHideDirectionalButtons(parseBoolean(hide_directional_buttons));
                    dictionary_definition.setIconResourceId(icon_id);
                    dictionary_definition.setNewTitle(new_title);
                    dictionary_definition.setShowPagination(parseBoolean(show_pagination));
                    dictionary_definition.setShowTitle(parseBoolean(show_title));
                    dictionary_definition.setShowTitleNumbers(parseBoolean(show_title_numbers));
                    dictionary_definition.setTableName(table_name);
                    dictionary_definition.setReplaceTitle(parseBoolean(replace_title));

                    dictionaries.add(dictionary_definition);
                }
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Maps exactly "true" to true and everything else, such as "True", "1" or "", to false. A null
     * argument would make the string switch throw a NullPointerException; callers pass getString
     * results.
     */
    private boolean parseBoolean(String value) {
        switch (value) {
            case "true":
                return true;
            case "false":
                return false;
            default:
                return false;
        }
    }

    // ========== Images ==========

    public String[] getMemoryImages(Activity activity) {
        // Returns the url-image value of each memory.json entry in array order; this file name has
        // no language variant.
        String dir = activity.getApplicationInfo().dataDir;
        String userlanguage = getPrefs(activity).getString("userlanguage", getTranslationLocale(activity));
        List items = new ArrayList<>();
        try {
            String fileContent = "" ;
            String jsonPath = getPrefs(activity).getString("server_base_url", activity.getString(R.string.url_base)) + activity.getString(R.string.remote_config) + "/remote-config/" + "memory.json";
            String jsonLink = jsonPath;
            try {
                Mp3DownloadTask downloadTask = new Mp3DownloadTask(activity, jsonLink, null, "memory.json");
                TaskRunner.execute(downloadTask,new String[]{""});
            } catch (Exception ex) {
            }
            String chosenPath = activity.getApplicationInfo().dataDir + "/mp3/"+"memory.json";
            File file = new File(chosenPath);
            if (file.exists())
            {
                // Null or empty downloaded text falls back to readAsset before the caching step.
                fileContent = FallbackQuizLoader.readDownloaded(activity,"memory.json");
                if (fileContent==null || fileContent.isEmpty()){
                    fileContent = FallbackQuizLoader.readAsset(activity,"memory.json");
                }
                // Unlike the translation and dictionary getters, non-empty text is stored under
                // "memory.json" on every call, with no comparison and no dialog.
                String prevString = getPrefs(activity).getString("memory.json", null);
                if (fileContent != null && !fileContent.isEmpty()){
                    getPrefs(activity).putString("memory.json", fileContent);
                } else {
                    fileContent = FallbackQuizLoader.readAsset(activity, "memory.json");
                }
            } else {
                fileContent = FallbackQuizLoader.readAsset(activity, "memory.json");
            }


            // There is no second asset pass here: if this text fails to parse, the catch below
            // returns an empty array.
            JSONArray jArray = new JSONArray(fileContent);
            String packageName = activity.getPackageName();
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    JSONObject object = jArray.getJSONObject(i);
                    // Both url-image and description must be present for an entry to count, even
                    // though only the URL is returned.
                    String url = object.getString("url-image");
                    String description = object.getString("description");
                    items.add(url);
                } catch (JSONException ignored) {

                }
            }

        } catch (JSONException ignored) {
        }
        // toArray with a zero-length array yields a String[] sized to the list, which is empty
        // when nothing parsed.
        return (String[]) items.toArray(new String[0]);
    }

    public String[] getJigsawImages(Activity activity) {
        // Same steps as getMemoryImages, applied to jigsaw.json.
        String dir = activity.getApplicationInfo().dataDir;
        String userlanguage = getPrefs(activity).getString("userlanguage", getTranslationLocale(activity));
        List items = new ArrayList<>();
        try {
            String fileContent = "" ;
            String jsonPath = getPrefs(activity).getString("server_base_url", activity.getString(R.string.url_base)) + activity.getString(R.string.remote_config) + "/remote-config/" + "jigsaw.json";
            String jsonLink = jsonPath;
            try {
                Mp3DownloadTask downloadTask = new Mp3DownloadTask(activity, jsonLink, null, "jigsaw.json");
                TaskRunner.execute(downloadTask,new String[]{""});
            } catch (Exception ex) {
            }
            String chosenPath = activity.getApplicationInfo().dataDir + "/mp3/"+"jigsaw.json";
            File file = new File(chosenPath);
            if (file.exists())
            {
                fileContent = FallbackQuizLoader.readDownloaded(activity,"jigsaw.json");
                if (fileContent==null || fileContent.isEmpty()){
                    fileContent = FallbackQuizLoader.readAsset(activity,"jigsaw.json");
                }
                String prevString = getPrefs(activity).getString("jigsaw.json", null);
                if (fileContent != null && !fileContent.isEmpty()){
                    // Non-empty text is written under "jigsaw.json" on every call, changed or not.
                    getPrefs(activity).putString("jigsaw.json", fileContent);
                } else {
                    fileContent = FallbackQuizLoader.readAsset(activity, "jigsaw.json");
                }
            } else {
                fileContent = FallbackQuizLoader.readAsset(activity, "jigsaw.json");
            }


            // A parse failure returns an empty array, and an entry lacking url-image or
            // description is left out.
            JSONArray jArray = new JSONArray(fileContent);
            String packageName = activity.getPackageName();
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    JSONObject object = jArray.getJSONObject(i);
                    String url = object.getString("url-image");
                    String description = object.getString("description");
                    items.add(url);
                } catch (JSONException ignored) {

                }
            }

        } catch (JSONException ignored) {
        }
        return (String[]) items.toArray(new String[0]);
    }

    public String[] getPaintBookImages(Activity activity) {
        // Same result shape as getMemoryImages for paint-book.json, but the local-or-asset choice
        // and the caching go through loadConfigText.
        String dir = activity.getApplicationInfo().dataDir;
        String userlanguage = getPrefs(activity).getString("userlanguage", getTranslationLocale(activity));
        List items = new ArrayList<>();
        try {
            String fileContent = "" ;
            String jsonPath = getPrefs(activity).getString("server_base_url", activity.getString(R.string.url_base)) + activity.getString(R.string.remote_config) + "/remote-config/" + "paint-book.json";
            String jsonLink = jsonPath;
            try {
                Mp3DownloadTask downloadTask = new Mp3DownloadTask(activity, jsonLink, null, "paint-book.json");
                TaskRunner.execute(downloadTask,new String[]{""});
            } catch (Exception ex) {
            }
            String chosenPath = activity.getApplicationInfo().dataDir + "/mp3/"+"paint-book.json";
            File file = new File(chosenPath);
            // loadConfigText checks chosenPath itself and stores non-empty local text under
            // "paint-book.json".
            fileContent = loadConfigText(chosenPath,null, activity,"paint-book.json");



            // Text that does not parse as a JSON array ends in the catch below, which returns an
            // empty array.
            JSONArray jArray = new JSONArray(fileContent);
            String packageName = activity.getPackageName();
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    JSONObject object = jArray.getJSONObject(i);
                    String url = object.getString("url-image");
                    String description = object.getString("description");
                    items.add(url);
                } catch (JSONException ignored) {

                }
            }

        } catch (JSONException ignored) {
        }
        return (String[]) items.toArray(new String[0]);
    }

    public GameGallery getGameGallery(Activity activity)
    {
        // Reads the game menu for the userlanguage preference and sorts each entry into one of the
        // gallery's nine category lists.
        String dir = activity.getApplicationInfo().dataDir;
        GameGallery gameGallery  = new GameGallery();

        String userlanguage = getPrefs(activity).getString("userlanguage", getTranslationLocale(activity));
        // pt maps to game-menu2-pt.json while en and es use game-menu-<lang>.json; any other code
        // gets the English file.
        String fileName = "game-menu-en.json";
        switch (userlanguage) {
            case "en":
                fileName = "game-menu-en.json";
                break;
            case "es":
                fileName = "game-menu-es.json";
                break;
            case "pt":
                fileName = "game-menu2-pt.json";
                break;
        }
        String fileContent = "" ;
        try {

            String jsonPath = getPrefs(activity).getString("server_base_url", activity.getString(R.string.url_base)) + activity.getString(R.string.remote_config) + "/remote-config/" + fileName;
            String jsonLink = jsonPath;
            try {
                Mp3DownloadTask downloadTask = new Mp3DownloadTask(activity, jsonLink, null, fileName);
                TaskRunner.execute(downloadTask,new String[]{""});
            } catch (Exception ex) {
            }
            String chosenPath = activity.getApplicationInfo().dataDir + "/mp3/"+fileName;
            File file = new File(chosenPath);
            if (file.exists())
            {


                fileContent = FallbackQuizLoader.readDownloaded(activity,fileName);
                if (fileContent==null || fileContent.isEmpty()){
                    fileContent = FallbackQuizLoader.readAsset(activity,fileName);
                }
                // The copy stored under the file name is replaced only when the text changed, and
                // no dialog is shown for the menu.
                String prevString = getPrefs(activity).getString(fileName, null);
                if (fileContent != null && !fileContent.isEmpty()){
                    if (!fileContent.equals(prevString)){
                        getPrefs(activity).putString(fileName, fileContent);
                    }
                }else {
                    fileContent = FallbackQuizLoader.readAsset(activity,fileName);
                }

            } else {
                fileContent = FallbackQuizLoader.readAsset(activity, fileName);
            }


            // No asset retry follows a parse failure; the outer catch returns the gallery with all
            // its lists still empty.
            JSONArray jArray = new JSONArray(fileContent);
            String packageName = activity.getPackageName();
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    JSONObject object = jArray.getJSONObject(i);
                    // All nine keys are required. number-questions is read with getInt, so a value
                    // that cannot be read as an int skips the entry.
                    String category = object.getString("category");
                    String json = object.getString("json");
                    String image_resource = object.getString("image_resource");
                    String url_image = object.getString("url-image");
                    int number_questions = object.getInt("number-questions");
                    String description = object.getString("description");
                    String first_color = object.getString("first-color");
                    String last_color = object.getString("last-color");
                    String game = object.getString("game");
                    GalleryItem galleryItem = new GalleryItem();
                    galleryItem.setCategory(category);
                    galleryItem.setJson(json);
                    galleryItem.setImageResourcString(image_resource);
                    galleryItem.setUrlImage(url_image);
                    galleryItem.setNumberQuestions(number_questions);
                    galleryItem.setDescription(description);
                    galleryItem.setFirstColor(first_color);
                    galleryItem.setLastColor(last_color);
                    galleryItem.setGame(game);
                    // Category matching is exact and case-sensitive. For example, "Memory" matches
                    // none of the nine literals, so that item is built but added to no list. The
                    // literals all differ, so an item lands in at most one list.
                    if(galleryItem.getCategory().equals("coloring_book"))
                    {
                        gameGallery.getColoringBook().add(galleryItem);
                    }
                    if(galleryItem.getCategory().equals("memory"))
                    {
                        gameGallery.getMemory().add(galleryItem);
                    }
                    if(galleryItem.getCategory().equals("jigsaw"))
                    {
                        gameGallery.getJigsaw().add(galleryItem);
                    }
                    if(galleryItem.getCategory().equals("word_search"))
                    {
                        gameGallery.getWordSearch().add(galleryItem);
                    }
                    if(galleryItem.getCategory().equals("highlights"))
                    {
                        gameGallery.getHighlights().add(galleryItem);
                    }
                    if(galleryItem.getCategory().equals("others"))
                    {
                        gameGallery.getOthers().add(galleryItem);
                    }
                    if(galleryItem.getCategory().equals("qc"))
                    {
                        gameGallery.getQuizComments().add(galleryItem);
                    }
                    if(galleryItem.getCategory().equals("ot"))
                    {
                        gameGallery.getQuizOldTestament().add(galleryItem);
                    }
                    if(galleryItem.getCategory().equals("nt"))
                    {
                        gameGallery.getQuizNewTestament().add(galleryItem);
                    }

                } catch (JSONException ignored) {

                }
            }

        } catch (JSONException ignored) {
        }

        return gameGallery;
    }

    /**
     * Returns the TRANSLATION_LOCALE_CODE preference, or LocaleUtils' default code when it is
     * unset. The getters above use this value as the fallback for the userlanguage preference.
     */
    public String getTranslationLocale(Activity activity) {
        return getPrefs(activity).getString("TRANSLATION_LOCALE_CODE", LocaleUtils.getDefaultLocaleCode(activity));
    }

    // ========== Remote Files ==========

    public String fetchRemoteFile(Activity activity, String fileName) {
        // Returns the raw text of any named remote-config file, using the same download, local
        // copy, cache-when-changed and asset steps, without parsing it. The result stays null if
        // an exception occurs before any read assigns it.
        String dir = activity.getApplicationInfo().dataDir;
        String file_contact_info = fileName;
        String fileContentContactInfo = null;
        try {

            String jsonPathContactInfo = getPrefs(activity).getString("server_base_url", activity.getString(R.string.url_base)) + activity.getString(R.string.remote_config) + "/remote-config/" + file_contact_info;
            String jsonLinkContactInfo = jsonPathContactInfo;
            try {
                Mp3DownloadTask downloadTaskContactInfo = new Mp3DownloadTask(activity, jsonLinkContactInfo, null, file_contact_info);
                TaskRunner.execute(downloadTaskContactInfo,new String[]{""});
            } catch (Exception ex) {
            }
            String chosenPathContactInfo = activity.getApplicationInfo().dataDir + "/mp3/"+file_contact_info;
            File fileContactInfo = new File(chosenPathContactInfo);
            if (fileContactInfo.exists())
            {

                // Null or empty downloaded text falls back to readAsset before the cache
                // comparison.
                fileContentContactInfo = FallbackQuizLoader.readDownloaded(activity,file_contact_info);
                if (fileContentContactInfo==null || fileContentContactInfo.isEmpty()){
                    fileContentContactInfo = FallbackQuizLoader.readAsset(activity,file_contact_info);
                }
                // The cache key is the caller's file name, so every caller asking for the same
                // name shares one stored value.
                String prevString = getPrefs(activity).getString(file_contact_info, null);
                if (fileContentContactInfo != null && !fileContentContactInfo.isEmpty()){
                    if (!fileContentContactInfo.equals(prevString)){
                        getPrefs(activity).putString(file_contact_info, fileContentContactInfo);
                    }
                }
                else {
                    fileContentContactInfo = FallbackQuizLoader.readAsset(activity,file_contact_info);
                }

            } else {
                fileContentContactInfo = FallbackQuizLoader.readAsset(activity, file_contact_info);
            }


        } catch (Exception ignored) {

        }

        // Callers must handle null, both from the catch above and from an asset read that yields
        // nothing.
        return fileContentContactInfo;
    }

    // ========== Word Searches ==========

    public List getWordSearches(Activity activity) {
        // Builds WordSearch objects from word-search2-<lang>.json for the userlanguage preference;
        // the download goes through downloadFile and the read through loadConfigText.
        List wordSearches = new ArrayList<>();

        String dir = activity.getApplicationInfo().dataDir;
        String userlanguage = getPrefs(activity).getString("userlanguage", getTranslationLocale(activity));
        String fileName = "word-search2-en.json";
        // en, es and pt select their own file; any other code keeps the English one.
        switch (userlanguage) {
            case "en":
                fileName = "word-search2-en.json";
                break;
            case "es":
                fileName = "word-search2-es.json";
                break;
            case "pt":
                fileName = "word-search2-pt.json";
                break;
        }
        String fileContent = "" ;
        try {

            String jsonPath = getPrefs(activity).getString("server_base_url", activity.getString(R.string.url_base)) + activity.getString(R.string.remote_config) + "/remote-config/" + fileName;
            String jsonLink = jsonPath;
            // downloadFile swallows any Throwable, so even an Error while starting the download
            // does not stop the read below.
            downloadFile(activity, jsonLink,fileName);
            String chosenPath = activity.getApplicationInfo().dataDir + "/mp3/"+fileName;
            fileContent = loadConfigText(chosenPath, null, activity, fileName);
            // The outer catch takes any Exception, so null or malformed text yields an empty list
            // rather than an exception for the caller.
            JSONArray jArray = new JSONArray(fileContent);
            String packageName = activity.getPackageName();
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    JSONObject object = jArray.getJSONObject(i);
                    String url = object.getString("url-image");
                    String json = object.getString("json");
                    String description = object.getString("description");
                    // 11 by 11 is the grid used when cols or rows is missing or not an integer.
                    int cols = 11;
                    int rows = 11;
                    // Both keys are fetched before either is parsed, so a missing key leaves both
                    // at 11. cols is assigned before rows is parsed, so cols "15" with rows "x"
                    // gives a 15 by 11 grid.
                    try {
                        String cols_str = object.getString("cols");
                        String rows_str = object.getString("rows");
                        cols = Integer.parseInt(cols_str);
                        rows = Integer.parseInt(rows_str);
                    } catch (Exception ignored) {

                    }
                    // An entry whose WordSearch cannot be constructed is skipped without affecting
                    // the others.
                    try {
                        WordSearch searcher = new WordSearch(url, json, description, cols, rows);
                        wordSearches.add(searcher);
                    } catch (Exception ignored) {

                    }
                } catch (JSONException ignored) {

                }
            }

        } catch (Exception ignored) {

        }

        return wordSearches;
    }

    /**
     * Same as getWordSearches, but the file is picked from the language argument rather than the
     * preference, and the download is started inline.
     */
    public List getWordSearchesForLanguage(Activity activity, String language) {
        List wordSearches = new ArrayList<>();

        String dir = activity.getApplicationInfo().dataDir;
        String fileName = "word-search2-en.json";
        switch (language) {
            case "en":
                fileName = "word-search2-en.json";
                break;
            case "es":
                fileName = "word-search2-es.json";
                break;
            case "pt":
                fileName = "word-search2-pt.json";
                break;
        }
        String fileContent = "" ;
        try {

            String jsonPath = getPrefs(activity).getString("server_base_url", activity.getString(R.string.url_base)) + activity.getString(R.string.remote_config) + "/remote-config/" + fileName;
            String jsonLink = jsonPath;
            try {
                Mp3DownloadTask downloadTask = new Mp3DownloadTask(activity, jsonLink, null, fileName);
                TaskRunner.execute(downloadTask,new String[]{""});
            } catch (Exception ex) {
            }

            String chosenPath = activity.getApplicationInfo().dataDir + "/mp3/"+fileName;
            File file = new File(chosenPath);
            // loadConfigText makes the local-or-asset choice and caches non-empty text under the
            // file name, the same key getWordSearches uses for that language.
            fileContent = loadConfigText(chosenPath,null, activity,fileName);

            JSONArray jArray = new JSONArray(fileContent);
            String packageName = activity.getPackageName();
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    JSONObject object = jArray.getJSONObject(i);
                    String url = object.getString("url-image");
                    String json = object.getString("json");
                    String description = object.getString("description");
                    int cols = 11;
                    int rows = 11;
                    // Same partial fallback as in getWordSearches: a valid cols with an invalid
                    // rows gives cols by 11.
                    try {
                        String cols_str = object.getString("cols");
                        String rows_str = object.getString("rows");
                        cols = Integer.parseInt(cols_str);
                        rows = Integer.parseInt(rows_str);
                    } catch (Exception ignored) {

                    }
                    try {
                        WordSearch searcher = new WordSearch(url, json, description, cols, rows);
                        wordSearches.add(searcher);
                    } catch (Exception ignored) {

                    }
                } catch (JSONException ignored) {

                }
            }

        } catch (Exception ignored) {

        }

        // Entries come back in array order; the list is empty when the file could not be read or
        // parsed.
        return wordSearches;
    }
}

/*
 * Runs the app's home screen: a drag-reorderable grid of feature icons whose taps go to opener
 * methods, which log an analytics event and then start another screen, show a list dialog or start
 * a download. onCreate first handles the notification-permission counter. It then calls
 * applyStartupSettings (screen mode, translation restore, Catholic book table, grid build) and
 * runFirstLaunchSetup (database extraction, dashboard counter). Last, it runs one of four prompts
 * chosen by an index stored in "cycle_prefs". Most hand-offs to other screens go through getSPUtil
 * keys written just before the launch. Listeners hold the activity only through weak references,
 * and onDestroy cancels the kept tasks and drops view references.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import showcase.ShowcaseHelper;

import adapters.DictionaryListAdapter;
import app.adapters.DashboardAdapter;
import app.content.ContentLoader;
import app.download.DictionaryDownloadTask;
import app.download.ExtractDatabaseTask;
import app.download.ImageDownloadTask;
import app.download.NotificationPermissionTask;
import app.download.ZipDownloadTask;
import app.util.ActivityLauncher;
import app.util.AppStoreLauncher;
import app.util.ConfigDialogs;
import app.util.EmailSender;
import app.util.LocaleUtils;
import app.util.LocationUtils;
import app.util.NetworkChecker;
import app.util.ResourceUtils;
import app.util.ShareHelper;
import app.util.ToastUtils;

import ads.ActivityBootstrap;


import dmax.dialog.SpotsDialog;

import app.tasks.TaskRunner;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.game.activity.GameGalleryActivity;
import br.com.peldafen.bibliasagrada.almeida.model.Campaign;
import br.com.peldafen.bibliasagrada.almeida.model.DashboardIcon;
import br.com.peldafen.bibliasagrada.almeida.model.DictionaryDefinition;
import br.com.peldafen.bibliasagrada.almeida.repository.DictionaryRepository;
import br.com.peldafen.bibliasagrada.almeida.util.DialogHelper;
import br.com.peldafen.bibliasagrada.almeida.util.InAppCampaignPromotionUtil;
import br.com.peldafen.bibliasagrada.almeida.util.InAppReviewHelper;
import br.com.peldafen.bibliasagrada.almeida.util.InAppUpdateHelper;
import br.com.peldafen.bibliasagrada.almeida.util.LocaleTopicHelper;
import br.com.peldafen.bibliasagrada.almeida.util.NotificationScheduler;
import br.com.peldafen.bibliasagrada.almeida.util.SqliteSchemaHelper;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;
import br.com.peldafen.bibliasagrada.almeida.util.TranslationSettings;
import br.com.peldafen.bibliasagrada.almeida.view.DynamicGridView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DashboardActivity extends BaseActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = "DashboardActivity";
    private Campaign featuredCampaign;
    private Campaign campaign;
    /**
     * Colour strip inside the theme picker; showThemePicker assigns it and the colour-button
     * listener repaints it, so it is only valid while that picker exists.
     */
    private LinearLayout themeColorBar;
    /**
     * Theme picker dialog created by showThemePicker; the colour-button listener dismisses it, so
     * that listener depends on this being assigned first.
     */
    private AlertDialog themeDialog;
    /**
     * Grid of DashboardIcon items; its adapter order is what saveIconOrder persists and what
     * setupIconGrid restores.
     */
    private DynamicGridView iconGrid;
    /**
     * Created only when the launch cycle index is 1, otherwise null; it receives forwarded
     * activity results and is released in onDestroy.
     */
    private InAppUpdateHelper importTask;
    /**
     * Weak handle to this activity, set in onCreate before runFirstLaunchSetup, whose first read
     * of it sits outside its try block. onDestroy clears it, so openers that read it afterwards
     * get null and return early.
     */
    private WeakReference contextRef;
    /**
     * Download and extraction tasks are kept in fields only so onDestroy can cancel any that are
     * still running.
     */
    private ImageDownloadTask campaignImageTask;
    private ZipDownloadTask helpDownloadTask;
    private ExtractDatabaseTask dbExtractTask;
    /**
     * Analytics client created in onCreate and used only by logFeatureAccess; an event logged
     * before onCreate assigns it fails inside that method's catch.
     */
    private FirebaseAnalytics analytics;

    /**
     * Labels cached by loadLabels and read by getDashboardIcon; if loadLabels throws part way, the
     * labels after the failing one stay null and their icons get null text.
     */
    private String readBibleLabel;
    private String searchBibleLabel;
    private String searchFavoritesLabel;
    private String searchMarksLabel;
    private String searchAnnotationsLabel;
    private String historyLabel;
    private String settingsLabel;
    private String selectTranslationLabel;
    private String selectReadingPlanLabel;
    private String backupLabel;
    private String verseOfDayLabel;
    private String suggestionsLabel;
    private String changeColorsLabel;
    private String missionsLabel;
    private String studiesLabel;
    private String dailyBreadLabel;
    private String hymnsLabel;
    private String radioLabel;
    private String selfHelpLabel;
    private String changeLanguagesLabel;
    private String shareAppLabel;
    private String topicsLabel;
    private String readingProgressLabel;
    private String gamesLabel;
    private String rateLabel;
    private String nearbyChurchesLabel;

    /**
     * Forwards every result to the update helper when cycle index 1 created it, so its own request
     * codes reach it; on other launches the field is null and only the base class sees the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (importTask != null) {
            importTask.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        LocaleTopicHelper.subscribeToLocaleTopic(this);

        analytics = FirebaseAnalytics.getInstance(this);
        this.contextRef = new WeakReference(this);
        // The counter defaults to 1, so the permission check runs only while it is below 2.
        // Example: first launch reads 1, checks and stores 2; the next launch reads 2 and skips.
        final int requestCount = getSPUtil().getInt("ASK_POST_NOTIFICATION_COUNTER", 1);
        if (requestCount < 2) {
            checkAndRequestNotificationPermission();
            getSPUtil().putInt("ASK_POST_NOTIFICATION_COUNTER", requestCount + 1);
        }
        // Builds the grid and restores settings before first-launch setup, so the extraction
        // progress dialog opens over an already populated dashboard.
        applyStartupSettings();
        runFirstLaunchSetup();

        // Each launch runs one of four startup prompts in turn.
        switch ((getCycleIndex())) {
            case 0:
                // Index 0 asks for the notification permission (request code 112, answered in
                // onRequestPermissionsResult) and also starts a promotion fetch with a fixed "pt".
                requestStartupPermissions();
                break;
            case 1:
                // Index 1 creates the in-app update helper and keeps it in importTask, so
                // onActivityResult and onDestroy can reach it.
                importTask = new InAppUpdateHelper(this, false);
                break;
            case 2:
                // Index 2 resolves a language for the promotion fetch. Device "pt", "en" and "es"
                // stay as they are and anything else becomes "en". A stored "userlanguage" then
                // overrides it, and if the lookup throws the value stays "pt". Example: device
                // "fr" with nothing stored gives "en".
                String lang = "pt";
                try {
                    String deviceLang = Resources.getSystem().getConfiguration().locale.getLanguage();
                    String defaultLang;
                    switch (deviceLang) {
                        case "pt":
                            defaultLang = "pt";
                            break;
                        case "en":
                            defaultLang = "en";
                            break;
                        case "es":
                            defaultLang = "es";
                            break;
                        default:
                            defaultLang = "en";
                            break;
                    }
                    lang = getSPUtil().getString("userlanguage", defaultLang);
                } catch (Throwable tw) {
                }
                InAppCampaignPromotionUtil.fetchPromotionAsync(this, lang);
                break;
            case 3:
                // Index 3 asks for an in-app review, passing 1.
                InAppReviewHelper.requestReview(this, 1);
                break;
        }
        // Moves the stored index on only after this launch's prompt has run, so successive
        // launches walk 0, 1, 2, 3, 0.
        advanceDashboardCycle();
    }

    @Override
    protected void onDestroy() {
        try {
            if (campaignImageTask != null) {
                campaignImageTask.cancel(true);
                campaignImageTask = null;
            }
            if (helpDownloadTask != null) {
                helpDownloadTask.cancel(true);
                helpDownloadTask = null;
            }
            if (dbExtractTask != null) {
                dbExtractTask.cancel(true);
                dbExtractTask = null;
            }
            // Only a dialog that is still showing is dismissed and dropped; a picker that was
            // already closed keeps its reference until the activity goes.
            if (themeDialog != null && themeDialog.isShowing()) {
                themeDialog.dismiss();
                themeDialog = null;
            }
            if (contextRef != null) {
                contextRef.clear();
                contextRef = null;
            }
            // Detaching the adapter before dropping the grid releases the icon list and the
            // adapter's hold on this activity.
            if (iconGrid != null) {
                iconGrid.setAdapter(null);
                iconGrid = null;
            }
            themeColorBar = null;
            campaign = null;
            featuredCampaign = null;
            if (importTask != null) {
                importTask.release();
            }
        } catch (Throwable tw) {
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public void onMyBackPressed() {
        try {
            ActivityLauncher.callActivity(this, ExitAppActivity.class);
            overridePendingTransition(R.anim.zoomback_anim_in, R.anim.zoomback_anim_out);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 112:
                try {
                    if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                        enableFirstNotification();
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Dispatch for a tapped study entry: the "showTopics" entry that openStudies appends goes to
     * openTopics. Otherwise the local file dataDir/mp3/<table>.mp3 decides between opening,
     * downloading or the offline dialog. Example: table "abc" checks .../mp3/abc.mp3, and if it is
     * absent and online downloads <base>/dictionaries/abc.jpg with "abc.jpg" as the file name.
     */
    private void handleDictionaryClick(List definitions, int position) {
        try {
            DictionaryDefinition dictionary = (DictionaryDefinition) definitions.get(position);
            if (dictionary != null && "showTopics".equals(dictionary.getTableName())) {
                openTopics();
                return;
            }
            final String path = getApplicationInfo().dataDir + "/mp3/" + dictionary.getTableName() + ".mp3";
            final File mp3file = new File(path);
            final boolean fileExists = mp3file.exists();
            // Read after the file check; once onDestroy has cleared the reference this yields null
            // and the tap is dropped before any dialog is built.
            Context context = (Context) contextRef.get();
            if (context == null) {
                return;
            }
            if (!fileExists) {
                if (NetworkChecker.hasInternetConnection(context)) {
                    // Server base URL comes from the preference "server_base_url" and falls back
                    // to the default_server_base_url resource when unset.
                    final String baseUrl = getSPUtil().getString("server_base_url", getString(R.string.default_server_base_url));
                    String serverpathImageDic = baseUrl.concat("/dictionaries/")
                            .concat(dictionary.getTableName())
                            .concat(".jpg");
                    // Non-cancelable progress dialog handed to DictionaryDownloadTask together
                    // with the definition, so the task can both close it and open the entry.
                    final AlertDialog progressDialog = new SpotsDialog.Builder()
                            .setContext(context)
                            .setMessage(getString(R.string.msg_downloading_resource))
                            .setCancelable(false)
                            .build();
                    progressDialog.show();
                    DictionaryDownloadTask task = new DictionaryDownloadTask(
                            context,
                            serverpathImageDic,
                            progressDialog,
                            dictionary.getTableName().concat(".jpg"),
                            dictionary);
                    TaskRunner.execute(task, "");
                } else {
                    String resourceName = getString(R.string.go_to_wifi_config_p);
                    // Offline with no local file shows the internet-settings dialog tinted with
                    // the saved theme colour and starts nothing.
                    ConfigDialogs.showEnableInternetConfig(this, getSavedThemeColor(), resourceName, true);
                }
            } else {
                openDictionary(dictionary);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Builds the hymn-book list in the same language order as onCreate: device language pt/en/es
     * or else en, overridden by a stored "userlanguage". ContentLoader.getHymns returns the
     * definitions, and the harpa-off preference filters them before showHymnsList shows them.
     */
    private void openHymnsDictionaries() {
        logFeatureAccess("hymns");
        try {
            ContentLoader dataLoader = new ContentLoader();
            String userLanguage = "pt";
            String deviceLang = Resources.getSystem().getConfiguration().locale.getLanguage();
            switch (deviceLang) {
                case "pt":
                    userLanguage = "pt";
                    break;
                case "en":
                    userLanguage = "en";
                    break;
                case "es":
                    userLanguage = "es";
                    break;
                default:
                    userLanguage = "en";
                    break;
            }
            userLanguage = getSPUtil().getString("userlanguage", userLanguage);
            List<DictionaryDefinition> dictionaries = dataLoader.getHymns(this, userLanguage);
            if (userLanguage != null) {
                // An entry is kept unless "harpa-off" is true and its app name equals the literal
                // exactly. Example: with the flag true, that one book is dropped and all others
                // are kept; with the flag false, all are kept.
                final boolean harpaOff = getSPUtil().getBoolean("harpa-off", false);
                final List<DictionaryDefinition> copyDictionaries = new ArrayList<>();
                for (DictionaryDefinition definition : dictionaries) {
                    String name = definition.getDictAppName();
                    if (!harpaOff || !name.equals("Harpa Cristã")) {
                        copyDictionaries.add(definition);
                    }
                }
                // The list dialog is built only while the activity is still reachable; both lists
                // are passed, and the filtered one is what the dialog shows and what its taps
                // index into.
                Context context = (Context) contextRef.get();
                if (context != null) {
                    showHymnsList(dictionaries, copyDictionaries);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Records the last access time and, while the extraction flag reads true, starts extracting
     * the bundled database. It then updates the dashboard counter. A null context skips all three
     * steps.
     */
    private void runFirstLaunchSetup() {
        Context context = (Context) contextRef.get();
        if (context != null) {
            try {
                // Writes directly to the SharedPreferences file named after the package, with mode
                // 0, rather than through getSPUtil, using apply so the write does not block
                // startup.
                SharedPreferences.Editor edit = getSharedPreferences(getPackageName(),
                        0).edit();
                edit.putLong("LAST_USER_ACCESS_TIME", System.currentTimeMillis());
                edit.apply();
                // The flag defaults to true, so a fresh install starts extraction. This method
                // only reads the flag and never sets it.
                if (getSPUtil().getBoolean("EXTRACTING_BD_FROM_ZIP_BY_FIRST_TIME", true)) {
                    Context c = (Context) contextRef.get();
                    if (c != null) {
                        String msg = getString(R.string.msg_extracting_dictionary_from_zip_file);
                        AlertDialog progressDialog = new SpotsDialog.Builder()
                                .setContext(c)
                                .setMessage(msg)
                                .setCancelable(false)
                                .build();
                        progressDialog.show();
                        // The task is kept in dbExtractTask so onDestroy can cancel it, and it
                        // receives the non-cancelable progress dialog.
                        dbExtractTask = new ExtractDatabaseTask(c, progressDialog);
                        TaskRunner.execute(dbExtractTask, "");
                    }
                }
                // Runs whether or not extraction started, since it only touches the first-run flag
                // and the counter.
                updateDashboardCounter();
            } catch (Exception ex) {
            }
        }
    }

    private void applyStartupSettings() {
        // Steps run in a fixed order inside one try: screen mode, translation setup, backup
        // restore, request origin, Catholic book table and, last, initDashboard. An exception in
        // any step skips the rest, including the grid build.
        try {
            if (isDarkMode()) {
                // SCREEN_MODE 0 marks dark mode and 1 light mode; initDashboard later reads the
                // mode back through ThemeColors.getScreenMode.
                getSPUtil().putInt("SCREEN_MODE", 0);
            } else {
                getSPUtil().putInt("SCREEN_MODE", 1);
            }

            TranslationSettings.setupTranslation(this);
            restoreBackupTranslation();

            // Marks this screen as the origin of later requests under
            // "RequestFromActivityConstants".
            getSPUtil().putString("RequestFromActivityConstants", "DashboardActivity");
            if (LocaleUtils.isCatholicEdition(this)) {
                // The Catholic book table is only prepared for the Catholic edition;
                // insertCatholicBooks itself skips the work when the table already exists.
                insertCatholicBooks();
            }
            initDashboard();
        } catch (Exception e) {
        }
    }

    /**
     * Positive-button handler of the campaign dialog; it opens the store listing for the
     * campaign's package name.
     */
    private void openAppStoreListing(String packageName, DialogInterface di, int which) {
        AppStoreLauncher.showAppStore(this, packageName);
    }

    // Loads the self-help strings; the results are not kept.
    private void loadSelfHelpTexts() {
        getString(R.string.bible_help_1);
        getString(R.string.bible_help_12);
        getString(R.string.bible_help_23);
        getString(R.string.bible_help_34);
        getString(R.string.bible_help_45);
        getString(R.string.bible_help_56);
        getString(R.string.bible_help_67);
        getString(R.string.bible_help_78);
        getString(R.string.bible_help_79);
        getString(R.string.bible_help_2);
        getString(R.string.bible_help_3);
        getString(R.string.bible_help_4);
        getString(R.string.bible_help_5);
        getString(R.string.bible_help_6);
        getString(R.string.bible_help_7);
        getString(R.string.bible_help_8);
        getString(R.string.bible_help_9);
        getString(R.string.bible_help_10);
        getString(R.string.bible_help_11);
        getString(R.string.bible_help_13);
        getString(R.string.bible_help_14);
        getString(R.string.bible_help_15);
        getString(R.string.bible_help_16);
        getString(R.string.bible_help_17);
        getString(R.string.bible_help_18);
        getString(R.string.bible_help_19);
        getString(R.string.bible_help_20);
        getString(R.string.bible_help_21);
        getString(R.string.bible_help_22);
        getString(R.string.bible_help_24);
        getString(R.string.bible_help_25);
        getString(R.string.bible_help_26);
        getString(R.string.bible_help_27);
        getString(R.string.bible_help_28);
        getString(R.string.bible_help_29);
        getString(R.string.bible_help_30);
        getString(R.string.bible_help_31);
        getString(R.string.bible_help_32);
        getString(R.string.bible_help_33);
        getString(R.string.bible_help_35);
        getString(R.string.bible_help_36);
        getString(R.string.bible_help_37);
        getString(R.string.bible_help_38);
        getString(R.string.bible_help_39);
        getString(R.string.bible_help_40);
        getString(R.string.bible_help_41);
        getString(R.string.bible_help_42);
        getString(R.string.bible_help_43);
        getString(R.string.bible_help_44);
        getString(R.string.bible_help_46);
        getString(R.string.bible_help_47);
        getString(R.string.bible_help_48);
        getString(R.string.bible_help_49);
        getString(R.string.bible_help_50);
        getString(R.string.bible_help_51);
        getString(R.string.bible_help_52);
        getString(R.string.bible_help_53);
        getString(R.string.bible_help_54);
        getString(R.string.bible_help_55);
        getString(R.string.bible_help_57);
        getString(R.string.bible_help_58);
        getString(R.string.bible_help_59);
        getString(R.string.bible_help_60);
        getString(R.string.bible_help_61);
        getString(R.string.bible_help_62);
        getString(R.string.bible_help_63);
        getString(R.string.bible_help_64);
        getString(R.string.bible_help_65);
        getString(R.string.bible_help_66);
        getString(R.string.bible_help_68);
        getString(R.string.bible_help_69);
        getString(R.string.bible_help_70);
        getString(R.string.bible_help_71);
        getString(R.string.bible_help_72);
        getString(R.string.bible_help_73);
        getString(R.string.bible_help_74);
        getString(R.string.bible_help_75);
        getString(R.string.bible_help_76);
        getString(R.string.bible_help_77);
    }

    /**
     * Shows a list of four mission titles in a dialog whose custom title bar uses the saved title
     * colour. A tap dismisses the dialog and calls openMission with the row position 0 to 3, which
     * openMission maps to mission IDs 1 to 4.
     */
    private void showMissionsDialog() {
        logFeatureAccess("missions");
        try {
            final View dialogContentView = View.inflate(this, R.layout.list_view, null);
            final ListView list = (ListView) dialogContentView.findViewById(R.id.list_view_0);
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
            View titleView = LayoutInflater.from(this).inflate(R.layout.dialog_title_with_progress_bar, null);
            alertDialogBuilder.setCustomTitle(titleView);
            LinearLayout progressBarLayout = (LinearLayout) titleView.findViewById(R.id.progress_bar_layout);
            progressBarLayout.setBackgroundColor(getSavedThemeColorForTitle());
            TextView tv = (TextView) titleView.findViewById(R.id.dialog_title);
            String dialogTitle = getString(R.string.missions);
            tv.setText(dialogTitle);
            final android.app.AlertDialog dialog = alertDialogBuilder.create();
            // setView with zero padding lets the inflated list fill the dialog body edge to edge.
            dialog.setView(dialogContentView, 0, 0, 0, 0);
            String[] services = new String[]{getString(R.string.mission1_title),
                    getString(R.string.mission2_title),
                    getString(R.string.mission3_title),
                    getString(R.string.mission4_title)};
            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, services);
            list.setAdapter(adapter);
            // The tap listener holds the activity weakly, so a dialog outliving the activity
            // ignores taps instead of calling into a destroyed screen.
            WeakReference weakReference = new WeakReference(this);
            list.setOnItemClickListener((parent, view, position, id) -> {
                DashboardActivity activity = (DashboardActivity) weakReference.get();
                if (activity == null) {
                    return;
                }
                dialog.dismiss();
                try {
                    activity.openMission(position);
                } catch (Exception ex) {
                }
            });
            dialog.show();
            // The dismiss listener clears itself on the dialog it is attached to, so the dialog no
            // longer holds this lambda after closing.
            dialog.setOnDismissListener(di -> {
                if (di instanceof AlertDialog) {
                    android.app.AlertDialog dg = (android.app.AlertDialog) di;
                    dg.setOnDismissListener(null);
                }
            });
        } catch (Exception ex) {
        }
    }

    private void openNearbyChurches() {
        try {
            // GPS is checked before connectivity, and each failed check shows its own settings
            // dialog and stops, so the map opens only when both pass.
            if (!LocationUtils.isGpsEnabled(this)) {
                String resourceName = getString(R.string.go_to_wifi_config_p);
                ConfigDialogs.showGPSConfig(this, getSavedThemeColor(), resourceName, true);
                return;
            }
            if (!NetworkChecker.hasInternetConnection(this)) {
                String resourceName = getString(R.string.go_to_wifi_config_p);
                ConfigDialogs.showEnableInternetConfig(this, getSavedThemeColor(), resourceName, true);
                return;
            }
            openNearbyChurchesMap();
        } catch (Exception ex) {
        }
    }

    /**
     * Put back the live translation keys from their BACKUP_ copies when the last run was
     * interrupted mid-download. The copy happens only when locale, initials and verse path are all
     * non-null. Because the locale falls back to getLocaleCode, initials and verse path are in
     * effect the gate.
     */
    private void restoreBackupTranslation() {
        try {
            if (isProcessingDownload()) {
                String locale = getBackupLocaleCode();
                String initials = getBackupTranslationInitials();
                String verse = getBackupDbVerseFilePath();

                if (locale != null && initials != null && verse != null) {
                    getSPUtil().putString("TRANSLATION_LOCALE_CODE", locale);
                    getSPUtil().putString("TRANSLATION_INITIALS", initials);
                    getSPUtil().putString("TRANSLATION_DB_VERSE_FILE_PATH", verse);
                    getSPUtil().putString("TRANSLATION_DB_DICTIONARY_PATH", getBackupDbDictionaryPath());
                    getSPUtil().putBoolean("TRANSLATION_ONLY_OT", isBackupOnlyOT());
                    getSPUtil().putBoolean("TRANSLATION_ONLY_NT", isBackupOnlyNT());
                }
            }
            // The in-progress flag is cleared on every startup, restored or not, so the backup is
            // consulted at most once per interrupted download.
            setProcessingDownload(false);
        } catch (Exception e) {
        }
    }

    /**
     * On the very first run only PRIMEIRA_EXECUCAO is set to false and the counter stays
     * untouched. Each later run moves DASHBOARD_COUNTER through 0 to 16 and wraps: 15 becomes 16,
     * then 16 becomes 0, giving 17 distinct values.
     */
    private void updateDashboardCounter() {
        try {
            boolean isFirst = getSPUtil().getBoolean("PRIMEIRA_EXECUCAO", true);
            if (!isFirst) {
                int index = getSPUtil().getInt("DASHBOARD_COUNTER", 0);
                if (index >= 16) {
                    getSPUtil().putInt("DASHBOARD_COUNTER", 0);
                } else {
                    getSPUtil().putInt("DASHBOARD_COUNTER", ++index);
                }
                return;
            }
            getSPUtil().putBoolean("PRIMEIRA_EXECUCAO", false);
        } catch (Exception ex) {
        }
    }

    private void openRadio() {
        // Radio needs connectivity; offline shows the internet-settings dialog and does not start
        // RadioActivity.
        logFeatureAccess("radio");
        try {
            if (!NetworkChecker.hasInternetConnection(this)) {
                String resourceName = getString(R.string.go_to_wifi_config_p);
                ConfigDialogs.showEnableInternetConfig(this, getSavedThemeColor(), resourceName, true);
                return;
            }
            ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, RadioActivity.class);
            overridePendingTransition(R.anim.zoomback_anim_in, R.anim.zoomback_anim_out);
        } catch (Exception ex) {
        }
    }

    /**
     * With isButtonItem true the rating dialog shows at once. Otherwise numOfAccess is incremented
     * and the dialog shows when it passes 3, after which the count resets to 0. Example: calls
     * store 1, 2, 3 with no dialog; the fourth stores 4, shows the dialog and resets.
     */
    private void showRatingPrompt(boolean isButtonItem) {
        try {
            if (isButtonItem) {
                DialogHelper.showRateUsDialog(this);
            } else {
                int accessCount = getSPUtil().getInt("numOfAccess", 0) + 1;
                getSPUtil().putInt("numOfAccess", accessCount);
                if (accessCount > 3) {
                    DialogHelper.showRateUsDialog(this);
                    getSPUtil().putInt("numOfAccess", 0);
                }
            }
        } catch (Exception ex) {
        }
    }

    private void openReadBible() {
        // Each simple opener logs its feature name first and then starts its screen with the zoom
        // transition; a launch failure is swallowed, so a tap can silently do nothing.
        logFeatureAccess("read_bible");
        try {
            ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, MainActivity.class);
            overridePendingTransition(R.anim.zoomback_anim_in, R.anim.zoomback_anim_out);
        } catch (Exception e) {
        }
    }

    private void openReadingProgress() {
        logFeatureAccess("reading_progress");
        try {
            ActivityLauncher.callActivity(this, ReadingProgressActivity.class);
            overridePendingTransition(R.anim.zoomback_anim_in, R.anim.zoomback_anim_out);
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the icon grid from the saved order or the default order and attaches a fresh
     * DashboardAdapter. It is also called after a new theme colour is picked. The tint given to
     * the adapter is recomputed here, white in dark mode and the saved theme colour otherwise.
     */
    private void setupIconGrid(int bgColor) {
        try {
            iconGrid = (DynamicGridView) findViewById(R.id.icon_grid);
            // Labels must be loaded before any getDashboardIcon call, because the icons copy the
            // label fields at construction.
            loadLabels();
            ArrayList<DashboardIcon> icons = new ArrayList<>();
            // Saved order is colon-separated icon ids as written by saveIconOrder. Example:
            // "3:1:2:" splits to 3, 1, 2 because split drops trailing empty strings. Ids absent
            // from the saved string do not appear, and a missing preference falls back to all 26
            // in id order.
            String orderStr = getSPUtil().getString("dashboard-icons-order", null);
            if (orderStr != null) {
                String[] ids = orderStr.split(":");
                loadIconsFromOrder(icons, ids);
            } else {
                loadDefaultIcons(icons);
            }
            final boolean isDarkMode = isDarkMode();
            if (isDarkMode) {
                // Dark mode also darkens the activity's content root, independently of the grid
                // tint.
                ViewGroup splashScreenLayout = (ViewGroup) findViewById(android.R.id.content);
                if (splashScreenLayout != null) {
                    splashScreenLayout.setBackgroundColor(Color.DKGRAY);
                }
            }
            if (isDarkMode) {
                bgColor = Color.WHITE;
            } else {
                bgColor = getSavedThemeColor();
            }
            // If the layout did not yield the grid, the content view is set again and the lookup
            // repeated; a second miss throws on setAdapter and is caught, leaving no grid.
            if (iconGrid == null) {
                setContentView(R.layout.activity_dashboard);
                iconGrid = (DynamicGridView) findViewById(R.id.icon_grid);
            }
            iconGrid.setAdapter(new DashboardAdapter(this, icons,
                    getResources().getInteger(R.integer.grid_column_count), bgColor));
            // Enabling view-state saving lets the grid's own state survive recreation alongside
            // the order kept in preferences.
            iconGrid.setSaveEnabled(true);
            setGridListeners();
        } catch (Exception ex) {
        }
    }

    /**
     * Writes the current adapter order as each icon id followed by ":". Example: after dragging,
     * ids 2, 1, 3 give "2:1:3:", which setupIconGrid reads back on the next build. Nothing is
     * written when the grid or its adapter is missing.
     */
    private void saveIconOrder() {
        try {
            if ((iconGrid != null) && (iconGrid.getAdapter() != null)) {
                int count = iconGrid.getAdapter().getCount();
                StringBuilder builder = new StringBuilder();
                for (int index = 0; index < count; index++) {
                    DashboardIcon icon = ((DashboardIcon) iconGrid.getAdapter().getItem(index));
                    builder.append(icon.getId());
                    builder.append(":");
                }
                String order = builder.toString();
                getSPUtil().putString("dashboard-icons-order", order);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Runs NotificationPermissionTask at most once: the key defaults to true and is set to false
     * right after the task starts, so later grants do nothing here.
     */
    private void enableFirstNotification() {
        try {
            String key = "isFirstNotificationActivationInDashboard";
            boolean isFirstNotification = getSPUtil().getBoolean(key, true);
            if (isFirstNotification) {
                TaskRunner.execute(new NotificationPermissionTask(this), "");
                getSPUtil().putBoolean(key, false);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Search and list openers below share one pattern: log, start the screen with
     * callStartActivityFromOutsideOfAnActivity, apply the zoom transition and swallow failures.
     */
    private void openSearchAnnotations() {
        logFeatureAccess("search_annotations");
        try {
            ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, SearchAnnotationsActivity.class);
            overridePendingTransition(R.anim.zoomback_anim_in, R.anim.zoomback_anim_out);
        } catch (Exception ex) {
        }
    }

    private void openSearchBible() {
        logFeatureAccess("search_bible");
        try {
            ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, SearchBibleActivity.class);
            overridePendingTransition(R.anim.zoomback_anim_in, R.anim.zoomback_anim_out);
        } catch (Exception ex) {
        }
    }

    private void openSearchFavorites() {
        logFeatureAccess("search_favorites");
        try {
            ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, SearchFavoritesActivity.class);
            overridePendingTransition(R.anim.zoomback_anim_in, R.anim.zoomback_anim_out);
        } catch (Exception ex) {
        }
    }

    private void openSearchMarks() {
        logFeatureAccess("search_marks");
        try {
            ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, SearchMarksActivity.class);
            overridePendingTransition(R.anim.zoomback_anim_in, R.anim.zoomback_anim_out);
        } catch (Exception ex) {
        }
    }

    private void openReadingPlans() {
        logFeatureAccess("select_reading_plan");
        try {
            ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, SelectReadingPlanActivity.class);
            overridePendingTransition(R.anim.zoomback_anim_in, R.anim.zoomback_anim_out);
        } catch (Exception ex) {
        }
    }

    private void openTranslationSelector() {
        logFeatureAccess("select_translation");
        try {
            ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, SelectBibleTranslationTabActivity.class);
            overridePendingTransition(R.anim.zoomback_anim_in, R.anim.zoomback_anim_out);
        } catch (Exception ex) {
        }
    }

    /**
     * Shows three self-help options in a themed list dialog. Row 0 opens the Bible self-help
     * content, row 1 composes an email to the prayer-request address with the ask_for_prayer
     * subject, and row 2 opens topics. Each tap dismisses the dialog first.
     */
    private void showSelfHelpDialog() {
        logFeatureAccess("self_help");
        try {
            // Resolves the self-help strings before the dialog is built; see the comment on that
            // method.
            loadSelfHelpTexts();
            final View dialogContentView = View.inflate(this, R.layout.list_view, null);
            final ListView list = (ListView) dialogContentView.findViewById(R.id.list_view_0);
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
            View titleView = LayoutInflater.from(this).inflate(R.layout.dialog_title_with_progress_bar, null);
            alertDialogBuilder.setCustomTitle(titleView);
            LinearLayout progressBarLayout = (LinearLayout) titleView.findViewById(R.id.progress_bar_layout);
            progressBarLayout.setBackgroundColor(getSavedThemeColorForTitle());
            TextView tv = (TextView) titleView.findViewById(R.id.dialog_title);
            String titleTxt = getString(R.string.dialog_title_self_help);
            tv.setText(titleTxt);
            final android.app.AlertDialog dialog = alertDialogBuilder.create();
            dialog.setView(dialogContentView, 0, 0, 0, 0);
            String[] services = new String[]{
                    getString(R.string.what_the_bible_says),
                    getString(R.string.ask_for_prayer),
                    getString(R.string.topics),
            };
            ArrayAdapter adapter = new ArrayAdapter
                    (this, android.R.layout.simple_spinner_dropdown_item, services);
            list.setAdapter(adapter);
            WeakReference weakReference = new WeakReference(this);
            // As in the other list dialogs, the listener holds the activity weakly and ignores
            // taps once it is gone.
            list.setOnItemClickListener((parent, view, position, id) -> {
                DashboardActivity activity = (DashboardActivity) weakReference.get();
                if (activity == null) {
                    return;
                }
                dialog.dismiss();
                if (position == 0) {
                    activity.openAutoAjudaBiblia();
                } else if (position == 1) {
                    EmailSender.sendEmail(activity,
                            activity.getString(R.string.prayer_request_email),
                            activity.getString(R.string.ask_for_prayer), null, null);
                } else if (position == 2) {
                    activity.openTopics();
                }
            });
            dialog.show();
            dialog.setOnDismissListener(di -> {

            });
        } catch (Exception ex) {
        }
    }

    private void openSettings() {
        logFeatureAccess("settings");
        try {
            ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, SetupActivity.class);
            overridePendingTransition(R.anim.zoomback_anim_in, R.anim.zoomback_anim_out);
        } catch (Exception ex) {
        }
    }

    /**
     * Fills the label fields from string resources in one pass; a failure part way leaves the
     * later fields null rather than stopping the grid build.
     */
    private void loadLabels() {
        try {
            this.readBibleLabel = getString(R.string.read_bible);
            this.searchBibleLabel = getString(R.string.search_bible);
            this.searchFavoritesLabel = getString(R.string.search_favorites);
            this.searchMarksLabel = getString(R.string.search_marks);
            this.searchAnnotationsLabel = getString(R.string.search_annotations);
            this.historyLabel = getString(R.string.show_history);
            this.settingsLabel = getString(R.string.action_settings);
            this.selectTranslationLabel = getString(R.string.select_translation);
            this.selectReadingPlanLabel = getString(R.string.select_reading_plan);
            this.backupLabel = getString(R.string.menu_backup);
            this.verseOfDayLabel = getString(R.string.show_verse_of_day);
            this.suggestionsLabel = getString(R.string.suggestions);
            this.changeColorsLabel = getString(R.string.change_colors);
            this.missionsLabel = getString(R.string.missions);
            this.studiesLabel = getString(R.string.studies);
            this.dailyBreadLabel = getString(R.string.daily_bread);
            this.hymnsLabel = getString(R.string.hymn);
            this.radioLabel = getString(R.string.radio);
            this.selfHelpLabel = getString(R.string.dialog_title_self_help);
            this.changeLanguagesLabel = getString(R.string.change_languages);
            this.shareAppLabel = getString(R.string.share_this_app);
            this.topicsLabel = getString(R.string.topics);
            this.readingProgressLabel = getString(R.string.reading_progress);
            this.gamesLabel = getString(R.string.games);
            this.rateLabel = getString(R.string.please_rate_us_label);
            this.nearbyChurchesLabel = getString(R.string.nearby_churches);
        } catch (Exception e) {
        }
    }

    /**
     * Wires drag-and-drop and taps on the grid, each handler reaching the activity through one
     * weak reference. A long press enters edit mode at the pressed item, a drop ends edit mode and
     * persists the order, and a plain tap dispatches to onIconSelected.
     */
    private void setGridListeners() {
        try {
            final WeakReference actRef = new WeakReference(this);

            // Order is saved on drop, not during the drag, so only the final arrangement reaches
            // preferences.
            iconGrid.setOnDropListener(() -> {
                DashboardActivity activity = (DashboardActivity) actRef.get();
                if (activity == null) {
                    return;
                }
                DynamicGridView grid = activity.iconGrid;
                if (grid != null) {
                    grid.stopEditMode();
                    activity.saveIconOrder();
                }
            });

            iconGrid.setOnDragListener(new DynamicGridView.OnDragListener() {
                @Override
                public void onDragPositionChanged(int oldPosition, int newPosition) {
                    String.format("drag item position changed from %d to %d", oldPosition, newPosition);
                }

                @Override
                public void onDragStarted(int i) {
                }
            });

            // Returning true consumes the long press, so the same gesture does not also fire the
            // click handler; if the grid is gone it returns false.
            iconGrid.setOnItemLongClickListener((parent, view, position, id) -> {
                DashboardActivity activity = (DashboardActivity) actRef.get();
                if (activity == null) {
                    return false;
                }
                DynamicGridView grid = activity.iconGrid;
                if (grid != null) {
                    grid.startEditMode(position);
                    return true;
                } else {
                    return false;
                }
            });

            // Exceptions from the dispatched opener are caught here as well, so a failing feature
            // never escapes the grid's click callback.
            iconGrid.setOnItemClickListener((parent, view, position, id) -> {
                DashboardActivity activity = (DashboardActivity) actRef.get();

                try {
                    if (activity != null) {
                        activity.onIconSelected(parent, position);
                    }
                } catch (Exception ex) {
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Shares the app link with the share_app_hint chooser text, the package name, a short
     * description as message and the share title as subject.
     */
    private void shareApp() {
        logFeatureAccess("share_this_app");
        try {
            String packageName = getPackageName();
            String message = getString(R.string.brief_app_description);
            String subject = getString(R.string.share_this_app);
            ShareHelper.shareAppLinkWithDescription(this, getString(R.string.share_app_hint),
                    packageName, message, subject);
        } catch (Exception ex) {
        }
    }

    /**
     * Picks the stored campaign texts for the user's language. The key suffix is "en" for English,
     * "ccb5" for Spanish, "br" for Portuguese and "en" for anything else. The language is the
     * stored "userlanguage" or the device language. The dialog is shown with validation off, so
     * the already-displayed check is bypassed.
     */
    private void showLanguageCampaign() {
        try {
            final String deviceLang = Resources.getSystem().getConfiguration().locale.getLanguage();
            // Unlike the other language lookups, the default here is the raw device language, so
            // an unlisted language such as "fr" reaches the default branch.
            String userLanguage = getSPUtil().getString("userlanguage", deviceLang);
            final String packageName = getSPUtil().getString("campaign-for-package", null);
            String campaignName = null;
            String campaignImageUrl = null;
            String description = null;
            switch (userLanguage) {
                case "en":
                    campaignName = getSPUtil().getString("campaign-name-en", null);
                    campaignImageUrl = getSPUtil().getString("campaign-image-url-en", null);
                    description = getSPUtil().getString("campaign-description-en", null);
                    break;
                case "es":
                    campaignName = getSPUtil().getString("campaign-name-ccb5", null);
                    campaignImageUrl = getSPUtil().getString("campaign-image-url-ccb5", null);
                    description = getSPUtil().getString("campaign-description-ccb5", null);
                    break;
                case "pt":
                    campaignName = getSPUtil().getString("campaign-name-br", null);
                    campaignImageUrl = getSPUtil().getString("campaign-image-url-br", null);
                    description = getSPUtil().getString("campaign-description-br", null);
                    break;
                default:
                    campaignName = getSPUtil().getString("campaign-name-en", null);
                    campaignImageUrl = getSPUtil().getString("campaign-image-url-en", null);
                    description = getSPUtil().getString("campaign-description-en", null);
                    break;
            }
            showCampaign(campaignName, packageName, campaignImageUrl, description, false);
        } catch (Exception ex) {
        }
    }

    /**
     * Builds the colour picker. The dialog theme is dark or light by mode, the colour buttons are
     * bound before the dialog is created, and the strip starts at the saved theme colour.
     * themeColorBar and themeDialog are assigned here because the colour-button listener uses
     * both.
     */
    private void showThemePicker() {
        try {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.theme_picker, null);
            TextView dialogTitle = (TextView) dialogView.findViewById(R.id.header_title);
            String theme_picker_title = getString(R.string.action_change_colors);
            dialogTitle.setText(theme_picker_title);
            themeColorBar = (LinearLayout) dialogView.findViewById(R.id.theme_color_bar);

            android.app.AlertDialog.Builder builder;
            if (isDarkMode()) {
                builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(this,
                        android.R.style.Theme_DeviceDefault_Dialog));
            } else {
                builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(this,
                        android.R.style.Theme_DeviceDefault_Light_Dialog));
            }
            bindColorButtons(dialogView);
            builder.setView(dialogView);
            themeDialog = builder.create();
            final int savedThemeColor = getSavedThemeColor();
            themeColorBar.setBackgroundColor(savedThemeColor);
            themeDialog.show();
        } catch (Exception ex) {
        }
    }

    private void openHistory() {
        logFeatureAccess("show_history");
        try {
            ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, HistoricActivity.class);
            overridePendingTransition(R.anim.zoomback_anim_in, R.anim.zoomback_anim_out);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the filtered hymn books. A tap dismisses the dialog and opens or downloads the book. A
     * long press stores the table name and, if the book's mp3 exists, asks whether to delete it.
     * The deletion path clears the book's repository data, deletes the file, resets that row's
     * button icon, toasts and closes the list.
     */
    private void showHymnsList(final List originalDefinitions, List<DictionaryDefinition> harpaOffDefinitions) {
        try {
            Context context = (Context) contextRef.get();
            if (context == null) {
                return;
            }
            final View dialogContentView = View.inflate(context, R.layout.list_view, null);
            final ListView hymnsList = (ListView) dialogContentView.findViewById(R.id.list_view_0);
            int dialogTitleResourceId = R.string.select_hymn_book;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            View titleView = LayoutInflater.from(context).inflate(R.layout.dialog_title_with_progress_bar, null);
            alertDialogBuilder.setCustomTitle(titleView);
            LinearLayout progressBarLayout = (LinearLayout) titleView.findViewById(R.id.progress_bar_layout);
            progressBarLayout.setBackgroundColor(getSavedThemeColorForTitle());
            TextView tv = (TextView) titleView.findViewById(R.id.dialog_title);
            tv.setText(getString(dialogTitleResourceId));
            final AlertDialog hymnsDialog = alertDialogBuilder.create();
            hymnsDialog.setView(dialogContentView, 0, 0, 0, 0);
            ArrayAdapter adapter = new DictionaryListAdapter(context,
                    R.id.Book_ID, R.layout.list_layout_0, harpaOffDefinitions);
            hymnsList.setAdapter(adapter);
            hymnsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView parent, View itemView, int position, long id) {
                    // Positions index the filtered list, which is also the adapter's list, so row
                    // and definition stay aligned.
                    DictionaryDefinition definitionObject = harpaOffDefinitions.get(position);
                    // The table name is stored on every long press, even when no file exists and
                    // no dialog appears.
                    getSPUtil().putString("tableNameStringDictionary", definitionObject.getTableName());
                    String path = getApplicationInfo().dataDir + "/mp3/" + definitionObject.getTableName() + ".mp3";
                    File mp3File = new File(path);
                    if (mp3File.exists()) {
                        final int savedThemeColor = getSavedThemeColor();
                        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(DashboardActivity.this);
                        String dialogNegativeText = ResourceUtils.getStringFromResourceName(
                                DashboardActivity.this,
                                R.string.download_again_button_continue,
                                getLocaleCode());
                        String dialogPositiveText = ResourceUtils.getStringFromResourceName(
                                DashboardActivity.this,
                                R.string.button_cancel_text,
                                getLocaleCode());
                        String dialogTitle = ResourceUtils.getStringFromResourceName(
                                DashboardActivity.this,
                                R.string.confirm_access_and_delete_file_title,
                                getLocaleCode());
                        String dialogMessage = ResourceUtils.getStringFromResourceName(
                                DashboardActivity.this,
                                R.string.unistall_resource_small_dialog_msg,
                                getLocaleCode());
                        String deleteFileOkMessage = ResourceUtils.getStringFromResourceName(
                                DashboardActivity.this,
                                R.string.delete_file_ok_message,
                                getLocaleCode());
                        LayoutInflater dialogViewInflator = LayoutInflater.from(DashboardActivity.this);
                        View dialogView = dialogViewInflator.inflate(R.layout.dialog_title_with_progress_bar, null);
                        alertDialogBuilder.setCustomTitle(dialogView);

                        LinearLayout progressBarLayout = (LinearLayout) dialogView.findViewById(R.id.progress_bar_layout);
                        progressBarLayout.setBackgroundColor(savedThemeColor);

                        TextView title = (TextView) dialogView.findViewById(R.id.dialog_title);
                        title.setText(dialogTitle);
                        alertDialogBuilder.setCustomTitle(dialogView);
                        alertDialogBuilder.setMessage(dialogMessage);
                        // Despite its name, the negative button carries the delete action and the
                        // positive button only dismisses.
                        alertDialogBuilder.setNegativeButton(dialogNegativeText, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface di, int which) {
                                File mp3file = new File(path);
                                if (mp3file.exists()) {
                                    try {
                                        String delpath = getApplicationInfo().dataDir + "/mp3/" + definitionObject.getTableName() + ".mp3";
                                        File delfile = new File(delpath);
                                        // Repository cleanup must run before the file is deleted,
                                        // because cleanupDictionaryRepository returns early when
                                        // the file no longer exists.
                                        clearDictionaryRecords(DashboardActivity.this, definitionObject, mp3file);
                                    } catch (Exception ex) {
                                    }
                                    mp3file.delete();
                                    // Resetting the row's button drawable shows the book as not
                                    // downloaded without rebuilding the adapter.
                                    Button speakingButton = itemView.findViewById(R.id.dictBut);
                                    if (speakingButton != null) {
                                        speakingButton.setBackgroundResource(R.drawable.ic_stat_name);
                                    }
                                    ToastUtils.showLongTop(DashboardActivity.this, deleteFileOkMessage);
                                }
                                try {
                                    if ((hymnsDialog != null) && hymnsDialog.isShowing()) {
                                        hymnsDialog.dismiss();
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        }).setPositiveButton(dialogPositiveText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog cancelDownloadBooksDialog = alertDialogBuilder.create();
                        cancelDownloadBooksDialog.show();
                        // Button colours are set after show(), because an AlertDialog's buttons
                        // exist only once it has been shown.
                        cancelDownloadBooksDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(savedThemeColor);
                        cancelDownloadBooksDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(savedThemeColor);
                    }
                    // Consumes the long press whether or not a dialog appeared, so it never falls
                    // through to the tap handler.
                    return true;
                }
            });

            final WeakReference activityReference = new WeakReference(this);

            // A tap closes the list and opens the book at the same position in the filtered list
            // via openHymnItem.
            hymnsList.setOnItemClickListener((parent, view, position, id) -> {
                DashboardActivity activity = (DashboardActivity) activityReference.get();
                if (activity == null) {
                    return;
                }
                hymnsDialog.dismiss();
                try {
                    activity.openHymnItem(harpaOffDefinitions, position);
                } catch (Exception ex) {
                }
            });
            hymnsDialog.show();
            hymnsDialog.setOnDismissListener(dialog -> {
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Builds a maps search URL for the nearby-churches term and opens it. Coordinates are appended
     * when a location is found. Example: latitude -23.5 and longitude -46.6 append
     * "/@-23.5,-46.6"; with no location, only the search term is sent.
     */
    private void openNearbyChurchesMap() {
        logFeatureAccess("show_nearby_churches");
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;

        try {
            // The platform location query runs only with fine-location permission; a null provider
            // or any error is caught and leaves location null.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Criteria criteria = new Criteria();
                // Default Criteria with enabledOnly false can return a disabled provider, whose
                // last fix may be null; the fallback below covers that.
                String provider = lm.getBestProvider(criteria, false);
                location = lm.getLastKnownLocation(provider);
            }
        } catch (Exception e) {
        }

        if (location == null) {
            // Falls back to LocationUtils when the platform gave nothing or permission was
            // missing.
            location = LocationUtils.getLastKnownLocation(this);
        }

        String geoUri = "http://www.google.com.br/maps/search/"
                .concat(getString(R.string.default_nearby_churches_term));
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            geoUri = geoUri.concat("/@").concat(Double.toString(latitude)).concat(",").concat(Double.toString(longitude));
        }
        ActivityLauncher.callUrl(this, geoUri);
    }

    /**
     * Static bridge used by the anonymous delete handlers to reach the instance cleanup with an
     * explicit activity argument.
     */
    private static void clearDictionaryRecords(DashboardActivity cls,
                                               DictionaryDefinition definitionObject,
                                               File dictionaryFile) {
        cls.cleanupDictionaryRepository(definitionObject, dictionaryFile);
    }

    /**
     * Same dialog pattern as showHymnsList, but over the full study list including the topics
     * entry. Taps go through handleDictionaryClick, and long-press deletion uses the
     * large-resource messages.
     */
    private void showStudiesList(final List originalDefinitions, String[] titles) {
        try {
            Context context = (Context) contextRef.get();
            if (context == null) {
                return;
            }
            final View dialogContentView = View.inflate(context, R.layout.list_view, null);
            final ListView studiesList = (ListView) dialogContentView.findViewById(R.id.list_view_0);
            int dialogTitleResourceId = R.string.select_study;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            View titleView = LayoutInflater.from(context).inflate(R.layout.dialog_title_with_progress_bar, null);
            alertDialogBuilder.setCustomTitle(titleView);
            LinearLayout progressBarLayout = (LinearLayout) titleView.findViewById(R.id.progress_bar_layout);
            progressBarLayout.setBackgroundColor(getSavedThemeColorForTitle());
            TextView tv = (TextView) titleView.findViewById(R.id.dialog_title);
            tv.setText(getString(dialogTitleResourceId));
            final AlertDialog studiesDialog = alertDialogBuilder.create();
            studiesDialog.setView(dialogContentView, 0, 0, 0, 0);
            ArrayAdapter adapter = new DictionaryListAdapter(context,
                    R.id.Book_ID, R.layout.list_layout_0, originalDefinitions);
            studiesList.setAdapter(adapter);
            final WeakReference activityReference = new WeakReference(this);

            studiesList.setOnItemClickListener((parent, view, position, id) -> {
                DashboardActivity activity = (DashboardActivity) activityReference.get();
                if (activity == null) {
                    return;
                }
                studiesDialog.dismiss();
                try {
                    // handleDictionaryClick gets the unfiltered list, so the appended "showTopics"
                    // entry at the end routes to topics.
                    activity.handleDictionaryClick(originalDefinitions, position);
                } catch (Exception ex) {
                }
            });

            studiesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView parent, View itemView, int position, long id) {
                    // The topics entry has no local file, so its long press stores "showTopics" as
                    // the table name and shows no dialog.
                    DictionaryDefinition definitionObject = (DictionaryDefinition) originalDefinitions.get(position);
                    String path = getApplicationInfo().dataDir + "/mp3/" + definitionObject.getTableName() + ".mp3";
                    File mp3File = new File(path);
                    getSPUtil().putString("tableNameStringDictionary", definitionObject.getTableName());
                    if (mp3File.exists()) {
                        final int savedThemeColor = getSavedThemeColor();
                        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(DashboardActivity.this);
                        String dialogNegativeText = ResourceUtils.getStringFromResourceName(
                                DashboardActivity.this,
                                R.string.download_again_button_continue,
                                getLocaleCode());
                        String dialogPositiveText = ResourceUtils.getStringFromResourceName(
                                DashboardActivity.this,
                                R.string.button_cancel_text,
                                getLocaleCode());
                        String dialogTitle = ResourceUtils.getStringFromResourceName(
                                DashboardActivity.this,
                                R.string.confirm_access_and_delete_file_title,
                                getLocaleCode());
                        String dialogMessage = ResourceUtils.getStringFromResourceName(
                                DashboardActivity.this,
                                R.string.unistall_resource_large_dialog_msg,
                                getLocaleCode());
                        String deleteFileOkMessage = ResourceUtils.getStringFromResourceName(
                                DashboardActivity.this,
                                R.string.delete_file_large_message,
                                getLocaleCode());
                        LayoutInflater dialogViewInflator = LayoutInflater.from(DashboardActivity.this);
                        View dialogView = dialogViewInflator.inflate(R.layout.dialog_title_with_progress_bar, null);
                        alertDialogBuilder.setCustomTitle(dialogView);

                        LinearLayout progressBarLayout = (LinearLayout) dialogView.findViewById(R.id.progress_bar_layout);
                        progressBarLayout.setBackgroundColor(savedThemeColor);

                        TextView title = (TextView) dialogView.findViewById(R.id.dialog_title);
                        title.setText(dialogTitle);
                        alertDialogBuilder.setCustomTitle(dialogView);
                        alertDialogBuilder.setMessage(dialogMessage);
                        alertDialogBuilder.setNegativeButton(dialogNegativeText, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface di, int which) {
                                File mp3file = new File(path);
                                if (mp3file.exists()) {
                                    String delpath = getApplicationInfo().dataDir + "/mp3/" + definitionObject.getTableName() + ".mp3";
                                    // As in the hymn dialog, records are cleared before the file
                                    // is deleted, because the cleanup requires the file to exist.
                                    clearDictionaryRecords(DashboardActivity.this, definitionObject, mp3file);
                                    mp3file.delete();
                                    Button speakingButton = itemView.findViewById(R.id.dictBut);
                                    if (speakingButton != null) {
                                        speakingButton.setBackgroundResource(R.drawable.ic_stat_name);
                                    }
                                    ToastUtils.showLongTop(DashboardActivity.this, deleteFileOkMessage);
                                }
                                try {
                                    if ((studiesDialog != null) && studiesDialog.isShowing()) {
                                        studiesDialog.dismiss();
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        }).setPositiveButton(dialogPositiveText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog cancelDownloadBooksDialog = alertDialogBuilder.create();
                        cancelDownloadBooksDialog.show();
                        cancelDownloadBooksDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(savedThemeColor);
                        cancelDownloadBooksDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(savedThemeColor);
                    }
                    return true;
                }
            });
            studiesDialog.show();
            studiesDialog.setOnDismissListener(dialog -> {
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Opens topics in the list-of-list screen with "temas.mp3" as the database file name and no
     * introduction. It reuses the stored category and item strings (empty by default) and stores
     * the topics title as "dictAppName".
     */
    private void openTopics() {
        logFeatureAccess("show_topics");
        try {
            final String dictionaryName = getString(R.string.topics);
            final String tableCategory = getSPUtil().getString("TABLE_CATEGORY_STRING", "");
            final String tableCategoryItem = getSPUtil().getString("TABLE_CATEGORY_ITEM_STRING", "");
            try {
                final String dictAppName = getString(R.string.topics);
                getSPUtil().putString("dictAppName", dictAppName);
            } catch (Exception ex) {
            }
            openListOfList(tableCategory,
                    tableCategoryItem,
                    dictionaryName,
                    R.drawable.topics_icon,
                    R.string.topics,
                    "temas.mp3",
                    null);
        } catch (Exception ex) {
        }
    }

    /**
     * Advances the launch-prompt index modulo 4 in its own "cycle_prefs" file. Example: 3 becomes
     * 0, and a fresh install reads 0 and stores 1.
     */
    private void advanceDashboardCycle() {
        SharedPreferences sp = getSharedPreferences("cycle_prefs", Context.MODE_PRIVATE);
        int index = sp.getInt("cycle_index", 0);
        index = (index + 1) % 4;
        sp.edit().putInt("cycle_index", index).apply();
    }

    /**
     * Loads the study dictionaries for the resolved language and appends a synthetic topics entry
     * with table name "showTopics", which handleDictionaryClick recognises. The add requires the
     * returned list to accept additions; otherwise the exception is caught and no dialog appears.
     */
    private void openStudies() {
        logFeatureAccess("studies");
        try {
            ContentLoader dataLoader = new ContentLoader();
            String userLanguage = "pt";
            String deviceLang = Resources.getSystem().getConfiguration().locale.getLanguage();
            switch (deviceLang) {
                case "pt":
                    userLanguage = "pt";
                    break;
                case "en":
                    userLanguage = "en";
                    break;
                case "es":
                    userLanguage = "es";
                    break;
                default:
                    userLanguage = "en";
                    break;
            }
            final List<DictionaryDefinition> dictionaries = dataLoader.getDictionaries(this, getSPUtil().getString("userlanguage", userLanguage));
            final DictionaryDefinition topics = new DictionaryDefinition();
            topics.setDictAppName(getString(R.string.topics));
            topics.setTableName("showTopics");
            dictionaries.add(topics);
            // The titles array mirrors the definitions one to one, including the appended topics
            // entry last.
            final String[] dictionaryTitles = new String[dictionaries.size()];
            for (int i = 0; i < dictionaries.size(); i++) {
                DictionaryDefinition definition = dictionaries.get(i);
                final String title = definition.getDictAppName();
                dictionaryTitles[i] = title;
            }
            final Context context = (Context) contextRef.get();
            if (context != null) {
                showStudiesList(dictionaries, dictionaryTitles);
            }
        } catch (Exception ex) {
        }
    }

    private void openBackup() {
        // Opens the backup email dialog with a null second argument.
        logFeatureAccess("backup_app");
        try {
            DialogHelper.showBackupEmailDialog(this, null);
        } catch (Exception ex) {
        }
    }

    /**
     * Shows more apps and campaigns, plus a third banner item only when "books-and-courses-off" is
     * explicitly false, since it defaults to true. Row 0 needs connectivity for MoreAppsActivity,
     * row 1 shows the language campaign, and row 2 rechecks the flag and connectivity before the
     * affiliate screen.
     */
    private void showSuggestionsDialog() {
        logFeatureAccess("suggestions");
        try {

            final View dialogContentView = View.inflate(this, R.layout.list_view, null);
            final ListView list = (ListView) dialogContentView.findViewById(R.id.list_view_0);
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
            View titleView = LayoutInflater.from(this).inflate(R.layout.dialog_title_with_progress_bar, null);
            alertDialogBuilder.setCustomTitle(titleView);
            LinearLayout progressBarLayout = (LinearLayout) titleView.findViewById(R.id.progress_bar_layout);
            progressBarLayout.setBackgroundColor(getSavedThemeColorForTitle());
            TextView tv = (TextView) titleView.findViewById(R.id.dialog_title);
            String titleTxt = getString(R.string.suggestions);
            tv.setText(titleTxt);
            final android.app.AlertDialog dialog = alertDialogBuilder.create();
            dialog.setView(dialogContentView, 0, 0, 0, 0);

            String moreApps = getString(R.string.more_apps);
            String campaignsItem = getString(R.string.app_campaigns);
            String bannerAd = getString(R.string.banner_ad);
            String[] items = null;

            if (getSPUtil().getBoolean("books-and-courses-off", true)) {
                items = new String[]{moreApps,
                        campaignsItem};
            } else {
                items = new String[]{moreApps,
                        campaignsItem,
                        bannerAd};
            }

            ArrayAdapter adapter = new ArrayAdapter
                    (this, android.R.layout.simple_spinner_dropdown_item, items);
            list.setAdapter(adapter);
            WeakReference weakReference = new WeakReference(this);
            list.setOnItemClickListener((parent, view, position, id) -> {
                DashboardActivity activity = (DashboardActivity) weakReference.get();
                if (activity == null) {
                    return;
                }
                dialog.dismiss();

                if (position == 0) {
                    if (!NetworkChecker.hasInternetConnection(activity)) {
                        String resourceName = activity.getString(R.string.go_to_wifi_config_p);
                        ConfigDialogs.showEnableInternetConfig(activity, activity.getSavedThemeColor(), resourceName, true);
                        return;
                    }
                    ActivityLauncher.callStartActivityFromOutsideOfAnActivity(activity, MoreAppsActivity.class);
                    activity.overridePendingTransition(R.anim.zoomback_anim_in, R.anim.zoomback_anim_out);
                } else if (position == 1) {
                    activity.showLanguageCampaign();
                } else if (position == 2) {
                    // The flag is read again at tap time, so a change made while the dialog was
                    // open stops the third item from launching.
                    if (!activity.getSPUtil().getBoolean("books-and-courses-off", true)) {
                        if (!NetworkChecker.hasInternetConnection(activity)) {
                            String resourceName = activity.getString(R.string.go_to_wifi_config_p);
                            ConfigDialogs.showEnableInternetConfig(activity, activity.getSavedThemeColor(), resourceName, true);
                            return;
                        }
                        ActivityLauncher.callStartActivityFromOutsideOfAnActivity(activity, AffiliateMarketingProductsActivity.class);
                        activity.overridePendingTransition(R.anim.zoomback_anim_in, R.anim.zoomback_anim_out);
                    }

                }
            });
            dialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Keeps a deleted book's favourites. It returns early unless the file exists and the
     * definition has a table name. It then opens the book's repository, creates the "favorite_id"
     * table if missing, and saves the favourite-id clause under the table name when one is
     * returned.
     */
    private void cleanupDictionaryRepository(
            DictionaryDefinition dictionaryDef, File dictionaryFile) {
        try {
            if (!dictionaryFile.exists() || ((dictionaryDef == null) || (dictionaryDef.getTableName() == null))) {
                return;
            }
            DictionaryRepository repo = new DictionaryRepository(getApplicationContext(), dictionaryDef.getTableName());

            final boolean hasFavTable = repo.hasTable("favorite_id");
            if (!hasFavTable) {
                repo.createFavoriteTable();
            }
            String favclause = null;
            if (dictionaryDef.getTableName() != null) {
                favclause = repo.getFavoriteIdsClause();
            }

            if (favclause != null) {
                String tableName = dictionaryDef.getTableName();
                repo.saveFavoriteIds(tableName, favclause);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Logs "feature_accessed" with the feature name, screen "dashboard" and the stored user
     * language (default "pt"). Any Throwable is printed and not rethrown, so analytics failure
     * never stops the opener that called it.
     */
    private void logFeatureAccess(String featureName) {
        try {
            Bundle params = new Bundle();
            params.putString("feature_name", featureName);
            params.putString("screen_name", "dashboard");
            params.putString("user_language", getSPUtil().getString("userlanguage", "pt"));
            analytics.logEvent("feature_accessed", params);
        } catch (Throwable tw) {
            tw.printStackTrace();
        }
    }

    private void openChangeColors() {
        logFeatureAccess("change_colors");
        try {
            // The picker is built fresh on each tap, replacing themeDialog and themeColorBar with
            // the new dialog's views.
            showThemePicker();
        } catch (Exception ex) {
        }
    }

    private void openVerseOfDay() {
        logFeatureAccess("verse_of_day");
        try {
            // Online launches initialise ActivityBootstrap before starting the screen; offline
            // launches use the launcher helper instead. The same split appears in openDictionary,
            // openListOfList, openDailyBread and openMission.
            if (NetworkChecker.hasInternetConnection(this)) {
                final Intent intent = new Intent(this, VerseOfTheDayActivity.class);
                final ActivityBootstrap bootstrap = new ActivityBootstrap(this);
                bootstrap.init();
                startActivity(intent);
                overridePendingTransition(R.anim.zoomback_anim_in, R.anim.zoomback_anim_out);
            } else {
                ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, VerseOfTheDayActivity.class);
                overridePendingTransition(R.anim.zoomback_anim_in, R.anim.zoomback_anim_out);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Offers English, Spanish and Portuguese by row 0, 1 and 2, with any other row falling back to
     * English. It calls updateAppLanguage and opens a new dashboard so the change takes effect.
     * There is no try block here, so failures reach onIconSelected's catch.
     */
    private void showLanguageDialog() {
        logFeatureAccess("change_languages");

        final String currentLanguageCode = getCurrentLocaleCode();
        int dialogTitleResourceId = R.string.select_language;
        final View dialogContentView = View.inflate(this, R.layout.list_view, null);
        final ListView list = (ListView) dialogContentView.findViewById(R.id.list_view_0);
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        View titleView = LayoutInflater.from(this).inflate(R.layout.dialog_title_with_progress_bar, null);
        alertDialogBuilder.setCustomTitle(titleView);
        LinearLayout progressBarLayout = (LinearLayout) titleView.findViewById(R.id.progress_bar_layout);
        progressBarLayout.setBackgroundColor(getSavedThemeColorForTitle());
        TextView tv = (TextView) titleView.findViewById(R.id.dialog_title);
        String titleTxt = getString(dialogTitleResourceId);
        tv.setText(titleTxt);
        final android.app.AlertDialog dialog = alertDialogBuilder.create();
        dialog.setView(dialogContentView, 0, 0, 0, 0);

        String english = getString(R.string.english);
        String spanish = getString(R.string.spanish);
        String portuguese = getString(R.string.portuguese);

        String[] items = new String[]{english, spanish, portuguese};

        ArrayAdapter adapter = new ArrayAdapter
                (this, android.R.layout.simple_spinner_dropdown_item, items);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();

                if (position == 0) {
                    updateAppLanguage("en");
                    ActivityLauncher.callActivity(DashboardActivity.this, DashboardActivity.class);
                } else if (position == 1) {
                    updateAppLanguage("es");
                    ActivityLauncher.callActivity(DashboardActivity.this, DashboardActivity.class);
                } else if (position == 2) {
                    updateAppLanguage("pt");
                    ActivityLauncher.callActivity(DashboardActivity.this, DashboardActivity.class);
                } else {
                    updateAppLanguage("en");
                    ActivityLauncher.callActivity(DashboardActivity.this, DashboardActivity.class);
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds the grid, then handles two one-time steps. On the first pass it opens the translation
     * selector for non-Portuguese device locales, and it shows the topics-moved showcase until the
     * TOPICS_MOVED flag is cleared. It also applies the background for the stored screen mode.
     */
    private void initDashboard() {
        try {
            int bgColor = getSavedThemeColor();
            setupIconGrid(bgColor);
            // The preference defaults to true and is set to false straight away, so the branch
            // below runs on the first pass only; a Portuguese device locale does nothing there.
            boolean stopShowingAvailableLanguages = getSPUtil().getBoolean("DashboardActivity.showAvailableLanguagesToDownload", true);
            getSPUtil().putBoolean("DashboardActivity.showAvailableLanguagesToDownload", false);
            if (stopShowingAvailableLanguages) {
                String currentLocaleCode = getCurrentLocaleCode();
                if ("pt".equals(currentLocaleCode)) {
                    String locale = getSPUtil().getString("TRANSLATION_LOCALE_CODE", currentLocaleCode);
                } else if ("en".equals(currentLocaleCode)) {
                    String locale = getSPUtil().getString("TRANSLATION_LOCALE_CODE", "en");
                    ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, SelectBibleTranslationTabActivity.class);
                    overridePendingTransition(R.anim.zoomback_anim_in, R.anim.zoomback_anim_out);
                } else if ("es".equals(currentLocaleCode)) {
                    String locale = getSPUtil().getString("TRANSLATION_LOCALE_CODE", "en");
                    ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, SelectBibleTranslationTabActivity.class);
                    overridePendingTransition(R.anim.zoomback_anim_in, R.anim.zoomback_anim_out);
                } else {
                    String locale = getSPUtil().getString("TRANSLATION_LOCALE_CODE", "en");
                    ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, SelectBibleTranslationTabActivity.class);
                    overridePendingTransition(R.anim.zoomback_anim_in, R.anim.zoomback_anim_out);
                }
            }
            LinearLayout layout = (LinearLayout) findViewById(R.id.splash_screen_layout);
            final int screenMode = ThemeColors.getScreenMode(getSPUtil());
            // Background is chosen from SCREEN_MODE, which applyStartupSettings wrote earlier in
            // the same startup.
            ThemeColors.applyLayoutBackground(screenMode, layout);
            final boolean incMissed = getSPUtil().getBoolean("TOPICS_MOVED", true);
            if (incMissed) {
                // The showcase targets the whole grid with a 35 radius in the theme colour. Target
                // clicks are ignored, and the flag is cleared after showing.
                ShowcaseHelper.Builder builder = new ShowcaseHelper.Builder(this)
                        .target(iconGrid)
                        .outerCircleColor(bgColor)
                        .title(getString(R.string.topics_moved));
                builder = builder.targetRadius(35.0F);
                builder.onTargetClick((prompt, state) -> {
                });
                builder.show();
                getSPUtil().putBoolean("TOPICS_MOVED", false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates and fills the "livro_catolico" table once, when it is missing. Ids 1 to 73 are
     * inserted with ids below 47 as "AT" and the rest as "NT", and with title and initials strings
     * built from the id. Example: id 47 gets "NT" and "catholic_book47_name". Bound arguments keep
     * the values out of the SQL text.
     */
    private void insertCatholicBooks() {

        try {
            if (!SqliteSchemaHelper.tableExists(getBibleRepository()
                    .getWritableDatabase(), "livro_catolico")) {
                SqliteSchemaHelper.createCatholicBooksTable(getBibleRepository().getWritableDatabase());

                SQLiteDatabase db = getBibleRepository().getWritableDatabase();

                for (int i = 1; i < 74; i++) {
                    final String testament;
                    if (i < 47) {
                        testament = "AT";
                    } else {
                        testament = "NT";
                    }
                    db.execSQL("INSERT INTO 'livro_catolico' " +
                            "('id','titulo','sigla','Testamento') VALUES (?,?,?,?)", new Object[]{i, "catholic_book" + i + "_name", "catholic_book" + i + "_initials", testament});
                    // Brief pause after every tenth insert.
                    if (i % 10 == 0) {
                        try {
                            // An interrupt restores the thread's interrupt flag and stops
                            // inserting, leaving a partly filled table that the existence check
                            // will not refill.
                            Thread.sleep(1);
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                // The database is closed after the loop, including after an interrupt break; an
                // exception before this point skips the close.
                if (db != null) {
                    db.close();
                }
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Opens the Bible self-help list when its local file exists. Otherwise it downloads
     * "/bd/autoajudabiblia.jpg" from the server base URL with a non-cancelable progress dialog, or
     * shows the internet-settings dialog when offline. The download task is kept so onDestroy can
     * cancel it.
     */
    private void openAutoAjudaBiblia() {
        try {
            String path = getApplicationInfo().dataDir + "/mp3/autoajudabiblia.mp3";
            File autoajudafile = new File(path);
            if (!autoajudafile.exists()) {
                if (!NetworkChecker.hasInternetConnection(this)) {
                    String resourceName = getString(R.string.go_to_wifi_config_p);
                    ConfigDialogs.showEnableInternetConfig(this, getSavedThemeColor(), resourceName, true);
                    return;
                }
                final String baseUrl = getSPUtil().getString("server_base_url", getString(R.string.default_server_base_url));
                String serverPathFile = baseUrl.concat("/bd/autoajudabiblia.jpg");
                String downloadBooksResourceText = getString(R.string.download_audio_resource);
                AlertDialog progressDialog = new SpotsDialog.Builder()
                        .setContext(this)
                        .setMessage(downloadBooksResourceText)
                        .setCancelable(false)
                        .build();
                progressDialog.show();
                helpDownloadTask = new ZipDownloadTask(this, serverPathFile, progressDialog, "autoajudabiblia.jpg");
                TaskRunner.execute(helpDownloadTask, "");
            } else {
                final String dictionaryName = getString(R.string.what_the_bible_says);
                final String tableCategory = getSPUtil().getString("TABLE_CATEGORY_STRING", "");
                final String tableCategoryItem = getSPUtil().getString("TABLE_CATEGORY_ITEM_STRING", "");
                try {
                    String dictAppName = getString(R.string.dialog_title_self_help);
                    getSPUtil().putString("dictAppName", dictAppName);
                } catch (Exception ex) {

                }
                // Passes the phrase_topics string as the introduction, unlike openTopics, which
                // passes null.
                openListOfList(tableCategory,
                        tableCategoryItem,
                        dictionaryName,
                        R.drawable.ic_self_help,
                        R.string.dialog_title_self_help,
                        "autoajudabiblia.mp3",
                        getString(R.string.phrase_topics));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Binds one shared listener to the 56 colour buttons; ids not found in the layout are skipped.
     * A tap reads the button's ColorDrawable colour, stores it as THEME_COLOR, repaints the strip,
     * closes the picker and rebuilds the grid with the new tint.
     */
    private void bindColorButtons(View dialogView) {
        try {
            WeakReference act = new WeakReference(this);
            View.OnClickListener listener = v -> {
                DashboardActivity activity = (DashboardActivity) act.get();
                if (activity == null) {
                    return;
                }
                try {
                    // A button whose background is not a ColorDrawable throws here, and the catch
                    // below ignores the tap.
                    ColorDrawable buttonColor = (ColorDrawable) v.getBackground();
                    int buttonColorValue = buttonColor.getColor();
                    activity.getSPUtil().putInt("THEME_COLOR", buttonColorValue);
                    activity.themeColorBar.setBackgroundColor(buttonColorValue);
                    activity.themeDialog.dismiss();
                    activity.setupIconGrid(buttonColorValue);
                } catch (Exception ex) {
                }
            };
            int[] ids = new int[]{
                    R.id.theme_color_button_1, R.id.theme_color_button_2, R.id.theme_color_button_3, R.id.theme_color_button_4, R.id.theme_color_button_5, R.id.theme_color_button_6, R.id.theme_color_button_7, R.id.theme_color_button_8,
                    R.id.theme_color_button_9, R.id.theme_color_button_10, R.id.theme_color_button_11, R.id.theme_color_button_12, R.id.theme_color_button_13, R.id.theme_color_button_14, R.id.theme_color_button_15, R.id.theme_color_button_16,
                    R.id.theme_color_button_17, R.id.theme_color_button_18, R.id.theme_color_button_19, R.id.theme_color_button_20, R.id.theme_color_button_21, R.id.theme_color_button_22, R.id.theme_color_button_23, R.id.theme_color_button_24,
                    R.id.theme_color_button_25, R.id.theme_color_button_26, R.id.theme_color_button_27, R.id.theme_color_button_28, R.id.theme_color_button_29, R.id.theme_color_button_30, R.id.theme_color_button_31, R.id.theme_color_button_32,
                    R.id.theme_color_button_33, R.id.theme_color_button_34, R.id.theme_color_button_35, R.id.theme_color_button_36, R.id.theme_color_button_37, R.id.theme_color_button_38, R.id.theme_color_button_39, R.id.theme_color_button_40,
                    R.id.theme_color_button_41, R.id.theme_color_button_42, R.id.theme_color_button_43, R.id.theme_color_button_44, R.id.theme_color_button_45, R.id.theme_color_button_46, R.id.theme_color_button_47, R.id.theme_color_button_48,
                    R.id.theme_color_button_49, R.id.theme_color_button_50, R.id.theme_color_button_51, R.id.theme_color_button_52, R.id.theme_color_button_53, R.id.theme_color_button_54, R.id.theme_color_button_55, R.id.theme_color_button_56};
            for (int id : ids) {
                Button colorButton = (Button) dialogView.findViewById(id);
                if (colorButton != null) {
                    colorButton.setOnClickListener(listener);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Maps a stable icon id 1 to 26 to its drawable and cached label; ids 7, 10, 11, 12 and 15
     * pass 1 as the last argument, the others 0. Unknown ids return null and are skipped by the
     * callers. onIconSelected dispatches on the drawable, so each drawable must stay unique to one
     * id.
     */
    private DashboardIcon getDashboardIcon(int key) {
        switch (key) {
            case 1:
                try {
                    return new DashboardIcon(1, R.drawable.ic_read_bible, this.readBibleLabel, false, 0);
                } catch (Exception ex) {
                }
                break;
            case 2:
                try {
                    return new DashboardIcon(2, R.drawable.ic_search_bible, this.searchBibleLabel, false, 0);
                } catch (Exception ex) {
                }
                break;
            case 3:
                try {
                    return new DashboardIcon(3, R.drawable.ic_search_annotations, this.searchAnnotationsLabel, false, 0);
                } catch (Exception ex) {
                }
                break;
            case 4:
                try {
                    return new DashboardIcon(4, R.drawable.ic_search_favorites, this.searchFavoritesLabel, false, 0);
                } catch (Exception ex) {
                }
                break;
            case 5:
                try {
                    return new DashboardIcon(5, R.drawable.ic_search_marks, this.searchMarksLabel, false, 0);
                } catch (Exception ex) {
                }
                break;
            case 6:
                try {
                    return new DashboardIcon(6, R.drawable.ic_reading_progress, this.readingProgressLabel, false, 0);
                } catch (Exception ex) {
                }
                break;
            case 7:
                try {
                    return new DashboardIcon(7, R.drawable.ic_select_translation, this.selectTranslationLabel, false, 1);
                } catch (Exception ex) {
                }
                break;
            case 8:
                try {
                    return new DashboardIcon(8, R.drawable.ic_history, this.historyLabel, false, 0);
                } catch (Exception ex) {
                }
                break;
            case 9:
                try {
                    return new DashboardIcon(9, R.drawable.ic_backup, this.backupLabel, false, 0);
                } catch (Exception ex) {
                }
                break;
            case 10:

                try {
                    return new DashboardIcon(10, R.drawable.ic_daily_bread, this.dailyBreadLabel, false, 1);
                } catch (Exception ex) {
                }
                break;
            case 11:

                try {
                    return new DashboardIcon(11, R.drawable.ic_verse_of_the_day, this.verseOfDayLabel, false, 1);
                } catch (Exception ex) {
                }
                break;
            case 12:
                try {
                    return new DashboardIcon(12, R.drawable.ic_select_reading_plan, this.selectReadingPlanLabel, false, 1);
                } catch (Exception ex) {
                }
                break;
            case 13:
                try {
                    return new DashboardIcon(13, R.drawable.ic_settings, this.settingsLabel, false, 0);
                } catch (Exception ex) {
                }
                break;
            case 14:
                try {
                    return new DashboardIcon(14, R.drawable.ic_missions, this.missionsLabel, false, 0);
                } catch (Exception ex) {
                }
                break;
            case 15:
                try {
                    return new DashboardIcon(15, R.drawable.ic_suggestions, this.suggestionsLabel, false, 1);
                } catch (Exception ex) {
                }
                break;
            case 16:
                try {
                    return new DashboardIcon(16, R.drawable.ic_studies, this.studiesLabel, false, 0);
                } catch (Exception ex) {
                }
                break;
            case 17:
                try {
                    return new DashboardIcon(17, R.drawable.ic_hymn, hymnsLabel, false, 0);
                } catch (Exception ex) {
                }
                break;
            case 18:
                try {
                    return new DashboardIcon(18, R.drawable.ic_radio, this.radioLabel, false, 0);
                } catch (Exception ex) {
                }
                break;
            case 19:
                try {
                    return new DashboardIcon(19, R.drawable.ic_palette, changeColorsLabel, false, 0);
                } catch (Exception ex) {
                }
                break;
            case 20:
                try {
                    return new DashboardIcon(20, R.drawable.ic_topics, topicsLabel, false, 0);
                } catch (Exception ex) {
                }
                break;
            case 21:
                try {
                    return new DashboardIcon(21, R.drawable.ic_share, this.shareAppLabel, false, 0);
                } catch (Exception ex) {
                }
                break;
            case 22:

                try {
                    return new DashboardIcon(22, R.drawable.ic_change_languages, this.changeLanguagesLabel, false, 0);
                } catch (Exception ex) {
                }
                break;
            case 23:
                try {
                    return new DashboardIcon(23, R.drawable.ic_self_help, this.selfHelpLabel, false, 0);
                } catch (Exception ex) {
                }
                break;
            case 24:
                try {
                    return new DashboardIcon(24, R.drawable.ic_games, this.gamesLabel, false, 0);
                } catch (Exception ex) {
                }
                break;
            case 25:
                try {
                    return new DashboardIcon(25, R.drawable.ic_rate, this.rateLabel, false, 0);
                } catch (Exception ex) {
                }
                break;
            case 26:
                try {
                    return new DashboardIcon(26, R.drawable.ic_nearby_churches, this.nearbyChurchesLabel, false, 0);
                } catch (Exception ex) {
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Adds icons in the saved order; tokens that are not numbers or name unknown ids are skipped.
     * Duplicate ids are not filtered, so each occurrence adds an icon.
     */
    private void loadIconsFromOrder(List<DashboardIcon> icons, String[] ids) {
        for (String str : ids) {
            try {
                int key = Integer.parseInt(str);
                DashboardIcon icon = getDashboardIcon(key);
                if (icon != null) {
                    icons.add(icon);
                }
            } catch (NumberFormatException nex) {
            }
        }
    }

    /**
     * Default layout is every id from 1 to 26 in ascending order, used when no order was saved.
     */
    private void loadDefaultIcons(List<DashboardIcon> icons) {
        for (int key = 1; key <= 26; key++) {
            DashboardIcon icon = getDashboardIcon(key);
            if (icon != null) {
                icons.add(icon);
            }
        }
    }

    /**
     * Resolves the daily-bread file by language: "pt" uses pao_diario, "en" and unlisted languages
     * use pao_diario_en, and "es" uses pao_diario_es. An existing local mp3 opens directly.
     * Otherwise it downloads the .jpg name when online and sets DAILY_BREAD_ON, or shows the
     * offline dialog. Example: "es" without a file downloads pao_diario_es.jpg.
     */
    private void openDailyBreadInUserLanguage() {
        logFeatureAccess("daily_bread");
        try {
            Context context = (Context) contextRef.get();
            if (context == null) {
                return;
            }
            String userLanguage = LocaleUtils.getCurrentLanguageCode(context);
            String dailyBreadFileLanguage = getSPUtil().getString("userlanguage", userLanguage);
            String dailyBreadUrl = null;
            String dailyBreadPath = null;
            switch (dailyBreadFileLanguage) {
                case "pt":
                    dailyBreadUrl = "pao_diario.jpg";
                    dailyBreadPath = getApplicationInfo().dataDir + "/mp3/pao_diario.mp3";
                    break;
                case "en":
                    dailyBreadUrl = "pao_diario_en.jpg";
                    dailyBreadPath = getApplicationInfo().dataDir + "/mp3/pao_diario_en.mp3";
                    break;
                case "es":
                    dailyBreadUrl = "pao_diario_es.jpg";
                    dailyBreadPath = getApplicationInfo().dataDir + "/mp3/pao_diario_es.mp3";
                    break;
                default:
                    dailyBreadUrl = "pao_diario_en.jpg";
                    dailyBreadPath = getApplicationInfo().dataDir + "/mp3/pao_diario_en.mp3";
                    break;
            }
            final boolean mp3FileAlreadyExists = new File(dailyBreadPath).exists();
            // The reference is read again after the file check and the method returns if the
            // activity was destroyed in between.
            context = (Context) contextRef.get();
            if (context == null) {
                return;
            }
            if (!mp3FileAlreadyExists) {
                if (!NetworkChecker.hasInternetConnection(context)) {
                    String resourceName = getString(R.string.go_to_wifi_config_p);
                    ConfigDialogs.showEnableInternetConfig(this, getSavedThemeColor(), resourceName, true);
                    return;
                }
                downloadDailyBread(dailyBreadUrl);
                final boolean firstAccessDailyBread = true;
                getSPUtil().putBoolean("DAILY_BREAD_ON", firstAccessDailyBread);
            } else {
                callDailyBread();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Always starts a promotion fetch with "pt". On API 33 and above, notifications need the
     * runtime POST_NOTIFICATIONS permission, so it is requested with code 112 unless already
     * granted. Older versions, or an existing grant, schedule the periodic notification at once
     * with argument 6.
     */
    private void requestStartupPermissions() {
        InAppCampaignPromotionUtil.fetchPromotionAsync(this, "pt");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int perm = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
            if (perm != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 112);
            } else {
                NotificationScheduler.schedulePeriodicNotification(this, 6);
            }
        } else {
            NotificationScheduler.schedulePeriodicNotification(this, 6);
        }
    }

    /**
     * Passes GameGalleryActivity to the internet-settings dialog helper with the gamification
     * text, applying the zoom transition afterwards.
     */
    private void openGames() {
        logFeatureAccess("games");
        try {
            ConfigDialogs.showEnableInternetConfig(this,
                    getSavedThemeColor(),
                    getString(R.string.gamification_content),
                    true,
                    GameGalleryActivity.class, null);
            overridePendingTransition(R.anim.zoomback_anim_in, R.anim.zoomback_anim_out);
        } catch (Exception ex) {
        }
    }

    /**
     * Reads the launch-prompt index and treats anything outside 0 to 3 as 0. Example: a stored 7
     * or -1 yields 0.
     */
    private int getCycleIndex() {
        SharedPreferences sp = getSharedPreferences("cycle_prefs", Context.MODE_PRIVATE);
        int index = sp.getInt("cycle_index", 0);
        if ((index < 0) || (index >= 4)) {
            index = 0;
        }
        return index;
    }

    /**
     * Dispatches on the icon's drawable resource rather than its grid position, so taps still
     * reach the right feature after the user reorders icons. A drawable with no case does nothing.
     */
    private void onIconSelected(AdapterView parent, int position) {
        try {
            DashboardIcon item = (DashboardIcon) parent.getAdapter().getItem(position);
            final int key = item.getImageResource();
            switch (key) {
                case R.drawable.ic_read_bible:
                    openReadBible();
                    break;
                case R.drawable.ic_search_bible:
                    openSearchBible();
                    break;
                case R.drawable.ic_search_annotations:
                    openSearchAnnotations();
                    break;
                case R.drawable.ic_search_favorites:
                    openSearchFavorites();
                    break;
                case R.drawable.ic_search_marks:
                    openSearchMarks();
                    break;
                case R.drawable.ic_reading_progress:
                    openReadingProgress();
                    break;
                case R.drawable.ic_select_translation:
                    openTranslationSelector();
                    break;
                case R.drawable.ic_history:
                    openHistory();
                    break;
                case R.drawable.ic_backup:
                    openBackup();
                    break;
                case R.drawable.ic_daily_bread:
                    openDailyBreadInUserLanguage();
                    break;
                case R.drawable.ic_verse_of_the_day:
                    openVerseOfDay();
                    break;
                case R.drawable.ic_select_reading_plan:
                    openReadingPlans();
                    break;
                case R.drawable.ic_settings:
                    openSettings();
                    break;
                case R.drawable.ic_missions:
                    showMissionsDialog();
                    break;
                case R.drawable.ic_suggestions:
                    showSuggestionsDialog();
                    break;
                case R.drawable.ic_studies:
                    openStudies();
                    break;
                case R.drawable.ic_hymn:
                    openHymnsDictionaries();
                    break;
                case R.drawable.ic_radio:
                    openRadio();
                    break;
                case R.drawable.ic_palette:
                    openChangeColors();
                    break;
                case R.drawable.ic_topics:
                    openTopics();
                    break;
                case R.drawable.ic_share:
                    shareApp();
                    break;
                case R.drawable.ic_change_languages:
                    showLanguageDialog();
                    break;
                case R.drawable.ic_self_help:
                    showSelfHelpDialog();
                    break;
                case R.drawable.ic_games:
                    openGames();
                    break;
                case R.drawable.ic_rate:
                    showRatingPrompt(true);
                    break;
                case R.drawable.ic_nearby_churches:
                    openNearbyChurches();
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Same download-or-open flow as handleDictionaryClick but under the "/hymns/" server path with
     * the hymn-book progress message. Example: table "abc" without a local file downloads
     * <base>/hymns/abc.jpg.
     */
    private void openHymnItem(List originalDefinitions, int position) {
        try {
            DictionaryDefinition dictionary = (DictionaryDefinition) originalDefinitions.get(position);
            final String path = getApplicationInfo().dataDir + "/mp3/" + dictionary.getTableName() + ".mp3";
            final File mp3Dictionary = new File(path);
            final boolean dictionaryFileExists = mp3Dictionary.exists();
            Context context = (Context) contextRef.get();
            if (context == null) {
                return;
            }
            if (!dictionaryFileExists) {
                if (NetworkChecker.hasInternetConnection(context)) {
                    final String baseUrl = getSPUtil().getString("server_base_url", getString(R.string.default_server_base_url));
                    String serverpathImageDic = baseUrl.concat("/hymns/")
                            .concat(dictionary.getTableName())
                            .concat(".jpg");
                    final AlertDialog progressDialog = new SpotsDialog.Builder()
                            .setContext(context)
                            .setMessage(getString(R.string.downloading_hymn_book))
                            .setCancelable(false)
                            .build();
                    progressDialog.show();
                    DictionaryDownloadTask task = new DictionaryDownloadTask(
                            context,
                            serverpathImageDic,
                            progressDialog,
                            dictionary.getTableName().concat(".jpg"),
                            dictionary);
                    TaskRunner.execute(task, "");
                } else {
                    String resourceName = getString(R.string.go_to_wifi_config_p);
                    ConfigDialogs.showEnableInternetConfig(this, getSavedThemeColor(), resourceName, true);
                }
            } else {
                openDictionary(dictionary);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Maps list rows 0 to 3 to mission IDs 1 to 4 with their titles. Any other row keeps -1 and a
     * null title. When online it stores MISSION_TITLE and MISSION_SELECTED_ID and then starts
     * MissionMapsActivity; offline it shows the settings dialog and stores nothing.
     */
    private void openMission(int selectedMissionItem) {
        try {
            Context context = (Context) contextRef.get();
            if (context != null) {
                String title = null;
                int missionSelectedId = -1;
                switch (selectedMissionItem) {
                    case 0:
                        missionSelectedId = 1;
                        title = getString(R.string.mission1_title);
                        break;
                    case 1:
                        missionSelectedId = 2;
                        title = getString(R.string.mission2_title);
                        break;
                    case 2:
                        missionSelectedId = 3;
                        title = getString(R.string.mission3_title);
                        break;
                    case 3:
                        missionSelectedId = 4;
                        title = getString(R.string.mission4_title);
                        break;
                }
                if (NetworkChecker.hasInternetConnection(this)) {
                    getSPUtil().putString("MISSION_TITLE", title);
                    getSPUtil().putInt("MISSION_SELECTED_ID", missionSelectedId);
                    final Intent intent = new Intent(this, MissionMapsActivity.class);
                    final ActivityBootstrap bootstrap = new ActivityBootstrap(this);
                    bootstrap.init();
                    startActivity(intent);
                } else {
                    String resourceName = getString(R.string.go_to_wifi_config_p);
                    ConfigDialogs.showEnableInternetConfig(this, getSavedThemeColor(), resourceName, true);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Opens the daily-bread reader for "pao_diario" with fixed display flags; openDailyBread
     * writes showAddToFavoritebooleanDictionary again from its fav argument, which is true here as
     * well.
     */
    public void callDailyBread() {
        final boolean showAddToFavoritebooleanDictionary = true;
        getSPUtil().putBoolean("showAddToFavoritebooleanDictionary", showAddToFavoritebooleanDictionary);
        openDailyBread("pao_diario",
                getString(R.string.daily_bread),
                R.drawable.ic_daily_bread,
                R.string.daily_bread,
                false,
                true, true, true, false, false, false, null, false);
    }

    /**
     * Backup getters read the BACKUP_ translation keys consumed by restoreBackupTranslation; all
     * but the locale default to null, and the locale defaults to getLocaleCode.
     */
    public String getBackupDbDictionaryPath() {
        return getSPUtil().getString("BACKUP_TRANSLATION_DB_DICTIONARY_PATH", null);
    }

    public String getBackupDbVerseFilePath() {
        return getSPUtil().getString("BACKUP_TRANSLATION_DB_VERSE_FILE_PATH", null);
    }

    public String getBackupLocaleCode() {
        return getSPUtil().getString("BACKUP_TRANSLATION_LOCALE_CODE", getLocaleCode());
    }

    public String getBackupTranslationInitials() {
        return getSPUtil().getString("BACKUP_TRANSLATION_INITIALS", null);
    }

    public String getCurrentLocaleCode() {
        return LocaleUtils.getCurrentLanguageCode(this);
    }

    /**
     * Live translation getters read the keys restoreBackupTranslation and putLocaleCode write;
     * strings default to null and flags to false.
     */
    public String getDbDictionaryPath() {
        return getSPUtil().getString("TRANSLATION_DB_DICTIONARY_PATH", null);
    }

    public String getDbVerseFilePath() {
        return getSPUtil().getString("TRANSLATION_DB_VERSE_FILE_PATH", null);
    }

    public String getLanguage() {
        return getSPUtil().getString("TRANSLATION_LANGUAGE", null);
    }

    public boolean getMostReaded() {
        return getSPUtil().getBoolean("TRANSLATION_MOST_READED", false);
    }

    public String getTranslationInitials() {
        return getSPUtil().getString("TRANSLATION_INITIALS", null);
    }

    public String getTranslationName() {
        return getSPUtil().getString("TRANSLATION_NAME", null);
    }

    public String getTranslationUrl() {
        return getSPUtil().getString("TRANSLATION_URL", null);
    }

    public boolean isBackupOnlyNT() {
        return getSPUtil().getBoolean("BACKUP_TRANSLATION_ONLY_NT", false);
    }

    public boolean isBackupOnlyOT() {
        return getSPUtil().getBoolean("BACKUP_TRANSLATION_ONLY_OT", false);
    }

    public boolean isOnlyNT() {
        return getSPUtil().getBoolean("TRANSLATION_ONLY_NT", false);
    }

    public boolean isOnlyOT() {
        return getSPUtil().getBoolean("TRANSLATION_ONLY_OT", false);
    }

    /**
     * True only while a translation download is flagged in progress; restoreBackupTranslation
     * clears it on the next startup.
     */
    public boolean isProcessingDownload() {
        return getSPUtil().getBoolean("TRANSLATION_IS_PROCESSING_DOWNLOAD", false);
    }

    public void openDailyBread(String baseFileName,
                               String appName,
                               int ic,
                               int ti,
                               boolean tn,
                               boolean ts,
                               boolean fav,
                               boolean allowMut,
                               boolean hdb,
                               boolean cth,
                               boolean rt,
                               String newTitle,
                               boolean showPagination) {
        // Writes every display option under the shared ...Dictionary keys, the same keys
        // openDictionary fills, then starts DailyBreadDictionaryActivity. A failing title lookup
        // leaves the old "dictAppName" value in place but does not stop the launch.
        try {
            getSPUtil().putString("tableNameStringDictionary", baseFileName);
            getSPUtil().putString("appNameStringDictionary", appName);
            getSPUtil().putString("iconResourceIdStringDictionary", Integer.toString(ic));
            try {
                String dictAppName = getString(ti);
                getSPUtil().putString("dictAppName", dictAppName);
            } catch (Exception ex) {
            }
            getSPUtil().putBoolean("showTitleNumbersbooleanDictionary", tn);
            getSPUtil().putBoolean("showAddToFavoritebooleanDictionary", fav);
            getSPUtil().putBoolean("showTitleInDetailbooleanDictionary", ts);
            getSPUtil().putBoolean("allowMultiLevelbooleanDictionary", allowMut);
            getSPUtil().putBoolean("hideDirectionalButtonsbooleanDictionary", hdb);
            getSPUtil().putBoolean("centerHorizontalbooleanDictionary", cth);
            getSPUtil().putBoolean("replaceTitlebooleanDictionary", rt);
            getSPUtil().putString("newTitleStringDictionary", newTitle);
            getSPUtil().putBoolean("showPaginationbooleanDictionary", showPagination);
            if (NetworkChecker.hasInternetConnection(this)) {
                final Intent intent = new Intent(this, DailyBreadDictionaryActivity.class);
                final ActivityBootstrap bootstrap = new ActivityBootstrap(this);
                bootstrap.init();
                startActivity(intent);
                overridePendingTransition(R.anim.zoomback_anim_in, R.anim.zoomback_anim_out);
            } else {
                ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, DailyBreadDictionaryActivity.class);
                overridePendingTransition(R.anim.zoomback_anim_in, R.anim.zoomback_anim_out);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Copies the definition's table, name, icon and display flags into the ...Dictionary
     * preference keys, then starts DictionaryActivity. There is no try block, so failures surface
     * in the caller's catch (handleDictionaryClick or openHymnItem).
     */
    public void openDictionary(DictionaryDefinition dictionary) {
        getSPUtil().putBoolean("share", dictionary.isShareable());
        getSPUtil().putString("tableNameStringDictionary", dictionary.getTableName());
        getSPUtil().putString("appNameStringDictionary", dictionary.getDictAppName());
        getSPUtil().putString("iconResourceIdStringDictionary", Integer.toString(dictionary.getIconResourceId()));
        getSPUtil().putString("dictAppName", dictionary.getDictAppName());
        getSPUtil().putBoolean("showTitleNumbersbooleanDictionary", dictionary.isShowTitleNumbers());
        getSPUtil().putBoolean("showAddToFavoritebooleanDictionary", dictionary.isEnableAddToFavorites());
        getSPUtil().putBoolean("showTitleInDetailbooleanDictionary", dictionary.isShowTitle());
        getSPUtil().putBoolean("allowMultiLevelbooleanDictionary", dictionary.isAllowMultiLevel());
        getSPUtil().putBoolean("hideDirectionalButtonsbooleanDictionary", dictionary.isHideDirectionalButtons());
        getSPUtil().putBoolean("centerHorizontalbooleanDictionary", dictionary.isCenterTextHorizontal());
        getSPUtil().putBoolean("replaceTitlebooleanDictionary", dictionary.isReplaceTitle());
        getSPUtil().putString("newTitleStringDictionary", dictionary.getNewTitle());
        getSPUtil().putBoolean("showPaginationbooleanDictionary", dictionary.isShowPagination());
        if (NetworkChecker.hasInternetConnection(this)) {
            final Intent intent = new Intent(this, DictionaryActivity.class);
            final ActivityBootstrap bootstrap = new ActivityBootstrap(this);
            bootstrap.init();
            startActivity(intent);
            overridePendingTransition(R.anim.zoomback_anim_in, R.anim.zoomback_anim_out);
        } else {
            ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, DictionaryActivity.class);
            overridePendingTransition(R.anim.zoomback_anim_in, R.anim.zoomback_anim_out);
        }
    }

    /**
     * Stores the list-of-list parameters (introduction, category, item, name, icon id, name
     * resource id and database file name) and then starts ListOfListActivity. A null introduction
     * is written as given.
     */
    public void openListOfList(String tableCategory,
                               String tableCategoryItem,
                               String dictionaryName,
                               int resourceIdSmallMp3,
                               int resourceNameId,
                               String dbFileName,
                               String introductionText) {
        try {
            getSPUtil().putString("LIST_OF_LIST_APP_INTRODUCTION", introductionText);
            getSPUtil().putString("TABLE_CATEGORY_STRING", tableCategory);
            getSPUtil().putString("TABLE_CATEGORY_ITEM_STRING", tableCategoryItem);
            getSPUtil().putString("LIST_OF_LIST_APP_NAME_STRING", dictionaryName);
            getSPUtil().putString("ICON_RESOURCE_ID_STRING", Integer.toString(resourceIdSmallMp3));
            getSPUtil().putInt("APP_NAME_RESOURCE_ID_INT", resourceNameId);
            getSPUtil().putString("LIST_OF_LIST_DB_FILE_NAME", dbFileName);
            if (NetworkChecker.hasInternetConnection(this)) {
                final Intent intent = new Intent(this, ListOfListActivity.class);
                final ActivityBootstrap bootstrap = new ActivityBootstrap(this);
                bootstrap.init();
                startActivity(intent);
                overridePendingTransition(R.anim.zoomback_anim_in, R.anim.zoomback_anim_out);
            } else {
                ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, ListOfListActivity.class);
                overridePendingTransition(R.anim.zoomback_anim_in, R.anim.zoomback_anim_out);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Sets the live translation locale, the same key restoreBackupTranslation restores.
     */
    public void putLocaleCode(String keyValue) {
        getSPUtil().putString("TRANSLATION_LOCALE_CODE", keyValue);
    }

    /**
     * Writes the in-progress download flag that isProcessingDownload reads and
     * restoreBackupTranslation clears.
     */
    public void setProcessingDownload(boolean keyValue) {
        getSPUtil().putBoolean("TRANSLATION_IS_PROCESSING_DOWNLOAD", keyValue);
    }

    /**
     * Shows a campaign dialog with an optional title and a scrollable description; the positive
     * button opens the store listing for packageName. With validation on, an already displayed
     * campaign only toasts, and a shown one is marked displayed. A non-empty image URL starts
     * ImageDownloadTask, kept so onDestroy can cancel it.
     */
    public void showCampaign(String title, final String packageName, final String jpgImageUrl, String description, boolean validadeCampaign) {
        try {
            if (validadeCampaign) {
                if (getSPUtil().getBoolean("CAMPAIGN_DISPLAYED", false)) {
                    String message = getString(R.string.campaign_already_displayed);
                    ToastUtils.showLongTop(this, message);
                    return;
                }
            }
            LayoutInflater inflater = LayoutInflater.from(this);
            final View campaignLayout = inflater.inflate(R.layout.campaign_option, null);
            final ImageView campaignView = (ImageView) campaignLayout.findViewById(R.id.file_preview);
            final TextView txtTitle = (TextView) campaignLayout.findViewById(R.id.campaign_title);
            // Holds the dark-mode result: in dark mode the dialog uses the dark alert theme and
            // white buttons, otherwise the light theme and the saved title colour.
            final boolean useLightDeviceDefaultTheme = isDarkMode();
            final int savedThemeColor = getSavedThemeColorForTitle();
            if (title != null) {
                txtTitle.setText(title);
                txtTitle.setVisibility(View.VISIBLE);
                txtTitle.setTextColor(savedThemeColor);
            } else {
                txtTitle.setVisibility(View.GONE);
            }
            TextView txtDescription = (TextView) campaignLayout.findViewById(R.id.text_box);
            txtDescription.setMovementMethod(new ScrollingMovementMethod());
            if (description != null) {
                txtDescription.setText(description);
                txtDescription.setTextColor(Color.BLACK);
                txtDescription.setVisibility(View.VISIBLE);
            } else {
                txtDescription.setVisibility(View.GONE);
            }
            AlertDialog.Builder builder;
            if (useLightDeviceDefaultTheme) {
                builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                        android.R.style.Theme_DeviceDefault_Dialog_Alert));
            } else {
                builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                        android.R.style.Theme_DeviceDefault_Light_Dialog_Alert));
            }
            final View view = inflater.inflate(R.layout.dialog_title_with_progress_bar, null);
            final LinearLayout linearLayoutLayout = (LinearLayout) view.findViewById(R.id.progress_bar_layout);
            linearLayoutLayout.setBackgroundColor(getSavedThemeColorForTitle());
            final TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
            builder.setCustomTitle(view);
            dialogTitle.setText(getString(R.string.app_campaigns));
            builder.setNegativeButton(getString(R.string.yes_dialog),
                    (di, which) -> di.dismiss());
            builder.setPositiveButton(getString(R.string.sim),
                    (di, which) -> {
                        openAppStoreListing(packageName, di, which);
                    });
            builder.setView(campaignLayout);
            AlertDialog dialog = builder.create();
            final ImageView preview = (ImageView) campaignLayout.findViewById(R.id.file_preview);
            // The logo is set on the preview first, and the same image view goes to
            // ImageDownloadTask when a URL is given.
            preview.setImageResource(R.drawable.ic_logo);
            dialog.show();
            // The displayed flag is written only after show() succeeds and only for validated
            // calls, so showLanguageCampaign never sets it.
            if (validadeCampaign) {
                getSPUtil().putBoolean("CAMPAIGN_DISPLAYED", true);
            }
            int color = useLightDeviceDefaultTheme ? Color.WHITE : savedThemeColor;
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
            // Null and empty URLs both skip the download, so the dialog keeps the logo preview.
            if ((jpgImageUrl != null) && !"".equals(jpgImageUrl)) {
                campaignImageTask = new ImageDownloadTask(this, campaignView, dialog, jpgImageUrl, color);
                TaskRunner.execute(campaignImageTask, "");
            }
        } catch (Exception ex) {
        }
    }
}

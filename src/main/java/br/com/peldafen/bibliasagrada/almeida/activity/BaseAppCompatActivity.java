/*
 * Abstract base activity that gives activities extending it a locale taken from the saved
 * "userlanguage" preference, a lazily cached preference store and repositories, one analytics
 * event per creation, and navigation gated by interstitials. Subclasses call
 * startActivityWithInterstitial, which counts navigations in preferences and, on the counted step
 * with a network connection, hands off to ActivityBootstrap to show an interstitial before
 * launching; otherwise it launches directly through ActivityLauncher.
 * checkAndRequestNotificationPermission chains the notification runtime permission request into an
 * exact-alarm prompt dialog. That dialog's animated switch is driven by a main-looper handler kept
 * in shared fields and stopped by stopBlinking. onDestroy stops that animation, releases the
 * shared ad preload manager when the task's root activity finishes, and drops every cached object.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.content.BibleDatabase;

import app.util.ActivityLauncher;
import app.util.DarkModeUtils;
import app.util.LocaleContextWrapper;
import app.util.NetworkChecker;
import app.util.PreferenceStore;
import app.util.ResourceUtils;

import ads.ActivityBootstrap;
import ads.AdPreloadManager;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.repository.DictionaryRepository;
import br.com.peldafen.bibliasagrada.almeida.repository.TopicRepository;
import br.com.peldafen.bibliasagrada.almeida.repository.ReadingPlanRepository;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;
import br.com.peldafen.bibliasagrada.almeida.util.OneTimeTrigger;
import br.com.apps.utils.model.AppInfo;

import app.download.DailyBreadDownloadTask;
import app.download.NotificationPermissionTask;

import app.util.LocaleUtils;
import app.tasks.TaskRunner;
import dmax.dialog.SpotsDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.safedk.android.utils.Logger;

import java.util.Locale;

public abstract class BaseAppCompatActivity extends AppCompatActivity {
    /**
     * Single preference store reused by every getter; whichever of attachBaseContext or a getter
     * runs first chooses the context it is built with, and onDestroy clears it.
     */
    private PreferenceStore preferenceStore;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Repositories are created on first request by their getters and nulled in onDestroy, so any
     * later access rebuilds them.
     */
    private BibleDatabase bibleRepository;
    private ReadingPlanRepository readingPlanRepository;
    private TopicRepository topicRepository;
    private DictionaryRepository dictionaryRepository;
    /**
     * Public ad helper created in onCreate; it stays null if its constructor throws, in which case
     * showInterstitialThenStart builds it on demand.
     */
    public ActivityBootstrap adFactory;

    /**
     * Handler and runnable of the exact-alarm dialog's switch animation, set together in
     * showExactAlarmPrompt and cleared together by stopBlinking, which each dismissal path and
     * onDestroy call.
     */
    private Handler blinkHandler;
    private Runnable blinkRunnable;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the preference store is built here from the raw base context
        // and then cached for the rest of the activity's life.
        PreferenceStore sp = getSPUtil(newBase);
        // Falls back to Portuguese when no language was saved; updateAppLanguage writes this same
        // key, so a choice made there applies to activities created afterwards.
        String language = sp.getString("userlanguage", "pt");
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, new Locale(language)));
    }

    public void checkAndRequestNotificationPermission() {
        // Notification posting is a runtime permission only from Android 13; on older releases, or
        // when it is already granted, the flow goes straight to the exact-alarm prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                // Returns without showing the prompt; onRequestPermissionsResult picks up request
                // code 1001 and shows the prompt only if the user grants.
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1001);
                return;
            }
        }
        showExactAlarmPrompt();
    }

    /**
     * Baixa o conteúdo diário (Daily Bread).
     *
     * @param fileName Nome do arquivo de conteúdo diário que será baixado.
     */
    public final void downloadDailyBread(final String fileName) {
        // 1) URL de download (em /bd/)
        String baseUrl = getSPUtil().getString("server_base_url", getString(R.string.server_base_url));
        // A saved server_base_url overrides the string resource; a fileName of "day.json" becomes
        // "<base>/bd/day.json".
        String urlDest = baseUrl + "/bd/" + fileName;

        // 2) Cria e exibe o wait dialog
        AlertDialog waitDialog = new SpotsDialog.Builder()
                .setContext(this)
                .setMessage(getString(R.string.downloading_daily_bread))
                .setCancelable(true)
                .build();
        // The dialog is shown before the task starts and is handed to DailyBreadDownloadTask
        // together with the target URL and file name; the user can cancel it.
        waitDialog.show();

        // 3) Executa a tarefa assíncrona de download
        TaskRunner.execute(
                new DailyBreadDownloadTask(this, urlDest, waitDialog, fileName),
                new String[]{""}
        );
    }

    /**
     * Assembles app and publisher details from string resources; the store link is market_link_url
     * with the package name appended.
     */
    public AppInfo getAppInfo() {
        AppInfo appInfo = new AppInfo();
        appInfo.setPackageName(getPackageName());
        appInfo.setAppName(getString(R.string.app_name));
        appInfo.setAppPlatformDescription(getString(R.string.app_platform_description));
        appInfo.setBy(getString(R.string.by));

        appInfo.setPublisherName(getString(R.string.publisherName));
        appInfo.setPublisherUrl(getString(R.string.publisherUrl));
        appInfo.setAppUrl(getString(R.string.market_link_url) + getPackageName());
        return appInfo;
    }

    public final BibleDatabase getBibleRepository() {
        if (bibleRepository == null) {
            bibleRepository = new BibleDatabase(getApplicationContext());
        }
        return bibleRepository;
    }

    public final DictionaryRepository getDictionaryRepository(String language) {
        // The language is used only when the first instance is built; later calls return the
        // cached repository whatever language they pass.
        if (dictionaryRepository == null) {
            dictionaryRepository = new DictionaryRepository(getApplicationContext(), language);
        }
        return dictionaryRepository;
    }

    /**
     * Returns interstitial step number.
     */
    public int getInterstitialStep() {
        try {
            // Number of navigations used as the interstitial step; 6 when the store is missing,
            // the key is absent or reading throws.
            return getSPUtil() == null ? 6 : getSPUtil().getInt("INTERSTITIAL_STEP", 6);
        } catch (Exception e) {
            return 6;
        }
    }

    /**
     * Returns interstitial ad time out (in seconds).
     */
    public int getInterstitialTimeoutInSecconds() {
        try {
            // Interstitial timeout in seconds, defaulting to 5 under the same conditions as the
            // step above.
            return getSPUtil() == null ? 5 : getSPUtil().getInt("INTERSTITIAL_TIMEOUT", 5);
        } catch (Exception e) {
            return 5;
        }
    }

    public final TopicRepository getListOfListRepository() {
        // The file name is read on every call, but only the first call's value reaches the
        // constructor because the instance is then cached; the default is "temas.mp3".
        final String listOfListDBFilename = getSPUtil().getString("LIST_OF_LIST_DB_FILE_NAME", "temas.mp3");
        if (topicRepository == null) {
            topicRepository = new TopicRepository(BaseAppCompatActivity.this, listOfListDBFilename);
        }
        return topicRepository;
    }

    public final String getLocaleCode() {
        String localeCode = null;
        // A saved TRANSLATION_LOCALE_CODE wins; otherwise LocaleUtils supplies the default code
        // for this activity.
        if (getSPUtil() != null) {
            localeCode = getSPUtil().getString("TRANSLATION_LOCALE_CODE", null);
        }
        return localeCode == null ? LocaleUtils.getDefaultLocaleCode(this) : localeCode;
    }

    public final String getLocaleCode(Context context) {
        String localeCode = null;
        if (getSPUtil() != null) {
            localeCode = getSPUtil().getString("TRANSLATION_LOCALE_CODE", null);
        }
        return localeCode == null ? LocaleUtils.getDefaultLocaleCode(this) : localeCode;
    }

    public final ReadingPlanRepository getReadingPlanRepository() {
        if (readingPlanRepository == null) {
            readingPlanRepository = new ReadingPlanRepository(getApplicationContext());
        }
        return readingPlanRepository;
    }

    public final PreferenceStore getSPUtil() {
        // Both spellings delegate to getSpUtil and share the one cached store.
        return getSpUtil(this);
    }

    public final PreferenceStore getSPUtil(Context context) {
        return getSpUtil(context);
    }

    /**
     * Helper to obtain the saved theme color from PreferenceStore.
     * It first tries to read from "THEME_COLOR" in the app's preferences.
     * If not found, it uses a default color based on whether the dark theme is active.
     */
    public final int getSavedThemeColor() {
        // Zero means no saved color, and the default resource is then chosen by whether
        // LocaleUtils reports a dark theme; a stored value of exactly 0 is therefore treated as
        // unset.
        int color = getSPUtil().getInt("THEME_COLOR", 0);
        if (color == 0) {
            boolean isDark = LocaleUtils.isDarkTheme(this);
            color = ContextCompat.getColor(this, isDark ? R.color.dark_theme_color : R.color.theme_color);
        }
        return color;
    }

    public final int getSavedThemeColorForTitle() {
        int color = getSPUtil().getInt("THEME_COLOR", 0);
        if (color == 0) {
            boolean isDark = LocaleUtils.isDarkTheme(this);
            color = ContextCompat.getColor(this, isDark ? R.color.dark_theme_color : R.color.theme_color);
        }
        // Screen mode 0 replaces any saved or default color with dark gray for titles.
        if (ThemeColors.getScreenMode(getSPUtil()) == 0) {
            color = Color.DKGRAY;
        }
        return color;
    }

    public final PreferenceStore getSpUtil(Context context) {
        // The context argument matters only while no store exists; once the field is set, a
        // different context is ignored.
        if (preferenceStore == null) {
            preferenceStore = new PreferenceStore(context);
        }
        return preferenceStore;
    }

    public final PreferenceStore getSpUtil() {
        if (preferenceStore == null) {
            preferenceStore = new PreferenceStore(this);
        }
        return preferenceStore;
    }

    /**
     * Retorna o código de idioma do telefone atual
     */
    public String getUserLocale() {
        String systemLocale = null;
        try {
            // Only en, pt and es are kept; any other system language maps to en, so "fr" gives
            // "en".
            systemLocale = Resources.getSystem().getConfiguration().locale.getLanguage();
            switch (systemLocale) {
                case "en":
                    return "en";
                case "pt":
                    return "pt";
                case "es":
                    return "es";
                default:
                    return "en";
            }
        } catch (Exception e) {
            // If reading the configuration throws, the value read so far is returned, which is
            // null when the failure came before the assignment.
            return systemLocale;
        }
    }

    public final boolean isDarkMode() {
        // Dark if either the system setting or the saved DARK_MODE flag says so.
        boolean systemDarkMode = DarkModeUtils.isDarkMode(this);
        boolean userDarkMode = getSPUtil().getBoolean("DARK_MODE", false);

        if (!systemDarkMode && !userDarkMode) {
            // Besides answering, this getter writes SCREEN_MODE as 1 whenever neither source is
            // dark.
            getSPUtil().putInt("SCREEN_MODE", 1);
        }
        return systemDarkMode || userDarkMode;
    }

    /**
     * Carrega o idioma salvo (ou o do sistema) e aplica ao aplicativo
     */
    public final void loadUserLocaleSettings() {
        try {
            // Obtém o idioma do sistema
            String systemLocale = Resources.getSystem().getConfiguration().locale.getLanguage();

            // Valida e define o idioma padrão
            String userLanguage = switch (systemLocale) {
                // The system language becomes the fallback only if supported, e.g. "es" stays "es"
                // while "de" becomes "en".
                case "en", "pt", "es" -> systemLocale; // Idiomas suportados
                default -> "en"; // Idioma padrão
            };

            // Carrega o idioma salvo, ou usa o idioma do sistema como padrão
            String savedLanguage = getSPUtil().getString("userlanguage", userLanguage);

            // Atualiza o idioma do aplicativo
            updateAppLanguage(savedLanguage);
        } catch (Exception e) {
            // Mantém o idioma padrão em caso de erro
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is always enabled, so the dispatcher's default back handling does not run;
        // back does only what onMyBackPressed does.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed();
            }
        });

        try {
            // A failing constructor is swallowed and leaves adFactory null.
            adFactory = new ActivityBootstrap(this);
        } catch (Exception ignored) {
        }
    }

    /**
     * Empty by default: subclasses override it to act on back presses, since the callback
     * registered in onCreate replaces the default behaviour.
     */
    public void onMyBackPressed() {
    }

    @Override
    protected void onDestroy() {
        // Stops the dialog animation first so no posted runnable keeps touching views of a
        // destroyed activity.
        stopBlinking();
        try {
            // The shared ad preload manager is released only when this activity is finishing and
            // is its task's root, not on configuration changes or for activities above the root.
            if (isFinishing() && isTaskRoot()) {
                ads.AdPreloadManager.getInstance(this).release();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Cached objects are dropped; their getters rebuild them on demand if called after this
        // point.
        if (preferenceStore != null) {
            preferenceStore = null;
        }

        if (firebaseAnalytics != null) {
            firebaseAnalytics = null;
        }

        if (bibleRepository != null) {
            bibleRepository = null;
        }

        if (readingPlanRepository != null) {
            readingPlanRepository = null;
        }

        if (topicRepository != null) {
            topicRepository = null;
        }

        if (dictionaryRepository != null) {
            dictionaryRepository = null;
        }

        // destroy failures are ignored so the field is still cleared and super.onDestroy still
        // runs.
        if (adFactory != null) {
            try {
                adFactory.destroy();
            } catch (Exception ignored) {
            }
            adFactory = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try {
            // Analytics is initialised after onCreate, and trackScreenView then logs once per
            // creation; if getInstance throws, the field stays null and trackScreenView's own
            // catch absorbs the resulting failure.
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception ignored) {
        }
        trackScreenView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 1001, the one used by checkAndRequestNotificationPermission, with a first
        // result of granted continues the flow; a denial or an empty result array ends it
        // silently.
        if (requestCode == 1001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Runs NotificationPermissionTask through TaskRunner, then chains the exact-alarm
            // prompt.
            TaskRunner.execute(new app.download.NotificationPermissionTask(this), new String[]{""});
            showExactAlarmPrompt();
        }
    }

    private void showExactAlarmPrompt() {
        // The exact-alarm permission check exists from Android 12; earlier releases, and apps
        // already able to schedule exact alarms, see nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null || alarmManager.canScheduleExactAlarms()) {
                return;
            }
            try {
                // The key is the concrete subclass's simple name, so each activity type has its
                // own key; the dialog is built only when OneTimeTrigger.triggerOnce returns true
                // for it.
                final String temaKey = getClass().getSimpleName();
                if (OneTimeTrigger.triggerOnce(this, temaKey)) {
                    // Verificações antes de criar o dialog
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }

                    // Layout principal do diálogo
                    LinearLayout mainLayout = new LinearLayout(this);
                    mainLayout.setOrientation(LinearLayout.VERTICAL);
                    mainLayout.setPadding(0, 0, 0, 30);
                    mainLayout.setBackgroundColor(Color.WHITE);

                    // Header
                    TextView headerText = new TextView(this);
                    headerText.setText(getString(R.string.notification_permission_permission_dialog_title));
                    headerText.setTextSize(23);
                    headerText.setTypeface(null, Typeface.BOLD);
                    headerText.setTextColor(Color.WHITE);
                    headerText.setBackgroundColor(getSavedThemeColor());
                    headerText.setGravity(Gravity.CENTER);
                    headerText.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    headerText.setPadding(0, 0, 0, 30);
                    mainLayout.addView(headerText);

                    // Bell central
                    ImageView bellImage = new ImageView(this);
                    bellImage.setImageResource(R.drawable.bell);
                    LinearLayout.LayoutParams bellParams = new LinearLayout.LayoutParams(300, 300);
                    bellParams.gravity = Gravity.CENTER;
                    bellParams.topMargin = 100;
                    bellParams.bottomMargin = 50;
                    bellImage.setLayoutParams(bellParams);
                    mainLayout.addView(bellImage);

                    // Layout para a linha com bell, texto e switch
                    LinearLayout rowLayout = new LinearLayout(this);
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    rowLayout.setGravity(Gravity.CENTER_VERTICAL);
                    rowLayout.setPadding(50, 100, 50, 100);

                    // Bell pequeno
                    ImageView bellImageAnimated = new ImageView(this);
                    bellImageAnimated.setImageResource(R.drawable.bell);
                    bellImageAnimated.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
                    rowLayout.addView(bellImageAnimated);

                    // Texto
                    TextView dialogText = new TextView(this);
                    dialogText.setText(getString(R.string.app_name));
                    dialogText.setTextSize(18);
                    dialogText.setTextColor(Color.BLACK);
                    dialogText.setPadding(20, 0, 0, 0);
                    rowLayout.addView(dialogText);

                    // Switch animado
                    androidx.appcompat.widget.SwitchCompat animatedSwitch = new androidx.appcompat.widget.SwitchCompat(this);
                    animatedSwitch.setChecked(false);
                    LinearLayout.LayoutParams switchParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    switchParams.weight = 1;
                    switchParams.gravity = Gravity.END;
                    animatedSwitch.setLayoutParams(switchParams);
                    rowLayout.addView(animatedSwitch);

                    // Cores modernas para o Switch
                    int[][] states = {
                            new int[]{android.R.attr.state_checked},
                            new int[]{-android.R.attr.state_checked}
                    };
                    int[] thumbColors = {
                            Color.parseColor("#2196F3"), // Azul para ON
                            Color.LTGRAY                 // Cinza claro para OFF
                    };
                    int[] trackColors = {
                            Color.parseColor("#90CAF9"), // Azul claro
                            Color.GRAY                   // Cinza para OFF
                    };
                    android.content.res.ColorStateList thumbTint = new android.content.res.ColorStateList(states, thumbColors);
                    android.content.res.ColorStateList trackTint = new android.content.res.ColorStateList(states, trackColors);
                    animatedSwitch.setThumbTintList(thumbTint);
                    animatedSwitch.setTrackTintList(trackTint);

                    // Stop previous blinking if any
                    stopBlinking();
                    // Any animation left from an earlier prompt is stopped before the new handler
                    // and runnable are stored in the shared fields.
                    final Handler mainHandler = new Handler(Looper.getMainLooper());
                    blinkHandler = mainHandler;
                    final Runnable blinkAction = new Runnable() {
                        // Each run flips the switch and reschedules itself: checked stays for 2000
                        // ms, unchecked for 1000 ms, a three-second cycle.
                        boolean toggleOn = false;

                        @Override
                        public void run() {
                            // The loop ends itself once the activity is going away or the switch
                            // has been detached from its dialog.
                            if (isFinishing() || isDestroyed()) {
                                stopBlinking();
                                return;
                            }
                            if (animatedSwitch == null || animatedSwitch.getParent() == null) {
                                stopBlinking();
                                return;
                            }
                            // Reads the field rather than the local handler, so once stopBlinking
                            // has nulled it no further post is made.
                            Handler h = blinkHandler;
                            if (h == null) return;
                            try {
                                toggleOn = !toggleOn;
                                animatedSwitch.setChecked(toggleOn);
                                long delay = toggleOn ? 2000 : 1000;
                                h.postDelayed(this, delay);
                            } catch (Exception ignored) {
                                stopBlinking();
                            }
                        }
                    };
                    blinkRunnable = blinkAction;
                    // The first toggle is posted rather than run, so it happens on a later
                    // main-thread turn, after the dialog below is shown.
                    if (mainHandler != null) mainHandler.post(blinkAction);

                    mainLayout.addView(rowLayout);

                    // Texto explicativo
                    TextView footerText = new TextView(this);
                    footerText.setText(getString(R.string.notification_permission_dialog_footer));
                    footerText.setTextSize(20);
                    footerText.setTypeface(null, Typeface.BOLD);
                    footerText.setTextColor(Color.BLACK);
                    footerText.setPadding(50, 50, 50, 50);
                    footerText.setGravity(Gravity.CENTER);
                    mainLayout.addView(footerText);

                    // Cria o dialog
                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setView(mainLayout)
                            .setPositiveButton(getString(R.string.notificationPermissionDialog_button_Ok),
                                    (d, w) -> onExactAlarmSettingsClicked(d, w))
                            .setNegativeButton(getString(R.string.notificationPermissionDialog_CancelButton),
                                    (d, w) -> onExactAlarmCancelClicked(d, w))
                            .create();
                    // Every way out of the dialog, including back and touches outside it, ends in
                    // stopBlinking through this listener.
                    dialog.setOnDismissListener(d -> onExactAlarmDismissed(d));
                    // Only show dialog if activity is not finishing
                    if (!isFinishing() && !isDestroyed()) {
                        // getButton returns the buttons only once the dialog has been shown, so
                        // the theme color is applied after show.
                        dialog.show();
                        try {
                            if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getSavedThemeColor());
                            }
                            if (dialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
                                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getSavedThemeColor());
                            }
                        } catch (Exception ignored) {
                        }
                    } else {
                        // The dialog is not shown, so the animation already posted is cancelled
                        // here.
                        stopBlinking();
                    }
                }
            } catch (Throwable ignored) {
                // Any failure while building the dialog also cancels the animation.
                stopBlinking();
            }
        }
    }

    private void stopBlinking() {
        // Repeated calls are harmless: both fields are nulled, so a second call finds nothing to
        // remove.
        try {
            if (blinkHandler != null) {
                if (blinkRunnable != null) {
                    blinkHandler.removeCallbacks(blinkRunnable);
                    blinkRunnable = null;
                }
                // Also removes any other callback or message queued on this handler instance.
                blinkHandler.removeCallbacksAndMessages(null);
                blinkHandler = null;
            }
        } catch (Exception ignored) {
            blinkHandler = null;
            blinkRunnable = null;
        }
    }

    private void onExactAlarmSettingsClicked(DialogInterface d, int w) {
        try {
            // Opens the system screen for granting exact alarms; the positive button then
            // dismisses the dialog by default, which also reaches onExactAlarmDismissed.
            startActivitySafely(this, new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM"));
        } catch (Exception ignored) {
        } finally {
            stopBlinking();
        }
    }

    private void onExactAlarmCancelClicked(DialogInterface d, int w) {
        // Dismissing fires the dismiss listener as well, so stopBlinking runs twice; the second
        // call finds nothing to stop.
        d.dismiss();
        stopBlinking();
    }

    private void onExactAlarmDismissed(DialogInterface d) {
        stopBlinking();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds a separate dialog that sends the user to the app's notification settings; its
     * animation is not stored in the shared fields and stops only through its own isShowing check
     * or the user's switch.
     */
    public void showEnableNotificationAnimatedDialog() {
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding(0, 0, 0, 30);
        mainLayout.setBackgroundColor(Color.WHITE);

        // Header
        TextView headerText = new TextView(this);
        headerText.setText(getString(R.string.notification_permission_permission_dialog_title));
        headerText.setTextSize(22);
        headerText.setGravity(Gravity.CENTER);
        headerText.setTypeface(null, Typeface.BOLD);
        headerText.setTextColor(Color.WHITE);
        headerText.setBackgroundColor(getSavedThemeColor());
        headerText.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        headerText.setPadding(0, 0, 0, 30);
        mainLayout.addView(headerText);

        mainLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        // This padding replaces the 0,0,0,30 set above; 24 dp on every side is 72 px at display
        // density 3.
        mainLayout.setPadding(padding, padding, padding, padding);
        mainLayout.setBackgroundColor(Color.WHITE);
        LinearLayout bellRowTextLayout = new LinearLayout(this);
        bellRowTextLayout.setOrientation(LinearLayout.HORIZONTAL);
        bellRowTextLayout.setPadding(50, 100, 50, 50);
        bellRowTextLayout.setGravity(android.view.Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Sizes given in dp are converted to pixels by density, so 16 dp is 48 px on a density-3
        // screen and the bell is 150 px square there.
        rowParams.bottomMargin = (int) (16 * getResources().getDisplayMetrics().density);
        bellRowTextLayout.setLayoutParams(rowParams);
        // Bell
        ImageView bell = new ImageView(this);
        LinearLayout.LayoutParams bellParams = new LinearLayout.LayoutParams(
                (int) (50 * getResources().getDisplayMetrics().density),
                (int) (50 * getResources().getDisplayMetrics().density)
        );
        bell.setLayoutParams(bellParams);

        // Texto explicativo
        TextView infoText = new TextView(this);
        infoText.setPadding(50, 50, 50, 50);
        infoText.setText(getString(R.string.notification_permission_dialog_text_1));
        infoText.setTextSize(20);
        infoText.setTypeface(null, Typeface.BOLD);
        infoText.setTextColor(Color.BLACK);
        // This second setPadding call replaces the one above, leaving 80 px at the bottom.
        infoText.setPadding(50, 50, 50, 80);
        infoText.setGravity(Gravity.CENTER);
        mainLayout.addView(infoText);

        bell.setImageResource(R.drawable.bell);
        TextView appName = new TextView(this);
        appName.setTextSize(20);
        appName.setTypeface(Typeface.DEFAULT);
        appName.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams appNameParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        appNameParams.leftMargin = (int) (12 * getResources().getDisplayMetrics().density);
        appName.setLayoutParams(appNameParams);
        try {
            appName.setText(getString(R.string.app_name));
        } catch (Exception e) {
            // Fallback label when the app name string cannot be read.
            appName.setText("Aplicativo");
        }

        bellRowTextLayout.addView(bell);
        bellRowTextLayout.addView(appName);

        // Layout em linha: [  Texto  |  Switch  ]
        LinearLayout switchRowLayout = new LinearLayout(this);
        switchRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        switchRowLayout.setGravity(Gravity.CENTER_VERTICAL);
        switchRowLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        // Texto ao lado do switch
        TextView enableText = new TextView(this);
        enableText.setText(getString(R.string.notification_permission_enable_notification_on_device));
        enableText.setTypeface(Typeface.DEFAULT_BOLD);
        enableText.setTextSize(21);
        enableText.setTextColor(Color.BLACK);
        // Zero width with weight 1 lets the text take all the space left beside the switch.
        enableText.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f
        ));

        // Switch animado
        Switch animatedSwitch = new Switch(this);

        switchRowLayout.addView(enableText);
        switchRowLayout.addView(animatedSwitch);
        // Adicione os componentes ao layout principal
        mainLayout.addView(bellRowTextLayout);
        mainLayout.addView(switchRowLayout);


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(mainLayout);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.notification_permission_enable_notification_on_device), (d, w) -> {
            onNotificationSettingsClicked(d, w);
        });
        // A null listener still dismisses the dialog when tapped.
        builder.setNegativeButton(getString(R.string.notification_permission_enabled), null);

        AlertDialog dialog = builder.create();
        dialog.show();
        // Colors are applied after show because the buttons are not available before that.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getSavedThemeColor());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getSavedThemeColor());

        // Alternar o switch a cada 3 segundos
        final Handler handler = new Handler(Looper.getMainLooper());
        // The one-element array lets the runnable and the listener share a mutable flag; it is
        // true only while the runnable itself changes the switch.
        final boolean[] toggling = {false};
        final Runnable switchToggler = new Runnable() {
            boolean toggleOn = false;

            @Override
            public void run() {
                // Toggles every 3000 ms while the dialog is showing; once it is hidden, the next
                // run removes itself and the loop ends.
                if (dialog.isShowing()) {
                    toggleOn = !toggleOn;
                    toggling[0] = true;
                    animatedSwitch.setChecked(toggleOn);
                    toggling[0] = false;
                    handler.postDelayed(this, 3000);
                } else {
                    handler.removeCallbacks(this);
                }
            }
        };
        handler.post(switchToggler);

        // Ligado: para a alternância; desligado: retoma
        animatedSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (toggling[0]) {
                return;
            }
            if (isChecked) {
                handler.removeCallbacks(switchToggler);
            } else {
                handler.post(switchToggler);
            }
        });
    }

    private void onNotificationSettingsClicked(DialogInterface d, int w) {
        openNotificationSettings(this);
    }

    /**
     * Abre as configurações de notificações para o aplicativo especificado.
     *
     * @param context O contexto para iniciar a atividade.
     */
    private void openNotificationSettings(Context context) {
        Intent intent = new Intent();
        // Android 8 and later open the app's notification settings by package extra; older
        // releases fall back to the app details page addressed by a "package:" URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
        }
        startActivitySafely(context, intent);
    }

    private void showInterstitialThenStart(final Class<?> targetActivity, final Intent intent) {
        try {
            // If the activity is going away no ad is attempted and navigation happens directly.
            if (isFinishing() || isDestroyed()) {
                launchActivity(targetActivity, intent);
                return;
            }

            if (adFactory == null) {
                adFactory = new ActivityBootstrap(this);
            }

            // A ready ad is shown without a loading dialog; otherwise a loading dialog is shown
            // and passed to ActivityBootstrap with the same target and intent.
            if (adFactory.isAdReady()) {
                adFactory.showInterstitialAndStart(BaseAppCompatActivity.this,
                        targetActivity, null, intent);
                return;
            }

            final AlertDialog loadingDialog = createLoadingDialog();
            showDialogSafely(loadingDialog);
            adFactory.showInterstitialAndStart(BaseAppCompatActivity.this,
                    targetActivity, loadingDialog, intent);

        } catch (Exception e) {
            // Any exception in the ad path falls back to direct navigation.
            launchActivity(targetActivity, intent);
        }
    }

    private void trackScreenView() {
        try {
            // getLocalClassName gives the class name relative to the app package, e.g.
            // "activity.MainActivity" logs image_name "activity.MainActivity" and full_text
            // "activity.MainActivity screen" under the share_image event.
            String currentRunningActivity = getLocalClassName();
            String screenName = currentRunningActivity + " screen";
            String description = currentRunningActivity;

            Bundle bundle = new Bundle();
            bundle.putString("image_name", description);
            bundle.putString("full_text", screenName);
            firebaseAnalytics.logEvent("share_image", bundle);
        } catch (Exception ignored) {
        }
    }

    /**
     * Atualiza o idioma do aplicativo
     *
     * @param language Código do idioma (ex.: "en", "pt")
     */
    public final void updateAppLanguage(String language) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        // Only a bare language code such as "pt" is used; no region is set.
        Locale locale = new Locale(language);


        LocaleUtils.setLocale(config, locale);
        ResourceUtils.updateConfiguration(this, locale);

        // Salva o idioma atual
        getSPUtil().putString("userlanguage", language);
    }

    private void launchActivity(Class<?> targetActivity, Intent intent) {
        try {
            // An explicit intent takes precedence over the class; with both null nothing is
            // started, and launcher failures are swallowed.
            if (intent != null) {
                ActivityLauncher.callActivityWithIntent(this, intent);
                return;
            }

            if (targetActivity != null) {
                ActivityLauncher.callActivity(this, targetActivity);
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Cria um AlertDialog de carregamento (loading).
     * Método Utility
     *
     */
    private AlertDialog createLoadingDialog() {
        // Returns the SpotsDialog, falls back to a plain AlertDialog if building it fails, and
        // returns null if both fail; showDialogSafely accepts null.
        try {
            return new SpotsDialog.Builder()
                    .setContext(this)
                .setMessage(getString(R.string.loading_dialog_message))
                .setCancelable(false) // normalmente dialogs de carregamento não cancelam ao tocar fora
                    .build();
        } catch (Exception e) {
            // fallback simples para evitar crash em tempo de execução
            try {
                return new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.loading_dialog_message))
                        .setCancelable(false)
                        .create();
            } catch (Exception ignored) {
                return null;
            }
        }
    }

    /**
     * Incrementa o contador de navegação e indica se o intersticial deve ser exibido.
     *
     * @param step Número de navegações entre intersticiais.
     * @return true quando o contador atinge o passo (e é zerado).
     */
    private boolean shouldShowInterstitial(int step) {
        try {
            // The counter lives in preferences, so it carries across activities and restarts. With
            // step 6 the calls move it 0→1 … 5→6 returning false, and the seventh call sees 6,
            // resets to 0 and returns true: one interstitial per seven navigations.
            int navCount = getSPUtil().getInt("navigation_count", 0);
            if (navCount < step) {
                getSPUtil().putInt("navigation_count", navCount + 1);
                return false;
            } else if (navCount > step) {
                getSPUtil().putInt("navigation_count", 0);
                return true;
            } else if (navCount == step) {
                getSPUtil().putInt("navigation_count", 0);
                return true;
            }
        } catch (Exception ignored) {
        }
        // Read or write failures count as no interstitial.
        return false;
    }


    /**
     *
     * Exibe um AlertDialog com segurança, evitando exceções.
     *
     */
    private void showDialogSafely(AlertDialog dialog) {
        try {
            if (dialog != null && !isFinishing() && !isDestroyed()) {
                dialog.show();
            }
        } catch (Exception ignored) {
        }
    }


    public void startActivityWithInterstitial(Class<?> activityClass, int interstitialStep) {
        try {
            // The counter is advanced or reset before the connection check, so an offline turn
            // still uses up the interstitial slot and navigation goes straight through.
            if (shouldShowInterstitial(interstitialStep)) {
                if (hasInternetConnection()) {
                    showInterstitialThenStart(activityClass, null);
                } else {
                    launchActivity(activityClass, null);
                }
            } else {
                launchActivity(activityClass, null);
            }
        } catch (Exception e) {
            launchActivity(activityClass, null);
        }
    }

    /**
     * Verifica se há conectividade com a Internet de forma segura.
     */
    private boolean hasInternetConnection() {
        try {
            // Any failure of the network check counts as offline.
            return NetworkChecker.hasInternetConnection(this);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Same flow as the class-only overload, with the intent passed through to launchActivity,
     * where it wins over the class.
     */
    public void startActivityWithInterstitial(Class<?> activityClass, int interstitialStep, Intent intent) {
        try {
            if (shouldShowInterstitial(interstitialStep)) {
                if (hasInternetConnection()) {
                    showInterstitialThenStart(activityClass, intent);
                } else {
                    launchActivity(activityClass, intent);
                }
            } else {
                launchActivity(activityClass, intent);
            }
        } catch (Exception e) {
            launchActivity(activityClass, intent);
        }
    }

    public static void startActivitySafely(@NonNull Context context, @Nullable Intent intent) {
        // Logs a fixed marker line through the imported Logger before every start attempt, null
        // intents included.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored; exceptions from startActivity, such as no matching activity,
        // reach the caller.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}

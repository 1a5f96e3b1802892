/*
 * Shows one daily devotional entry, chosen by a stored key or else today's day of year, as
 * formatted HTML text with reading-mode, font-size, favorite and share controls. onCreate sets the
 * layout and queues the load on a single-thread executor; onResume queues its own setup after it,
 * so on that thread the load always runs first. The background task writes display preferences,
 * checks for the language's audio file, opens the repository and reads the entry, then posts
 * loadContent to the main thread to bind views and render. Display flags pass between methods
 * through the shared preferences object from getSPUtil, and all views are held through weak
 * references that each user null-checks.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.util.ActivityLauncher;
import app.util.ConfigDialogs;
import app.util.DateUtils;
import app.util.DisplayUtil;
import app.util.DrawableTinter;
import app.util.HtmlUtils;
import app.util.LocaleUtils;
import app.util.NetworkChecker;
import app.util.ResourceUtils;
import app.util.ShareHelper;
import app.util.ToastUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import ads.ActivityBootstrap;
import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.Dictionary;
import br.com.peldafen.bibliasagrada.almeida.repository.DailyBreadRepository;
import br.com.peldafen.bibliasagrada.almeida.util.DialogHelper;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;
import br.com.peldafen.bibliasagrada.almeida.util.TranslationSettings;
import br.com.peldafen.bibliasagrada.almeida.util.TypefaceUtil;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class DailyBreadActivity extends BaseAppCompatActivity {
    /**
     * Reading mode: 0 is dark grey, 1 is white and 2 is sepia. It is replaced from the SCREEN_MODE
     * preference whenever loadScreenMode runs.
     */
    private int screenMode = 1;
    private WeakReference<TextView> textView;
    private WeakReference<TextView> subtitleView;
    private WeakReference<Button> favoriteButton;
    private WeakReference<Button> screenModeButton;
    private WeakReference<Button> shareButton;
    private WeakReference<Button> increaseFontButton;
    private WeakReference<Button> decreaseFontButton;
    private WeakReference<FloatingActionButton> directionalButtonUp;
    private WeakReference<FloatingActionButton> directionalButtonDown;
    private WeakReference<LinearLayout> contentLayout;
    /**
     * Written on the main thread and read by executor tasks, so it is volatile; every queued task
     * checks it first and returns once the activity is being destroyed.
     */
    private volatile boolean destroyed = false;
    private DailyBreadRepository repository;
    // ---------------- CACHE & STATE ----------------
    private String cachedContent;
    /**
     * Entry read on the executor thread by loadDailyBreadEntry and then used on the main thread by
     * the rendering, favorite and HTML methods; it stays null if the audio file is missing or the
     * read fails.
     */
    private Dictionary dailyBread;
    private String appName;
    private ExecutorService executor;
    private Handler mainHandler;
    /**
     * Key of the entry last read; -1 matches no real key, so the first call to loadDailyBreadEntry
     * always reads from the repository.
     */
    private int currentPk = -1;
    private ActivityBootstrap audioController;
    private Future loadFuture;

    /* ==========================================================
       LIFECYCLE
       ========================================================== */

    @SuppressLint({"SourceLockedOrientationActivity"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A single thread runs queued tasks one at a time in order, so the content load queued by
        // showLoadingScreen finishes before the initOnResume task queued later by onResume.
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());

        // Sets the layout and starts the background load; views are bound later, in loadContent.
        showLoadingScreen();

        // --- Check notification permission ---
        checkAndRequestNotificationPermission();
    }

    /* ==========================================================
       ACTIVITY LIFECYCLE CLEANUP
       ========================================================== */

    @Override
    protected void onDestroy() {
        // Set first so that tasks still queued or running see it and stop before touching views or
        // the repository.
        destroyed = true;

        // ---------------- CANCEL ASYNC LOAD ----------------
        if (loadFuture != null && !loadFuture.isDone()) {
            loadFuture.cancel(true);
        }

        // ---------------- SHUTDOWN EXECUTOR ----------------
        if (executor != null && !executor.isShutdown()) {
            // shutdownNow interrupts the running task and drops queued ones; the wait that follows
            // blocks the main thread for up to two seconds.
            executor.shutdownNow();
            try {
                executor.awaitTermination(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that awaitTermination cleared, so callers further up
                // can still see it.
                Thread.currentThread().interrupt();
            }
            // Nulled so no later call can queue work on a stopped executor; onResume guards
            // against that through the destroyed flag.
            executor = null;
        }

        // ---------------- CLOSE DATABASE ----------------
        if (repository != null) {
            try {
                // Closed only after the executor has been told to stop and awaited, and any
                // failure on close is swallowed so teardown continues.
                repository.close();
            } catch (Exception ignored) {
            }
        }

        // ---------------- CLEAR VIEW REFERENCES ----------------
        clearViewReferences();

        // ---------------- CLEAR DATA ----------------
        cachedContent = null;
        dailyBread = null;
        appName = null;

        audioController = null;
        super.onDestroy();
    }

    /* ==========================================================
       SCREEN & LIFECYCLE
       ========================================================== */

    @Override
    protected void onResume() {
        super.onResume();

        // After destruction the executor is null, so this check prevents queuing on it.
        if (destroyed) return;

        // Preferences are applied on the executor thread, behind any content load still queued
        // there, and the theme work is then posted back to the main thread.
        executor.execute(this::initOnResume);
    }

    private void initOnResume() {
        if (destroyed) return;
        try {
            applyScreenPreferences();

            // Posted after applyScreenPreferences has posted keepScreenOn, so the screen flag is
            // set before theme and dialog work on the main thread.
            mainHandler.post(this::applyThemeAndNotification);
        } catch (Exception e) {
            handleError(e);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Undoes keepScreenOn so the screen-on flag lasts only while this activity is in the
        // foreground.
        DisplayUtil.disableScreenLightOn(this);
    }

    /* ==========================================================
       NAVIGATION
       ========================================================== */

    @Override
    public void onMyBackPressed() {
        openDictionary();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home button, leads to the dictionary screen, and
        // returning false leaves the item unhandled for other listeners.
        openDictionary();
        return false;
    }

    private void openDictionary() {
        Intent intent = new Intent(this, DailyBreadDictionaryActivity.class);
        // The dictionary screen is started through the interstitial step, then this activity
        // closes, so going back does not return here.
        startActivityWithInterstitial(
                DailyBreadDictionaryActivity.class,
                getInterstitialStep(),
                intent
        );
        overridePendingTransition(R.anim.hold, R.anim.activity_in_out);
        finish();
    }

    /* ==========================================================
       CONFIGURATION
       ========================================================== */

    public void setDailyBreadParameters(Context context) {
        // Writes the display flags that later methods read: buildContentHtml reads the title
        // flags, setupFavoriteButton the favorite flag, updateDirectionalButtons the hide flag and
        // applyTextSettings the centering flag. It runs on the executor thread inside
        // prepareContent, so they are set before loadContent reads them.
        if (context == null) return;
        try {
            String title = getSPUtil().getString("DAILY_BREAD_TITLE", "");
            // An empty stored title falls back to today's date written out in full, so the heading
            // is never blank unless that helper returns an empty string.
            if (title.isEmpty()) {
                title = DateUtils.getExtendedDate(context);
            }

            // === DADOS DA PALAVRA ===
            getSPUtil().putString("tableNameStringDictionary", "pao_diario");

            // === ESPECÍFICOS DA DAILY BREAD ===
            getSPUtil().putString("tableNameStringDailyBread", "pao_diario");
            getSPUtil().putString("appNameStringDailyBread", context.getString(R.string.app_name_dailybread));
            getSPUtil().putInt("appNameResourceIdIntDailyBread", R.string.app_name_dailybread);
            // These values overwrite the defaults passed to the matching getBoolean calls below;
            // for example the favorite layout's default of true is replaced by false, so
            // setupFavoriteButton hides it on this path.
            getSPUtil().putBoolean("showTitleNumbersbooleanDailyBread", false);
            getSPUtil().putBoolean("showTitleInDetailbooleanDailyBread", true);
            getSPUtil().putBoolean("showAddToFavoritebooleanDailyBread", false);
            getSPUtil().putBoolean("allowMultiLevelbooleanDailyBread", true);
            getSPUtil().putBoolean("hideDirectionalButtonsbooleanDailyBread", true);

            //Default center horizontal to false
            getSPUtil().putBoolean("centerHorizontalbooleanDailyBread", false);
            getSPUtil().putBoolean("replaceTitlebooleanDailyBread", true);
            // buildContentHtml shows this text in place of the entry's own title because
            // replaceTitle is stored as true just above.
            getSPUtil().putString("newTitleStringDailyBread", title);
            getSPUtil().putBoolean("showPaginationbooleanDailyBread", false);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /* ==========================================================
       AUDIO
       ========================================================== */

    private void prepareAudioInBackground() {
        // Queued on the same single thread as the content load, so the controller is built after
        // any earlier queued task has finished.
        executor.execute(this::initAudioController);
    }

    private void initAudioController() {
        if (destroyed) return;

        try {
            // Built only once per activity instance, even if several loads queue this task.
            if (audioController == null) {

                audioController = new ActivityBootstrap(this);

            }

            mainHandler.post(this::onAudioReady);

        } catch (Exception e) {
            handleError(e);
        }
    }


    private void onAudioReady() {
    }


    /* ==========================================================
       CONTENT
       ========================================================== */

    private void loadContent() {
        // Runs on the main thread after the background load. Views are bound before the button,
        // mode and text steps, since all of these read the weak references that bindViews fills,
        // and the content is drawn last, once mode and font size are set.
        if (!destroyed) {
            try {
                bindViews();
                setupActionBar();
                setupButtons();
                loadScreenMode();
                applyTextSettings();
                prepareAudioInBackground();
                displayContent();
            } catch (Exception e) {
                handleError(e);
            }
        }
    }

    private void prepareContent() {

        // Preferences are written first so that every later read of the display flags, during this
        // load or while drawing, sees the values set here.
        setDailyBreadParameters(this);

        String lang = resolveLanguageCode();

        // With no audio file, the repository is never created, dailyBread stays null and
        // displayContent draws nothing; the posted dashboard redirect takes over instead.
        if (!ensureAudioFileExists(lang)) return;

        createRepository(lang);
        loadDailyBreadEntry();
    }

    private String resolveLanguageCode() {
        String systemLang = LocaleUtils.getCurrentLanguageCode(this);
        // The stored user choice takes priority over the system language, which is only the
        // default when none is stored.
        String userLang = getSPUtil().getString("userlanguage", systemLang);

        // Only Portuguese, English and Spanish have content; for example a stored "fr" or a system
        // "de" both give "en".
        switch (userLang) {
            case "pt":
            case "en":
            case "es":
                return userLang;
            default:
                return "en";
        }
    }

    private void createRepository(String languageCode) {
        try {
            // Uses the same file names as audioPathForLanguage, so the repository opens the file
            // that ensureAudioFileExists has just checked.
            String audioFile = audioFileForLanguage(languageCode);

            repository = new DailyBreadRepository(
                    this,
                    "pao_diario",
                    audioFile
            );

        } catch (Exception e) {
            handleError(e);
        }
    }


    private String audioFileForLanguage(String lang) {
        switch (lang) {
            case "pt":
                return "pao_diario.mp3";
            case "es":
                return "pao_diario_es.mp3";
            case "en":
                return "pao_diario_en.mp3";
            default:
                return "pao_diario_en.mp3"; // fallback
        }
    }


    private boolean ensureAudioFileExists(String lang) {

        String audioPath = audioPathForLanguage(lang);

        File audioFile = new File(audioPath);

        // The redirect is posted to the main thread because this check runs on the executor thread
        // and the dashboard or dialog needs the UI thread.
        if (!audioFile.exists()) {
            mainHandler.post(this::openDashboardIfOnline);
            return false;
        }

        return true;
    }


    private String audioPathForLanguage(String lang) {

        String fileName;

        switch (lang) {
            case "pt":
                fileName = "pao_diario.mp3";
                break;
            case "es":
                fileName = "pao_diario_es.mp3";
                break;
            case "en":
            default:
                fileName = "pao_diario_en.mp3";
                break;
        }

        // Files are looked for in an mp3 folder under the app's private data directory, for
        // example dataDir/mp3/pao_diario_es.mp3 for "es".
        String baseDir = getApplicationInfo().dataDir + "/mp3/";

        return baseDir + fileName;
    }


    private void loadDailyBreadEntry() {
        try {

            // A stored key of 0, or none at all, means no fixed entry was chosen, so the day of
            // the year is used; for example on February 14 the entry with key 45 is read.
            int pk = getSPUtil().getInt("DAILY_BREAD_PK", 0);
            if (pk == 0) pk = DateUtils.getDayOfYear();

            // The repository is skipped only when the same key is asked for again and that entry
            // has already been drawn, since displayContent sets cachedContent only after a
            // successful render.
            if (currentPk != pk || cachedContent == null) {
                // If createRepository failed, repository is null here and the resulting exception
                // goes to handleError, leaving dailyBread as it was.
                dailyBread = repository.getDictionaryEntry(pk);
                currentPk = pk;
            }

        } catch (Exception e) {
            handleError(e);
        }
    }


    private void bindViews() {
        // Each view is held weakly, so every later use calls get() and skips the work when it
        // returns null.
        textView = new WeakReference<>(findViewById(R.id.textView));
        subtitleView = new WeakReference<>(findViewById(R.id.subtitleView));
        contentLayout = new WeakReference<>(findViewById(R.id.content_layout));
        shareButton = new WeakReference<>(findViewById(R.id.shareButton));
        screenModeButton = new WeakReference<>(findViewById(R.id.button_edit_hide_footer));
        increaseFontButton = new WeakReference<>(findViewById(R.id.button_favorite_increase_font));
        decreaseFontButton = new WeakReference<>(findViewById(R.id.buttonIncreaseDecreaseDownFont));
        favoriteButton = new WeakReference<>(findViewById(R.id.button_bookmark));
        directionalButtonUp = new WeakReference<>(findViewById(R.id.directionalButtonUp));
        directionalButtonDown = new WeakReference<>(findViewById(R.id.directionalButtonDown));
    }

    private void setupActionBar() {
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                // A stored theme color of 0 means none was saved, so the default action bar
                // background is kept.
                int themeColor = getSavedThemeColor();
                if (themeColor != 0) {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(themeColor));
                }
                appName = getString(R.string.app_name_dailybread);
                String html = HtmlUtils.getHtmlTitle(getString(R.color.black_color), appName);
                getSupportActionBar().setTitle(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    /* ==========================================================
       UI SETUP
       ========================================================== */

    private void setupButtons() {
        setupShareButton();
        setupScreenModeButton();
        setupFontButtons();
        setupFavoriteButton();
        // The directional buttons get no listeners here, only visibility, and are hidden when the
        // stored flag is true.
        updateDirectionalButtons();
    }

    private void setupShareButton() {
        Button btn = shareButton.get();
        if (btn != null) {
            DrawableTinter.paintBackgroundResource(this, btn, R.color.near_white);
            btn.setOnClickListener(this::onShareClick);
            btn.setOnLongClickListener(this::onShareLongClick);
        }
    }

    private void setupScreenModeButton() {
        Button btn = screenModeButton.get();
        if (btn != null) {
            btn.setOnClickListener(this::onScreenModeClick);
            btn.setOnLongClickListener(this::onScreenModeLongClick);
        }
    }

    private void setupFontButtons() {
        Button up = increaseFontButton.get();
        Button down = decreaseFontButton.get();
        if (up != null) {
            up.setOnClickListener(this::onIncreaseFontClick);
            up.setOnLongClickListener(this::onIncreaseFontLongClick);
        }
        if (down != null) {
            down.setOnClickListener(this::onDecreaseFontClick);
            down.setOnLongClickListener(this::onDecreaseFontLongClick);
        }
    }

    private void setupFavoriteButton() {
        Button btn = favoriteButton.get();
        LinearLayout layout = findViewById(R.id.forward_bookmark_layout);
        if (btn != null && layout != null) {
            // The default true only applies if the key was never written; setDailyBreadParameters
            // stores false before this runs, so on this screen the bookmark row is hidden.
            boolean show = getSPUtil().getBoolean("showAddToFavoritebooleanDailyBread", true);
            if (show) {
                layout.setVisibility(View.VISIBLE);
                if (dailyBread != null) {
                    // A yellow bookmark marks an entry already flagged as favorite; the icon is
                    // only set when the entry has loaded.
                    btn.setBackgroundResource(dailyBread.isFavorite() ? R.drawable.bookmark_yellow : R.drawable.bookmark);
                }
                btn.setOnClickListener(this::onFavoriteClick);
                btn.setOnLongClickListener(this::onFavoriteLongClick);
            } else {
                layout.setVisibility(View.GONE);
            }
        }
    }

    private void updateDirectionalButtons() {
        FloatingActionButton up = directionalButtonUp.get();
        FloatingActionButton down = directionalButtonDown.get();
        String key = "hideDirectionalButtonsbooleanDailyBread";
        // Visibility is changed only when both buttons exist, so a layout with one of them leaves
        // both as they are.
        boolean hide = getSPUtil().getBoolean(key, true);
        if (up != null && down != null) {
            if (hide) {
                up.setVisibility(View.GONE);
                down.setVisibility(View.GONE);
            } else {
                up.setVisibility(View.VISIBLE);
                down.setVisibility(View.VISIBLE);
                up.setAlpha(0.8f);
                down.setAlpha(0.8f);
            }
        }
    }

    private void applyTextSettings() {
        TextView tv = textView.get();
        if (tv != null) {
            // The stored size is in scaled pixels (sp), the unit that setTextSize uses with a
            // single float, and the font buttons save in that same unit; 20 is used before any
            // size is stored.
            tv.setTextSize(getSPUtil().getFloat("FONT_SIZE", 20.0f));
            // Centering is only ever added, never removed, so a false flag leaves whatever gravity
            // the layout defines.
            if (getSPUtil().getBoolean("centerHorizontalbooleanDailyBread", true)) {
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
            }
        }
    }

    private void setupReadingLink() {
        TextView link = findViewById(R.id.more_reflections);
        if (link != null) {
            link.setText(getString(R.string.read_daily_bread_reflection));
            link.setVisibility(View.VISIBLE);
            String url = getString(R.string.reflections_website);
            // The URL is read once when the link is set up and captured by the click listener.
            link.setOnClickListener(v -> openUrl(url, v));
        }
    }

    /* ==========================================================
       UI EVENTS
       ========================================================== */

    private void openUrl(String url, View v) {
        // A null URL is skipped and nothing is opened.
        if (url != null) ActivityLauncher.callUrl(this, url);
    }

    private void onShareClick(View v) {
        shareContent();
    }

    private boolean onShareLongClick(View v) {
        ToastUtils.showShortBottom(this, getString(R.string.share));
        // Returning true consumes the long press, so a tooltip toast appears without also firing
        // the click action; the other long-click handlers below work the same way.
        return true;
    }

    private void onScreenModeClick(View v) {
        cycleScreenMode();
    }

    private boolean onScreenModeLongClick(View v) {
        ToastUtils.showShortBottom(this, getString(R.string.action_hide_show_footer));
        return true;
    }

    private void onFavoriteClick(View v) {
        toggleFavorite();
    }

    private boolean onFavoriteLongClick(View v) {
        ToastUtils.showShortBottom(this, getString(R.string.mark_as_favorite_tip));
        return true;
    }

    private void onIncreaseFontClick(View v) {
        increaseFontSize();
    }

    private boolean onIncreaseFontLongClick(View v) {
        ToastUtils.showShortBottom(this, getString(R.string.action_increase_font));
        return true;
    }

    private void onDecreaseFontClick(View v) {
        decreaseFontSize();
    }

    private boolean onDecreaseFontLongClick(View v) {
        ToastUtils.showShortBottom(this, getString(R.string.action_decrease_font));
        return true;
    }

    /* ==========================================================
       SCREEN MODE & FONT
       ========================================================== */

    private void loadScreenMode() {
        // Missing preference falls back to light mode (1); the stored value is passed to
        // setScreenMode unchecked.
        screenMode = getSPUtil().getInt("SCREEN_MODE", 1);
        setScreenMode(screenMode);
    }

    private void cycleScreenMode() {
        // Cycles dark to light to sepia and back; for example 2 becomes 0. A stored value outside
        // 0 to 2 is left unchanged and just reapplied.
        switch (screenMode) {
            case 0:
                screenMode = 1;
                break;
            case 1:
                screenMode = 2;
                break;
            case 2:
                screenMode = 0;
                break;
        }
        setScreenMode(screenMode);
        // Saved after applying so the next loadScreenMode, on resume or after toggleDarkMode,
        // restores the same mode.
        getSPUtil().putInt("SCREEN_MODE", screenMode);
    }

    public void setScreenMode(int mode) {
        screenMode = mode;
        TextView tv = textView.get();
        Button   btn = screenModeButton.get();
        LinearLayout ll = contentLayout.get();
        // Until bindViews has run, or after the views are released, the mode is stored in the
        // field but nothing is painted.
        if (tv == null || btn == null || ll == null) return;

        switch (mode) {
            case 0: // Dark
                btn.setBackgroundResource(R.drawable.night_mode_button);
                tv.setBackgroundColor(Color.DKGRAY);
                tv.setTextColor(Color.parseColor("#FFFFFF"));
                ll.setBackgroundColor(Color.DKGRAY);
                break;
            case 1: // Light
                btn.setBackgroundResource(R.drawable.wax_paper_mode_button);
                tv.setBackgroundColor(Color.parseColor("#FFFFFF"));
                tv.setTextColor(Color.parseColor("#000000"));
                ll.setBackgroundColor(Color.parseColor("#FFFFFF"));
                break;
            case 2: // Sepia
                btn.setBackgroundResource(R.drawable.sepia_icon);
                tv.setBackgroundColor(Color.parseColor("#CCA17F"));
                tv.setTextColor(Color.parseColor("#000000"));
                ll.setBackgroundColor(Color.parseColor("#CCA17F"));
                break;
        }
        // The tint runs after the mode's icon is set, so every mode icon gets the same near-white
        // tint; a mode outside 0 to 2 only retints the current icon.
        DrawableTinter.paintBackgroundResource(this, btn, R.color.near_white);
    }

    private void increaseFontSize() {
        TextView tv = textView.get();
        if (tv == null) return;
        DisplayMetrics m = DisplayUtil.getDisplayMetrics(this);
        // getTextSize returns pixels, so dividing by scaledDensity converts back to sp; for
        // example 40 px at a scaled density of 2.0 is 20 sp.
        float size = tv.getTextSize() / m.scaledDensity;
        // Steps of 2 sp with an upper limit of 40: from 38 sp one more step gives 40, while from
        // 39 sp the next would be 41 and is refused.
        if (size + 2 <= 40) {
            float newSize = size + 2;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSize);
            getSPUtil().putFloat("FONT_SIZE", newSize);
        }
    }

    private void decreaseFontSize() {
        TextView tv = textView.get();
        if (tv == null) return;
        DisplayMetrics m = DisplayUtil.getDisplayMetrics(this);
        float size = tv.getTextSize() / m.scaledDensity;
        // Same 2 sp step with a lower limit of 16: from 18 sp the result is 16, and from 17 sp
        // nothing changes.
        if (size - 2 >= 16) {
            float newSize = size - 2;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSize);
            getSPUtil().putFloat("FONT_SIZE", newSize);
        }
    }

    /* ==========================================================
       LOADING UI
       ========================================================== */

    private void showLoadingScreen() {
        if (destroyed) return;
        setContentView(R.layout.activity_view_content);
        // Reading the database and checking files happen off the main thread; the result comes
        // back through mainHandler when loadDailyBreadInBackground posts loadContent.
        executor.execute(this::loadDailyBreadInBackground);
    }

    private void loadDailyBreadInBackground() {
        if (destroyed) return;
        try {
            prepareContent();
            // Posted even when prepareContent stopped early, so the screen is still bound and its
            // buttons set up with no entry text.
            mainHandler.post(this::loadContent);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /* ==========================================================
       CONTENT DISPLAY
       ========================================================== */

    private void displayContent() {

        if (dailyBread == null) return;

        TextView tv = textView.get();
        if (tv == null) return;

        try {

            String html = buildContentHtml();

            // The markup from buildContentHtml becomes styled spans; the legacy mode adds
            // paragraph spacing.
            tv.setText(
                    HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
            );

            TypefaceUtil.applyFontType(this, tv, getSPUtil());

            // Reserves two lines beyond the count reported right after setting the text, keeping
            // space under the entry.
            tv.setMinLines(tv.getLineCount() + 2);

            setupReadingLink();

            // Marks the entry as drawn, which lets loadDailyBreadEntry skip the repository on a
            // later load with the same key.
            cachedContent = html;

        } catch (Exception e) {
            handleError(e);
        }
    }


    private String buildContentHtml() {

        if (dailyBread == null) return "";

        StringBuilder sb = new StringBuilder();

        String title = dailyBread.getTitle();
        String section = dailyBread.getDescription();

        // Null title or description become empty strings, so the string building and replace calls
        // below cannot fail on null.
        if (title == null) title = "";
        if (section == null) section = "";

        boolean showTitle = getSPUtil().getBoolean("showTitleInDetailbooleanDailyBread", true);

        // The bold heading is the stored replacement title, usually today's long date, or the
        // entry's own title when replacement is off; the entry title is then always repeated as a
        // second bold heading.
        if (showTitle) {
            sb.append("<b>");

            boolean replaceTitle = getSPUtil().getBoolean("replaceTitlebooleanDailyBread", true);

            if (replaceTitle) {
                String newTitle = getSPUtil().getString("newTitleStringDailyBread", "");
                if (newTitle != null) sb.append(newTitle);
            } else {
                sb.append(title);
            }

            sb.append("</b>");
        }

        sb.append("<p/><br/>")
                .append("<b>")
                .append(title)
                .append("</b>")
                .append("<br/><br/>")
                .append(section
                        .replace(". ", ".<br/><br/>")
                        .replace("?", "?<br/><br/>"))
                .append(" <br/><br/><b></b>");

        return sb.toString();
    }

    private void shareContent() {

        TextView tv = textView.get();
        if (tv == null) return;

        try {

            // Shares the rendered text as plain characters, so the HTML tags are gone and only the
            // visible line breaks remain.
            String text = tv.getText().toString();

            String chooser = ResourceUtils.getStringFromResourceName(
                    this,
                    br.com.peldafen.bibliasagrada.almeida.R.string.action_share,
                    getLocaleCode()
            );

            ShareHelper.shareWithoutFacebook(
                    this,
                    getAppInfo(),
                    text,
                    chooser
            );

        } catch (Exception e) {
            handleError(e);
        }
    }

    /* ==========================================================
       FAVORITE
       ========================================================== */

    private void toggleFavorite() {

        if (dailyBread == null) return;

        Button btn = favoriteButton.get();
        if (btn == null) return;

        // Changes only the in-memory entry, which the icon and toast then reflect; nothing here
        // writes it back through the repository.
        dailyBread.setFavorite(!dailyBread.isFavorite());

        btn.setBackgroundResource(
                dailyBread.isFavorite()
                        ? R.drawable.bookmark_yellow
                        : R.drawable.bookmark
        );

        // The toast text follows the new state, choosing between the added and removed messages in
        // the app's current locale.
        String msg = dailyBread.isFavorite()
                ? ResourceUtils.getStringFromResourceName(this, R.string.bookmarked_successfully, getLocaleCode())
                : ResourceUtils.getStringFromResourceName(this, br.com.peldafen.bibliasagrada.almeida.R.string.removed_from_daily_bread_favorite, getLocaleCode());

        ToastUtils.showShortBottom(this, msg);
    }

    /* ==========================================================
       THEME
       ========================================================== */

    private void applyThemeAndNotification() {
        if (destroyed) return;

        toggleDarkMode();
        applyBackgroundColor();
        offerDailyNotification();
    }

    private void toggleDarkMode() {
        // When no reading mode has been stored yet it is set from the system theme: 0 (dark) when
        // isDarkMode is true and 1 (light) otherwise.
        if (getSPUtil().getInt("SCREEN_MODE", -1) == -1) {
            boolean darkMode = !isDarkMode();
            getSPUtil().putInt("SCREEN_MODE", darkMode ? 1 : 0);
        }
        // Views are only reapplied once bindViews has created the references; before that the
        // stored value is picked up when loadContent runs.
        if (textView != null) loadScreenMode();
    }

    private void applyBackgroundColor() {
        // Colors match those used by setScreenMode for modes 0 to 2; any other mode leaves the
        // root background unchanged.
        int mode = ThemeColors.getScreenMode(getSPUtil());
        View root = findViewById(R.id.content_layout);
        if (root == null) return;

        switch (mode) {
            case 0:
                root.setBackgroundColor(Color.DKGRAY);
                break;
            case 1:
                root.setBackgroundColor(Color.WHITE);
                break;
            case 2:
                root.setBackgroundColor(Color.parseColor("#CCA17F"));
                break;
        }
    }

    /* ==========================================================
       NOTIFICATION
       ========================================================== */

    private void offerDailyNotification() {
        String key = "OFFER_DAILY_BREAD_NOTIFICATION";
        // Shown once per install: the flag defaults to true and is set to false right after the
        // dialog is shown.
        if (getSPUtil().getBoolean(key, true)) {
            DialogHelper.showDailyBreadDialog(this);
            getSPUtil().putBoolean(key, false);
        }
    }

    private void openDashboardIfOnline() {
        if (destroyed) return;

        // With no connection, a dialog asks the user to turn on internet and the dashboard is not
        // opened.
        if (!NetworkChecker.hasInternetConnection(this)) {
            String message = getString(R.string.internet_connection_not_enabled);
            ConfigDialogs.showEnableInternetConfig(
                    this,
                    getSavedThemeColor(),
                    message,
                    true
            );
            return;
        }

        // The dashboard is opened on top of this activity, which stays alive with no entry drawn.
        ActivityLauncher.callActivity(this, DashboardActivity.class);
        overridePendingTransition(R.anim.hold, R.anim.activity_in_out);
    }

    private void clearViewReferences() {

        // Each reference is null-checked because onDestroy can run before loadContent has called
        // bindViews.
        if (textView != null) textView.clear();
        if (subtitleView != null) subtitleView.clear();
        if (favoriteButton != null) favoriteButton.clear();
        if (screenModeButton != null) screenModeButton.clear();
        if (shareButton != null) shareButton.clear();
        if (increaseFontButton != null) increaseFontButton.clear();
        if (decreaseFontButton != null) decreaseFontButton.clear();
        if (directionalButtonUp != null) directionalButtonUp.clear();
        if (directionalButtonDown != null) directionalButtonDown.clear();
        if (contentLayout != null) contentLayout.clear();
    }

    private void keepScreenOn() {
        if (destroyed) return;
        DisplayUtil.keepScreenLightOn(this);
    }

    private void applyScreenPreferences() {

        TranslationSettings.setupTranslation(this);

        // Keeping the screen on is the default; the work is posted because this method runs on the
        // executor thread and window flags must be set from the main thread.
        boolean keepActive = getSPUtil().getBoolean("KEEP_SCREEN_ACTIVE", true);
        if (keepActive) {
            mainHandler.post(this::keepScreenOn);
        }
    }

    private void handleError(Exception e) {
    }

}

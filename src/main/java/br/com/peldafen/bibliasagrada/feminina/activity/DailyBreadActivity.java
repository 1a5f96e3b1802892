/*
 * Shows one day's devotional text, loaded through a DevotionalRepository, and builds the whole
 * screen from onResume through initViews, not from onCreate. initViews first rewrites the default
 * display preferences and checks that the language's mp3 file exists in the app data directory. It
 * then builds the repository, action bar, buttons, theme and font size, and calls
 * loadDetailContent to fill the detail TextView with HTML. State is kept in the base class's
 * preference store: SCREEN_MODE (0 dark gray, 1 white, 2 sepia), FONT_SIZE in sp, and the
 * DailyBread-suffixed display flags. The buttons cycle the theme and change the font in 2 sp steps
 * between 16 and 40.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.text.HtmlCompat;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.model.Favorite;
import br.com.peldafen.bibliasagrada.feminina.repository.DevotionalRepository;
import br.com.peldafen.bibliasagrada.feminina.util.AppStartupUtils;
import br.com.peldafen.bibliasagrada.feminina.util.FontHelper;
import br.com.peldafen.bibliasagrada.feminina.util.NotificationUtils;
import br.com.peldafen.bibliasagrada.feminina.util.ThemeHelper;
import br.com.apps.utils.ActivityNavigator;
import br.com.apps.utils.ButtonStyler;
import br.com.apps.utils.DateUtils;
import br.com.apps.utils.DialogUtils;
import br.com.apps.utils.DisplayUtils;
import br.com.apps.utils.HtmlColorUtils;
import br.com.apps.utils.LocaleSwitcher;
import br.com.apps.utils.LocaleUtils;
import br.com.apps.utils.MessageUtils;
import br.com.apps.utils.NetworkUtils;
import br.com.apps.utils.ShareUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;

public class DailyBreadActivity extends BaseActivity2 {

    /**
     * Built in initViews just before loadDetailContent runs, because loadDetailContent needs it to
     * look up the day's record.
     */
    private DevotionalRepository repository;
    /**
     * Record shown on screen, set by loadDetailContent; the star icon and FavoriteClickListener
     * read and toggle its favorite flag.
     */
    private Favorite favorite;

    private String appName;
    private TextView detailView = null;
    private TextView footerView = null;

    /**
     * Last mode passed to applyTheme, using the same 0/1/2 encoding as the SCREEN_MODE preference.
     */
    private int themeMode = 1;

    /**
     * Counters advanced in onResume: when they are equal pendingCount drops to 0, otherwise both
     * go up by one.
     */
    public int readCount;
    public int pendingCount = 1;

    private Button shareButton;
    private Button dayNightButton;
    private Button favoriteButton;
    private Button increaseFontButton;
    private Button decreaseFontButton;

    /**
     * getTextSize returns pixels, so dividing by scaledDensity gives sp. Example: 60 px at a
     * scaledDensity of 3 is 20 sp, and 20 - 2 = 18 passes the 16 floor, so 18 is applied and
     * saved. At 17 sp the result 15 is rejected and the size stays the same.
     */
    private void decreaseFontSize() {
        DisplayMetrics dm = DisplayUtils.getDisplayMetrics(this);
        float scaledDensity = detailView.getTextSize() / dm.scaledDensity;
        if (scaledDensity - 2 >= 16) {
            float fontNewSize = scaledDensity - 2;
            detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontNewSize);
            getPreferenceStore().putFloat("FONT_SIZE", fontNewSize);
        }
    }

    /**
     * Only looks up the buttons and sets arrow visibility; initViews attaches the click listeners
     * afterwards.
     */
    private void setupButtons() {
        shareButton = findViewById(R.id.share);
        ButtonStyler.applyColor(this, shareButton, R.color.button_color);

        dayNightButton = findViewById(R.id.day_night_mode);
        increaseFontButton = findViewById(R.id.increase_font);
        decreaseFontButton = findViewById(R.id.decrease_font);
        favoriteButton = findViewById(R.id.favorite);

        FloatingActionButton buttonLeft = findViewById(R.id.arrow_left);
        buttonLeft.setAlpha(0.8f);
        FloatingActionButton buttonRight = findViewById(R.id.arrow_right);
        buttonRight.setAlpha(0.8f);

        // The preference defaults to true, and setDefaultPreferences also writes true, so the
        // 80%-opaque arrows appear only if something stores false.
        if (getPreferenceStore().getBoolean("hideDirectionalButtonsbooleanDailyBread", true)) {
            buttonLeft.setVisibility(View.GONE);
            buttonRight.setVisibility(View.GONE);
        } else {
            buttonLeft.setVisibility(View.VISIBLE);
            buttonRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror of decreaseFontSize with a 40 sp ceiling. From 38 the size rises to 40; from 39 the
     * sum 41 is rejected and nothing changes.
     */
    private void increaseFontSize() {
        DisplayMetrics dm = DisplayUtils.getDisplayMetrics(this);
        float scaledDensity = detailView.getTextSize() / dm.scaledDensity;
        if (scaledDensity + 2 <= 40) {
            float fontNewSize = scaledDensity + 2;
            detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontNewSize);
            getPreferenceStore().putFloat("FONT_SIZE", fontNewSize);
        }
    }

    /**
     * Returns the SHOW_ADS preference, which is true when the key was never stored.
     */
    private boolean shouldShowAds() {
        boolean showAds = getPreferenceStore().getBoolean("SHOW_ADS", true);
        return showAds;
    }

    /**
     * Requires repository to be built already. Its findById result is used directly, so a record
     * must exist for the chosen id.
     */
    private void loadDetailContent() {
        int pk = getPreferenceStore().getInt("DAILY_BREAD_PK", 0);
        // A stored id of 0, or no stored id, falls back to today's id from DateUtils.
        if (pk == 0) pk = DateUtils.getTodayId();

        favorite = repository.findById(pk);

        String title = favorite.getTitle();
        String content = favorite.getContent();

        // Null title or content becomes empty, so the appends below never insert "null" and
        // replace() is never called on null.
        title = title == null ? "" : title;
        content = content == null ? "" : content;

        StringBuilder detailSb = new StringBuilder();

        boolean showTitleIn = getPreferenceStore().getBoolean("showTitleInDetailbooleanDailyBread", true);
        boolean replaceTitle = getPreferenceStore().getBoolean("replaceTitlebooleanDailyBread", true);
        String newTitle = getPreferenceStore().getString("newTitleStringDailyBread", "");

        // Optional bold header. With replaceTitle it shows newTitleStringDailyBread, which
        // setDefaultPreferences fills from DAILY_BREAD_TITLE or today's title; otherwise it shows
        // the record's own title.
        if (showTitleIn) {
            detailSb.append("<b>");
            if (replaceTitle) {
                if (newTitle != null) detailSb.append(newTitle);
                detailSb.append("</b>");
            } else {
                detailSb.append(title)
                        .append("</b>");
            }
        }

        // The record title is always repeated in bold below the header. Every ". " and every "?"
        // is followed by two line breaks, so each sentence becomes its own paragraph: "Pray.
        // Trust?" renders as "Pray." and "Trust?" with blank lines after each.
        detailSb.append("<p/>")
                .append("<br/>")
                .append("<b>")
                .append(title)
                .append("</b>")
                .append("<br/>")
                .append("<br/>")
                .append(content.replace(". ", ".<br/><br/>").replace("?", "?<br/><br/>"))
                .append(" ")
                .append("<br/>")
                .append("<br/>");

        // The attribution line shows the footer text, and tapping it opens the
        // daily_bread_attribution string as a link.
        String footer = getString(R.string.daily_bread_footer);
        TextView attributionView = findViewById(R.id.attribution);
        attributionView.setText(footer);
        String attribution = getString(R.string.daily_bread_attribution);
        attributionView.setVisibility(View.VISIBLE);
        attributionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attribution != null) {
                    ActivityNavigator.openLink(DailyBreadActivity.this, attribution);
                }
            }
        });

        detailSb.append("<b>")
                .append("</b>");

        // The view is looked up again here, so this method still works if it is called without
        // initViews having set detailView.
        detailView = findViewById(R.id.detailContent);
        if (detailView != null) {
            detailView.setText(HtmlCompat.fromHtml(detailSb.toString(), 0));

            FontHelper.applyFont(this, detailView, getPreferenceStore());

            // Sets the minimum height to the current line count plus two lines of spare space.
            detailView.setMinLines(detailView.getLineCount() + 2);
        }
    }

    /**
     * Builds text such as "3 of 10" from two stored ids and the locale's preposition. footerView
     * must already be set by initViews, and nothing is written when pagination is off.
     */
    private void updatePagination() {
        boolean showPagination = getPreferenceStore().getBoolean("showPaginationbooleanDailyBread", true);
        int currentId = getPreferenceStore().getInt("currentIdIntDailyBread", 1);
        int size = getPreferenceStore().getInt("lastIdintDailyBread", 1);

        if (showPagination) {
            String pagination = currentId +
                    " " + LocaleSwitcher.getString(this, R.string.preposition_of, getAppLocale()) +
                    " " + size;
            footerView.setText(pagination);
        }
    }

    /**
     * Runs on every resume, so the layout is inflated again and setDefaultPreferences overwrites
     * the DailyBread flags each time.
     */
    private void initViews() {
        setContentView(R.layout.fragment_daily_bread_detail);
        setDefaultPreferences(this);

        appName = getString(R.string.daily_bread);
        getPreferenceStore().putString("appNameStringDailyBread", appName);

        boolean hasNightMode = isNightModeEnabled();
        // -1 means SCREEN_MODE was never stored. The first run seeds it from the system night
        // mode: 0 (dark) if night mode is on, 1 (light) otherwise. After that the user's choice is
        // kept.
        if (getPreferenceStore().getInt("SCREEN_MODE", -1) == -1) {
            if (hasNightMode) {
                getPreferenceStore().putInt("SCREEN_MODE", 0);
            } else {
                getPreferenceStore().putInt("SCREEN_MODE", 1);
            }
        }

        // The mp3 file name depends on the stored language, which defaults to the device language.
        // Any language other than en, pt or es uses the English file.
        String defaultLanguage = LocaleUtils.getDeviceLanguage(this);
        String userLanguage = getPreferenceStore().getString("userlanguage", defaultLanguage);

        String mp3Path;
        switch (userLanguage) {
            case "en":
                mp3Path = getApplicationInfo().dataDir + "/mp3/pao_diario_en.mp3";
                break;
            case "pt":
                mp3Path = getApplicationInfo().dataDir + "/mp3/pao_diario.mp3";
                break;
            case "es":
                mp3Path = getApplicationInfo().dataDir + "/mp3/pao_diario_es.mp3";
                break;
            default:
                mp3Path = getApplicationInfo().dataDir + "/mp3/pao_diario_en.mp3";
                break;
        }

        // If the file is missing, the user sees a no-connection dialog when offline or is sent to
        // DashboardActivity when online. In both cases setup below still continues.
        boolean isDownloaded = new File(mp3Path).exists();

        if (!isDownloaded) {
            boolean hasInternetConnection = NetworkUtils.isConnected(this);
            if (!hasInternetConnection) {
                String atention = getString(R.string.attention);
                DialogUtils.showNoConnectionDialog(this, getPrimaryColor(), atention, true);
            } else {
                ActivityNavigator.startActivity(this, DashboardActivity.class);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }
        }

        // setDefaultPreferences has just stored "pao_diario" under this key, so this branch runs
        // on every call.
        String table = getPreferenceStore().getString("tableNameStringDailyBread", null);
        if (table != null) {

            // Reduces the language to en, pt or es so the next switch can map it to one of three
            // bare file names. Its default label shares the English case.
            switch (userLanguage) {
                case "en":
                case "pt":
                case "es":
                    break;
                default:
                    userLanguage = "en";
                    break;
            }

            switch (userLanguage) {
                default:
                case "en":
                    mp3Path = "pao_diario_en.mp3";
                    break;
                case "es":
                    mp3Path = "pao_diario_es.mp3";
                    break;
                case "pt":
                    mp3Path = "pao_diario.mp3";
                    break;
            }

            // The repository receives the table name and the bare mp3 file name, not the full
            // data-directory path checked above.
            repository = new DevotionalRepository(this, "pao_diario", mp3Path);

            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                try {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                } catch (Exception ignored) {
                }
            }
            // A primary color of 0 leaves the action bar background unchanged.
            int colorPrimaryId = getPrimaryColor();
            if (colorPrimaryId != 0) {
                try {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(colorPrimaryId));
                } catch (Exception ignored) {
                }
            }
            String htmlString = HtmlColorUtils.colorize(getString(R.color.action_bar_title_color), appName);
            getSupportActionBar().setTitle(HtmlCompat.fromHtml(htmlString, 0));

            LinearLayout adView = findViewById(R.id.adView);

            detailView = findViewById(R.id.detailContent);
            footerView = findViewById(R.id.dictionary_detail_footer);

            LinearLayout favoriteLayout = findViewById(R.id.favoriteLayout);

            setupButtons();

            // applyTheme uses dayNightButton and detailView, so it must run after setupButtons and
            // the detailView lookup.
            applyTheme(getPreferenceStore().getInt("SCREEN_MODE", 1));
            // The single-argument setTextSize uses sp, the same unit the font buttons store under
            // FONT_SIZE, so a saved size comes back unchanged; the default is 20 sp.
            float fontSize = getPreferenceStore().getFloat("FONT_SIZE", 20.0f);
            detailView.setTextSize(fontSize);

            // There is no else branch, so gravity is only ever set to centered, never reset.
            boolean center = getPreferenceStore().getBoolean("centerHorizontalbooleanDailyBread", true);
            if (center) {
                detailView.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String sourceScreen = extras.getString("SOURCE_SCREEN");
            }

            // Runs after the repository exists, and before the favorite star below reads favorite.
            loadDetailContent();

            // Shares the rendered plain text of the detail view, so HTML tags are not included,
            // along with the share signature and the localized chooser title.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String detail = detailView.getText().toString();
                    String publisherName = LocaleSwitcher.getString(DailyBreadActivity.this, R.string.publisher_name, getAppLocale());
                    String shareVia = LocaleSwitcher.getString(DailyBreadActivity.this, R.string.share_via, getAppLocale());
                    ShareUtils.shareText(DailyBreadActivity.this, getShareSignature(), detail, shareVia);
                }
            });
            // A long press on each button shows its label as a toast and returns true, so no click
            // event follows.
            shareButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MessageUtils.showToast(DailyBreadActivity.this, getString(R.string.share));
                    return true;
                }
            });

            boolean showAddToFavorite = getPreferenceStore().getBoolean("showAddToFavoritebooleanDailyBread", true);
            if (showAddToFavorite) {
                favoriteLayout.setVisibility(View.VISIBLE);
            } else {
                favoriteLayout.setVisibility(View.GONE);
            }

            // The star icon reflects the record's current favorite state; this block attaches only
            // a long-press handler to the button.
            int star = favorite.isFavorite() ? R.drawable.staron : R.drawable.staroff;
            favoriteButton.setBackgroundResource(star);
            favoriteButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MessageUtils.showToast(DailyBreadActivity.this, getString(R.string.favorites));
                    return true;
                }
            });
            // Cycles 0 → 1 → 2 → 0 (dark, light, sepia). A stored value outside 0–2 passes through
            // unchanged. The theme is applied first and then saved, so the next press continues
            // from the new mode.
            dayNightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int mode = getPreferenceStore().getInt("SCREEN_MODE", 1);
                    switch (mode) {
                        case 0:
                            mode = 1;
                            break;
                        case 1:
                            mode = 2;
                            break;
                        case 2:
                            mode = 0;
                            break;
                    }
                    applyTheme(mode);
                    getPreferenceStore().putInt("SCREEN_MODE", mode);
                }
            });
            dayNightButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MessageUtils.showToast(DailyBreadActivity.this, getString(R.string.day_night_mode));
                    return true;
                }
            });
            // Each press moves the size by 2 sp, limited by increaseFontSize and decreaseFontSize.
            increaseFontButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    increaseFontSize();
                }
            });
            increaseFontButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MessageUtils.showToast(DailyBreadActivity.this, getString(R.string.increase_font));
                    return true;
                }
            });
            decreaseFontButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    decreaseFontSize();
                }
            });
            decreaseFontButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    MessageUtils.showToast(DailyBreadActivity.this, getString(R.string.decrease_font));
                    return true;
                }
            });
        }
    }

    /**
     * Writes fixed display flags on every call, so they override any earlier values. The header
     * title comes from DAILY_BREAD_TITLE, or from today's title from DateUtils when that
     * preference is empty.
     */
    public void setDefaultPreferences(Context c) {
        String dailyBreadTitle = getPreferenceStore().getString("DAILY_BREAD_TITLE", "");
        dailyBreadTitle = dailyBreadTitle.equals("") ? DateUtils.getTodayTitle(c) : dailyBreadTitle;
        getPreferenceStore().putString("tableNameStringDictionary", "pao_diario");
        getPreferenceStore().putString("tableNameStringDailyBread", "pao_diario");
        getPreferenceStore().putString("appNameStringDailyBread", c.getString(R.string.daily_bread));
        getPreferenceStore().putInt("appNameResourceIdIntDailyBread", R.string.daily_bread);
        getPreferenceStore().putBoolean("showTitleNumbersbooleanDailyBread", false);
        getPreferenceStore().putBoolean("showTitleInDetailbooleanDailyBread", true);
        getPreferenceStore().putBoolean("showAddToFavoritebooleanDailyBread", false);
        getPreferenceStore().putBoolean("allowMultiLevelbooleanDailyBread", true);
        getPreferenceStore().putBoolean("hideDirectionalButtonsbooleanDailyBread", true);
        getPreferenceStore().putBoolean("centerHorizontalbooleanDailyBread", false);
        getPreferenceStore().putBoolean("replaceTitlebooleanDailyBread", true);
        getPreferenceStore().putString("newTitleStringDailyBread", dailyBreadTitle);
        getPreferenceStore().putBoolean("showPaginationbooleanDailyBread", false);
    }

    /**
     * Mode 0 gives dark gray with white text and a moon icon, 1 gives white with black text and a
     * sun icon, and 2 gives #CCA17F with black text and a sepia icon. Any other value only records
     * themeMode and restyles the button. dayNightButton and detailView must already be set.
     */
    public void applyTheme(int mode) {
        themeMode = mode;
        LinearLayout detailLayout = findViewById(R.id.detailLayout);
        switch (mode) {
            case 0:
                dayNightButton.setBackgroundResource(R.drawable.moon);
                detailView.setBackgroundColor(Color.DKGRAY);
                detailView.setTextColor(Color.parseColor("#FFFFFF"));
                detailLayout.setBackgroundColor(Color.DKGRAY);
                break;
            case 2:
                dayNightButton.setBackgroundResource(R.drawable.sepia);
                detailView.setBackgroundColor(Color.parseColor("#CCA17F"));
                detailView.setTextColor(Color.parseColor("#000000"));
                detailLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                detailLayout.setBackgroundColor(Color.parseColor("#CCA17F"));
                break;
            case 1:
                dayNightButton.setBackgroundResource(R.drawable.sun);
                detailView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                detailView.setTextColor(Color.parseColor("#000000"));
                detailLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                break;
        }

        ButtonStyler.applyColor(this, dayNightButton, R.color.button_color);
    }

    /**
     * After the default back handling, moves to DashboardActivity with a slide animation and
     * finishes this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityNavigator.navigateTo(DailyBreadActivity.this, DashboardActivity.class);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        finish();
    }

    /**
     * Only calls super; all view setup happens in onResume.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Every menu item, including the home button, leads to DashboardActivity; the method returns
     * false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActivityNavigator.navigateTo(this, DashboardActivity.class);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        return false;
    }

    /**
     * Removes the keep-screen-on flag that onResume may have set.
     */
    @Override
    protected void onPause() {
        super.onPause();
        DisplayUtils.clearKeepScreenOn(this);
    }

    /**
     * Runs initViews before everything else, so the keep-screen, counter and background steps act
     * on the newly inflated layout.
     */
    @Override
    public void onResume() {
        super.onResume();
        initViews();

        AppStartupUtils.onActivityResume(this);

        // KEEP_SCREEN_ACTIVE defaults to true, so the screen stays on unless the user stored
        // false; onPause clears it.
        boolean keepScreenActive = getPreferenceStore().getBoolean("KEEP_SCREEN_ACTIVE", true);
        if (keepScreenActive) {
            DisplayUtils.keepScreenOn(this);
        }

        if (pendingCount == readCount) {
            pendingCount = 0;
        } else {
            pendingCount++;
            readCount++;
        }

        boolean showAds = getPreferenceStore().getBoolean("SHOW_NOT_RELEVANTS_ADS", false);
        // The notification offer is made once: the flag is set to false right after the offer, so
        // later resumes skip it.
        if (getPreferenceStore().getBoolean("OFFER_DAILY_BREAD_NOTIFICATION", true)) {
            NotificationUtils.offerDailyBreadNotification(this);
            getPreferenceStore().putBoolean("OFFER_DAILY_BREAD_NOTIFICATION", false);
        }

        // Sets the outer layout background from ThemeHelper's screen mode, with the same colors
        // applyTheme uses for modes 0, 1 and 2.
        int theme = ThemeHelper.getScreenMode(getPreferenceStore());
        View dailyBreadDetailLayout = findViewById(R.id.detailLayout);
        switch (theme) {
            case 0:
                dailyBreadDetailLayout.setBackgroundColor(Color.DKGRAY);
                break;
            case 1:
                dailyBreadDetailLayout.setBackgroundColor(Color.WHITE);
                break;
            case 2:
                dailyBreadDetailLayout.setBackgroundColor(Color.parseColor("#CCA17F"));
                break;
        }
    }

    /**
     * Toggles the favorite flag of the displayed record, swaps the star icon and shows a localized
     * added or removed toast.
     */
    private class FavoriteClickListener implements View.OnClickListener {

        private Button favoriteButton;

        /**
         * This constructor leaves favoriteButton null, so onClick needs an instance made with the
         * two-argument constructor.
         */
        private FavoriteClickListener() {
        }

        private FavoriteClickListener(Button favoriteButton, int index) {
            this.favoriteButton = favoriteButton;
        }

        @Override
        public void onClick(View v) {
            // The flag is flipped on the in-memory record held in favorite, and the icon and
            // message below read the new value.
            favorite.setFavorite(!favorite.isFavorite());
            int star = favorite.isFavorite() ? R.drawable.staron : R.drawable.staroff;
            favoriteButton.setBackgroundResource(star);
            String message = favorite.isFavorite() ? LocaleSwitcher.getString(DailyBreadActivity.this, R.string.added_to_favorites, getAppLocale()) : LocaleSwitcher.getString(DailyBreadActivity.this, R.string.removed_from_favorites, getAppLocale());
            MessageUtils.showToast(DailyBreadActivity.this, message);
        }
    }
}

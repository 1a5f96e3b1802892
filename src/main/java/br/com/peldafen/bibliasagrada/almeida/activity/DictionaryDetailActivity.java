/*
 * Shows one dictionary entry at a time as HTML text with an optional picture, and lets the user
 * page through entries, mark favorites, resize the font, cycle colour modes and share the text.
 * Most state is shared through the preference store: the current entry id, the first and last id
 * of the range, font size and screen mode. Navigation listeners change the stored id and call
 * loadEntry, which reads it back and hands the entry to displayEntry for rendering. onCreate must
 * bind views before the action bar, settings and listeners touch them. Pictures are cleared on
 * pause or stop and reloaded on resume, while onDestroy sets the finished flag so late callbacks
 * return early before listeners and references are dropped.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.util.ActivityLauncher;
import app.util.ColorUtils2;
import app.util.DisplayUtil;
import app.util.DrawableTinter;
import app.util.PreferenceStore;
import app.util.HtmlUtils;
import app.util.ShareHelper;
import app.util.ToastUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;
import androidx.core.text.HtmlCompat;

import ads.ActivityBootstrap;
import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.Dictionary;
import br.com.peldafen.bibliasagrada.almeida.repository.DictionaryRepository;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;
import br.com.peldafen.bibliasagrada.almeida.util.TypefaceUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;


/**
 * Many methods and listeners check the volatile finished flag first, so any new callback that can
 * run after onDestroy should also return early when it is set.
 */
public class DictionaryDetailActivity extends BaseAppCompatActivity {

    // UI
    private ImageView pictureView;
    /**
     * Shows the rendered entry; the font buttons change its size in sp, and setScreenMode sets its
     * colours.
     */
    private TextView contentView;
    /**
     * Filled only when the showPagination preference is on, with the text "current of last".
     */
    private TextView paginationView;
    private Button favoriteButton;
    private Button screenModeButton;
    private Button fontIncreaseButton;
    /**
     * Turns the current pixel size back into sp by dividing by scaledDensity, then adds 2 sp if
     * the result stays at or below 40. Example: 60 px at scaledDensity 3 is 20 sp, and 22 ≤ 40, so
     * the view becomes 22 sp and 22 is saved.
     */
    private void fontIncreaseClick() {
        if (this.contentView != null && !this.finished) {
            // Get display metrics for density
            final android.util.DisplayMetrics metrics = DisplayUtil.getDisplayMetrics(this);
            // getTextSize returns pixels, so this division is needed to compare against limits
            // given in sp.
            float current = this.contentView.getTextSize() / metrics.scaledDensity;
            float max = 40.0f;
            float step = 2.0f;
            // The step is skipped rather than clamped, so at 39 sp (41 > 40) the size stays at 39.
            if (current + step <= max) {
                float newSize = current + step;
                this.contentView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, newSize);
                PreferenceStore preferences = this.getSpUtil();
                // Saved under FONT_SIZE, which loadSettings reads the next time the activity is
                // created.
                preferences.putFloat("FONT_SIZE", newSize);
            }
        }
    }
    private Button fontDecreaseButton;

    /**
     * Mirrors fontIncreaseClick with a floor of 16 sp. Example: 18 sp becomes 16, but at 16 the
     * result would be 14 < 16, so nothing changes.
     */
    private void fontDecreaseClick() {
        if (this.contentView != null && !this.finished) {
            // Get display metrics for density
            final android.util.DisplayMetrics metrics = DisplayUtil.getDisplayMetrics(this);
            // Convert pixels to dp
            float currentFontSize = this.contentView.getTextSize() / metrics.scaledDensity;
            float minFontSize = 16.0f;
            float step = 2.0f;
            // As with the increase, a step that would cross the limit is refused rather than
            // clamped.
            if (currentFontSize - step >= minFontSize) {
                float newSize = currentFontSize - step;
                this.contentView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, newSize);
                PreferenceStore preferences = this.getSpUtil();
                preferences.putFloat("FONT_SIZE", newSize);
            }
        }
    }
    private Button shareButton;
    private FloatingActionButton previousButton;
    private FloatingActionButton nextButton;

    // Data
    private Dictionary dictionary;
    /**
     * Taken from the SOURCE_SCREEN extra; onOptionsItemSelected compares it with
     * "FAVORITES_SCREEN" to choose where Up leads.
     */
    private String sourceScreen;

    // Repository
    private DictionaryRepository dictionaryRepository;

    // Helpers
    private WeakReference<ActivityBootstrap> taskRef;
    /**
     * Created on the first scheduleScrollToTop call and reused afterwards; it holds the ScrollView
     * only weakly.
     */
    private ScrollToTopTask scrollRunnable;
    /**
     * Volatile and set first in onDestroy, so listeners and Glide callbacks that run later see it
     * and do nothing.
     */
    private volatile boolean finished = false;

    // State
    private int screenMode;

    /**
     * If the activity is already finishing or destroyed after the base onCreate, no layout,
     * listeners or bootstrap are set up.
     */
    @Override
    @SuppressLint("InjectedResource")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.isFinishing() || this.isDestroyed()) {
            return;
        }

        // Must come before initViews, because every findViewById below depends on this layout.
        this.setContentView(R.layout.dictionary_activity_dictionary_detail);

        // Order matters: views are found first, setupActionBar colours contentView, loadSettings
        // applies mode and font and loads the entry, and only then are listeners attached to the
        // bound buttons.
        this.initViews();
        this.setupActionBar();
        this.loadSettings();
        this.setupClickListeners();
        // Started last, after the UI is ready.
        this.startGuide();
    }

    /**
     * Any exception while finding views is swallowed and leaves the fields null. This is why later
     * code null-checks each view before use.
     */
    private void initViews() {
        if (this.finished) return;

        try {
            // Apply background color
            LinearLayout bg = findViewById(R.id.bg);
            int bgColor = this.getSavedThemeColor();
            // A saved theme colour of 0 leaves the layout's own background unchanged.
            if (bgColor != 0 && bg != null) {
                bg.setBackgroundColor(bgColor);
            }

            // Find views
            this.contentView = findViewById(R.id.contentTextView);
            this.paginationView = findViewById(R.id.paginationView);
            this.pictureView = findViewById(R.id.pictureView);

            // Buttons are bound here, inside the same try, so a failure above also leaves all
            // buttons null.
            this.bindViews();
        } catch (Exception e) { }
    }

    private void bindViews() {
        this.shareButton = findViewById(R.id.shareButton);
        this.screenModeButton = findViewById(R.id.screenModeButton);
        this.fontIncreaseButton = findViewById(R.id.fontIncreaseButton);
        this.fontDecreaseButton = findViewById(R.id.fontDecreaseButton);
        this.favoriteButton = findViewById(R.id.favoriteButton);
        this.previousButton = findViewById(R.id.previousButton);
        this.nextButton = findViewById(R.id.nextButton);

        if (this.shareButton != null) {
            // The share button's background drawable is tinted white.
            DrawableTinter.paintBackgroundResource(this, this.shareButton, R.color.md_white_1000);
        }

        // Hide/show buttons based on settings
        if (this.getSpUtil().getBoolean("hideDirectionalButtonsbooleanDictionary", false)) {
            // Hide the FAB buttons
            if (this.nextButton != null) this.nextButton.setVisibility(View.GONE);
            if (this.previousButton != null) this.previousButton.setVisibility(View.GONE);

        } else {
            // Show the FAB buttons
            if (this.nextButton != null) {
                // Both FABs are shown at 0.4 alpha so they stay see-through over the entry text;
                // the preference hides them entirely instead.
                this.nextButton.setVisibility(View.VISIBLE);
                this.nextButton.setAlpha(0.4F);
            }
            if (this.previousButton != null) {
                this.previousButton.setVisibility(View.VISIBLE);
                this.previousButton.setAlpha(0.4F);
            }
        }

        // Share and favorite visibility
        boolean showShare = this.getSpUtil().getBoolean("share", true);

        if (this.shareButton != null) {
            // Share is shown by default (true), while the favorite container below is hidden by
            // default (false).
            this.shareButton.setVisibility(showShare ? View.VISIBLE : View.GONE);

        }

        boolean showFav = this.getSpUtil().getBoolean("showAddToFavoritebooleanDictionary", false);
        // Visibility is set on the container, not on favoriteButton itself.
        LinearLayout favView = findViewById(R.id.favoriteContainer);
        if (favView != null) {
            int visibility = showFav ? View.VISIBLE : View.GONE;
            favView.setVisibility(visibility);
        }
    }

    /**
     * Creates the ActivityBootstrap, keeps only a weak reference to it, then calls prepare and
     * start in that order. onDestroy calls destroy on it if it is still reachable, and any
     * exception here is ignored.
     */
    private void startGuide() {
        if (this.finished || this.isFinishing() || this.isDestroyed()) return;

        try {
            ActivityBootstrap activityBootstrap = new ActivityBootstrap(this);
            // Kept weakly, so onDestroy can only destroy the bootstrap if something else still
            // holds it.
            this.taskRef = new WeakReference<>(activityBootstrap);
            activityBootstrap.prepare();
            activityBootstrap.start(this);
        } catch (Exception e) { }
    }

    /**
     * Enables the Up arrow, paints the bar with the saved theme colour when it is non-zero, and
     * builds an HTML title from the page title and the stored dictionary name.
     */
    private void setupActionBar() {
        if (this.finished) return;

        ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);

            int bgColor = this.getSavedThemeColor();
            // manipulateColor is given factor 0.5 to derive the content text colour from the bar
            // colour. setScreenMode in loadSettings later sets the text colour again for modes 0
            // to 2, so this value only remains when that call returns early or the mode is outside
            // 0 to 2.
            int textColor = ColorUtils2.manipulateColor(bgColor, 0.5F);

            if (bgColor != 0) {
                ColorDrawable colorDrawable = new ColorDrawable(bgColor);
                supportActionBar.setBackgroundDrawable(colorDrawable);
            }

            String dictionaryName = this.getSpUtil().getString("appNameStringDictionary", "");
            String htmlTitle = HtmlUtils.getHtmlTitle(this.getString(R.string.page_title), dictionaryName);
            // HtmlCompat flag 0 is FROM_HTML_MODE_LEGACY.
            supportActionBar.setTitle(HtmlCompat.fromHtml(htmlTitle, 0));

            if (this.contentView != null) {
                this.contentView.setTextColor(textColor);
            }
        }
    }

    /**
     * Applies screen mode, font size and centring, records the id range, and loads the entry. It
     * does all this inside one try, so an exception stops the remaining steps without notice.
     */
    private void loadSettings() {
        if (this.finished) return;

        try {
            // Screen mode
            this.screenMode = this.getSpUtil().getInt("SCREEN_MODE", 1);
            this.setScreenMode(this.screenMode);

            // Font size
            float size = this.getSpUtil().getFloat("FONT_SIZE", 20.0F);
            if (this.contentView != null) {
                // The float overload of setTextSize uses sp, which matches the sp values the font
                // buttons store; the default is 20 sp.
                this.contentView.setTextSize(size);
            }

            // Center text
            if (this.getSpUtil().getBoolean("centerHorizontalbooleanDictionary", false)) {
                if (this.contentView != null) {
                    // Centring is only ever switched on here; nothing in this class switches it
                    // back off.
                    this.contentView.setGravity(Gravity.CENTER_HORIZONTAL);
                }
            }

            // Source screen
            if (this.getIntent().getExtras() != null) {
                // The id range is saved and an entry is loaded only when the intent carries
                // extras; without them the content view stays empty.
                this.sourceScreen = this.getIntent().getExtras().getString("SOURCE_SCREEN");

                // Entry ID
                int lastReadId = this.getSpUtil().getInt("currentIdIntDictionary", 0);

                int minId = 0;
                int maxId = 0;

                // Repository and range
                String tableName = this.getTableName();
                // The table name comes from preferences with an empty-string default; the
                // repository is obtained per call from getDictionaryRepository.
                if (tableName != null) {
                    DictionaryRepository repo = this.getDictionaryRepository(tableName);
                    if (repo != null) {
                        minId = repo.getMinId();
                        maxId = repo.getMaxId();

                        // Save range
                        this.getSpUtil().putInt("firstIdintDictionary", minId);
                        // The range is stored so the previous and next listeners can check bounds
                        // from preferences without querying the repository on each tap.
                        this.getSpUtil().putInt("lastIdintDictionary", maxId);
                    }
                }

                // loadEntry takes the id from currentIdIntDictionary in preferences, not from the
                // intent.
                this.loadEntry();
            }
        } catch (Exception e) { }
    }

    /**
     * The glideReleased flag makes repeated calls from onPause, onStop and onDestroy do the work
     * only once, until onResume resets it. The clear is skipped when the activity is finishing or
     * destroyed, but the flag is still set.
     */
    private void releaseGlide() {
        if (this.glideReleased) return;

        try {
            if (this.pictureView != null && !this.isFinishing() && !this.isDestroyed()) {
                Glide.with(this).clear(this.pictureView);
            }
        } catch (Exception e) { }
        // Set even when the clear was skipped or threw, so onResume will still reload the picture.
        this.glideReleased = true;
    }

    private String getTableName() {
        return this.getSpUtil().getString("tableNameStringDictionary", "");
    }

    /**
     * Each anonymous listener reaches the activity through the weak reference and rechecks
     * finished. Every listener is also stored in a field so clearClickListeners and clearFields
     * can drop it in onDestroy.
     */
    private void setupClickListeners() {
        if (this.finished) return;

        // Listeners reach the activity through a weak reference
        final WeakReference<DictionaryDetailActivity> activityRef = new WeakReference<>(this);

        // Share button
        this.shareListener = new View.OnClickListener() {public void onClick(View view) {
            // A cleared reference or a finished activity means the tap is ignored.
            DictionaryDetailActivity activity = activityRef.get();
            if (activity == null || activity.finished || activity.contentView == null) return;

            // Shares the visible text, where HTML is already rendered, so tags are not included;
            // the site URL from resources goes with it.
            String normalShareText = activity.contentView.getText().toString();
            String siteUrl = activity.getString(R.string.siteUrl);
            ShareHelper.shareWithoutFacebook(activity, activity.getAppInfo(), normalShareText, siteUrl);
        }};

        // Favorite button
        this.favoriteListener = new FavoriteClickListener(this.favoriteButton);

        // Screen mode button
        this.screenModeListener = new View.OnClickListener() {public void onClick(View view) {

            // The mode is read from preferences rather than the screenMode field, so the cycle
            // continues from the last saved value.
            DictionaryDetailActivity activity = activityRef.get();
            if (activity == null || activity.finished) return;

                // Cycles 0 to 1 to 2 and back to 0. Example: a stored 2 becomes 0, the dark grey
                // mode. A stored value outside 0 to 2 is left unchanged.
                int mode = activity.getSpUtil().getInt("SCREEN_MODE", 1);
                int nextMode = mode;
                switch (mode) {
                    case 0:
                        nextMode = 1;
                        break;
                    case 1:
                        nextMode = 2;
                        break;
                    case 2:
                        nextMode = 0;
                        break;
                }
                // The colours are applied first and the new mode is then saved, so loadSettings
                // restores it on the next launch.
                activity.setScreenMode(nextMode);
                activity.getSpUtil().putInt("SCREEN_MODE", nextMode);
        }};

        // Font buttons
        this.fontIncreaseListener = new View.OnClickListener() {public void onClick(View view) {

            DictionaryDetailActivity activity = activityRef.get();
            if (activity == null || activity.finished) return;

            // The size logic and its limits live in fontIncreaseClick.
            activity.fontIncreaseClick();
        }};

        this.fontDecreaseListener = new View.OnClickListener() {public void onClick(View view) {

            DictionaryDetailActivity activity = activityRef.get();
            if (activity == null || activity.finished) return;

                activity.fontDecreaseClick();
        }};

        // Navigation buttons
        this.previousListener = new View.OnClickListener() {public void onClick(View view) {

            DictionaryDetailActivity activity = activityRef.get();
            if (activity == null || activity.finished) return;

            // The lower bound is the minimum id stored by loadSettings; if it was never stored, it
            // defaults to 0.
            int minId = activity.getSpUtil().getInt("firstIdintDictionary", 0);
            int currentId = activity.getSpUtil().getInt("currentIdIntDictionary", 0);

            // Try to move to previous entry if not at start
            if (currentId > minId) {
                currentId--;
                activity.getSpUtil().putInt("currentIdIntDictionary", currentId);
                activity.loadEntry();
            }
        }};

        // Next button with bounds checking
        this.nextListener = new View.OnClickListener() {public void onClick(View view) {

            DictionaryDetailActivity activity = activityRef.get();
            if (activity == null || activity.finished) return;

            // If loadSettings never stored the range, maxId defaults to 0 and any positive id
            // fails the check below, so next does nothing.
            int maxId = activity.getSpUtil().getInt("lastIdintDictionary", 0);
            int currentId = activity.getSpUtil().getInt("currentIdIntDictionary", 0);

            // Example: with max 250 and current 249, current becomes 250 and is loaded; at 250 the
            // tap is ignored.
            if (currentId < maxId) {
                currentId++;
                activity.getSpUtil().putInt("currentIdIntDictionary", currentId);
                activity.loadEntry();
            }
        }};

        // Apply click listeners
        if (this.shareButton != null) {
            this.shareButton.setOnClickListener(this.shareListener);
        }
        if (this.favoriteButton != null) {
            this.favoriteButton.setOnClickListener(this.favoriteListener);
        }
        if (this.screenModeButton != null) {
            this.screenModeButton.setOnClickListener(this.screenModeListener);
        }
        if (this.fontIncreaseButton != null) {
            this.fontIncreaseButton.setOnClickListener(this.fontIncreaseListener);
        }
        if (this.fontDecreaseButton != null) {
            this.fontDecreaseButton.setOnClickListener(this.fontDecreaseListener);
        }
        if (this.previousButton != null) {
            this.previousButton.setOnClickListener(this.previousListener);
        }
        if (this.nextButton != null) {
            this.nextButton.setOnClickListener(this.nextListener);
        }

        // The same weak reference is passed on so the long-click toasts follow the same lifetime
        // rules.
        this.setupLongClickListeners(activityRef);
    }

    /**
     * Each long press shows a short toast that names the button's action. Previous and next get no
     * long-click listener.
     */
    private void setupLongClickListeners(WeakReference<DictionaryDetailActivity> activityRef) {
        // Long click listeners
        View.OnLongClickListener shareLongClick = new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                DictionaryDetailActivity activity = activityRef.get();
            if (activity != null && !activity.finished) {
                ToastUtils.showShortBottom(activity, activity.getString(R.string.share));
            }
                // Returning true consumes the long press, so the button's click listener does not
                // also fire.
                return true;
            }
        };

        View.OnLongClickListener favoriteLongClick = new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                DictionaryDetailActivity activity = activityRef.get();
                if (activity != null && !activity.finished) {
                    ToastUtils.showShortBottom(activity, activity.getString(R.string.add_or_remove_to_favorites));
                }
                return true;
            }
        };

        View.OnLongClickListener screenModeLongClick = new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                DictionaryDetailActivity activity = activityRef.get();
                if (activity != null && !activity.finished) {
                    ToastUtils.showShortBottom(activity, activity.getString(R.string.day_night_mode));
                }
                return true;
            }
        };

        View.OnLongClickListener fontBiggerLongClick = new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                DictionaryDetailActivity activity = activityRef.get();
                if (activity != null && !activity.finished) {
                    ToastUtils.showShortBottom(activity, activity.getString(R.string.font_increase));
                }
                return true;
            }
        };

        View.OnLongClickListener fontSmallerLongClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DictionaryDetailActivity activity = activityRef.get();
                if (activity != null && !activity.finished) {
                    ToastUtils.showShortBottom(activity, activity.getString(R.string.font_reduce));
                }
                return true;
            }
        };

        // Apply long click listeners
        if (this.shareButton != null) {
            this.shareButton.setOnLongClickListener(shareLongClick);
        }
        if (this.favoriteButton != null) {
            this.favoriteButton.setOnLongClickListener(favoriteLongClick);
        }
        if (this.screenModeButton != null) {
            this.screenModeButton.setOnLongClickListener(screenModeLongClick);
        }

        if (this.fontIncreaseButton != null) {
            this.fontIncreaseButton.setOnLongClickListener(fontBiggerLongClick);
        }

        if (this.fontDecreaseButton != null) {
            this.fontDecreaseButton.setOnLongClickListener(fontSmallerLongClick);
        }
    }

    /**
     * Loads the entry for the stored id and renders it. An id of 0 or less, a null table name or
     * repository, or a null entry leaves the current content as it is. Exceptions are ignored.
     */
    private void loadEntry() {
        if (this.finished) return;

        try {
            // Get current entry ID
            int currentId = this.getSpUtil().getInt("currentIdIntDictionary", 0);

            // Get repository
            if (currentId > 0) {
                // Both the table name and the repository are looked up again on every call, not
                // cached here.
                String tableName = this.getTableName();
                if (tableName == null) return;

                DictionaryRepository repository = this.getDictionaryRepository(tableName);
                if (repository == null) return;

                // The field is replaced before the null check, so a missing entry sets dictionary
                // to null while the old text stays on screen; the favorite listener then does
                // nothing.
                this.dictionary = repository.getDictionaryEntry(currentId);

                if (this.dictionary != null) {
                    this.displayEntry();
                }
            }
        } catch (Exception e) { }
    }

    /**
     * Builds the HTML text from title and body according to the title preferences, sets the
     * favorite icon and colours, then schedules a scroll to the top and refreshes pagination.
     */
    private void displayEntry() {
        if (this.finished || this.dictionary == null) return;

        try {
            // Load picture
            String pictureUrl = this.dictionary.getPictureUrl();
            // A non-null URL makes the picture view visible before loading; the load failure
            // callback hides it again.
            if (pictureUrl != null && this.pictureView != null && !this.finished && !this.isFinishing() && !this.isDestroyed()) {
                this.pictureView.setVisibility(View.VISIBLE);

                if (!this.finished && !this.isFinishing() && !this.isDestroyed()) {
                    // Glide.with(this) ties the request to this activity's lifecycle; the target
                    // is pictureView.
                    Glide.with(this)
                            .load(pictureUrl)
                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        // handleReady returns false, so Glide still puts the
                                        // drawable into the view itself.
                                        return this.handleReady(resource, model, target, dataSource, isFirstResource);
                                    }

                                    public boolean handleReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // Runs asynchronously, so it checks finished and the field
                                        // again; returning false leaves Glide's own error handling
                                        // in place.
                                        if (!finished && pictureView != null) {
                                            pictureView.setVisibility(View.GONE);

                                        }
                                        return false;
                                    }
                                })
                            .into(this.pictureView);
                }
            }

            // Build content
            String title = this.dictionary.getTitle();
            String body = this.dictionary.getDescription();

            // It stays empty when title or body is null, and then the content view is set to empty
            // text.
            StringBuilder contentBuilder = new StringBuilder();

            // Show title option
            boolean showTitle = this.getSpUtil().getBoolean("showTitleInDetailbooleanDictionary", false);
            boolean showIds = this.getSpUtil().getBoolean("showTitleNumbersbooleanDictionary", false);
            boolean changeTitle = this.getSpUtil().getBoolean("replaceTitlebooleanDictionary", false);

            if ((title != null) && (body != null)) {

                String dbStringTitle = this.getSpUtil().getString("newTitleStringDictionary", "");

                // Example: with showTitle and showIds on, id 12 and title "Term", the builder
                // holds "<b>12 - Term</b><br/><br/>" followed by the body.
                if (showTitle) {
                    contentBuilder.append("<b>");
                    if (showIds) {
                        int indexId = this.getSpUtil().getInt("currentIdIntDictionary", 0);
                        contentBuilder.append(indexId).append(" - ");

                    }
                    // When replaceTitle is on, newTitleStringDictionary is used instead of the
                    // entry title; with its empty default the bold line is blank apart from any id
                    // prefix.
                    if ((changeTitle) && (dbStringTitle != null)) {
                        contentBuilder.append(dbStringTitle);
                    } else {
                        contentBuilder.append(title);
                    }
                    contentBuilder.append("</b><br/><br/>");
                }
                contentBuilder.append(body);
            }

            // Set favorite icon
            if (this.favoriteButton != null) {
                // A filled heart means favorite and an outlined heart means not;
                // FavoriteClickListener uses the same pair.
                int iconRes = this.dictionary.isFavorite() ? R.mipmap.ic_favorite_white_24dp : R.mipmap.ic_favorite_border_white_24dp;
                this.favoriteButton.setBackgroundResource(iconRes);
            }

            // Display content
            if (this.contentView != null) {
                String htmlContent = contentBuilder.toString();
                if (htmlContent != null) {
                    this.contentView.setText(HtmlCompat.fromHtml(htmlContent, 0));

                    LinearLayout linearLayout = findViewById(R.id.layoutBg);
                    if (linearLayout != null) {
                        // The layout background is chosen by ThemeColors from the current
                        // screenMode field.
                        ThemeColors.applyLayoutBackground(this.screenMode, linearLayout);
                    }

                    // The typeface is applied after setText so it covers the new content.
                    TypefaceUtil.applyFontType(this, this.contentView, this.getSpUtil());
                    // The minimum height is the current line count plus two lines, which keeps a
                    // little space below the last line.
                    this.contentView.setMinLines(this.contentView.getLineCount() + 2);

                }
            }

            // Schedule scroll to top
            this.scheduleScrollToTop();

            // Update pagination
            this.updatePagination();
        } catch (Exception e) { }
    }

    /**
     * Example: with current id 12, last id 250 and the "of" string, the text reads "12 of 250".
     * The text colour follows the screen mode read from preferences.
     */
    private void updatePagination() {
        if (this.finished || !this.getSpUtil().getBoolean("showPaginationbooleanDictionary", false)) return;

        if (this.paginationView != null) {

            int currentId = this.getSpUtil().getInt("currentIdIntDictionary", 0);
            int lastId = this.getSpUtil().getInt("lastIdintDictionary", 0);

            String of = this.getString(R.string.of);

            // The last id is whatever loadSettings stored, or 0 when no range was saved.
            String paginationText = currentId + " " + of + " " + lastId;

            this.paginationView.setText(paginationText);

            // Read from preferences rather than the screenMode field; the two match after
            // setScreenMode and the save in the mode listener.
            int screenMode = ThemeColors.getScreenMode(this.getSpUtil());
            ThemeColors.applyTextColor(screenMode, this.paginationView);

        }
    }

    /**
     * Posts the shared ScrollToTopTask with a 700 ms delay so the ScrollView returns to the top
     * after new content is set. Each call posts again, so quick taps can queue the same runnable
     * more than once.
     */
    private void scheduleScrollToTop() {
        if (this.finished) return;

        ScrollView scrollView = findViewById(R.id.scrollView1);
        if (scrollView != null) {
            if (this.scrollRunnable == null) {
                this.scrollRunnable = new ScrollToTopTask(scrollView);
            }
            // The runnable is created from the first ScrollView found and reused even if the view
            // lookup returns a different instance later.
            scrollView.postDelayed(this.scrollRunnable, 700L);
        }
    }

    /**
     * Keeps the screen on when KEEP_SCREEN_ACTIVE is true, which is the default, and refreshes
     * pagination. It reloads the entry picture if releaseGlide cleared it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.finished) return;

        boolean screenOn = this.getSpUtil().getBoolean("KEEP_SCREEN_ACTIVE", true);
        if (screenOn) {
            DisplayUtil.keepScreenLightOn(this);
        }

        this.updatePagination();

        // The flag is reset before reloading so the next onPause can clear the picture again.
        if (this.glideReleased) {
            this.glideReleased = false;
            // Only the URL is reloaded here, without the listener used in displayEntry.
            if (this.dictionary != null && this.dictionary.getPictureUrl() != null && this.pictureView != null) {
                Glide.with(this).load(this.dictionary.getPictureUrl()).into(this.pictureView);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the picture while paused; onStop calls releaseGlide too, but the flag makes the
        // second call a no-op.
        this.releaseGlide();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes keepScreenLightOn from onResume whenever the activity is no longer visible.
        DisplayUtil.disableScreenLightOn(this);
        this.releaseGlide();

    }

    /**
     * Teardown order: the finished flag first, then the picture, the bootstrap, the listeners and
     * the fields, and super.onDestroy last.
     */
    @Override
    protected void onDestroy() {
        // Set first so any posted scroll, pending Glide callback or queued click sees the activity
        // as finished.
        this.finished = true;

        // Clear Glide first
        this.releaseGlide();

        // Clear bootstrap
        try {
            // The bootstrap may already have been collected because only a weak reference was
            // kept; destroy runs only if it is still reachable.
            ActivityBootstrap taskRef = this.taskRef != null ? this.taskRef.get() : null;
            if (taskRef != null) {
                taskRef.destroy();
            }
            this.taskRef = null;
        } catch (Exception e) { }

        // Clear all listeners and references
        this.clearClickListeners();
        // Listeners are detached before their fields are cleared, so no button keeps a listener
        // that refers to a nulled field.
        this.clearFields();

        super.onDestroy();
    }

    /**
     * Detaches click and long-click listeners from every bound button. Previous and next only have
     * click listeners, so only those are cleared.
     */
    private void clearClickListeners() {
        try {
            if (this.shareButton != null) {
                this.shareButton.setOnClickListener(null);
                this.shareButton.setOnLongClickListener(null);
            }
            if (this.favoriteButton != null) {
                this.favoriteButton.setOnClickListener(null);
                this.favoriteButton.setOnLongClickListener(null);
            }
            if (this.screenModeButton != null) {
                this.screenModeButton.setOnClickListener(null);
                this.screenModeButton.setOnLongClickListener(null);
            }
            if (this.fontIncreaseButton != null) {
                this.fontIncreaseButton.setOnClickListener(null);
                this.fontIncreaseButton.setOnLongClickListener(null);
            }
            if (this.fontDecreaseButton != null) {
                this.fontDecreaseButton.setOnClickListener(null);
                this.fontDecreaseButton.setOnLongClickListener(null);
            }
            if (this.previousButton != null) {
                this.previousButton.setOnClickListener(null);

            }
            if (this.nextButton != null) {
                this.nextButton.setOnClickListener(null);

            }
        } catch (Exception e) { }
    }

    /**
     * Nulls the views, the entry, the repository and the listener fields after listeners are
     * detached. Code that could run after this must check finished or null before using any of
     * them.
     */
    private void clearFields() {
        try {
            // Clear runnable reference
            this.scrollRunnable = null;

            // Clear UI references
            this.previousButton = null;
            // The two FABs are cleared first, together with the runnable reference above.
            this.nextButton = null;
            this.dictionary = null;
            this.pictureView = null;
            this.contentView = null;
            this.paginationView = null;
            this.favoriteButton = null;
            this.screenModeButton = null;
            this.shareButton = null;
            this.fontIncreaseButton = null;
            this.fontDecreaseButton = null;
            this.dictionaryRepository = null;

            // Clear listener references
            this.shareListener = null;
            this.favoriteListener = null;
            this.screenModeListener = null;
            this.fontIncreaseListener = null;
            this.fontDecreaseListener = null;
            this.previousListener = null;
            this.nextListener = null;
        } catch (Exception e) { }
    }

    // Store listener references for cleanup
    private View.OnClickListener shareListener;
    private View.OnClickListener favoriteListener;
    private View.OnClickListener screenModeListener;
    private View.OnClickListener fontIncreaseListener;
    private View.OnClickListener fontDecreaseListener;
    private View.OnClickListener previousListener;
    private View.OnClickListener nextListener;
    /**
     * True while the picture is cleared; set by releaseGlide and reset by onResume.
     */
    private volatile boolean glideReleased = false;

    /**
     * Stores the mode and then recolours the button, content and layout. Mode 0 is dark grey with
     * white text, mode 1 is white with black text, and mode 2 gives the content a fixed colour
     * over a white layout. If any of the three views is missing it returns after storing the
     * field; any other mode value only re-tints the button.
     */
    public void setScreenMode(int screenModeValue) {
        this.screenMode = screenModeValue;

        LinearLayout linearLayout = findViewById(R.id.layoutBg);
        // The field is updated before this check, so displayEntry still uses the requested mode
        // even when nothing was recoloured.
        if (linearLayout == null || this.contentView == null || this.screenModeButton == null) {
            return;
        }

        switch (screenModeValue) {
            case 0:
                this.screenModeButton.setBackgroundResource(R.mipmap.ic_brightness_4_white_24dp);
                this.contentView.setBackgroundColor(Color.DKGRAY);
                this.contentView.setTextColor(Color.WHITE);
                linearLayout.setBackgroundColor(Color.DKGRAY);
                break;
            case 1:
                this.screenModeButton.setBackgroundResource(R.mipmap.ic_brightness_7_white_24dp);
                this.contentView.setBackgroundColor(Color.WHITE);
                this.contentView.setTextColor(Color.BLACK);
                linearLayout.setBackgroundColor(Color.WHITE);
                break;
            case 2:
                this.screenModeButton.setBackgroundResource(R.drawable.ic_brightness_7_brown_24dp);
                this.contentView.setBackgroundColor(Color.parseColor("#CCA17F"));
                this.contentView.setTextColor(Color.BLACK);
                linearLayout.setBackgroundColor(Color.WHITE);
                break;
            default:
                break;
        }
        // Re-tints the button after its background was replaced above, since the tint applies to
        // the current background drawable.
        DrawableTinter.paintBackgroundResource(this, this.screenModeButton, R.color.md_white_1000);
    }

    @Override
    public void onMyBackPressed() {
        // Back always opens DictionaryActivity with the fade animations, whichever screen opened
        // this one.
        ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, DictionaryActivity.class);
        this.overridePendingTransition(R.anim.anim_fade_in_1000, R.anim.anim_fade_out_1000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up arrow is handled here; other items go to the superclass.
        if (item != null && item.getItemId() == android.R.id.home) {
            // When opened from the favorites screen, Up goes to DictionaryFavoritesActivity;
            // otherwise navigateUpFromSameTask uses the parent activity declared for this one.
            if (this.sourceScreen != null && this.sourceScreen.equals("FAVORITES_SCREEN")) {
                Intent favoritesIntent = new Intent(this, DictionaryFavoritesActivity.class);
                NavUtils.navigateUpTo(this, favoritesIntent);
            } else {
                NavUtils.navigateUpFromSameTask(this);
            }

            this.overridePendingTransition(R.anim.anim_fade_in_1000, R.anim.anim_fade_out_1000);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Favorite click listener class
    private class FavoriteClickListener implements View.OnClickListener {
        /**
         * The button is held weakly; a collected button makes onClick return without doing
         * anything.
         */
        private final WeakReference<Button> buttonRef;

        private FavoriteClickListener(Button button) {
            this.buttonRef = new WeakReference<>(button);
        }

        /**
         * Flips the favorite flag on the in-memory entry, updates the icon and shows a toast, then
         * writes the new value to the repository under the id stored in preferences. If no
         * repository is found, the change stays in memory only.
         */
        public void onClick(View view) {
            if (DictionaryDetailActivity.this.finished) return;
            if (DictionaryDetailActivity.this.dictionary == null) return;

            Button button = this.buttonRef.get();
            if (button == null) return;

            // The toggle happens before the database write, so the icon and the toast reflect the
            // new state even if the write is skipped.
            DictionaryDetailActivity.this.dictionary.setFavorite(!DictionaryDetailActivity.this.dictionary.isFavorite());

            int iconRes = DictionaryDetailActivity.this.dictionary.isFavorite() ? R.mipmap.ic_favorite_white_24dp : R.mipmap.ic_favorite_border_white_24dp;
            button.setBackgroundResource(iconRes);

            String message = DictionaryDetailActivity.this.dictionary.isFavorite() ?
                    DictionaryDetailActivity.this.getString(R.string.added_to_favorites) :
                    DictionaryDetailActivity.this.getString(R.string.removed_from_favorites);

            ToastUtils.showShortBottom(DictionaryDetailActivity.this, message);

            // Update in database
            int currentId = DictionaryDetailActivity.this.getSpUtil().getInt("currentIdIntDictionary", 0);

            String tableName = DictionaryDetailActivity.this.getTableName();
            // The table name lookup uses the same empty-string default as loadEntry.
            if (tableName == null) return;

            DictionaryRepository repository = DictionaryDetailActivity.this.getDictionaryRepository(tableName);
            if (repository != null) {
                // The stored id is used rather than an id from the entry, so it must still match
                // the entry that loadEntry loaded.
                repository.setFavorite(currentId, DictionaryDetailActivity.this.dictionary.isFavorite());
            }
        }
    }

    // Scroll to top runnable
    private static class ScrollToTopTask implements Runnable {
        /**
         * A static class with a weak view reference, so a queued run does not keep the ScrollView
         * reachable; if the view is gone, run does nothing.
         */
        private final WeakReference<ScrollView> viewRef;

        public ScrollToTopTask(ScrollView scrollView) {
            this.viewRef = new WeakReference<>(scrollView);
        }

        public void run() {
            ScrollView scrollView = this.viewRef.get();
            if (scrollView != null) {
                try {
                    // FOCUS_UP scrolls to the top of the content, and any exception is ignored.
                    scrollView.fullScroll(View.FOCUS_UP);
                } catch (Exception e) { }
            }
        }
    }
}

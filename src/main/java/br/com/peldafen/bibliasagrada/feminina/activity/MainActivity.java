/*
 * Shows one Bible chapter as a list of verses and lets the reader move between chapters and books.
 * The reader can select verses to highlight, favourite, annotate, copy or share them, change the
 * font size and typeface, cycle three screen modes, and hear the chapter read aloud. Every view is
 * built in onResume through initViews; showChapter then loads the verses for the book and chapter
 * kept in preferences and installs a VerseAdapter. Reading aloud runs verse by verse: when an
 * utterance ends, its progress listener repaints the row, advances the static speakingVerseIndex,
 * mirrors it under "XXX" and queues the next verse.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteException;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.adapter.VerseAdapter;
import br.com.peldafen.bibliasagrada.feminina.ads.AdManager;
import br.com.peldafen.bibliasagrada.feminina.async.BackPressTask;
import br.com.peldafen.bibliasagrada.feminina.listener.HighlightClearListener;
import br.com.peldafen.bibliasagrada.feminina.listener.HighlightColorListener;
import br.com.peldafen.bibliasagrada.feminina.model.Verse;
import br.com.peldafen.bibliasagrada.feminina.repository.BibleRepository;
import br.com.peldafen.bibliasagrada.feminina.util.ThemeHelper;
import br.com.peldafen.bibliasagrada.feminina.util.TableHelper;
import br.com.peldafen.bibliasagrada.feminina.util.DialogUtils;
import br.com.apps.utils.ActivityNavigator;
import br.com.apps.utils.ButtonStyler;
import br.com.apps.utils.ClipboardUtils;
import br.com.apps.utils.DisplayUtils;
import br.com.apps.utils.FontUtils;
import br.com.apps.utils.IntentUtils;
import br.com.apps.utils.ListViewHelper;
import br.com.apps.utils.LocaleSwitcher;
import br.com.apps.utils.MessageUtils;
import br.com.apps.utils.PreferenceStore;
import br.com.apps.utils.ShareUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.safedk.android.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request code checked in onRequestPermissionsResult; a grant under this code repeats the
     * share that the last share click built, using textToCopy.
     */
    public static final int SHARE_PERMISSION_REQUEST = 77;
    ListView bibleListView;
    protected Button bookButton;
    public Button chapterButton;
    Button playMp3Button;
    int lastSelection = 0;
    /**
     * Set by the fallback engine's init callback in initFallbackTts. The play button needs it
     * true, together with ttsAvailability equal to LANG_AVAILABLE, before it starts reading;
     * otherwise it offers to install speech data.
     */
    boolean ttsReady = false;
    public boolean isPaused = false;
    /**
     * Static, so it is not tied to one activity instance. It is cleared in stopSpeaking and
     * releaseTts, and each change is mirrored in the IS_SPEAKING preference.
     */
    public static boolean isSpeaking = false;
    public List<Verse> verses;
    public Button playButton;
    public double scrollRatio = 0;
    public int lastClickedIndex = 0;
    public boolean hasPendingUpdate = false;
    /**
     * Zero-based list position of the verse being read aloud. It is shared by SpeechThread, its
     * listener and the static SpeechStartTask, and each change is also written under the "XXX"
     * preference, which SpeechThread.run reads back before speaking.
     */
    public static int speakingVerseIndex = 0;
    /**
     * Screen mode code: 0 uses dark backgrounds and the moon icon, 1 white and the sun icon, 2 the
     * #CCA17F tone and the sepia icon. It is overwritten from SCREEN_MODE (default 1) during
     * initViews and again in onResume.
     */
    public int screenMode = 1;
    public boolean keepScreenOn = false;
    public boolean hideAudioButton = false;
    /**
     * Key-to-text map filled by loadTitles and passed to every VerseAdapter that showChapter
     * creates; a key seen twice in the asset keeps both values joined by "#".
     */
    public HashMap<String, String> bookTitles = new HashMap<String, String>();
    public int counter;
    private LinearLayout mp3Container;
    /**
     * Main speech engine, with this activity as its OnInitListener. It is created in initViews,
     * ensureTts and, through ensureTts, at the end of stopSpeaking, and it is set to null whenever
     * it is shut down.
     */
    public TextToSpeech tts;
    private Handler mainHandler;
    /**
     * The play button posts this as a Runnable to mainHandler on the main looper rather than
     * starting it as a thread, so its run method executes on the UI thread.
     */
    public SpeechThread speechThread;
    public PreferenceStore prefs;
    private Button dayNightModeButton;
    private ImageButton increaseFontButton;
    private ImageButton decreaseFontButton;
    private FloatingActionButton actionFab;
    /**
     * Footer row added to bibleListView in initViews; it holds the mark-as-read button and is
     * recoloured whenever the screen mode changes.
     */
    private ViewGroup footerView;
    private ImageButton shareVerseButton;
    /**
     * Text of the last share, kept so onRequestPermissionsResult can repeat the share after a
     * permission grant.
     */
    private String textToCopy;
    private ImageButton editAnnotationsButton;
    private ImageButton favoriteButton;
    private ImageButton dismissButton;
    private ImageButton copyToClipboardButton;
    /**
     * Theme color from getThemeColor, refreshed in onResume and on each share click; used for the
     * font dialog's title background and for the button of an unread chapter.
     */
    private int defaultTextColor;
    private Button abbreviationButton;
    private FloatingActionButton floatingButton;
    /**
     * Time of the last arrow navigation. A tap on either arrow within 200 ms of it does nothing
     * beyond resetting the panels.
     */
    private long lastNavigationTime;
    private BibleRepository databaseHelper;
    /**
     * Set to 39 in initViews. The arrows, the clamping in onResume and loadVerses use it as the
     * boundary between the book ranges of the TRANSLATION_ONLY_OT and TRANSLATION_ONLY_NT modes,
     * and increaseFont reuses it as its size limit.
     */
    private int otBookCount;
    /**
     * Result code from the main engine's language check in onInit; only
     * TextToSpeech.LANG_AVAILABLE lets the play button start reading.
     */
    private int ttsAvailability;
    /**
     * Second engine, recreated in initFallbackTts on each resume. Its init callback, not the main
     * engine's, sets ttsReady and shows the audio container.
     */
    private TextToSpeech fallbackTts;

    /**
     * Lazily creates the PreferenceStore behind the prefs field. Font size and type, screen mode,
     * sort order and the full-screen flag go through this store, while book, chapter and speech
     * state mostly go through getAppPreferences.
     */
    private PreferenceStore getPrefs() {
        if (prefs == null) {
            prefs = new PreferenceStore(MainActivity.this);
        }
        return prefs;
    }

    /**
     * Click handler for the translation abbreviation button. It stops any reading, records
     * "MainActivity" under RequestFromActivityConstants, opens the translation picker and then
     * resets the play icon.
     */
    private static class TranslationButtonListener implements View.OnClickListener {

        private MainActivity activity;
        private Button button;
        private PreferenceStore prefs;

        protected TranslationButtonListener(MainActivity activity, Button button, PreferenceStore prefs) {
            this.activity = activity;
            this.button = button;
            this.prefs = prefs;
        }

        @Override
        public void onClick(View v) {

            // Stopping first shuts the engine down, so no utterance keeps painting rows of this
            // chapter while the picker is open.
            activity.stopSpeaking();

            prefs.putString("RequestFromActivityConstants", "MainActivity");
            ActivityNavigator.open(activity, SelectBibleTranslationTabActivity.class);

            button.setBackgroundResource(R.drawable.play_black);
        }
    }

    /**
     * Shrinks the verse text by 2 sp, but only while the adapter's size is above 16: 20 becomes
     * 18, 18 becomes 16, and 16 stays. Rows on screen are resized directly, while the adapter and
     * FONT_SIZE carry the new size to rows drawn later.
     */
    private void decreaseFont() {

        VerseAdapter adapter = getVerseAdapter();
        // The adapter's stored size is the single source for both font buttons, so a size set here
        // is what increaseFont starts from.
        float currentFontSize = adapter.getFontSize();

        if (currentFontSize > 16) {

            float newSize = 0;

            for (int i = 0; i < this.bibleListView.getChildCount(); i++) {

                LinearLayout finalResult = (LinearLayout) this.bibleListView.getChildAt(i);
                TextView bibleText = (TextView) finalResult.findViewById(R.id.historicDescription);

                newSize = currentFontSize - 2;

                if (bibleText != null) {
                    bibleText.setTextSize(newSize);
                }
            }

            adapter.setFontSize(newSize);
            getPrefs().putFloat("FONT_SIZE", newSize);
        }
    }

    /**
     * Abbreviation of the current translation, or null when none was stored; onResume shows it on
     * the abbreviation button.
     */
    public String getTranslationInitials() {
        return getAppPreferences().getString("TRANSLATION_INITIALS", null);
    }

    public String getSavedSpeechText() {
        return getAppPreferences().getString(ReadingPlanPrefs.PrefKeys.SPEECH_TEXT, "");
    }

    public int getVerseNumber() {
        return getAppPreferences().getInt(ReadingPlanPrefs.PrefKeys.VERSE_NUMBER, 0);
    }

    /**
     * Finds the row view for an adapter position. Within the visible window it returns the
     * on-screen child: first visible 10 with 6 children covers 10 to 15, so position 12 maps to
     * child 2. Outside that window the adapter builds a new view that is not one of the list's
     * children. A negative or too-large position, a missing list or adapter, or an
     * IndexOutOfBoundsException gives null.
     */
    public View getVerseViewAt(int selectedPosition) {

        View view = null;
        try {
            if (selectedPosition >= 0 &&
                    this.bibleListView != null &&
                    this.bibleListView.getAdapter() != null &&
                    selectedPosition < this.bibleListView.getAdapter().getCount()) {

                int firstVisible = this.bibleListView.getFirstVisiblePosition();
                int lastVisible = firstVisible + this.bibleListView.getChildCount() - 1;

                if (selectedPosition >= firstVisible && selectedPosition <= lastVisible) {
                    view = this.bibleListView.getChildAt(selectedPosition - firstVisible);
                } else {
                    view = this.bibleListView.getAdapter().getView(selectedPosition, null, this.bibleListView);
                }
            }

        } catch (IndexOutOfBoundsException ex) {
            view = null;
        }

        return view;
    }

    /**
     * Builds a dialog listing ten typefaces, each drawn in its own face. The one tapped is applied
     * to every attached verse row and its name is stored under FONT_TYPE. The entries in list, the
     * getView switch and the click switch must stay aligned by position.
     */
    private void showFontDialog() {

        final AlertDialog alertDialog;

        View rootView = View.inflate(this, R.layout.listview, null);
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View tView = LayoutInflater.from(this).inflate(R.layout.custom_dialog_title, null);
        LinearLayout layout = (LinearLayout) tView.findViewById(R.id.dialogTitleBackground);
        // The title background follows defaultTextColor, which onResume sets before the font
        // button can be pressed.
        layout.setBackgroundColor(defaultTextColor);
        TextView textView = (TextView) tView.findViewById(R.id.dialogTitle);
        textView.setText(getString(R.string.select_font_type));
        builder.setCustomTitle(tView);
        alertDialog = builder.create();
        alertDialog.setView(rootView, 0, 0, 0, 0);

        // Order matters: position n in this array selects case n in both switches below, so
        // reordering needs all three changed together.
        CharSequence[] list = {"MONOSPACE", "SAN-SERIF", "SERIF", "NORMAL", "Book Antiqua", "Bookman Old Style", "Century Schoolbook", "Georgia", "Goudy Old Style", "Palatino Linotype"};
        ArrayAdapter<CharSequence> adapter =
                new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item, list) {

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v = null;
                        v = super.getDropDownView(position, convertView, parent);
                        TextView tv = (TextView) v;
                        tv.setGravity(Gravity.CENTER);
                        return v;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {

                        View v = super.getView(position, convertView, parent);

                        switch (position) {

                            case 0:
                                ((TextView) v).setTypeface(Typeface.MONOSPACE);
                                break;
                            case 1:
                                ((TextView) v).setTypeface(Typeface.SANS_SERIF);
                                break;
                            case 2:
                                ((TextView) v).setTypeface(Typeface.SERIF);
                                break;
                            case 3:
                                ((TextView) v).setTypeface(Typeface.DEFAULT);
                                break;
                            case 4:
                                Typeface typeFace4 = Typeface.createFromAsset(FontUtils.getAssets(MainActivity.this), "fonts/BookAntiqua.ttf");
                                ((TextView) v).setTypeface(typeFace4);
                                break;
                            case 5:
                                Typeface typeFace5 = Typeface.createFromAsset(FontUtils.getAssets(MainActivity.this), "fonts/BookmanOldStyle.ttf");
                                ((TextView) v).setTypeface(typeFace5);
                                break;
                            case 6:
                                Typeface typeFace6 = Typeface.createFromAsset(FontUtils.getAssets(MainActivity.this), "fonts/CenturySchoolbook.ttf");
                                ((TextView) v).setTypeface(typeFace6);
                                break;
                            case 7:
                                Typeface typeFaceGeorgia = Typeface.createFromAsset(FontUtils.getAssets(MainActivity.this), "fonts/Georgia.ttf");
                                ((TextView) v).setTypeface(typeFaceGeorgia);
                                break;
                            case 8:
                                Typeface typeFaceGoudy = Typeface.createFromAsset(FontUtils.getAssets(MainActivity.this), "fonts/GoudyOldStyle.ttf");
                                ((TextView) v).setTypeface(typeFaceGoudy);
                                break;
                            case 9:
                                Typeface typeFacePalatino = Typeface.createFromAsset(FontUtils.getAssets(MainActivity.this), "fonts/PalatinoLinotype.ttf");
                                ((TextView) v).setTypeface(typeFacePalatino);
                                break;
                        }

                        TextView tv = (TextView) v;
                        tv.setTextSize(22);
                        tv.setGravity(Gravity.CENTER);
                        return v;
                    }
                };

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }

                for (int i = 0; i < MainActivity.this.bibleListView.getChildCount(); i++) {

                    LinearLayout finalResult = (LinearLayout) MainActivity.this.bibleListView.getChildAt(i);
                    TextView bibleText = (TextView) finalResult.findViewById(R.id.historicDescription);

                    if (bibleText != null) {
                        switch (position) {

                            case 0:
                                bibleText.setTypeface(Typeface.MONOSPACE);
                                getPrefs().putString("FONT_TYPE", "Typeface.MONOSPACE");
                                break;
                            case 1:
                                bibleText.setTypeface(Typeface.SANS_SERIF);
                                getPrefs().putString("FONT_TYPE", "Typeface.SANS_SERIF");
                                break;
                            case 2:
                                bibleText.setTypeface(Typeface.SERIF);
                                getPrefs().putString("FONT_TYPE", "Typeface.SERIF");
                                break;
                            case 3:
                                bibleText.setTypeface(Typeface.DEFAULT);
                                getPrefs().putString("FONT_TYPE", "Typeface.DEFAULT");
                                break;
                            case 4:
                                Typeface typeFace4 = Typeface.createFromAsset(FontUtils.getAssets(MainActivity.this), "fonts/BookAntiqua.ttf");
                                bibleText.setTypeface(typeFace4);
                                getPrefs().putString("FONT_TYPE", "Book Antiqua");
                                break;
                            case 5:
                                Typeface typeFace5 = Typeface.createFromAsset(FontUtils.getAssets(MainActivity.this), "fonts/BookmanOldStyle.ttf");
                                bibleText.setTypeface(typeFace5);
                                getPrefs().putString("FONT_TYPE", "Bookman Old Style");
                                break;
                            case 6:
                                Typeface typeFace6 = Typeface.createFromAsset(FontUtils.getAssets(MainActivity.this), "fonts/CenturySchoolbook.ttf");
                                bibleText.setTypeface(typeFace6);
                                getPrefs().putString("FONT_TYPE", "Century Schoolbook");
                                break;
                            case 7:
                                Typeface typeFaceGeorgia = Typeface.createFromAsset(FontUtils.getAssets(MainActivity.this), "fonts/Georgia.ttf");
                                bibleText.setTypeface(typeFaceGeorgia);
                                getPrefs().putString("FONT_TYPE", "Georgia");
                                break;
                            case 8:
                                Typeface typeFaceGoudy = Typeface.createFromAsset(FontUtils.getAssets(MainActivity.this), "fonts/GoudyOldStyle.ttf");
                                bibleText.setTypeface(typeFaceGoudy);
                                getPrefs().putString("FONT_TYPE", "Goudy Old Style");
                                break;
                            case 9:
                                Typeface typeFacePalatino = Typeface.createFromAsset(FontUtils.getAssets(MainActivity.this), "fonts/PalatinoLinotype.ttf");
                                bibleText.setTypeface(typeFacePalatino);
                                getPrefs().putString("FONT_TYPE", "Palatino Linotype");
                                break;
                            // Positions from the ten-entry list run 0 to 9, so this branch is only
                            // a fallback to the default typeface.
                            default:
                                bibleText.setTypeface(Typeface.DEFAULT);
                                getPrefs().putString("FONT_TYPE", "Typeface.DEFAULT");
                                break;
                        }
                    }
                }
            }
        });

        // A finishing activity can no longer show a window, so the dialog is skipped in that
        // state.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Sets the day/night button icon for mode 0, 1 or 2 and tints it; any other value keeps the
     * current icon. Setting the same adapter again makes the list rebuild every row under the new
     * mode.
     */
    public void applyScreenMode(int screenMode) {
        switch (screenMode) {
            case 0: {
                this.dayNightModeButton.setBackgroundResource(R.drawable.moon);
                break;
            }
            case 1: {
                this.dayNightModeButton.setBackgroundResource(R.drawable.sun);
                break;
            }
            case 2: {
                this.dayNightModeButton.setBackgroundResource(R.drawable.sepia);
            }
        }

        ButtonStyler.tintResource(this, dayNightModeButton, R.color.button_color);
        VerseAdapter adapter = getVerseAdapter();
        this.bibleListView.setAdapter(adapter);
    }

    public int getSavedVerseIndex() {
        return getAppPreferences().getInt(ReadingPlanPrefs.PrefKeys.VERSE_INDEX, 0);
    }

    /**
     * Defaults to true when SHOW_ADS was never stored.
     */
    private boolean shouldShowAds() {
        return getAppPreferences().getBoolean("SHOW_ADS", true);
    }

    /**
     * Stops and shuts down the main engine, restores the background of the row being read, resets
     * speakingVerseIndex to 0 and mirrors it under "XXX". It then creates a fresh engine through
     * ensureTts, so onInit runs the language check again. The speech thread reference is handled
     * even when tts was already null.
     */
    public void stopSpeaking() {

        if (this.tts != null) {

            isSpeaking = false;
            getAppPreferences().putBoolean("IS_SPEAKING", false);

            if (this.tts.isSpeaking()) {
                this.tts.stop();
            }

            // A shut-down engine cannot speak again, which is why the field is replaced through
            // ensureTts further down.
            this.tts.shutdown();

            View finalResult = getVerseViewAt(speakingVerseIndex);
            switch (screenMode) {
                case 0: {
                    if (finalResult != null) {
                        finalResult.setBackgroundColor(Color.BLACK);
                    }
                    break;
                }
                case 1: {
                    if (finalResult != null) {
                        finalResult.setBackgroundColor(Color.WHITE);
                    }
                    break;
                }
                case 2: {
                    if (finalResult != null) {
                        finalResult.setBackgroundColor(Color.parseColor("#CCA17F"));
                    }
                    break;
                }
            }

            speakingVerseIndex = 0;
            getAppPreferences().putInt("XXX", speakingVerseIndex);

            // Highlight codes 1 to 10 map to color_to_appy_1 to color_to_appy_10, and 11 to 20 to
            // fixed theme colors; any other code keeps the color_to_appy_1 default. The same
            // mapping is repeated in applySelectionColors, the verse tap handler and the speech
            // classes, so a new code must be added to each copy.
            int color = R.color.color_to_appy_1;
            Verse verse = null;
            // Guards the list lookup: an index outside verses, or a null list, gives a new Verse
            // instead of throwing.
            if (speakingVerseIndex > -1 &&
                    this.verses != null &&
                    speakingVerseIndex < this.verses.size()) {

                verse = this.verses.get(speakingVerseIndex);
            } else {
                verse = new Verse();
            }

            if (verse.isHighlighted()) {

                int paintColor = verse.getHighlightColor();

                switch (paintColor) {

                    case 1: {
                        color = R.color.color_to_appy_1;
                        break;
                    }

                    case 2: {
                        color = R.color.color_to_appy_2;
                        break;
                    }

                    case 3: {
                        color = R.color.color_to_appy_3;
                        break;
                    }

                    case 4: {
                        color = R.color.color_to_appy_4;
                        break;
                    }

                    case 5: {
                        color = R.color.color_to_appy_5;
                        break;
                    }

                    case 6: {
                        color = R.color.color_to_appy_6;
                        break;
                    }

                    case 7: {
                        color = R.color.color_to_appy_7;
                        break;
                    }

                    case 8: {
                        color = R.color.color_to_appy_8;
                        break;
                    }
                    case 9: {
                        color = R.color.color_to_appy_9;
                        break;
                    }

                    case 10: {
                        color = R.color.color_to_appy_10;
                        break;
                    }

                    case 11: {
                        color = R.color.theme53;
                        break;
                    }

                    case 12: {
                        color = R.color.theme56;
                        break;
                    }

                    case 13: {
                        color = R.color.theme15;
                        break;
                    }

                    case 14: {
                        color = R.color.theme39;
                        break;
                    }

                    case 15: {
                        color = R.color.theme33;
                        break;
                    }

                    case 16: {
                        color = R.color.theme25;
                        break;
                    }

                    case 17: {
                        color = R.color.theme20;
                        break;
                    }

                    case 18: {
                        color = R.color.theme31;
                        break;
                    }

                    case 19: {
                        color = R.color.theme24;
                        break;
                    }

                    case 20: {
                        color = R.color.theme47;
                        break;
                    }
                }

                if (finalResult != null) {
                    finalResult.setBackgroundResource(color);
                }
            }

            playMp3Button.setBackgroundResource(R.drawable.play_black);
            this.tts = null;
            speakingVerseIndex = 0;
            getAppPreferences().putInt("XXX", speakingVerseIndex);

            // Recreating here means the next play press finds an engine whose onInit has run the
            // language check again.
            ensureTts();

        }

        speakingVerseIndex = 0;
        getAppPreferences().putInt("XXX", speakingVerseIndex);

        // The field is cleared after a normal interrupt; an exception skips the clearing and is
        // ignored.
        try {
            if (speechThread != null) {
                this.speechThread.interrupt();
            }
            speechThread = null;
        } catch (Exception e) {
        }
    }

    /**
     * Converts dp to whole pixels with densityDpi / 160 as the scale and truncates: 10 dp at 480
     * dpi gives 10 × 3 = 30 px, and 10 dp at 200 dpi gives 12.5, stored as 12.
     */
    private int dpToPx(float dp) {

        int sizeInPx = (int) (dp * (getResources().getDisplayMetrics().densityDpi / 160f));

        return sizeInPx;
    }

    /**
     * Once a footer is added, ListView returns a HeaderViewListAdapter around the real adapter, so
     * this unwraps it; otherwise the adapter is cast directly. Any other adapter type throws
     * ClassCastException.
     */
    private VerseAdapter getVerseAdapter() {

        if (this.bibleListView.getAdapter() instanceof HeaderViewListAdapter) {

            HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) this.bibleListView.getAdapter();

            return (VerseAdapter) headerAdapter.getWrappedAdapter();
        } else {

            return (VerseAdapter) this.bibleListView.getAdapter();
        }
    }

    /**
     * Hides the footer bar and shows the highlight palette; called on every verse tap.
     */
    private void showColorPalette() {

        ((LinearLayout) findViewById(R.id.footer)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.color_palete)).setVisibility(View.VISIBLE);
    }

    /**
     * Shuts down any previous fallback engine and creates a new one. Its callback sets ttsReady
     * from the init status and, on success, sets the current translation language when that
     * language reports LANG_AVAILABLE. The audio container is shown on failure as well, so the
     * play button stays reachable and can offer speech data installation.
     */
    private void initFallbackTts(final String translationLanguageCode) {

        if (this.fallbackTts != null) {
            this.fallbackTts.shutdown();
        }
        this.fallbackTts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

                if (status == TextToSpeech.SUCCESS) {
                    ttsReady = true;

                    if (fallbackTts != null) {

                        int available = fallbackTts.isLanguageAvailable(new Locale(MainActivity.this.getLanguageCode()));
                        if (available == TextToSpeech.LANG_AVAILABLE) {

                            try {
                                fallbackTts.setLanguage(new Locale(MainActivity.this.getLanguageCode()));

                                if (mp3Container != null) {
                                    mp3Container.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception ignored) {

                            }
                        }
                    }
                } else {
                    ttsReady = false;

                    if (mp3Container != null) {
                        mp3Container.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Loads getDatabase().getBooks() into verses, sorts it with BookOrderComparator when
     * SORT_BOOK_ORDER is set, and stores a book count. A failed query is ignored and leaves verses
     * unchanged; later in onResume showChapter replaces the list with the chapter's verses.
     */
    private void loadVerses() {

        try {
            this.verses = getDatabase().getBooks();
        } catch (Exception ee) {
        }

        if (this.verses == null) {
            return;
        }

        boolean order = getPrefs().getBoolean("SORT_BOOK_ORDER", false);
        if (order) {
            Collections.sort(this.verses, new ListSorting.BookOrderComparator());
        }

        // In the TRANSLATION_ONLY_NT mode otBookCount is added, so the stored count matches book
        // ids that start after it: 27 entries give 39 + 27 = 66. The right arrow compares book ids
        // against this count.
        if (this.isOnlyNewTestament()) {
            saveBookCount(this.otBookCount + this.verses.size());
        } else {
            saveBookCount(this.verses.size());
        }
    }

    /**
     * Reads a locale-specific asset as text lines of the form key@value into bookTitles. The path
     * takes the TRANSLATION_LOCALE_CODE preference (default pt) in place of ?locale?, and falls
     * back to fonts/OpenSans-Regularen.ttf when that asset is missing.
     */
    private void loadTitles() {

        BufferedReader reader = null;
        String line = null;
        String currentFont = null;

        try {

            // For example, locale pt gives fonts/OpenSans-Regularpt.ttf.
            currentFont = "fonts/OpenSans-Regular?locale?.ttf".replace("?locale?", getAppPreferences().getString("TRANSLATION_LOCALE_CODE", "pt"));

            AssetManager assets = null;

            // Tries the application context's assets, then the activity's, then the resources',
            // stopping at the first non-null manager.
            if (getApplicationContext() != null && getApplicationContext().getAssets() != null) {
                assets = getApplicationContext().getAssets();
            }

            if (null == assets) {
                if (getAssets() != null) {
                    assets = getAssets();
                }
            }
            if (null == assets) {
                if (getResources() != null && getResources().getAssets() != null) {
                    assets = getResources().getAssets();
                }
            }

            // If neither asset exists the reader stays null: the map is still cleared, the first
            // readLine throws a NullPointerException that the generic catch logs, and the titles
            // end up empty.
            if (assets != null && FontUtils.assetExists(this, currentFont)) {
                reader = new BufferedReader(new InputStreamReader(assets.open(currentFont)));
            } else if (FontUtils.assetExists(this, "fonts/OpenSans-Regularen.ttf")) {
                reader = new BufferedReader(new InputStreamReader(assets.open("fonts/OpenSans-Regularen.ttf")));
            }

            this.bookTitles.clear();

            int index = 0;
            while ((line = reader.readLine()) != null) {

                // Only the first @ splits the line, and any later @ stays in the value; lines
                // without @ are skipped.
                if ((index = line.indexOf("@")) > -1) {

                    String key = line.substring(0, index);
                    String value = line.substring(index + 1);

                    // A repeated key appends its value after a # separator, while a # inside any
                    // value becomes a space: a@x followed by a@y#z yields x#y z.
                    if (this.bookTitles.containsKey(key)) {

                        String oldValue = this.bookTitles.get(key);
                        this.bookTitles.remove(key);

                        oldValue += "#";

                        if (value.contains("#")) {
                            value = value.replace("#", " ");
                        }

                        oldValue += value;
                        this.bookTitles.put(key, oldValue);

                        continue;
                    }

                    if (value.contains("#")) {
                        value = value.replace("#", " ");
                    }
                    this.bookTitles.put(key, value);
                }
            }
        } catch (IOException ex) {

            ex.printStackTrace();
            System.out.println(line);

        } catch (Exception ex) {

            ex.printStackTrace();
            System.out.println(line);

        } finally {

            // Closing happens in finally, so the asset stream is released on success and on
            // failure alike; a close error is ignored.
            try {

                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ioEx) {
            }
        }
    }

    /**
     * Replaces a solid-color background with an oval of the same color. A background that is not a
     * ColorDrawable throws ClassCastException, which is ignored, leaving the button unchanged.
     */
    public void makeRoundButton(Button colorButton) {

        try {
            int color = ((ColorDrawable) colorButton.getBackground()).getColor();
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(color);
            colorButton.setBackground(shape);

        } catch (Exception ee) {
        }
    }

    /**
     * Hides the palette and shows the footer, unless IS_FULL_SCREEN_MODE is set, in which case the
     * footer keeps its current visibility.
     */
    private void showFooter() {

        ((LinearLayout) findViewById(R.id.color_palete)).setVisibility(View.GONE);

        if (!getPrefs().getBoolean("IS_FULL_SCREEN_MODE", false)) {
            ((LinearLayout) findViewById(R.id.footer)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps the verse action bar back for the filter bar and clears every selection through
     * applySelectionColors. Handlers that act on the selected verses read them before calling
     * this.
     */
    private void showFilterMenu() {

        ((LinearLayout) findViewById(R.id.menu_actions)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.filter)).setVisibility(View.VISIBLE);

        if (!getPrefs().getBoolean("IS_FULL_SCREEN_MODE", false)) {
            ((LinearLayout) findViewById(R.id.footer)).setVisibility(View.VISIBLE);
        }

        applySelectionColors();
    }

    /**
     * For each selected position it clears the verse's selected flag and repaints its row with the
     * verse's highlight color, or with the screen-mode background, painting the footer too. Rows
     * are found with ListViewHelper.getViewByPosition; when no view comes back the repaint is
     * skipped but the flag is still cleared.
     */
    private void applySelectionColors() {

        List<Integer> items = getVerseAdapter().getSelectedPositions();

        for (int selectedPosition : items) {
            Verse verseToPaint = getVerseAdapter().getItem(selectedPosition);
            verseToPaint.setSelected(false);

            View finalResult = ListViewHelper.getViewByPosition(selectedPosition, this.bibleListView);

            if (verseToPaint.isHighlighted()) {

                int paintColor = verseToPaint.getHighlightColor();

                int color = R.color.color_to_appy_1;

                // Same code-to-color mapping as in stopSpeaking; an unknown code keeps
                // color_to_appy_1.
                switch (paintColor) {

                    case 1: {
                        color = R.color.color_to_appy_1;
                        break;
                    }

                    case 2: {
                        color = R.color.color_to_appy_2;
                        break;
                    }

                    case 3: {
                        color = R.color.color_to_appy_3;
                        break;
                    }

                    case 4: {
                        color = R.color.color_to_appy_4;
                        break;
                    }

                    case 5: {
                        color = R.color.color_to_appy_5;
                        break;
                    }

                    case 6: {
                        color = R.color.color_to_appy_6;
                        break;
                    }

                    case 7: {
                        color = R.color.color_to_appy_7;
                        break;
                    }

                    case 8: {
                        color = R.color.color_to_appy_8;
                        break;
                    }
                    case 9: {
                        color = R.color.color_to_appy_9;
                        break;
                    }

                    case 10: {
                        color = R.color.color_to_appy_10;
                        break;
                    }

                    case 11: {
                        color = R.color.theme53;
                        break;
                    }

                    case 12: {
                        color = R.color.theme56;
                        break;
                    }

                    case 13: {
                        color = R.color.theme15;
                        break;
                    }

                    case 14: {
                        color = R.color.theme39;
                        break;
                    }

                    case 15: {
                        color = R.color.theme33;
                        break;
                    }

                    case 16: {
                        color = R.color.theme25;
                        break;
                    }

                    case 17: {
                        color = R.color.theme20;
                        break;
                    }

                    case 18: {
                        color = R.color.theme31;
                        break;
                    }

                    case 19: {
                        color = R.color.theme24;
                        break;
                    }

                    case 20: {
                        color = R.color.theme47;
                        break;
                    }
                }

                if (finalResult != null) {
                    finalResult.setBackgroundResource(color);
                }
            } else {


                // Rows without a highlight get the mode background, and the footer is painted with
                // it only when a row view was found.
                switch (screenMode) {
                    case 0: {
                        if (finalResult != null) {
                            finalResult.setBackgroundColor(Color.BLACK);

                            if (footerView != null) {
                                footerView.setBackgroundColor(Color.BLACK);
                            }
                        }
                        break;
                    }
                    case 1: {
                        if (finalResult != null) {
                            finalResult.setBackgroundColor(Color.WHITE);

                            if (footerView != null) {
                                footerView.setBackgroundColor(Color.WHITE);
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (finalResult != null) {
                            finalResult.setBackgroundColor(Color.parseColor("#CCA17F"));

                            if (footerView != null) {
                                footerView.setBackgroundColor(Color.parseColor("#CCA17F"));
                            }
                        }
                        break;
                    }
                }
            }
        }

        items.clear();
    }

    /**
     * Must run before initViews attaches listeners to these three buttons, which happens right
     * after the call.
     */
    private void bindThemeButtons() {

        this.dayNightModeButton = (Button) findViewById(R.id.day_night_mode);
        this.increaseFontButton = (ImageButton) findViewById(R.id.increase_font);
        this.decreaseFontButton = (ImageButton) findViewById(R.id.decrease_font);
    }

    /**
     * The static selectedTab is set before launching, so the picker opens on tab 0, the books tab;
     * openChapterSelector uses 1.
     */
    private void openBookSelector() {

        //start books activity
        SelectBookChapterVerseTabActivity.selectedTab = 0;
        ActivityNavigator.start(this, SelectBookChapterVerseTabActivity.class);
    }

    private void openChapterSelector() {

        //start chapter activity
        SelectBookChapterVerseTabActivity.selectedTab = 1; //select chapter
        ActivityNavigator.open(this, SelectBookChapterVerseTabActivity.class);
    }

    /**
     * Starts the activity after logging a fixed message; a null intent returns without starting
     * anything. Exceptions from startActivity, such as no activity found for the action, reach the
     * caller, which catches them.
     */
    private static void startActivityLogged(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Inflates the main layout and wires every control. It runs on each onResume, so views,
     * listeners, the footer and the ad load are rebuilt each time, and the fields holding views
     * are replaced.
     */
    private void initViews() {

        setContentView(R.layout.main);

        playMp3Button = (Button) findViewById(R.id.playMp3);
        shareVerseButton = (ImageButton) findViewById(R.id.shareVerseBtn);
        abbreviationButton = (Button) findViewById(R.id.abbreviation_translation);
        bookButton = (Button) findViewById(R.id.book);
        chapterButton = (Button) findViewById(R.id.chapter);
        playButton = (Button) findViewById(R.id.playButton);
        bibleListView = (ListView) findViewById(R.id.bibleContent);
        mp3Container = (LinearLayout) findViewById(R.id.plaMp3Container);
        ImageButton changeFontButton = (ImageButton) findViewById(R.id.changeFontTypeBtn);
        dismissButton = (ImageButton) findViewById(R.id.dismissBtn);
        FloatingActionButton arrowLeft = (FloatingActionButton) findViewById(R.id.arrow_left);
        FloatingActionButton arrowRight = (FloatingActionButton) findViewById(R.id.arrow_right);
        favoriteButton = (ImageButton) findViewById(R.id.favoriteBtn);
        editAnnotationsButton = (ImageButton) findViewById(R.id.edit_annotationsBtn);
        copyToClipboardButton = (ImageButton) findViewById(R.id.copy_to_clipboardBtn);

        // Starting the clock here means an arrow tap within 200 ms of a resume does nothing beyond
        // resetting the panels.
        lastNavigationTime = System.currentTimeMillis();

        // Reading state is reset on each rebuild: IS_SPEAKING becomes false and the "XXX" index
        // becomes 0.
        getAppPreferences().putBoolean("IS_SPEAKING", false);

        // Must be set before the arrows, loadVerses and the clamping in onResume use it.
        otBookCount = 39;
        getAppPreferences().putInt("XXX", 0);

        this.hideAudioButton = this.getPrefs().getBoolean("REMOVE_AUDIO_BIBLE_BUTTON", false);

        // The engine is only created when the audio button is enabled and none exists; this
        // activity's onInit later fills ttsAvailability.
        if (!this.hideAudioButton && this.tts == null) {

            this.tts = new TextToSpeech(MainActivity.this, MainActivity.this);
        }

        TranslationButtonListener listener = new TranslationButtonListener(this, playMp3Button, getAppPreferences());
        abbreviationButton.setOnClickListener(listener);

        boolean showNewAppTranslationWarning = getAppPreferences().getBoolean("SHOW_DOWNLOAD_TRANSLATIONS", true);
        // Runs only while SHOW_DOWNLOAD_TRANSLATIONS is true, its default. The flag is then stored
        // false, so later rebuilds skip the prompt unless something sets it true again.
        if (showNewAppTranslationWarning) {

            new MaterialTapTargetPrompt.Builder(this)
                    .L0(abbreviationButton)
                    .T(getThemeColor())
                    .o0(getString(R.string.translations))
                    .B0(getString(R.string.tap_translations_description))
                    .E0(65.0F)
                    .x0(new MaterialTapTargetPrompt.PromptStateChangeListener() {

                        @Override
                        public void a(MaterialTapTargetPrompt target, int state) {

                        }
                    })
                    .S0();

            getAppPreferences().putBoolean("SHOW_DOWNLOAD_TRANSLATIONS", false);
        }

        // Lets a long book name wrap onto a second line of the button.
        bookButton.setMaxLines(2);
        bookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Speech is stopped before leaving, so the engine does not keep painting rows of
                // this chapter.
                MainActivity.this.stopSpeaking();
                openBookSelector();
                playMp3Button.setBackgroundResource(R.drawable.play_black);
            }
        });

        chapterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                MainActivity.this.stopSpeaking();
                playMp3Button.setBackgroundResource(R.drawable.play_black);
                openChapterSelector();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });

        // hideAudioButton comes from the REMOVE_AUDIO_BIBLE_BUTTON value read above.
        if (!this.hideAudioButton) {
            mp3Container.setVisibility(View.VISIBLE);
        } else {
            mp3Container.setVisibility(View.GONE);
        }

        changeFontButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showFontDialog();
            }
        });

        arrowLeft.setAlpha(0.4f);
        // Goes back one chapter, or to the last chapter of the previous book when on chapter 1,
        // respecting the testament-only modes. The result is persisted in both preference stores,
        // and speech is stopped.
        arrowLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // A tap within 200 ms of the last navigation is ignored, but the panel reset after
                // this block still runs.
                if (System.currentTimeMillis() - lastNavigationTime > 200) {

                    String chapterNumberStr = getChapterNumberText();
                    int chapterNumber = MainActivity.this.getChapterNumber();
                    MainActivity.this.playMp3Button.setBackgroundResource(R.drawable.play_black);

                    int bookId = MainActivity.this.getBookId();
                    // Chapter count of the current book, later stored as the verse index; the
                    // branches below replace it when they change book.
                    int verseIndex = MainActivity.this.getDatabase().getChapterCount(bookId);

                    if (chapterNumber > 1) {

                        // In the NT-only mode a book id at or below otBookCount keeps its chapter,
                        // though showChapter still redisplays it.
                        if (!isOnlyNewTestament() || bookId > otBookCount) {
                            chapterNumber -= 1;
                        }

                        chapterNumberStr = Integer.toString(chapterNumber);
                        chapterButton.setText(chapterNumberStr);
                        // The verse number is reset to 1, so the new chapter opens at its first
                        // verse.
                        saveVerseNumber(1);
                        MainActivity.this.getPrefs().putInt("VERSE_NUMBER", getVerseNumber());
                        showChapter(bookId, chapterNumber);
                    } else {

                        if (bookId > 1) {

                            // Moving back a book in the OT-only mode works for any book above 1:
                            // book 5 chapter 1 goes to book 4 at its last chapter, taken from
                            // getChapterCount.
                            if (MainActivity.this.isOnlyOldTestament()) {

                                bookId -= 1;
                                chapterNumber = MainActivity.this.getDatabase().getChapterCount(bookId);
                                verseIndex = chapterNumber;

                                // The name saved here is the raw one; showChapter saves the
                                // localized name over it.
                                saveBookName(getDatabase().getBookName(bookId));
                                chapterNumberStr = Integer.toString(chapterNumber);
                                chapterButton.setText(chapterNumberStr);

                                saveVerseNumber(1);
                                MainActivity.this.getPrefs().putInt("VERSE_NUMBER", getVerseNumber());
                                showChapter(bookId, chapterNumber);
                            }

                            // In the NT-only mode book otBookCount + 1, that is 40, has no earlier
                            // book to move to, so it stays where it is.
                            if (MainActivity.this.isOnlyNewTestament() && bookId > otBookCount + 1) {

                                bookId -= 1;
                                chapterNumber = MainActivity.this.getDatabase().getChapterCount(bookId);
                                verseIndex = chapterNumber;

                                saveBookName(getDatabase().getBookName(bookId));
                                chapterNumberStr = Integer.toString(chapterNumber);
                                chapterButton.setText(chapterNumberStr);

                                saveVerseNumber(1);
                                MainActivity.this.getPrefs().putInt("VERSE_NUMBER", getVerseNumber());
                                showChapter(bookId, chapterNumber);
                            }

                            // With neither testament flag set, any book above 1 moves back.
                            if (!MainActivity.this.isOnlyOldTestament() &&
                                    !MainActivity.this.isOnlyNewTestament()) {

                                bookId -= 1;
                                chapterNumber = MainActivity.this.getDatabase().getChapterCount(bookId);
                                verseIndex = chapterNumber;

                                saveBookName(getDatabase().getBookName(bookId));
                                chapterNumberStr = Integer.toString(chapterNumber);
                                chapterButton.setText(chapterNumberStr);

                                saveVerseNumber(1);
                                MainActivity.this.getPrefs().putInt("VERSE_NUMBER", getVerseNumber());
                                showChapter(bookId, chapterNumber);
                            }
                        }
                    }

                    // Position is written under the literal BOOK_ID and CHAPTER_NUMBER keys in the
                    // getPrefs store, and again through the save methods below.
                    MainActivity.this.getPrefs().putInt("BOOK_ID", bookId);
                    MainActivity.this.getPrefs().putInt("CHAPTER_NUMBER", chapterNumber);
                    // Stopping after showChapter resets the read-aloud index, so reading restarts
                    // at the first verse of the new chapter.
                    MainActivity.this.stopSpeaking();
                    lastNavigationTime = System.currentTimeMillis();

                    saveBookId(bookId);
                    saveChapterNumber(chapterNumber);
                    saveVerseIndex(verseIndex);
                    saveChapterNumberText(chapterNumberStr);
                }

                showFilterMenu();
                showFooter();
            }
        });

        arrowRight.setAlpha(0.4f);
        // Goes forward one chapter, or to chapter 1 of the next book once the last chapter is
        // reached and the book id is below the stored book count.
        arrowRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (System.currentTimeMillis() - lastNavigationTime > 200) {

                    int chapterNumber = MainActivity.this.getChapterNumber();
                    MainActivity.this.playMp3Button.setBackgroundResource(R.drawable.play_black);
                    String chapterNumberStr = null;

                    int bookId = MainActivity.this.getBookId();
                    int verseIndex = MainActivity.this.getDatabase().getChapterCount(bookId);

                    // verseIndex holds the chapter count here, so chapter 3 of a 50-chapter book
                    // becomes 4, while chapter 50 moves to the next book.
                    if (chapterNumber < verseIndex) {

                        chapterNumber += 1;
                        chapterNumberStr = Integer.toString(chapterNumber);
                        chapterButton.setText(chapterNumberStr);

                        saveVerseNumber(1);
                        MainActivity.this.getPrefs().putInt("VERSE_NUMBER", getVerseNumber());
                        showChapter(bookId, chapterNumber);
                    } else {

                        // Book ids are compared with the count that loadVerses saved.
                        if (bookId < getBookCount()) {

                            // In the OT-only mode the book advances only while below otBookCount,
                            // and in the NT-only mode only while above it.
                            if (MainActivity.this.isOnlyOldTestament() && bookId < otBookCount) {
                                bookId = bookId + 1;
                            }

                            if (MainActivity.this.isOnlyNewTestament() && bookId > otBookCount) {
                                bookId = bookId + 1;
                            }

                            if (!MainActivity.this.isOnlyOldTestament() &&
                                    !MainActivity.this.isOnlyNewTestament()) {
                                bookId = bookId + 1;
                            }

                            // A failed count lookup keeps the previous book's count as verseIndex.
                            try {
                                verseIndex = MainActivity.this.getDatabase().getChapterCount(bookId);
                            } catch (Exception ee) {
                            }

                            saveBookName(getDatabase().getBookName(bookId));
                            // The button shows the name just saved; showChapter then sets it again
                            // with the localized name.
                            bookButton.setText(MainActivity.this.getBookName());
                            chapterNumberStr = Integer.toString(1);
                            chapterButton.setText(chapterNumberStr);

                            saveVerseNumber(1);
                            MainActivity.this.getPrefs().putInt("VERSE_NUMBER", getVerseNumber());
                            MainActivity.this.showChapter(bookId, 1);

                            // After a book change the chapter is 1, and that is what gets
                            // persisted below.
                            chapterNumber = 1;
                        }
                    }

                    MainActivity.this.getPrefs().putInt("BOOK_ID", bookId);
                    MainActivity.this.getPrefs().putInt("CHAPTER_NUMBER", chapterNumber);
                    MainActivity.this.stopSpeaking();
                    lastNavigationTime = System.currentTimeMillis();

                    saveBookId(bookId);
                    saveChapterNumber(chapterNumber);
                    saveVerseIndex(verseIndex);
                    saveChapterNumberText(chapterNumberStr);
                }

                showFilterMenu();
                showFooter();
            }
        });

        // Dismiss returns to the filter bar, which also clears the selection.
        dismissButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MainActivity.this.showFilterMenu();
                MainActivity.this.showFooter();
            }
        });

        dismissButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {

                br.com.apps.utils.MessageUtils.showHint(MainActivity.this,
                        MainActivity.this.getString(R.string.dismiss));
                return true;
            }
        });

        changeFontButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {

                br.com.apps.utils.MessageUtils.showToast(MainActivity.this,
                        MainActivity.this.getString(R.string.change_font));
                return true;
            }
        });

        shareVerseButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {

                br.com.apps.utils.MessageUtils.showHint(MainActivity.this,
                        MainActivity.this.getString(R.string.share_selected));
                return true;
            }
        });

        favoriteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                // Selected positions are read before showFilterMenu, which clears the selection
                // flags.
                List<Integer> items = MainActivity.this.getVerseAdapter().getSelectedPositions();

                for (int selectedPosition : items) {
                    Verse verseToPaint = (Verse) MainActivity.this.getVerseAdapter().getItem(selectedPosition);

                    // Each favourite is keyed by the verse's book id, chapter and verse number.
                    MainActivity.this.getDatabase().setFavorite(verseToPaint.getBookId(), verseToPaint.getChapter(), verseToPaint.getVerseNumber(), true);
                }

                showFilterMenu();
                showFooter();

                String msg = MainActivity.this.getString(R.string.added_to_favorites);
                br.com.apps.utils.MessageUtils.showHint(MainActivity.this, msg);
            }
        });

        favoriteButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {

                br.com.apps.utils.MessageUtils.showHint(MainActivity.this,
                        MainActivity.this.getString(R.string.add_to_favorites));
                return true;
            }
        });

        editAnnotationsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Acts only on the last position in the selected list; an empty selection does
                // nothing.
                VerseAdapter adapter = getVerseAdapter();
                List<Integer> items = adapter.getSelectedPositions();

                int lastPosition = items.size() - 1;
                if (lastPosition >= 0) {

                    Integer selectChildPostion = items.get(lastPosition);
                    Verse verse = adapter.getItem(selectChildPostion);

                    View childView = ListViewHelper.getViewByPosition(selectChildPostion, bibleListView);

                    Button seeAnnotationsButton = (Button) childView.findViewById(R.id.btnSeeAnnotation);
                    seeAnnotationsButton.setText(getString(R.string.see_annotations));
                    TextView annotationsText = (TextView) childView.findViewById(R.id.annotation);

                    DialogUtils.showAnnotationDialog(MainActivity.this, verse, seeAnnotationsButton, annotationsText);

                    showFilterMenu();
                    showFooter();
                }
            }
        });

        editAnnotationsButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {

                br.com.apps.utils.MessageUtils.showHint(MainActivity.this,
                        MainActivity.this.getString(R.string.add_annotations));
                return true;
            }
        });

        copyToClipboardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Copies a heading made of the first list item's book name and chapter, then a
                // blank line, then each selected verse's text on its own line; two selected verses
                // give heading, blank line, verse, verse.
                VerseAdapter adapter = getVerseAdapter();
                List<Integer> items = adapter.getSelectedPositions();

                StringBuilder verseTexts = new StringBuilder();

                // Position 0 supplies the heading, since every row in the list belongs to the
                // chapter shown.
                Verse verse = (Verse) MainActivity.this.bibleListView.getItemAtPosition(0);
                verseTexts.append(verse.getBookName()).append(" ").append(verse.getChapter()).append("\n\n");

                for (int selectedPosition : items) {

                    Verse selectedVersve = adapter.getItem(selectedPosition);
                    verseTexts.append(selectedVersve.getText()).append("\n");
                }

                String text = verseTexts.toString();
                String msg = MainActivity.this.getString(R.string.copied_to_clipboard);
                ClipboardUtils.copy(MainActivity.this, text, msg);

                showFilterMenu();
                showFooter();
            }
        });

        copyToClipboardButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {

                br.com.apps.utils.MessageUtils.showHint(MainActivity.this,
                        MainActivity.this.getString(R.string.copy_text));
                return true;
            }
        });

        // The first swatch clears highlights through HighlightClearListener, while swatches 2 to
        // 20 apply the highlight code of their own number, the same codes the color switches map
        // to resources.
        ImageButton btn_color = (ImageButton) findViewById(R.id.color1Btn);
        btn_color.setOnClickListener(new HighlightClearListener(MainActivity.this, bibleListView, 1));

        Button btn_color2 = (Button) findViewById(R.id.color2Btn);
        btn_color2.setOnClickListener(new HighlightColorListener(this, bibleListView, 2));
        makeRoundButton(btn_color2);

        Button btn_color3 = (Button) findViewById(R.id.color3Btn);
        makeRoundButton(btn_color3);
        btn_color3.setOnClickListener(new HighlightColorListener(this, bibleListView, 3));

        Button btn_color4 = (Button) findViewById(R.id.color4Btn);
        btn_color4.setOnClickListener(new HighlightColorListener(this, bibleListView, 4));
        makeRoundButton(btn_color4);

        Button btn_color5 = (Button) findViewById(R.id.color5Btn);
        btn_color5.setOnClickListener(new HighlightColorListener(this, bibleListView, 5));
        makeRoundButton(btn_color5);

        Button btn_color6 = (Button) findViewById(R.id.color6Btn);
        btn_color6.setOnClickListener(new HighlightColorListener(this, bibleListView, 6));
        makeRoundButton(btn_color6);

        Button btn_color7 = (Button) findViewById(R.id.color7Btn);
        btn_color7.setOnClickListener(new HighlightColorListener(this, bibleListView, 7));
        makeRoundButton(btn_color7);

        Button btn_color8 = (Button) findViewById(R.id.color8Btn);
        btn_color8.setOnClickListener(new HighlightColorListener(this, bibleListView, 8));
        makeRoundButton(btn_color8);

        Button btn_color9 = (Button) findViewById(R.id.color9Btn);
        btn_color9.setOnClickListener(new HighlightColorListener(this, bibleListView, 9));
        makeRoundButton(btn_color9);

        Button btn_color10 = (Button) findViewById(R.id.color10Btn);
        btn_color10.setOnClickListener(new HighlightColorListener(this, bibleListView, 10));
        makeRoundButton(btn_color10);

        Button btn_color11 = (Button) findViewById(R.id.color11Btn);
        btn_color11.setOnClickListener(new HighlightColorListener(this, bibleListView, 11));
        makeRoundButton(btn_color11);

        Button btn_color12 = (Button) findViewById(R.id.color12Btn);
        btn_color12.setOnClickListener(new HighlightColorListener(this, bibleListView, 12));
        makeRoundButton(btn_color12);

        Button btn_color13 = (Button) findViewById(R.id.color13Btn);
        btn_color13.setOnClickListener(new HighlightColorListener(this, bibleListView, 13));
        makeRoundButton(btn_color13);

        Button btn_color14 = (Button) findViewById(R.id.color14Btn);
        btn_color14.setOnClickListener(new HighlightColorListener(this, bibleListView, 14));
        makeRoundButton(btn_color14);

        Button btn_color15 = (Button) findViewById(R.id.color15Btn);
        btn_color15.setOnClickListener(new HighlightColorListener(this, bibleListView, 15));
        makeRoundButton(btn_color15);

        Button btn_color16 = (Button) findViewById(R.id.color16Btn);
        btn_color16.setOnClickListener(new HighlightColorListener(this, bibleListView, 16));
        makeRoundButton(btn_color16);

        Button btn_color17 = (Button) findViewById(R.id.color17Btn);
        btn_color17.setOnClickListener(new HighlightColorListener(this, bibleListView, 17));
        makeRoundButton(btn_color17);

        Button btn_color18 = (Button) findViewById(R.id.color18Btn);
        btn_color18.setOnClickListener(new HighlightColorListener(this, bibleListView, 18));
        makeRoundButton(btn_color18);

        Button btn_color19 = (Button) findViewById(R.id.color19Btn);
        btn_color19.setOnClickListener(new HighlightColorListener(this, bibleListView, 19));
        makeRoundButton(btn_color19);

        Button btn_color20 = (Button) findViewById(R.id.color20Btn);
        btn_color20.setOnClickListener(new HighlightColorListener(this, bibleListView, 20));
        makeRoundButton(btn_color20);

        bindThemeButtons();

        // Cycles the screen mode 0 → 1 → 2 → 0, recolours the footer, reapplies the list through
        // applyScreenMode and stores SCREEN_MODE in the getPrefs store.
        this.dayNightModeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (MainActivity.this.screenMode) {

                    case 0: {
                        MainActivity.this.screenMode = 1;
                        break;
                    }

                    case 1: {
                        MainActivity.this.screenMode = 2;
                        break;
                    }

                    case 2: {
                        MainActivity.this.screenMode = 0;
                        break;
                    }
                }

                if (MainActivity.this.footerView != null) {

                    switch (MainActivity.this.screenMode) {

                        case 0: {
                            MainActivity.this.footerView.setBackgroundColor(Color.DKGRAY);
                            break;
                        }

                        case 1: {
                            MainActivity.this.footerView.setBackgroundColor(Color.WHITE);
                            break;
                        }

                        case 2: {
                            MainActivity.this.footerView.setBackgroundColor(Color.parseColor("#CCA17F"));
                            break;
                        }
                    }
                }

                MainActivity.this.applyScreenMode(MainActivity.this.screenMode);
                getPrefs().putInt("SCREEN_MODE", MainActivity.this.screenMode);
            }
        });

        this.dayNightModeButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {

                br.com.apps.utils.MessageUtils.showToast(MainActivity.this,
                        MainActivity.this.getString(R.string.day_night_mode));
                return true;
            }
        });


        this.increaseFontButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                increaseFont();
            }
        });

        this.increaseFontButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {

                br.com.apps.utils.MessageUtils.showToast(MainActivity.this,
                        MainActivity.this.getString(R.string.increase_font));
                return true;
            }
        });


        this.decreaseFontButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                decreaseFont();
            }
        });

        this.decreaseFontButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {

                br.com.apps.utils.MessageUtils.showToast(MainActivity.this,
                        MainActivity.this.getString(R.string.decrease_font));
                return true;
            }
        });

        playMp3Button.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {

                br.com.apps.utils.MessageUtils.showToast(MainActivity.this,
                        MainActivity.this.getString(R.string.play_audio));
                return true;
            }
        });

        // This initial mode from ThemeHelper only styles the ad container; the field is
        // overwritten from SCREEN_MODE further down.
        this.screenMode = ThemeHelper.getScreenMode(getAppPreferences());

        LinearLayout adViewContainer = (LinearLayout) this.findViewById(R.id.adView);
        ThemeHelper.styleAdContainer(this.screenMode, adViewContainer);

        // Tapping a verse toggles its selection. The first selection swaps the filter bar for the
        // action bar, and removing the last one returns to the filter bar. Selected rows turn
        // gray; deselected rows get their highlight color or the mode background, plus the mode's
        // text color.
        this.bibleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                showColorPalette();

                Verse verse = null;
                if (parent != null) {
                    verse = (Verse) parent.getItemAtPosition(position);
                }

                if (verse != null) {
                    verse.setSelected(!verse.isSelected());
                }

                TextView historicDescriptionText = (TextView) view.findViewById(R.id.historicDescription);

                LinearLayout filter = (LinearLayout) MainActivity.this.findViewById(R.id.menu_actions);

                VerseAdapter adapter = getVerseAdapter();

                // The adapter's selection is kept in step with the verse's own flag.
                if (verse != null && verse.isSelected()) {

                    filter.setVisibility(View.VISIBLE);
                    ((LinearLayout) MainActivity.this.findViewById(R.id.filter)).setVisibility(View.GONE);

                    adapter.select(position);
                } else {

                    adapter.deselect(position);

                    // When nothing remains selected, the panels go back to their default state.
                    if (adapter.getSelectedCount() == 0) {
                        showFilterMenu();
                        showFooter();
                    }
                }

                if (verse != null && verse.isSelected()) {
                    view.setBackgroundColor(Color.GRAY);
                } else {

                    if (verse != null && verse.isHighlighted()) {

                        int color = R.color.color_to_appy_1;
                        int paintColor = verse.getHighlightColor();

                        // Same highlight mapping as stopSpeaking; an unknown code keeps
                        // color_to_appy_1.
                        switch (paintColor) {

                            case 1: {
                                color = R.color.color_to_appy_1;
                                break;
                            }

                            case 2: {
                                color = R.color.color_to_appy_2;
                                break;
                            }

                            case 3: {
                                color = R.color.color_to_appy_3;
                                break;
                            }

                            case 4: {
                                color = R.color.color_to_appy_4;
                                break;
                            }

                            case 5: {
                                color = R.color.color_to_appy_5;
                                break;
                            }

                            case 6: {
                                color = R.color.color_to_appy_6;
                                break;
                            }

                            case 7: {
                                color = R.color.color_to_appy_7;
                                break;
                            }

                            case 8: {
                                color = R.color.color_to_appy_8;
                                break;
                            }
                            case 9: {
                                color = R.color.color_to_appy_9;
                                break;
                            }

                            case 10: {
                                color = R.color.color_to_appy_10;
                                break;
                            }

                            case 11: {
                                color = R.color.theme53;
                                break;
                            }

                            case 12: {
                                color = R.color.theme56;
                                break;
                            }

                            case 13: {
                                color = R.color.theme15;
                                break;
                            }

                            case 14: {
                                color = R.color.theme39;
                                break;
                            }

                            case 15: {
                                color = R.color.theme33;
                                break;
                            }

                            case 16: {
                                color = R.color.theme25;
                                break;
                            }

                            case 17: {
                                color = R.color.theme20;
                                break;
                            }

                            case 18: {
                                color = R.color.theme31;
                                break;
                            }

                            case 19: {
                                color = R.color.theme24;
                                break;
                            }

                            case 20: {
                                color = R.color.theme47;
                                break;
                            }
                        }

                        view.setBackgroundResource(color);
                    } else {

                        switch (MainActivity.this.screenMode) {

                            case 0: {
                                view.setBackgroundColor(Color.DKGRAY);
                                break;
                            }

                            case 1: {
                                view.setBackgroundColor(Color.WHITE);
                                break;
                            }

                            case 2: {
                                view.setBackgroundColor(Color.parseColor("#CCA17F"));
                                break;
                            }
                        }
                    }

                    // Text color is reset only on deselection: white in mode 0, black in modes 1
                    // and 2.
                    switch (MainActivity.this.screenMode) {

                        case 0: {
                            historicDescriptionText.setTextColor(Color.WHITE);
                            break;
                        }

                        case 1: {
                            historicDescriptionText.setTextColor(Color.BLACK);
                            break;
                        }

                        case 2: {
                            historicDescriptionText.setTextColor(Color.BLACK);
                            break;
                        }
                    }

                    ((TextView) view.findViewById(R.id.selected)).setText(Boolean.toString(verse.isSelected()));
                }
            }
        });

        // Each notice is shown every time initViews runs, that is on every resume, while its flag
        // is set.
        if (this.isOnlyNewTestament()) {
            DialogUtils.showInfo(this, this.getString(R.string.only_nt_msg));
        }

        if (this.isOnlyOldTestament()) {
            DialogUtils.showInfo(this, this.getString(R.string.only_ot_msg));
        }

        // The footer is not selectable. Once it is added, ListView wraps the adapter, which
        // getVerseAdapter and getVerseViewAt account for.
        this.footerView = (ViewGroup) getLayoutInflater().inflate(R.layout.listview_footer, this.bibleListView, false);
        this.bibleListView.addFooterView(footerView, null, false);

        try {

            // Ad loading and footer coloring share one try, so a failure in AdManager also skips
            // the footer color.
            AdManager adManager = new AdManager(MainActivity.this);
            adManager.load();

            this.screenMode = getPrefs().getInt("SCREEN_MODE", 1);
            switch (this.screenMode) {
                case 0: {
                    footerView.setBackgroundColor(Color.DKGRAY);
                    break;
                }

                case 1: {
                    footerView.setBackgroundColor(Color.WHITE);
                    break;
                }

                case 2: {
                    footerView.setBackgroundColor(Color.parseColor("#CCA17F"));
                    break;
                }
            }

        } catch (Exception ee) {
            ee.getMessage();
        }

        // This read takes effect even when the try block failed before reaching its own read.
        this.screenMode = getPrefs().getInt("SCREEN_MODE", 1);

        // Play toggles reading. It needs the fallback engine ready and the main engine's language
        // check at LANG_AVAILABLE; otherwise it asks the system to install speech data, and if
        // that fails it opens the store link for com.google.android.tts built by IntentUtils.
        this.playMp3Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (ttsReady && ttsAvailability == TextToSpeech.LANG_AVAILABLE) {

                    // While speaking, the current row is repainted, the list scrolls to verse 1
                    // and stopSpeaking ends playback, which also resets the index and recreates
                    // the engine.
                    if (tts != null && tts.isSpeaking()) {

                        View finalResult = MainActivity.this.getVerseViewAt(speakingVerseIndex);

                        switch (screenMode) {
                            case 0: {
                                if (finalResult != null) {
                                    finalResult.setBackgroundColor(Color.WHITE);
                                }
                                break;
                            }
                            case 1: {
                                if (finalResult != null) {
                                    finalResult.setBackgroundColor(Color.BLACK);
                                }
                                break;
                            }
                            case 2: {
                                if (finalResult != null) {
                                    finalResult.setBackgroundColor(Color.parseColor("#CCA17F"));
                                }
                                break;
                            }
                        }

                        MainActivity.this.scrollToVerse(1);
                        isSpeaking = true;
                        getAppPreferences().putBoolean("IS_SPEAKING", true);
                        MainActivity.this.stopSpeaking();

                    } else {

                        isSpeaking = false;
                        getAppPreferences().putBoolean("IS_SPEAKING", false);
                        // A new handler on the main looper runs SpeechThread as a Runnable;
                        // onDestroy removes its pending callbacks.
                        MainActivity.this.mainHandler = new Handler(Looper.getMainLooper());
                        // Both the field and the "XXX" value are set to 0, and SpeechThread.run
                        // reads "XXX", so reading always starts at the first verse of the list.
                        speakingVerseIndex = 0;
                        getAppPreferences().putInt("XXX", speakingVerseIndex);

                        MainActivity.this.speechThread = new SpeechThread();
                        MainActivity.this.mainHandler.post(speechThread);
                    }

                } else {

                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                        startActivityLogged(MainActivity.this, intent);
                    } catch (Exception eex) {

                        try {
                            String googleTtsPkg = "com.google.android.tts";
                            googleTtsPkg = IntentUtils.getStoreLink(googleTtsPkg);

                            ActivityNavigator.openLink(MainActivity.this, googleTtsPkg);
                        } catch (Exception ee) {
                        }
                    }
                }
            }


        });

        // Builds the same text as the copy button and passes it to ShareUtils together with the
        // selected positions, speech rate, theme color and language, with PictureGalleryActivity
        // as the target class.
        this.shareVerseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                MainActivity.this.stopSpeaking();

                VerseAdapter adapter = MainActivity.this.getVerseAdapter();
                List<Integer> items = adapter.getSelectedPositions();
                Verse verse = (Verse) bibleListView.getItemAtPosition(0);

                StringBuilder verseTexts = new StringBuilder();
                verseTexts.append(verse.getBookName()).append(" ").append(verse.getChapter()).append("\n\n");

                for (int selectedPosition : items) {

                    Verse selectedVersve = (Verse) adapter.getItem(selectedPosition);
                    if (selectedVersve != null) {
                        verseTexts.append(selectedVersve.getText()).append("\n");
                    }
                }

                MainActivity.this.textToCopy = verseTexts.toString();
                if (MainActivity.this.textToCopy == null) {
                    MainActivity.this.textToCopy = "";
                }

                String shareVia = MainActivity.this.getString(R.string.share_via);

                float speechRate = getAppPreferences().getFloat("AUDIO_BIBLE_SPEECH_RATE", 1);
                defaultTextColor = getThemeColor();

                List<Integer> selectedVerseIds = MainActivity.this.getVerseAdapter().getSelectedPositions();
                // Positions are joined with a trailing comma: positions 2 and 5 give "2,5,".
                StringBuilder vIds = new StringBuilder();
                for (int i : selectedVerseIds) {
                    vIds.append(i).append(",");
                }

                String selectedVerseIdsStr = vIds.toString();

                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    ShareUtils.share(MainActivity.this, textToCopy, R.drawable.icon_splash, getAppLabel(),
                            shareVia, getLanguageCode(), speechRate, defaultTextColor,
                            PictureGalleryActivity.class, selectedVerseIdsStr);
                } else {
                    ShareUtils.share(MainActivity.this, textToCopy, R.drawable.icon_splash, getAppLabel(),
                            shareVia, getLanguageCode(), speechRate, MainActivity.this.defaultTextColor,
                            PictureGalleryActivity.class, selectedVerseIdsStr);
                }

                MainActivity.this.showFilterMenu();
                MainActivity.this.showFooter();

                MainActivity.this.showFilterMenu();
                MainActivity.this.showFooter();
            }

        });
    }

    /**
     * Scrolls to a 1-based verse number: verse n is list position n - 1, placed at the current
     * first child's top minus the list's top padding so the offset does not jump. For verse 5 with
     * a first child top of 12 and padding 4, position 4 lands at 8 px.
     */
    private void scrollToVerse(int selectedPosition) {

        int selectedIndex = selectedPosition - 1;
        View v = this.bibleListView.getChildAt(0);
        int top = (v == null) ? 0 : (v.getTop() - this.bibleListView.getPaddingTop());
        this.bibleListView.setSelectionFromTop(selectedIndex, top);
    }

    /**
     * Grows the verse text by 2 sp while the adapter's size is at most otBookCount + 1, which is
     * 40: 38 becomes 40, 40 becomes 42, and 42 stays. Attached rows change at once; the adapter
     * and FONT_SIZE carry the size to later rows.
     */
    private void increaseFont() {

        VerseAdapter adapter = getVerseAdapter();
        float currentFontSize = adapter.getFontSize();

        if (currentFontSize <= this.otBookCount + 1) {

            float newSize = 0;

            for (int i = 0; i < this.bibleListView.getChildCount(); i++) {

                LinearLayout finalResult = (LinearLayout) this.bibleListView.getChildAt(i);
                TextView bibleText = (TextView) finalResult.findViewById(R.id.historicDescription);

                newSize = (float) (currentFontSize + 2);

                if (bibleText != null) {
                    bibleText.setTextSize(newSize);
                }
            }

            adapter.setFontSize(newSize);
            getPrefs().putFloat("FONT_SIZE", newSize);
        }
    }

    public String getLocaleCode(Activity activity) {
        return getAppPreferences().getString("TRANSLATION_LOCALE_CODE", "pt");
    }

    public String getDictionaryFileName() {
        return "dicionario_" + getLanguageCode() + ".mp3";
    }

    /**
     * Releases both engines, interrupts the speech reference and removes any posted SpeechThread
     * from the handler, so it cannot run after the activity is gone. Each step has its own try, so
     * one failure does not skip the rest.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            releaseTts();
        } catch (Exception e) {
        }

        try {
            if (speechThread != null) {
                speechThread.interrupt();
                speechThread = null;
            }
        } catch (Exception e) {
        }

        try {
            if (mainHandler != null) {
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops and shuts down the main engine, clears the speaking state and index, then releases the
     * fallback engine. When tts is already null, or stopping it throws a RuntimeException, the
     * method returns before reaching the fallback block.
     */
    private void releaseTts() {

        try {
            if (tts == null) {
                return;
            }

            isSpeaking = false;
            getAppPreferences().putBoolean("IS_SPEAKING", false);

            tts.stop();
            tts.shutdown();
            tts = null;
            speakingVerseIndex = 0;
            getAppPreferences().putInt("XXX", speakingVerseIndex);
        } catch (RuntimeException ex) {
            return;
        }

        try {
            if (fallbackTts != null) {

                fallbackTts.stop();
                fallbackTts.shutdown();
                fallbackTts = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Engines are released whenever the activity leaves the screen; onRestart and initViews create
     * a new main engine.
     */
    @Override
    protected void onStop() {
        super.onStop();

        try {

            releaseTts();

        } catch (Exception e) {

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        ensureTts();
    }

    /**
     * Stops any ongoing utterance, creates the main engine when missing and returns it. A newly
     * created engine is not ready until onInit reports success, which happens later.
     */
    public TextToSpeech ensureTts() {

        try {
            if (this.tts != null && this.tts.isSpeaking()) {
                this.tts.stop();
            }
        } catch (Exception ee) {
        }

        if (this.tts == null) {
            this.tts = new TextToSpeech(MainActivity.this, MainActivity.this);
        }

        return this.tts;
    }

    public String getChapterNumberText() {
        return getAppPreferences().getString(ReadingPlanPrefs.PrefKeys.CHAPTER_NUMBER_TEXT, "");
    }

    public int getChapterNumber() {
        return getAppPreferences().getInt(ReadingPlanPrefs.PrefKeys.CHAPTER_NUMBER, 0);
    }

    /**
     * Testament-only flags belong to the current translation's settings; showChapter rewrites them
     * after a SQLite error.
     */
    public boolean isOnlyNewTestament() {
        return getAppPreferences().getBoolean("TRANSLATION_ONLY_NT", false);
    }

    public boolean isOnlyOldTestament() {
        return getAppPreferences().getBoolean("TRANSLATION_ONLY_OT", false);
    }

    public boolean isDownloadingTranslation() {
        return getAppPreferences().getBoolean("TRANSLATION_IS_PROCESSING_DOWNLOAD", false);
    }

    public int getBookId() {
        return getAppPreferences().getInt(ReadingPlanPrefs.PrefKeys.BOOK_ID, 0);
    }

    public String getDictionaryPath() {
        return getAppPreferences().getString("TRANSLATION_DB_DICTIONARY_PATH", null);
    }

    public String getVerseFilePath() {
        return getAppPreferences().getString("TRANSLATION_DB_VERSE_FILE_PATH", null);
    }

    /**
     * Builds a lower-case language_initials.jpg name, so pt and ALM give pt_alm.jpg; a null
     * language code drops the prefix and its underscore.
     */
    public String getTranslationImageName() {

        String currentTranslationLanguageCode = this.getLanguageCode();
        StringBuilder sb = new StringBuilder();

        if (currentTranslationLanguageCode != null) {
            sb.append(currentTranslationLanguageCode.toLowerCase()).append("_");
        }

        return sb.append(this.getTranslationInitials().toLowerCase()).append(".jpg").toString();
    }

    /**
     * Falls back to the current language when no backup locale was saved.
     */
    public String getBackupLocaleCode() {
        return getAppPreferences().getString("BACKUP_TRANSLATION_LOCALE_CODE", getLanguageCode());
    }

    /**
     * The backup translation values are what showChapter restores when a SQLite error forces a
     * switch away from the current translation.
     */
    public boolean isBackupOnlyNewTestament() {
        return getAppPreferences().getBoolean("BACKUP_TRANSLATION_ONLY_NT", false);
    }

    public boolean isBackupOnlyOldTestament() {
        return getAppPreferences().getBoolean("BACKUP_TRANSLATION_ONLY_OT", false);
    }

    public String getBackupDictionaryPath() {
        return getAppPreferences().getString("BACKUP_TRANSLATION_DB_DICTIONARY_PATH", null);
    }

    public String getBackupVerseFilePath() {
        return getAppPreferences().getString("BACKUP_TRANSLATION_DB_VERSE_FILE_PATH", null);
    }

    public void saveBackupLocaleCode(String localeCode) {
        getAppPreferences().putString("BACKUP_TRANSLATION_LOCALE_CODE", localeCode);
    }

    public String getBackupInitials() {
        return getAppPreferences().getString("BACKUP_TRANSLATION_INITIALS", null);
    }

    public int getBookCount() {
        return getAppPreferences().getInt(ReadingPlanPrefs.PrefKeys.BOOK_COUNT, 0);
    }

    /**
     * Key of the shown position as bookId:chapter plus a comma, so book 43 chapter 3 gives 43:3,.
     * SpeechStatusListener compares these keys to notice a chapter change.
     */
    @NonNull
    private String currentPositionKey() {
        return this.getBookId() + ":" + this.getChapterNumber() + ",";
    }

    /**
     * Init callback of the main engine. On success it stores the availability of the translation
     * language, replaced by setLanguage's result when available. If a call throws it retries with
     * the device locale and then English. Only an exact LANG_AVAILABLE, not the country-level
     * codes, later passes the play button check.
     */
    @Override
    public void onInit(int status) {

        if (status == TextToSpeech.SUCCESS && this.tts != null) {

            try {

                Locale currentTranslationLocale = new Locale(this.getLanguageCode());
                ttsAvailability = this.tts.isLanguageAvailable(currentTranslationLocale);

                if (ttsAvailability == TextToSpeech.LANG_AVAILABLE) {
                    ttsAvailability = this.tts.setLanguage(currentTranslationLocale);
                }

            } catch (Exception e) {

                try {

                    Locale deviceLanguageLocale = Locale.getDefault();
                    ttsAvailability = this.tts.isLanguageAvailable(deviceLanguageLocale);

                    if (ttsAvailability == TextToSpeech.LANG_AVAILABLE) {
                        this.tts.setLanguage(deviceLanguageLocale);
                    }

                } catch (Exception ee) {

                    ttsAvailability = this.tts.isLanguageAvailable(Locale.ENGLISH);

                    if (ttsAvailability == TextToSpeech.LANG_AVAILABLE) {
                        this.tts.setLanguage(Locale.ENGLISH);
                    }
                }
            }

            if (mp3Container == null) {
                mp3Container = (LinearLayout) findViewById(R.id.plaMp3Container);
            }

            mp3Container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nothing is built here; all view setup happens in onResume, so it reruns each time the
     * activity returns to the foreground.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order: views and listeners, titles, the screen-mode icon, the fallback engine, abbreviation
     * text, book list and count, theme colors, full-screen footer. Finally the stored book and
     * chapter are clamped to the testament mode and shown.
     */
    @Override
    protected void onResume() {
        super.onResume();

        initViews();

        boolean removeTitles = getPrefs().getBoolean("REMOVE_TITLES", false);

        if (!removeTitles) {
            // Titles must be loaded before showChapter, which passes bookTitles to the new
            // adapter.
            loadTitles();
        }

        applyScreenMode(this.screenMode);

        if (!this.hideAudioButton) {
            initFallbackTts(this.getLanguageCode());
        }

        this.abbreviationButton.setText(this.getTranslationInitials());

        // loadVerses stores the book count the right arrow relies on; showChapter below replaces
        // its list.
        loadVerses();

        applyTheme();

        this.defaultTextColor = getThemeColor();
        this.bookButton.setTextColor(this.defaultTextColor);
        this.bookButton.setBackgroundColor(Color.WHITE);

        this.chapterButton.setTextColor(this.defaultTextColor);
        this.chapterButton.setBackgroundColor(Color.WHITE);

        this.abbreviationButton.setTextColor(this.defaultTextColor);
        this.abbreviationButton.setBackgroundColor(Color.WHITE);

        final boolean isFullScreenMode = getPrefs().getBoolean("IS_FULL_SCREEN_MODE", false);
        LinearLayout footer = (LinearLayout) findViewById(R.id.footer);

        if (isFullScreenMode) {
            footer.setVisibility(View.GONE);
        }

        this.screenMode = getPrefs().getInt("SCREEN_MODE", 1);
        // Keeping the screen on defaults to true; onPause releases it.
        this.keepScreenOn = getPrefs().getBoolean("KEEP_SCREEN_ACTIVE", true);
        this.hideAudioButton = getPrefs().getBoolean("REMOVE_AUDIO_BIBLE_BUTTON", false);

        if (this.keepScreenOn) {
            DisplayUtils.keepScreenOn(this);
        }

        boolean showNotRelevantAds = getAppPreferences().getBoolean("SHOW_NOT_RELEVANTS_ADS", false);
        boolean onlyOldTestament = getAppPreferences().getBoolean("TRANSLATION_ONLY_OT", false);
        boolean onlyNewTestament = getAppPreferences().getBoolean("TRANSLATION_ONLY_NT", false);

        int newBookId = getAppPreferences().getInt("BOOK_ID", 1);
        int newChapterNumber = getAppPreferences().getInt("CHAPTER_NUMBER", 1);

        // Clamps the stored position to the translation's range. In the OT-only mode a book above
        // otBookCount restarts at 1:1; in the NT-only mode a book below 40 restarts at 40:1, so a
        // stored book 5 becomes book 40.
        if (onlyOldTestament && newBookId > this.otBookCount) {

            newBookId = 1;
            newChapterNumber = 1;
        }

        if (onlyNewTestament && newBookId < this.otBookCount + 1) {

            newBookId = this.otBookCount + 1;
            newChapterNumber = 1;
        }

        // A zero or negative book or chapter falls back to book 1 chapter 1, and its name and
        // chapter text are saved as well.
        if (newBookId <= 0 || newChapterNumber <= 0) {

            newBookId = 1;
            newChapterNumber = 1;

            String bookName = getDatabase().getBookName(newBookId);
            String chapterNumberStr = Integer.toString(newChapterNumber);

            saveBookName(bookName);
            saveChapterNumberText(chapterNumberStr);
            showChapter(newBookId, newChapterNumber);

        } else {

            showChapter(newBookId, newChapterNumber);
        }

        saveBookId(newBookId);
        saveChapterNumber(newChapterNumber);
    }

    /**
     * Each save method writes one key through getAppPreferences, and the getters above read the
     * same keys.
     */
    public void saveBookName(String bookName) {
        getAppPreferences().putString(ReadingPlanPrefs.PrefKeys.BOOK_NAME, bookName);
    }

    public void saveBookId(int bookId) {
        getAppPreferences().putInt(ReadingPlanPrefs.PrefKeys.BOOK_ID, bookId);
    }

    public void saveChapterNumberText(String chapterNumberText) {
        getAppPreferences().putString(ReadingPlanPrefs.PrefKeys.CHAPTER_NUMBER_TEXT, chapterNumberText);
    }

    public void saveChapterNumber(int chapterNumber) {
        getAppPreferences().putInt(ReadingPlanPrefs.PrefKeys.CHAPTER_NUMBER, chapterNumber);
    }

    public void saveBookCount(int bookCount) {
        getAppPreferences().putInt(ReadingPlanPrefs.PrefKeys.BOOK_COUNT, bookCount);
    }

    public void saveVerseIndex(int verseIndex) {
        getAppPreferences().putInt(ReadingPlanPrefs.PrefKeys.VERSE_INDEX, verseIndex);
    }

    public void saveSpeechText(String speechText) {
        getAppPreferences().putString(ReadingPlanPrefs.PrefKeys.SPEECH_TEXT, speechText);
    }

    public void saveVerseNumber(int verseNumber) {
        getAppPreferences().putInt(ReadingPlanPrefs.PrefKeys.VERSE_NUMBER, verseNumber);
    }

    /**
     * Releases the keep-screen-on that onResume requested.
     */
    @Override
    protected void onPause() {
        super.onPause();

        DisplayUtils.releaseScreenOn(MainActivity.this);
    }

    public void setTranslationDownloading(boolean value) {

        getAppPreferences().putBoolean("TRANSLATION_IS_PROCESSING_DOWNLOAD", value);
    }

    public String getBookName() {
        return getAppPreferences().getString(ReadingPlanPrefs.PrefKeys.BOOK_NAME, "");
    }

    /**
     * Colors the title bar with THEME_COLOR, where 0 means no custom color and selects
     * theme_female, then tints the action buttons white.
     */
    private void applyTheme() {

        int color = getPrefs().getInt("THEME_COLOR", 0);

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainTitle);

        if (color == 0) {

            mainLayout.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.theme_female));
        } else {
            mainLayout.setBackgroundColor(color);
        }

        ButtonStyler.tint(this, this.dismissButton, Color.WHITE);
        ButtonStyler.tint(this, this.copyToClipboardButton, Color.WHITE);
        ButtonStyler.tint(this, this.editAnnotationsButton, Color.WHITE);
        ButtonStyler.tint(this, this.favoriteButton, Color.WHITE);
        ButtonStyler.tint(this, this.shareVerseButton, Color.WHITE);

        // BlendModeColorFilter needs API 29 (Q); earlier versions use the PorterDuff overload for
        // the same SRC_ATOP effect.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            shareVerseButton.setColorFilter(new BlendModeColorFilter(Color.WHITE, BlendMode.SRC_ATOP));
        } else {
            shareVerseButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Releases the engines before opening DashboardActivity and finishing, and slides the screen
     * out to the right.
     */
    @Override
    public void onBackPressed() {

        net.sjava.advancedasynctask.c.b(new BackPressTask(MainActivity.this), new String[]{""});
        releaseTts();

        ActivityNavigator.open(this, DashboardActivity.class);
        finish();

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    /**
     * Shows one chapter. It saves the position, sets the localized book name on the button and
     * loads the verses. It then binds the mark-as-read footer button, applies pending read marks
     * and installs a new VerseAdapter. Finally it scrolls to the saved verse and records the
     * chapter as last read at verse 1.
     */
    private void showChapter(int bookId, int chapterNumber) {

        saveBookId(bookId);
        saveChapterNumber(chapterNumber);

        String chapterNumberStr = Integer.toString(chapterNumber);
        // Book names are localized for the userlanguage preference, which defaults to the
        // translation language.
        String currentLocaleCode = getAppPreferences().getString("userlanguage", getLanguageCode());
        String bookName = getDatabase().getBookName(bookId);
        bookName = br.com.apps.utils.LocaleSwitcher.localizeBookName(MainActivity.this, bookName, currentLocaleCode);

        saveBookName(bookName);

        this.bookButton.setText(getBookName());
        this.chapterButton.setText(chapterNumberStr);

        try {
            this.verses = getDatabase().getVerses(bookId, chapterNumber);

        } catch (SQLiteException sqlExe) {

            // A SQLite failure switches the translation settings back to the stored backup when
            // its locale, initials and verse path are all present; otherwise it uses pt and ALM
            // with files in the app's mp3 folder. It then opens the dashboard with its language
            // list flagged and finishes this activity.
            String backupTranslationLocaleCode = getBackupLocaleCode();
            String backupTranslationInitials = getBackupInitials();
            String backupTranslationDBVersePath = getBackupVerseFilePath();
            String backupTranslationDBDictionaryPath = getBackupDictionaryPath();
            boolean backupTranslationOnlyOldTestament = isBackupOnlyOldTestament();
            boolean backupTranslationOnlyNewTestament = isBackupOnlyNewTestament();

            if (backupTranslationLocaleCode != null &&
                    backupTranslationInitials != null &&
                    backupTranslationDBVersePath != null) {


                // voltar para a traducao atual antes do sqlite excpteion
                getAppPreferences().putString("TRANSLATION_DB_VERSE_ALIAS", "versiculo");
                getAppPreferences().putString("TRANSLATION_DB_DICTIONARY_ALIAS", "dicionario");

                getAppPreferences().putString("TRANSLATION_LOCALE_CODE", backupTranslationLocaleCode);
                getAppPreferences().putString("TRANSLATION_INITIALS", backupTranslationInitials);
                getAppPreferences().putString("TRANSLATION_DB_VERSE_FILE_PATH", backupTranslationDBVersePath);
                getAppPreferences().putString("TRANSLATION_DB_DICTIONARY_PATH", backupTranslationDBDictionaryPath);

                getAppPreferences().putBoolean("TRANSLATION_ONLY_OT", backupTranslationOnlyOldTestament);
                getAppPreferences().putBoolean("TRANSLATION_ONLY_NT", backupTranslationOnlyNewTestament);
            } else {

                getAppPreferences().putString("TRANSLATION_DB_VERSE_ALIAS", "versiculo");
                getAppPreferences().putString("TRANSLATION_DB_DICTIONARY_ALIAS", "dicionario");

                getAppPreferences().putString("TRANSLATION_LOCALE_CODE", "pt");
                getAppPreferences().putString("TRANSLATION_INITIALS", "ALM");

                // For a data directory D this gives D/mp3/pt_alm.mp3 and, from
                // getDictionaryFileName, D/mp3/dicionario_ followed by the language code and .mp3.
                String databaseDirPath = this.getApplicationInfo().dataDir + "/mp3/";
                getAppPreferences().putString("TRANSLATION_DB_VERSE_FILE_PATH", databaseDirPath + "pt_alm.mp3");
                getAppPreferences().putString("TRANSLATION_DB_DICTIONARY_PATH", databaseDirPath + this.getDictionaryFileName());

                // The testament flags are written back with the values they already hold.
                getAppPreferences().putBoolean("TRANSLATION_ONLY_OT", this.isOnlyOldTestament());
                getAppPreferences().putBoolean("TRANSLATION_ONLY_NT", this.isOnlyNewTestament());
            }

            // The download flag is cleared and the dashboard is flagged in both branches.
            getAppPreferences().putBoolean("TRANSLATION_IS_PROCESSING_DOWNLOAD", false);
            getAppPreferences().putBoolean("DashboardActivity.showAvailableLanguagesToDownload", true);

            ActivityNavigator.open(this, DashboardActivity.class);
            MainActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

            finish();
            // Returning ends showChapter here, so no adapter is installed for the failed query.
            return;
        } catch (IllegalStateException sqlInText) {

            // An IllegalStateException gets one retry. A second failure is ignored, and verses
            // keeps whatever it held before, which the new adapter then shows.
            try {
                this.verses = getDatabase().getVerses(bookId, chapterNumber);
            } catch (Exception ee) {
            }
        }

        VerseAdapter adapter = new VerseAdapter(MainActivity.this,
                R.layout.verse_item,
                R.id.historicDescription,
                this.verses,
                this.bookTitles);


        // The footer button's tag holds Boolean.TRUE or Boolean.FALSE as the read state. A click
        // flips it, updates text and color, and writes the new state for the position read from
        // preferences at click time.
        Button btnReaded = (Button) MainActivity.this.footerView.findViewById(R.id.btn_mark_chapter_as_read);
        btnReaded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View cview) {

                // The identity comparison works because only the Boolean.TRUE and Boolean.FALSE
                // constants are ever stored as the tag.
                if (cview.getTag() == Boolean.TRUE) {

                    cview.setTag(Boolean.FALSE);
                    String chapterNotReaded = MainActivity.this.getString(R.string.chapter_not_readed);
                    String chapterMarkedAsNotRead = MainActivity.this.getString(R.string.chapter_marked_as_not_readed);
                    MessageUtils.showToast(MainActivity.this, chapterMarkedAsNotRead);
                    btnReaded.setText(chapterNotReaded);
                    btnReaded.setBackgroundColor(defaultTextColor);
                } else {
                    cview.setTag(Boolean.TRUE);
                    String chapterReaded = getString(R.string.chapter_readed);
                    btnReaded.setText(chapterReaded);
                    String chapterMarkedAsReaded = getString(R.string.chapter_marked_as_readed);
                    MessageUtils.showToast(MainActivity.this, chapterMarkedAsReaded);
                    btnReaded.setBackgroundColor(Color.GRAY);
                }

                MainActivity.this.getDatabase().setChapterRead(MainActivity.this.getBookId(),
                        MainActivity.this.getChapterNumber(), (Boolean) cview.getTag());
            }
        });

        currentPositionKey();

        //add column lido in versiculo_compl
        if (!TableHelper.columnExists(getDatabase().getWritableDatabase(), "versiculo_compl", "lido")) {
            // Runs only while versiculo_compl lacks the lido column; afterwards the check above
            // skips it. The new column defaults to false.
            TableHelper.addColumn(getDatabase().getWritableDatabase(), "versiculo_compl", "lido", "boolean", "false");
        }

        // Pending read marks are stored as comma-separated book:chapter tokens; each is written to
        // the database and the whole string is then cleared. "1:2,3:4" marks book 1 chapter 2 and
        // book 3 chapter 4, and a malformed token is skipped.
        String readedChapters = getAppPreferences().getString("chapters-read", "");
        if (!readedChapters.equals("")) {

            StringTokenizer tokens = new StringTokenizer(readedChapters, ",");
            while (tokens.hasMoreElements()) {
                try {

                    String values = tokens.nextToken();
                    Integer bi = Integer.valueOf(values.substring(0, values.indexOf(":")));
                    Integer ci = Integer.valueOf(values.substring(values.indexOf(":") + 1));

                    getDatabase().setChapterRead(bi, ci, true);
                } catch (Exception ee) {
                }
            }

            getAppPreferences().putString("chapters-read", "");
        }

        // Read state is taken from the database after the pending marks are applied, so a pending
        // mark for this chapter shows at once.
        boolean was_readed = getDatabase().isChapterRead(getBookId(), getChapterNumber());
        if (was_readed) {
            btnReaded.setText(getString(R.string.chapter_readed));
            btnReaded.setTag(Boolean.TRUE);
            btnReaded.setBackgroundColor(Color.GRAY);
        } else {
            btnReaded.setText(getString(R.string.chapter_not_readed));
            btnReaded.setTag(Boolean.FALSE);
            btnReaded.setBackgroundColor(defaultTextColor);
        }

        // Because the footer already exists, the list wraps this adapter in a
        // HeaderViewListAdapter.
        this.bibleListView.setAdapter(adapter);

        // Scrolls to the VERSE_NUMBER value, defaulting to verse 1.
        this.scrollToVerse(getAppPreferences().getInt("VERSE_NUMBER", 1));

        saveChapterNumberText(chapterNumberStr);

        // Last read is recorded at verse 1, whatever verse the scroll used.
        getDatabase().saveLastRead(bookId, chapterNumber, 1);
    }

    /**
     * Reads the chapter aloud one verse at a time. run repaints and restarts from the stored
     * index, speakCurrentVerse queues one verse, and the nested listener advances the index after
     * each utterance and queues the next one.
     */
    public class SpeechThread extends Thread {

        /**
         * Queues the verse at speakingVerseIndex after a 250 ms pause on the calling thread, but
         * only when the engine exists and is idle. It sets the rate from AUDIO_BIBLE_SPEECH_RATE
         * (default 1) and installs a new listener that knows the verse count.
         */
        public void speakCurrentVerse() {

            SystemClock.sleep(250);
            if (tts != null && !tts.isSpeaking()) {

                isSpeaking = true;
                getAppPreferences().putBoolean("IS_SPEAKING", true);
                float speechRate = getAppPreferences().getFloat("AUDIO_BIBLE_SPEECH_RATE", 1);
                tts.setSpeechRate(speechRate);

                Verse verse = null;
                if (speakingVerseIndex > -1 &&
                        verses != null &&
                        speakingVerseIndex < verses.size()) {

                    verse = verses.get(speakingVerseIndex);
                } else {
                    verse = new Verse();
                }

                String vText = verse.getText();
                int numVerses = verses.size();
                Locale locale = new Locale(getLanguageCode());
                tts.setLanguage(locale);
                HashMap<String, String> params = new HashMap<>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "UniqueID");

                tts.setOnUtteranceProgressListener(new SpeechStatusListener(numVerses));

                // Drops everything up to and including the first '.' when text follows it: "3.abc"
                // becomes "abc", while "abc." is kept whole.
                if (vText != null) {

                    int index = vText.indexOf(".");

                    if (index > -1) {
                        if (index + 1 < vText.length()) {
                            vText = vText.substring(index + 1, vText.length());
                        }
                    }
                }

                if (vText != null) {

                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        // From API 21 the four-argument speak is used, and older versions use the
                        // HashMap form with a fixed utterance id. QUEUE_ADD appends to anything
                        // already queued.
                        tts.speak(vText, TextToSpeech.QUEUE_ADD, null, "utteranceId");
                    } else {
                        //noinspection deprecation
                        tts.speak(vText, TextToSpeech.QUEUE_ADD, params);
                    }
                }
            }
        }

        /**
         * Repaints the row at the current index with the mode background, reloads the index from
         * "XXX", repaints that row's highlight if it has one, and starts speaking when the index
         * lies inside the list.
         */
        @Override
        public void run() {

            if (playMp3Button != null) {
                playMp3Button.setBackgroundResource(R.drawable.play_black);
            }

            View finalResult = MainActivity.this.getVerseViewAt(MainActivity.speakingVerseIndex);

            if (finalResult != null) {

                switch (MainActivity.this.screenMode) {
                    case 0: {
                        finalResult.setBackgroundColor(Color.BLACK);
                        break;
                    }
                    case 1: {
                        finalResult.setBackgroundColor(Color.WHITE);
                        break;
                    }
                    case 2: {
                        finalResult.setBackgroundColor(Color.parseColor("#CCA17F"));
                        break;
                    }
                }
            }

            // The stored value, not the field, decides where reading resumes; the play button
            // stores 0 before posting.
            speakingVerseIndex = getAppPreferences().getInt("XXX", 0);
            int color = R.color.color_to_appy_1;
            Verse verse = null;

            if (speakingVerseIndex > -1 &&
                    verses != null &&
                    speakingVerseIndex < verses.size()) {

                verse = verses.get(speakingVerseIndex);
            } else {
                verse = new Verse();
            }

            // Same highlight mapping as stopSpeaking, painted over the mode background set above.
            if (verse != null && verse.isHighlighted()) {

                int paintColor = verse.getHighlightColor();

                switch (paintColor) {

                    case 1: {
                        color = R.color.color_to_appy_1;
                        break;
                    }

                    case 2: {
                        color = R.color.color_to_appy_2;
                        break;
                    }

                    case 3: {
                        color = R.color.color_to_appy_3;
                        break;
                    }

                    case 4: {
                        color = R.color.color_to_appy_4;
                        break;
                    }

                    case 5: {
                        color = R.color.color_to_appy_5;
                        break;
                    }

                    case 6: {
                        color = R.color.color_to_appy_6;
                        break;
                    }

                    case 7: {
                        color = R.color.color_to_appy_7;
                        break;
                    }

                    case 8: {
                        color = R.color.color_to_appy_8;
                        break;
                    }
                    case 9: {
                        color = R.color.color_to_appy_9;
                        break;
                    }

                    case 10: {
                        color = R.color.color_to_appy_10;
                        break;
                    }

                    case 11: {
                        color = R.color.theme53;
                        break;
                    }

                    case 12: {
                        color = R.color.theme56;
                        break;
                    }

                    case 13: {
                        color = R.color.theme15;
                        break;
                    }

                    case 14: {
                        color = R.color.theme39;
                        break;
                    }

                    case 15: {
                        color = R.color.theme33;
                        break;
                    }

                    case 16: {
                        color = R.color.theme25;
                        break;
                    }

                    case 17: {
                        color = R.color.theme20;
                        break;
                    }

                    case 18: {
                        color = R.color.theme31;
                        break;
                    }

                    case 19: {
                        color = R.color.theme24;
                        break;
                    }

                    case 20: {
                        color = R.color.theme47;
                        break;
                    }
                }

                if (finalResult != null) {
                    finalResult.setBackgroundResource(color);
                }
            }

            if (verses != null) {

                int numVerses = verses.size();

                int verseIndex = MainActivity.speakingVerseIndex;

                if (verseIndex < numVerses) {

                    this.speakCurrentVerse();
                }
            }
        }

        /**
         * Progress callbacks for the utterances. The engine calls them off the UI thread, so each
         * one posts its work through runOnUiThread.
         */
        private class SpeechStatusListener extends UtteranceProgressListener {

            private int verseCount;
            private int currentSpeakingIndex;
            private String currentPositionKey;

            /**
             * Starts with no verse seen (-1) and the current position key, so a done callback
             * before any start is never taken as a chapter change.
             */
            protected SpeechStatusListener(int n) {
                this.verseCount = n;
                this.currentSpeakingIndex = -1;
                this.currentPositionKey = currentPositionKey();
            }

            @Override
            public void onDone(String utteranceId) {

                try {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playMp3Button.setBackgroundResource(R.drawable.play_black);
                            // If a verse has started and the book:chapter key now differs, the
                            // reader has moved on, so the chain stops without repainting or
                            // advancing.
                            String currentPositionKeyStr = currentPositionKey();

                            // the reader moved to another chapter while this verse was being spoken
                            if (currentSpeakingIndex > -1 &&
                                    !currentPositionKey.equals(currentPositionKeyStr)) {

                                return;
                            }

                            View view = getVerseViewAt(speakingVerseIndex);
                            // paintColor 0 marks an unhighlighted verse; Android resource ids are
                            // never 0, so any mapped color is nonzero and selects
                            // setBackgroundResource below.
                            int paintColor = 0;
                            Verse verse = null;
                            if (speakingVerseIndex > -1 &&
                                    verses != null &&
                                    speakingVerseIndex < verses.size()) {

                                verse = verses.get(speakingVerseIndex);
                            } else {
                                verse = new Verse();
                            }

                            if (verse != null && verse.isHighlighted()) {

                                paintColor = verse.getHighlightColor();

                                switch (paintColor) {

                                    case 1: {
                                        paintColor = R.color.color_to_appy_1;
                                        break;
                                    }

                                    case 2: {
                                        paintColor = R.color.color_to_appy_2;
                                        break;
                                    }

                                    case 3: {
                                        paintColor = R.color.color_to_appy_3;
                                        break;
                                    }

                                    case 4: {
                                        paintColor = R.color.color_to_appy_4;
                                        break;
                                    }

                                    case 5: {
                                        paintColor = R.color.color_to_appy_5;
                                        break;
                                    }

                                    case 6: {
                                        paintColor = R.color.color_to_appy_6;
                                        break;
                                    }

                                    case 7: {
                                        paintColor = R.color.color_to_appy_7;
                                        break;
                                    }

                                    case 8: {
                                        paintColor = R.color.color_to_appy_8;
                                        break;
                                    }
                                    case 9: {
                                        paintColor = R.color.color_to_appy_9;
                                        break;
                                    }

                                    case 10: {
                                        paintColor = R.color.color_to_appy_10;
                                        break;
                                    }

                                    case 11: {
                                        paintColor = R.color.theme53;
                                        break;
                                    }

                                    case 12: {
                                        paintColor = R.color.theme56;
                                        break;
                                    }

                                    case 13: {
                                        paintColor = R.color.theme15;
                                        break;
                                    }

                                    case 14: {
                                        paintColor = R.color.theme39;
                                        break;
                                    }

                                    case 15: {
                                        paintColor = R.color.theme33;
                                        break;
                                    }

                                    case 16: {
                                        paintColor = R.color.theme25;
                                        break;
                                    }

                                    case 17: {
                                        paintColor = R.color.theme20;
                                        break;
                                    }

                                    case 18: {
                                        paintColor = R.color.theme31;
                                        break;
                                    }

                                    case 19: {
                                        paintColor = R.color.theme24;
                                        break;
                                    }

                                    case 20: {
                                        paintColor = R.color.theme47;
                                        break;
                                    }
                                }
                            }

                            switch (screenMode) {
                                case 0: {
                                    if (paintColor == 0) {
                                        view.setBackgroundColor(Color.BLACK);
                                    } else {
                                        view.setBackgroundResource(paintColor);
                                    }
                                    break;
                                }

                                case 1: {
                                    if (paintColor == 0) {
                                        view.setBackgroundColor(Color.WHITE);
                                    } else {
                                        view.setBackgroundResource(paintColor);
                                    }
                                    break;
                                }

                                case 2: {
                                    if (paintColor == 0) {
                                        view.setBackgroundColor(Color.parseColor("#CCA17F"));
                                    } else {
                                        view.setBackgroundResource(paintColor);
                                    }
                                    break;
                                }
                            }

                            // Advances, stores and refreshes the key, then speaks the next verse
                            // while below the count captured when this listener was made: for 3
                            // verses it speaks indices 0, 1 and 2 and stops at 3.
                            speakingVerseIndex += 1;
                            getAppPreferences().putInt("XXX", speakingVerseIndex);
                            currentPositionKey = currentPositionKey();

                            if (speakingVerseIndex < verseCount) {

                                SpeechThread.this.speakCurrentVerse();
                            }
                        }
                    });
                } catch (Exception ex3) {
                }
            }

            /**
             * Treats an error like completion but without the chapter-change check: the row is
             * restored, the index advances and the next verse is queued.
             */
            @Override
            public void onError(String utteranceId) {

                try {

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            try {

                                playMp3Button.setBackgroundResource(R.drawable.play_black);
                                View v = getVerseViewAt(MainActivity.speakingVerseIndex);
                                int paintColor = 0;
                                Verse verse = null;
                                if (speakingVerseIndex > -1 &&
                                        verses != null &&
                                        speakingVerseIndex < verses.size()) {

                                    verse = verses.get(speakingVerseIndex);
                                } else {
                                    verse = new Verse();
                                }

                                if (verse.isHighlighted()) {

                                    paintColor = verse.getHighlightColor();

                                    switch (paintColor) {

                                        case 1: {
                                            paintColor = R.color.color_to_appy_1;
                                            break;
                                        }

                                        case 2: {
                                            paintColor = R.color.color_to_appy_2;
                                            break;
                                        }

                                        case 3: {
                                            paintColor = R.color.color_to_appy_3;
                                            break;
                                        }

                                        case 4: {
                                            paintColor = R.color.color_to_appy_4;
                                            break;
                                        }

                                        case 5: {
                                            paintColor = R.color.color_to_appy_5;
                                            break;
                                        }

                                        case 6: {
                                            paintColor = R.color.color_to_appy_6;
                                            break;
                                        }

                                        case 7: {
                                            paintColor = R.color.color_to_appy_7;
                                            break;
                                        }

                                        case 8: {
                                            paintColor = R.color.color_to_appy_8;
                                            break;
                                        }
                                        case 9: {
                                            paintColor = R.color.color_to_appy_9;
                                            break;
                                        }

                                        case 10: {
                                            paintColor = R.color.color_to_appy_10;
                                            break;
                                        }

                                        case 11: {
                                            paintColor = R.color.theme53;
                                            break;
                                        }

                                        case 12: {
                                            paintColor = R.color.theme56;
                                            break;
                                        }

                                        case 13: {
                                            paintColor = R.color.theme15;
                                            break;
                                        }

                                        case 14: {
                                            paintColor = R.color.theme39;
                                            break;
                                        }

                                        case 15: {
                                            paintColor = R.color.theme33;
                                            break;
                                        }

                                        case 16: {
                                            paintColor = R.color.theme25;
                                            break;
                                        }

                                        case 17: {
                                            paintColor = R.color.theme20;
                                            break;
                                        }

                                        case 18: {
                                            paintColor = R.color.theme31;
                                            break;
                                        }

                                        case 19: {
                                            paintColor = R.color.theme24;
                                            break;
                                        }

                                        case 20: {
                                            paintColor = R.color.theme47;
                                            break;
                                        }
                                    }
                                }

                                if (v != null) {
                                    switch (screenMode) {
                                        case 0: {
                                            if (paintColor == 0) {
                                                v.setBackgroundColor(Color.BLACK);
                                            } else {
                                                v.setBackgroundResource(paintColor);
                                            }
                                            break;
                                        }

                                        case 1: {
                                            if (paintColor == 0) {
                                                v.setBackgroundColor(Color.WHITE);
                                            } else {
                                                v.setBackgroundResource(paintColor);
                                            }
                                            break;
                                        }

                                        case 2: {
                                            if (paintColor == 0) {
                                                v.setBackgroundColor(Color.parseColor("#CCA17F"));
                                            } else {
                                                v.setBackgroundResource(paintColor);
                                            }
                                            break;
                                        }
                                    }
                                }

                                speakingVerseIndex++;
                                getAppPreferences().putInt("XXX", speakingVerseIndex);
                                if (speakingVerseIndex < verseCount) {
                                    SpeechThread.this.speakCurrentVerse();
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception ex2) {
                }
            }

            /**
             * Marks the verse being read: stop icon, scroll it into view, gray row, and it records
             * the index and position key that onDone compares against.
             */
            @Override
            public void onStart(String utteranceId) {

                try {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            playMp3Button.setBackgroundResource(R.drawable.stop_black);
                            // The index is 0-based while scrollToVerse takes a 1-based verse
                            // number, hence the + 1.
                            int requestScrollTo = speakingVerseIndex + 1;

                            scrollToVerse(requestScrollTo);
                            View paintingView = getVerseViewAt(speakingVerseIndex);
                            currentSpeakingIndex = speakingVerseIndex;
                            currentPositionKey = currentPositionKey();

                            try {

                                switch (screenMode) {
                                    case 0: {
                                        paintingView.setBackgroundColor(Color.LTGRAY);
                                        break;
                                    }

                                    case 1: {
                                        paintingView.setBackgroundColor(Color.LTGRAY);

                                        break;
                                    }

                                    case 2: {
                                        paintingView.setBackgroundColor(Color.GRAY);
                                        break;
                                    }
                                }
                            } catch (Exception ex2) {
                            }
                        }
                    });
                } catch (Exception ex1) {
                }
            }

            /**
             * Same 1-based scroll as the activity's scrollToVerse.
             */
            private void scrollToVerse(int selectedPosition) {

                int selectedIndex = selectedPosition - 1;
                View v = bibleListView.getChildAt(0);
                int top = (v == null) ? 0 : (v.getTop() - bibleListView.getPaddingTop());
                bibleListView.setSelectionFromTop(selectedIndex, top);
            }
        }
    }

    /**
     * Runnable form of the reading chain that works from explicit button, list and activity
     * references. run restores the finished row and advances, speakVerse queues the next verse,
     * and its listener posts SpeechStartTask on start and a new SpeechPlaybackTask on done.
     */
    private class SpeechPlaybackTask implements Runnable {

        public Button button;
        public ListView listView;
        public Activity activity;

        /**
         * Shares the activity's prefs field, creating it when missing.
         */
        private PreferenceStore getPrefs() {
            if (prefs == null) {
                prefs = new PreferenceStore(MainActivity.this);
            }
            return prefs;
        }

        /**
         * Same lookup as the activity's getVerseViewAt but on the given list, and it catches every
         * exception, not only index errors.
         */
        public View getVerseViewAt(int selectedPosition) {

            View view = null;
            try {
                if (selectedPosition >= 0 &&
                        this.listView != null &&
                        this.listView.getAdapter() != null &&
                        selectedPosition < this.listView.getAdapter().getCount()) {

                    int firstVisible = this.listView.getFirstVisiblePosition();
                    int lastVisible = firstVisible + this.listView.getChildCount() - 1;

                    if (selectedPosition >= firstVisible && selectedPosition <= lastVisible) {
                        view = this.listView.getChildAt(selectedPosition - firstVisible);
                    } else {
                        view = this.listView.getAdapter().getView(selectedPosition, null, this.listView);
                    }
                }

            } catch (Exception ex) {
                view = null;
            }

            return view;
        }

        /**
         * Like speakCurrentVerse, but it reads the locale from TRANSLATION_LOCALE_CODE (default
         * pt), checks availability itself, and shows an alert when neither the translation
         * language nor the device language can be set.
         */
        public void speakVerse() {

            SystemClock.sleep(250);
            if (tts != null && !tts.isSpeaking()) {

                isSpeaking = true;
                getPrefs().putBoolean("IS_SPEAKING", true);
                float speechRate = getPrefs().getFloat("AUDIO_BIBLE_SPEECH_RATE", 1);
                tts.setSpeechRate(speechRate);

                Verse verse = null;
                if (speakingVerseIndex > -1 &&
                        verses != null &&
                        speakingVerseIndex < verses.size()) {

                    verse = verses.get(speakingVerseIndex);
                } else {
                    verse = new Verse();
                }

                String vText = verse.getText();
                int numVerses = verses.size();
                String localeCode = getPrefs().getString("TRANSLATION_LOCALE_CODE", "pt");
                Locale currentTranslationLocale = new Locale(localeCode);

                int result = tts.isLanguageAvailable(currentTranslationLocale);

                // setLanguage is only tried when the translation language is available. An
                // exception there falls back to the device locale, and the alert appears when that
                // locale is unavailable or its check also throws.
                if (result == TextToSpeech.LANG_AVAILABLE) {

                    int result2 = 0;
                    try {
                        result2 = tts.setLanguage(currentTranslationLocale);
                    } catch (Exception ee) {

                        try {
                            Locale deviceLanguageLocale = Locale.getDefault();
                            result2 = tts.isLanguageAvailable(deviceLanguageLocale);

                            if (result2 == TextToSpeech.LANG_AVAILABLE) {

                                tts.setLanguage(deviceLanguageLocale);
                            } else {

                                String msg = "Sorry... Text to Speech not available for this Bible Translation Language. Try to install another Voice Engine that support this language on Google Play. :(";
                                br.com.apps.utils.MessageUtils.showAlert(MainActivity.this, msg);
                            }
                        } catch (Exception ex) {

                            String msg = "Sorry... Text to Speech not available for this Bible Translation Language. Try to install another Voice Engine that support this language on Google Play. :(";
                            br.com.apps.utils.MessageUtils.showAlert(MainActivity.this, msg);
                        }
                    }
                }

                HashMap<String, String> params = new HashMap<String, String>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "UniqueID");

                // Both error callbacks are empty, so a failed utterance ends this chain.
                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                    @Override
                    public void onStart(String utteranceId) {
                        activity.runOnUiThread(new SpeechStartTask(button, listView, activity));
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        activity.runOnUiThread(new SpeechPlaybackTask(button, listView, activity));
                    }

                    @Override
                    public void onError(String utteranceId) {

                    }

                    @Override
                    public void onError(String utteranceId, int errorCode) {

                    }
                });

                if (vText != null) {

                    int index = vText.indexOf(".");

                    if (index > -1) {
                        if (index + 1 < vText.length()) {
                            vText = vText.substring(index + 1, vText.length());
                        }
                    }
                }

                if (vText != null) {

                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        tts.speak(vText, TextToSpeech.QUEUE_ADD, null, "utteranceId");
                    } else {
                        //noinspection deprecation
                        tts.speak(vText, TextToSpeech.QUEUE_ADD, params);
                    }
                }
            }
        }

        /**
         * Restores the finished row to the mode background, repaints its highlight, advances the
         * stored index and speaks the next verse while it stays inside the list.
         */
        @Override
        public void run() {

            button.setBackgroundResource(R.drawable.play_black);

            View finalResult = this.getVerseViewAt(MainActivity.speakingVerseIndex);
            // The mode is read fresh through ThemeHelper rather than taken from the activity's
            // field.
            int screenMode = ThemeHelper.getScreenMode(this.getPrefs());
            switch (screenMode) {
                case 0: {
                    finalResult.setBackgroundColor(Color.BLACK);
                    break;
                }
                case 1: {
                    finalResult.setBackgroundColor(Color.WHITE);
                    break;
                }
                case 2: {
                    finalResult.setBackgroundColor(Color.parseColor("#CCA17F"));
                    break;
                }
            }

            int color = R.color.color_to_appy_1;
            Verse verse = null;
            if (speakingVerseIndex > -1 &&
                    verses != null &&
                    speakingVerseIndex < verses.size()) {

                verse = verses.get(speakingVerseIndex);
            } else {
                verse = new Verse();
            }

            if (verse.isHighlighted()) {

                int paintColor = verse.getHighlightColor();

                switch (paintColor) {

                    case 1: {
                        color = R.color.color_to_appy_1;
                        break;
                    }

                    case 2: {
                        color = R.color.color_to_appy_2;
                        break;
                    }

                    case 3: {
                        color = R.color.color_to_appy_3;
                        break;
                    }

                    case 4: {
                        color = R.color.color_to_appy_4;
                        break;
                    }

                    case 5: {
                        color = R.color.color_to_appy_5;
                        break;
                    }

                    case 6: {
                        color = R.color.color_to_appy_6;
                        break;
                    }

                    case 7: {
                        color = R.color.color_to_appy_7;
                        break;
                    }

                    case 8: {
                        color = R.color.color_to_appy_8;
                        break;
                    }
                    case 9: {
                        color = R.color.color_to_appy_9;
                        break;
                    }

                    case 10: {
                        color = R.color.color_to_appy_10;
                        break;
                    }

                    case 11: {
                        color = R.color.theme53;
                        break;
                    }

                    case 12: {
                        color = R.color.theme56;
                        break;
                    }

                    case 13: {
                        color = R.color.theme15;
                        break;
                    }

                    case 14: {
                        color = R.color.theme39;
                        break;
                    }

                    case 15: {
                        color = R.color.theme33;
                        break;
                    }

                    case 16: {
                        color = R.color.theme25;
                        break;
                    }

                    case 17: {
                        color = R.color.theme20;
                        break;
                    }

                    case 18: {
                        color = R.color.theme31;
                        break;
                    }

                    case 19: {
                        color = R.color.theme24;
                        break;
                    }

                    case 20: {
                        color = R.color.theme47;
                        break;
                    }
                }

                finalResult.setBackgroundResource(color);
            }

            speakingVerseIndex += 1;
            this.getPrefs().putInt("XXX", speakingVerseIndex);
            int numVerses = verses.size();

            if (speakingVerseIndex < numVerses) {

                this.speakVerse();
            }
        }

        public SpeechPlaybackTask(Button button, ListView listView, Activity activity) {
            this.button = button;
            this.listView = listView;
            this.activity = activity;
        }

        /**
         * Leaves button, list and activity null.
         */
        private SpeechPlaybackTask() {
        }
    }

    /**
     * Static start-of-verse task: shows the stop icon, stores the index, scrolls to the verse and
     * paints it light gray. It reads the static speakingVerseIndex, so it needs no activity
     * reference, and any failure is ignored.
     */
    static class SpeechStartTask implements Runnable {

        public Button button;
        public ListView listView;
        public Context context;
        private PreferenceStore prefs;

        /**
         * Takes a 1-based verse number like the other scroll helpers; errors from the list are
         * ignored.
         */
        private void scrollToVerse(int selectedPosition) {

            int selectedIndex = selectedPosition - 1;

            try {

                View v = this.listView.getChildAt(0);
                int top = (v == null) ? 0 : (v.getTop() - this.listView.getPaddingTop());
                this.listView.setSelectionFromTop(selectedIndex, top);

            } catch (Exception ee) {
            }
        }

        /**
         * Uses its own lazily created store for the context it was given.
         */
        private PreferenceStore getPrefs() {
            if (prefs == null) {
                prefs = new PreferenceStore(this.context);
            }
            return prefs;
        }

        public View getVerseViewAt(int selectedPosition) {

            View view = null;
            try {
                if (selectedPosition >= 0
                        && this.listView != null
                        && this.listView.getAdapter() != null
                        && selectedPosition < this.listView.getAdapter().getCount()) {

                    int firstVisible = this.listView.getFirstVisiblePosition();
                    int lastVisible = firstVisible + this.listView.getChildCount() - 1;

                    if (selectedPosition >= firstVisible && selectedPosition <= lastVisible) {
                        view = this.listView.getChildAt(selectedPosition - firstVisible);
                    } else {
                        view = this.listView.getAdapter().getView(selectedPosition, null, this.listView);
                    }
                }

            } catch (IndexOutOfBoundsException ex) {
                view = null;
            }

            return view;
        }

        @Override
        public void run() {

            try {
                this.button.setBackgroundResource(R.drawable.stop_black);
                // Writing the index here means SpeechThread.run, which reads "XXX", resumes from
                // the verse that was last started.
                this.getPrefs().putInt("XXX", speakingVerseIndex);
                this.scrollToVerse(speakingVerseIndex + 1);
                View v = this.getVerseViewAt(speakingVerseIndex);
                v.setBackgroundColor(Color.LTGRAY);
            } catch (Exception ee) {
            }
        }

        public SpeechStartTask(Button button, ListView listView, Context context) {
            this.button = button;
            this.listView = listView;
            this.context = context;
        }

        private SpeechStartTask() {
        }
    }


    /**
     * Only handles SHARE_PERMISSION_REQUEST. When the first result is a grant, it shares
     * textToCopy from the last share click again, together with the current selection, speech rate
     * and theme color.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        if (requestCode == SHARE_PERMISSION_REQUEST) {

            if (grantResults != null && grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                String shareVia = MainActivity.this.getString(R.string.share_via);
                float speechRate = getAppPreferences().getFloat("AUDIO_BIBLE_SPEECH_RATE", 1);

                List<Integer> selectedVerseIds = MainActivity.this.getVerseAdapter().getSelectedPositions();
                StringBuilder vIds = new StringBuilder();
                for (int i : selectedVerseIds) {
                    vIds.append(i).append(",");
                }

                String selectedVerseIdsStr = vIds.toString();

                ShareUtils.share(MainActivity.this, textToCopy, R.drawable.icon_splash, getAppLabel(),
                        shareVia, getLanguageCode(), speechRate, defaultTextColor, PictureGalleryActivity.class, selectedVerseIdsStr);

            }
        }
    }

}

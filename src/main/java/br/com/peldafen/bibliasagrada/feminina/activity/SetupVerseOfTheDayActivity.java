/*
 * Configures the daily verse-of-the-day notification: an on/off switch, a sound switch and a
 * 24-hour time picker, with Save persisting the time and scheduling the reminder through
 * NotificationScheduler. Before scheduling, the Save click fixes the day's verse: if one was
 * already chosen on today's date its stored index is reused, otherwise pickRandomVerseIndex draws
 * a new index into VerseOfTheDayActivity.VERSES, honouring the TRANSLATION_ONLY_OT and
 * TRANSLATION_ONLY_NT flags, and the date and index are stored. Switch flags live in a
 * PreferenceStore created in onCreate; time, date, index and the first-run flag go through
 * getAppPreferences().
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.async.FirstRunNotificationTask;
import br.com.peldafen.bibliasagrada.feminina.model.Verse;
import br.com.peldafen.bibliasagrada.feminina.service.NotificationScheduler;
import br.com.peldafen.bibliasagrada.feminina.util.ThemeHelper;
import br.com.apps.utils.PreferenceStore;
import br.com.apps.utils.MessageUtils;
import br.com.apps.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class SetupVerseOfTheDayActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    public Verse verseOfDay;
    private String wordOfDayTitle;
    private TimePicker timePicker;
    /**
     * Row of VerseOfTheDayActivity.VERSES chosen by the latest Save click; overwritten on every
     * click.
     */
    private int[] selectedVerse;
    private PreferenceStore prefs;
    /**
     * Must equal the case label in onRequestPermissionsResult, which only reacts to results with
     * this code.
     */
    private final int permissionRequestCode = 112;

    private void setupSwitches() {

        int themeColor = getThemeColor();

        // A colour int of 0 is fully transparent, so when getThemeColor returns 0 the app's theme
        // colour resource is used instead.
        if (themeColor == 0) {
            themeColor = ContextCompat.getColor(this, R.color.theme);
        }

        SwitchCompat wordOfDayOn = (SwitchCompat) findViewById(R.id.wordOfDayOn);
        tintSwitch(wordOfDayOn, themeColor);

        SwitchCompat changeWordOfDaySound = (SwitchCompat) findViewById(R.id.changeWordOfDaySound);
        tintSwitch(changeWordOfDaySound, themeColor);

        //word of day
        wordOfDayOn.setChecked(prefs.getBoolean("WORD_OF_DAY_ON", true));
        // Defaults to on when nothing is stored, matching the default onResume uses for the panel;
        // the stored value is applied before the listener so loading writes nothing back.
        wordOfDayOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                prefs.putBoolean("WORD_OF_DAY_ON", isChecked);
                View wordOfDayParameters = findViewById(R.id.wordOfDayParameters);

                if (isChecked) {
                    wordOfDayParameters.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the panel's space, so the layout does not jump when the
                    // switch is toggled.
                    wordOfDayParameters.setVisibility(View.INVISIBLE);
                }
            }
        });

        changeWordOfDaySound.setChecked(prefs.getBoolean("WORD_OF_DAY_SOUND", true));
        changeWordOfDaySound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                prefs.putBoolean("WORD_OF_DAY_SOUND", isChecked);
            }
        });
    }

    // --- GUI SWITCH COLORS ---
    public static void tintSwitch(SwitchCompat sw, int color) {

        // Checked track: theme colour at alpha 77, so a solid thumb sits on a faded band of the
        // same hue.
        int onTrack = Color.argb(77, Color.red(color), Color.green(color), Color.blue(color));

        // The checked state set must precede the empty set, which matches every state and would
        // otherwise always win.
        DrawableCompat.setTintList(sw.getThumbDrawable(), new ColorStateList(

                new int[][]{
                        new int[]{android.R.attr
                                .state_checked},

                        new int[]{}
                },

                new int[]{
                        color,

                        Color.WHITE
                }

        ));

        DrawableCompat.setTintList(sw.getTrackDrawable(), new ColorStateList(

                new int[][]{
                        new int[]{android.R.attr
                                .state_checked},

                        new int[]{}
                },

                new int[]{
                        onTrack,

                        Color.parseColor("#4D000000")
                }

        ));
    }

    public void requestNotificationPermission() {

        try {
            // POST_NOTIFICATIONS is a runtime permission only from API 33; below that nothing is
            // requested, and any exception here is swallowed.
            if (Build.VERSION.SDK_INT > 32) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        permissionRequestCode);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws an index in 0..verseQty-1 with Random.nextInt; when a TRANSLATION_ONLY flag is set it
     * redraws until the row's first value passes: rows above 39 are rejected under
     * TRANSLATION_ONLY_OT, rows below 40 under TRANSLATION_ONLY_NT.
     */
    public int pickRandomVerseIndex(int verseQty) {

        Random rn = new Random();
        int range = verseQty;

        boolean bOt = getAppPreferences().getBoolean("TRANSLATION_ONLY_OT", false);
        boolean bNt = getAppPreferences().getBoolean("TRANSLATION_ONLY_NT", false); // new testament

        // verseQty must be positive, since nextInt throws IllegalArgumentException for 0 or less.
        int randomIndex = rn.nextInt(range);

        if (bOt || bNt) {

            if (bOt) {
                // Example: with TRANSLATION_ONLY_OT set, a draw landing on a row starting with 43
                // is discarded and redrawn until a row starting with 39 or less comes up.
                while (VerseOfTheDayActivity.VERSES[randomIndex][0] > 39) {
                    randomIndex = rn.nextInt(range);
                }
            }

            if (bNt) {
                while (VerseOfTheDayActivity.VERSES[randomIndex][0] < 40) {
                    randomIndex = rn.nextInt(range);
                }
            }
        } else {
            // Unfiltered, the first draw is replaced by a fresh one over the same range, so the
            // result stays uniform.
            randomIndex = rn.nextInt(range);
        }

        // Stored so later Save clicks on the same day reuse this verse instead of drawing again.
        getAppPreferences().putInt("WORD_OF_DAY_IDS_INDEX", randomIndex);

        return randomIndex;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * prefs and the fallback theme colour are set before the switches are built, and timePicker is
     * assigned before any Save click can read it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setup_word_of_day);

        prefs = new PreferenceStore(this);

        int themeColor = getThemeColor();

        if (themeColor == 0) {
            themeColor = ContextCompat.getColor(this, R.color.theme);
        }

        Button buttonSalvar = (Button) findViewById(R.id.save);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            buttonSalvar.getBackground().setColorFilter(new BlendModeColorFilter(themeColor, BlendMode.MULTIPLY));
        } else {
            buttonSalvar.getBackground().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
        }

        buttonSalvar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // permission
                if (Build.VERSION.SDK_INT > 32 && ContextCompat.checkSelfPermission(SetupVerseOfTheDayActivity.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    requestNotificationPermission();
                }

                // Passed as verseQty, so the draw covers indices 0 to VERSES.length - 1; with 100
                // rows that is 0 to 99.
                int randomTranslationQty = VerseOfTheDayActivity.VERSES.length;

                int index = 0;

                // Both dates come from DateUtils.formatDate, so they compare as equal strings on
                // the same day; a missing stored date reads as null, never equals today, and
                // forces a new pick.
                String today = DateUtils.formatDate(new Date());
                String lastSuggestionDate = getAppPreferences().getString("WORD_OF_DAY_TIME", null);
                // Only kept when today's verse was already chosen; otherwise the new pick replaces
                // it.
                index = getAppPreferences().getInt("WORD_OF_DAY_IDS_INDEX", 0);

                if (today.equals(lastSuggestionDate))
                    selectedVerse = VerseOfTheDayActivity.VERSES[index];
                else { // new

                    // pick a random index
                    index = pickRandomVerseIndex(randomTranslationQty);

                    selectedVerse = VerseOfTheDayActivity.VERSES[index];

                    // Recording today's date is what lets the reuse branch above match on later
                    // clicks the same day.
                    getAppPreferences().putString("WORD_OF_DAY_TIME", DateUtils.formatDate(new Date()));
                    getAppPreferences().putInt("WORD_OF_DAY_IDS_INDEX", index);
                }

                String wordOfDayReady = getString(R.string.verse_of_the_day_ready);

                int hour = 0;
                int minutes = 0;
                // getHour/getMinute exist from API 23; older versions use
                // getCurrentHour/getCurrentMinute, which give the same 0–23 and 0–59 values.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    hour = timePicker.getHour();
                    minutes = timePicker.getMinute();
                } else {
                    hour = timePicker.getCurrentHour();
                    minutes = timePicker.getCurrentMinute();
                }

                // Saved so onCreate restores the picker to this time next visit, and passed
                // unchanged to the scheduler.
                getAppPreferences().putInt("WORD_OF_DAY_HOUR", hour);
                getAppPreferences().putInt("WORD_OF_DAY_MINUTES", minutes);

                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                c.set(Calendar.MINUTE, timePicker.getCurrentMinute());

                NotificationScheduler.scheduleWordOfDay(SetupVerseOfTheDayActivity.this, hour, minutes);

                // The first-run flag is cleared only after scheduling has been requested.
                getAppPreferences().putBoolean("IS_FIRST_RUN_WORD_OF_DAY", false);

                MessageUtils.showMessage(SetupVerseOfTheDayActivity.this, getString(R.string.notification_saved));
            }
        });

        findViewById(R.id.wordOfDayTitleContainer).setBackgroundColor(themeColor);

        // With nothing saved the picker opens at 12:00.
        int wordOfDayHour = getAppPreferences().getInt("WORD_OF_DAY_HOUR", 12);
        int wordOfDayMinutes = getAppPreferences().getInt("WORD_OF_DAY_MINUTES", 0);

        timePicker = (TimePicker) findViewById(R.id.timePickerNotif);
        timePicker.setIs24HourView(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(wordOfDayHour);
            timePicker.setMinute(wordOfDayMinutes);
        } else {
            timePicker.setCurrentHour(wordOfDayHour);
            timePicker.setCurrentMinute(wordOfDayMinutes);
        }

        setupSwitches();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Only a grant for this screen's request code submits a FirstRunNotificationTask; a denial or
     * an empty result array leaves everything saved by the click unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case permissionRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Submit the task
                    net.sjava.advancedasynctask.c.b(new FirstRunNotificationTask(this), new String[]{""});

                }
                return;
            }
        }
    }

    /**
     * Re-applies panel visibility, localised texts and the chosen background each time the screen
     * returns, so changes made elsewhere appear without recreating the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();

        boolean isWordOfDayOn = prefs.getBoolean("WORD_OF_DAY_ON", true);

        View wordOfDayParameters = findViewById(R.id.wordOfDayParameters);

        if (isWordOfDayOn) {
            wordOfDayParameters.setVisibility(View.VISIBLE);
        } else {
            wordOfDayParameters.setVisibility(View.INVISIBLE);
        }

        // language
        ((TextView) findViewById(R.id.setupVerseOfDayTitle)).setText(getString(R.string.word_of_day2));
        ((TextView) findViewById(R.id.activate_word_of_day)).setText(getString(R.string.activate_word_of_day));
        ((TextView) findViewById(R.id.wordOfDayOn)).setText(getString(R.string.receive_word_of_day_daily));
        ((TextView) findViewById(R.id.time_receive_word_of_day)).setText(getString(R.string.time_receive_word_of_day));
        ((TextView) findViewById(R.id.sound)).setText(getString(R.string.sound));
        ((TextView) findViewById(R.id.changeWordOfDaySound)).setText(getString(R.string.sound_description));
        ((TextView) findViewById(R.id.save)).setText(getString(R.string.save));

        // background
        ThemeHelper.applyBackground(ThemeHelper.getBackground(getAppPreferences()), (ViewGroup) findViewById(R.id.background).getRootView());
    }
}

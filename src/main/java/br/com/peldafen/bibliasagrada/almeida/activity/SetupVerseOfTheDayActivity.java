/*
 * Lets the user enable the daily verse notification and its sound, pick a time, and on Save choose
 * a verse row and schedule the alarm. onCreate builds the preference store, tints the button and
 * banner, loads the stored time into a 24-hour TimePicker and sets up the switches. On Save, once
 * notification permission is held on Android 13 and later, it reuses the verse index stored for
 * today or draws a new one through getRandomIndex. It then stores the time, schedules through
 * AlarmScheduler and clears the first-run flag. onResume shows or hides the time section from
 * "WORD_OF_DAY_ON" and fills the labels from string resources.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.remoteconfig.AlarmScheduler;

import app.util.DateUtils;
import app.util.PreferenceStore;
import app.util.ToastUtils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class SetupVerseOfTheDayActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
  /**
   * Created in onCreate. Both setupSwitches and onResume read it afterwards.
   */
  private PreferenceStore preferences;

  private TimePicker timePicker;

  public BibleVerse bibleVerse;
  private final int permissionRequestCode = 112;

  private void setupSwitches() {
    int color = this.getSavedThemeColor();

    // A saved color of 0 is treated as unset, and the welcome background color from resources is
    // used instead. onCreate does the same, so the button, banner and switches match.
    if (color == 0) {
      color = ContextCompat.getColor(this, R.color.welcome_bg_color);
    }

    SwitchCompat switchAsk = this.findViewById(R.id.switch_show_verse_day);
    setSwitchColor(switchAsk, color);

    SwitchCompat switchSound = this.findViewById(R.id.switch_sound_verse_day);
    setSwitchColor(switchSound, color);

    // Unlike the reading plan, the verse notification defaults to on.
    boolean ckecked = preferences.getBoolean("WORD_OF_DAY_ON", true);

    switchAsk.setChecked(ckecked);
    // The listener is attached after setChecked, so loading the stored state does not write it
    // back. INVISIBLE keeps the hidden section's space.
    switchAsk.setOnCheckedChangeListener((buttonView, isChecked) -> {
      preferences.putBoolean("WORD_OF_DAY_ON", isChecked);
      View layout = findViewById(R.id.layout_check_verse_of_day);
      if (isChecked)
        layout.setVisibility(View.VISIBLE);
      else {
        layout.setVisibility(View.INVISIBLE);
      }
    });

    switchSound.setChecked(preferences.getBoolean("WORD_OF_DAY_SOUND", true));
    switchSound.setOnCheckedChangeListener((buttonView, isChecked) -> {
      preferences.putBoolean("WORD_OF_DAY_SOUND", isChecked);
    });

  }

  /**
   * The thumb is the theme color when checked and white otherwise. The track is that color at
   * alpha 77 when checked and translucent black otherwise. The checked state is listed first
   * because the first matching state set wins.
   */
  public static void setSwitchColor(SwitchCompat switchCompat, int color) {
    int alphaColor = Color.argb(77, Color.red(color), Color.green(color), Color.blue(color));

    Drawable thumbDrawable = switchCompat.getThumbDrawable();
    int[][] thumbStates = {
        {android.R.attr.state_checked},
        {}
    };

    int[] thumbColors = {
        color,
        Color.WHITE,
    };
    ColorStateList thumbTintList = new ColorStateList(
        thumbStates,
        thumbColors
    );
    DrawableCompat.setTintList(thumbDrawable, thumbTintList);

    int alphaColor2 = alphaColor;

    Drawable trackDrawable = switchCompat.getTrackDrawable();
    int[][] trackStates = {
        {android.R.attr.state_checked},
        {}
    };

    int[] trackColors = {
        alphaColor2,
        Color.parseColor("#4D000000"),
    };

    ColorStateList trackTintList = new ColorStateList(
        trackStates,
        trackColors
    );
    DrawableCompat.setTintList(trackDrawable, trackTintList);
  }

  public void getNotificationPermission() {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        ActivityCompat.
            requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, permissionRequestCode);
      }
    } catch (Exception ignored) {
    }
  }

  /**
   * Holds the row of VerseOfTheDayActivity.ids chosen by the last Save.
   */
  private int[] verseIds;

  /**
   * Draws a row index from 0 to itemCount - 1 and stores it under "WORD_OF_DAY_IDS_INDEX" before
   * returning it. With a testament filter on, it keeps redrawing until the row's first value
   * passes: at most 39 for "TRANSLATION_ONLY_OT", at least 40 for "TRANSLATION_ONLY_NT". Each loop
   * ends only when a passing row is drawn. With itemCount 10, each draw yields 0 through 9.
   */
  public int getRandomIndex(int itemCount) {
    Random rand = new Random();

    boolean onlyOldTestament = getSpUtil().getBoolean("TRANSLATION_ONLY_OT",
        false);

    boolean onlyNewTestament = getSpUtil().getBoolean("TRANSLATION_ONLY_NT",
        false);

    int randomIndex = rand.nextInt(itemCount);

    if (onlyOldTestament || onlyNewTestament) {
      if (onlyOldTestament) {
        int randomId = VerseOfTheDayActivity.ids[randomIndex][0];
        while (randomId > 39) {
          randomIndex = rand.nextInt(itemCount);
          randomId = VerseOfTheDayActivity.ids[randomIndex][0];
        }
      }
      // If both flags are set, this loop runs after the Old Testament one, so the final row is the
      // one that passes the at-least-40 check.
      if (onlyNewTestament) {
        int randomId = VerseOfTheDayActivity.ids[randomIndex][0];

        while (randomId < 40) {
          randomIndex = rand.nextInt(itemCount);
          randomId = VerseOfTheDayActivity.ids[randomIndex][0];
        }
      }
    } else {
      randomIndex = rand.nextInt(itemCount);
    }
    getSpUtil().putInt("WORD_OF_DAY_IDS_INDEX", randomIndex);
    return randomIndex;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setup_verse_of_the_day);
    preferences = new PreferenceStore(this);

    int color = this.getSavedThemeColor();

    if (color == 0) {
      color = ContextCompat.getColor(this, R.color.welcome_bg_color);
    }

    Button button = (Button) findViewById(R.id.save_button);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      Drawable drawable = button.getBackground();
      drawable.setColorFilter(new BlendModeColorFilter(color, BlendMode.MULTIPLY));
    } else {
      button.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        checkAndRequestNotificationPermission();

        // On API 33 and later, a tap made without the permission saves and schedules nothing. The
        // user must tap again after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !(checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED)) {
          return;
        }
        // The date string decides whether a verse was already chosen today. A second Save on the
        // same day reuses the stored index, while the first Save on a new day draws a new row and
        // records today's date.
        String today_date_str = DateUtils.getStringFromDate(new Date());
        String last_word_of_day_date =
            getSpUtil().getString("WORD_OF_DAY_TIME", null);

        int lastIdsIndex = getSpUtil().getInt("WORD_OF_DAY_IDS_INDEX", 0);
        if (today_date_str.equals(last_word_of_day_date)) {
          verseIds = VerseOfTheDayActivity.ids[lastIdsIndex];
        } else {
          // The count passed is the number of rows, so the draw covers indexes 0 to
          // length - 1.
          lastIdsIndex = getRandomIndex(VerseOfTheDayActivity.ids.length);
          verseIds = VerseOfTheDayActivity.ids[lastIdsIndex];
          getSpUtil().putString("WORD_OF_DAY_TIME", DateUtils.getStringFromDate(new Date()));
          getSpUtil().putInt("WORD_OF_DAY_IDS_INDEX", lastIdsIndex);
        }

        getString(R.string.verse_of_the_day_title);

        int hour = timePicker.getHour();
        int minute = timePicker.getMinute();

        getSpUtil().putInt("WORD_OF_DAY_HOUR", hour);
        getSpUtil().putInt("WORD_OF_DAY_MINUTES", minute);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());

        // The alarm uses the hour and minute just saved, so the stored time and the alarm agree.
        AlarmScheduler.scheduleVerseOfDay(SetupVerseOfTheDayActivity.this, hour, minute);

        // The first-run flag is cleared only after the alarm has been scheduled.
        getSpUtil().putBoolean("IS_FIRST_RUN_WORD_OF_DAY", false);
        ToastUtils.showShortTop(SetupVerseOfTheDayActivity.this, getString(R.string.notification_set_up));

      }
    });

    View layout = findViewById(R.id.color_banner_verse_of_day);
    layout.setBackgroundColor(color);

    // The first-time default is 12:00.
    int hour = getSpUtil().getInt("WORD_OF_DAY_HOUR", 12);
    int minutes = getSpUtil().getInt("WORD_OF_DAY_MINUTES", 00);

    timePicker = (TimePicker) findViewById(R.id.timePicker);
    timePicker.setIs24HourView(Boolean.TRUE);
    timePicker.setHour(hour);
    timePicker.setMinute(minutes);

    setupSwitches();
  }

  @Override
  public void onMyBackPressed() {
    this.finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // This uses the same default of true as the switch, so a user who never touched it sees the
    // time section.
    boolean checked = preferences.getBoolean("WORD_OF_DAY_ON",
        true);

    View view = findViewById(R.id.layout_check_verse_of_day);
    if (checked) {
      view.setVisibility(View.VISIBLE);
    } else {
      view.setVisibility(View.INVISIBLE);
    }

    TextView pageTitle = findViewById(R.id.pageTitleTextView);
    pageTitle.setText(getString(R.string.setup_verse_of_day_notif_title));

    TextView info_text = findViewById(R.id.old_information_header);
    info_text.setText(getString(R.string.word_of_day_info));

    TextView set_time_textView = findViewById(R.id.set_time_textView);
    set_time_textView.setText(getString(R.string.word_of_day_time));

    // The switches are also TextViews, so setText sets their labels.
    TextView check_box1 = findViewById(R.id.switch_show_verse_day);
    check_box1.setText(getString(R.string.word_of_day_notif));

    TextView check_box2 = findViewById(R.id.textview_sound_verse_day);
    check_box2.setText(getString(R.string.word_of_day_sound));

    TextView check_box3 = findViewById(R.id.switch_sound_verse_day);
    check_box3.setText(getString(R.string.word_of_day_enable_sound));

    TextView button_text = findViewById(R.id.save_button);
    button_text.setText(getString(R.string.setup_notification_save_config));

    // The root view carries the screen mode to the whole window's view tree.
    ViewGroup container = (ViewGroup) findViewById(R.id.container_t).getRootView();

    ThemeColors.applyModeToViews(ThemeColors.getScreenMode(getSpUtil()), container);
  }
}

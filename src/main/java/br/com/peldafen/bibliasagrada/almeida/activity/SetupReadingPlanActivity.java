/*
 * Lets the user turn reading-plan notifications and their sound on or off and pick a daily time,
 * then schedules the alarm on Save. onCreate builds the preference store, tints the save button
 * and banner with the saved theme color, loads the stored time into a 24-hour TimePicker and then
 * sets up the switches. onResume shows or hides the time section from "READING_PLAN_ON" and fills
 * every label from string resources. Switch changes are stored at once. The time is stored only
 * when Save is pressed, and on Android 13 and later only once notification permission is held.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.remoteconfig.AlarmScheduler;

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
import androidx.core.graphics.drawable.DrawableCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;

import java.util.Calendar;

public class SetupReadingPlanActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
  /**
   * Created in onCreate. setupSwitches and onResume both read it, so it must not be used before
   * onCreate has run.
   */
  private PreferenceStore preferences;

  private TimePicker timePicker;
  /**
   * Sent with the permission request. onRequestPermissionsResult passes results to the superclass
   * without looking at this code.
   */
  private final int permissionRequestCode = 112;

  private void setupSwitches() {
    int color = this.getSavedThemeColor();
    SwitchCompat switchAsk = this.findViewById(R.id.switch_show_reading_plan);
    setSwitchColor(switchAsk, color);

    SwitchCompat switchSound = this.findViewById(R.id.switch_sound_reading_plan);
    setSwitchColor(switchSound, color);

    // Reading-plan notifications stay off until the user turns them on.
    boolean ckecked = preferences.getBoolean("READING_PLAN_ON", false);
    switchAsk.setChecked(ckecked);
    // The listener is attached after setChecked, so loading the stored state does not write it
    // back. INVISIBLE hides the time section but keeps its space in the layout.
    switchAsk.setOnCheckedChangeListener((buttonView, isChecked) -> {
      preferences.putBoolean("READING_PLAN_ON", isChecked);
      View layout = findViewById(R.id.layout_check_plan_reading);
      if (isChecked)
        layout.setVisibility(View.VISIBLE);
      else {
        layout.setVisibility(View.INVISIBLE);
      }
    });

    switchSound.setChecked(preferences.getBoolean("READING_PLAN_SOUND", true));
    switchSound.setOnCheckedChangeListener((buttonView, isChecked) -> {
      preferences.putBoolean("READING_PLAN_SOUND", isChecked);
    });

  }

  /**
   * Tints a switch from one theme color. The thumb uses the full color when checked and white
   * otherwise. The track uses the same RGB at alpha 77 of 255 when checked and translucent black
   * otherwise. Each list puts the checked state first, because a ColorStateList takes the first
   * matching state set and the empty set matches every state.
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
      // The runtime notification permission exists only from API 33 on. On older devices nothing
      // is requested, and any exception from the request is dropped.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        ActivityCompat.
            requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, permissionRequestCode);
      }
    } catch (Exception ignored) {
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setup_reading_plan);
    preferences = new PreferenceStore(this);

    int color = this.getSavedThemeColor();

    Button button = (Button) findViewById(R.id.save_button);
    // BlendModeColorFilter needs API 29. Older devices get the same multiply through PorterDuff,
    // which darkens the button background by the theme color.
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

        // On API 33 and later, a tap made without the permission saves nothing. The user has to
        // tap again once permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !(checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED)) {
          return;
        }
        // This flag is cleared only after the permission check passes.
        getSpUtil().putBoolean("IS_FIRST_RUN_READING_PLAN", false);

        int hour = timePicker.getHour();
        int minute = timePicker.getMinute();

        getSpUtil().putInt("READING_PLAN_HOUR", hour);
        getSpUtil().putInt("READING_PLAN_MINUTES", minute);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());

        // The alarm uses the same hour and minute that were just saved, so the stored time and the
        // scheduled alarm agree.
        AlarmScheduler.scheduleReadingPlan(SetupReadingPlanActivity.this, hour, minute);
        ToastUtils.showShortTop(SetupReadingPlanActivity.this, getString(R.string.notification_set_up));

      }
    });
    View layout = findViewById(R.id.color_banner_plan_reading);
    layout.setBackgroundColor(color);
    // The first-time default is 19:00.
    int hour = getSpUtil().getInt("READING_PLAN_HOUR", 19);
    int minutes = getSpUtil().getInt("READING_PLAN_MINUTES", 00);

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

    // Visibility is re-applied on every return to the screen, using the same default as the
    // switch, so the time section always matches the stored flag.
    boolean checked = preferences.getBoolean("READING_PLAN_ON",
        false);
    View view = findViewById(R.id.layout_check_plan_reading);
    if (checked) {
      view.setVisibility(View.VISIBLE);
    } else {
      view.setVisibility(View.INVISIBLE);
    }
    TextView pageTitle = findViewById(R.id.readingPlanTitleTextView);
    pageTitle.setText(getString(R.string.reading_plan_page_title));

    TextView info_text = findViewById(R.id.plan_information_header);
    info_text.setText(getString(R.string.reading_plan_info));

    TextView set_time_textView = findViewById(R.id.set_time_textView);
    set_time_textView.setText(getString(R.string.word_of_day_time));

    // The switches are also TextViews, so setText sets their labels.
    TextView check_box1 = findViewById(R.id.switch_show_reading_plan);
    check_box1.setText(getString(R.string.reading_plan_notif));

    TextView check_box2 = findViewById(R.id.textview_sound_reading_plan);
    check_box2.setText(getString(R.string.reading_plan_sound));

    TextView check_box3 = findViewById(R.id.switch_sound_reading_plan);
    check_box3.setText(getString(R.string.word_of_day_enable_sound));

    TextView button_text = findViewById(R.id.save_button);
    button_text.setText(getString(R.string.setup_notification_save_config));

    ViewGroup container = (ViewGroup) findViewById(R.id.container_t).getRootView();

    ThemeColors.applyModeToViews(ThemeColors.getScreenMode(getSpUtil()), container);
  }
}

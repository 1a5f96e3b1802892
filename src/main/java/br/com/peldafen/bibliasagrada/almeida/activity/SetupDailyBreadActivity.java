/*
 * Lets the user pick a daily time for the daily bread reminder, turn it on or off, and turn a
 * sound option on or off, all saved in shared preferences. onCreate tints the header and the
 * notify button with the saved theme colour, loads the stored time into a 24-hour TimePicker
 * (07:00 if none is saved) and wires the two switches. onResume shows or hides the switch group
 * from "DAILY_BREAD_ON", sets the screen's texts and applies the saved screen mode. A tap on the
 * notify button goes on only if notification permission is held, or is not needed below API 33; it
 * then saves the time, schedules the alarm and stores display options for the screen that shows
 * the reading.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.remoteconfig.AlarmScheduler;

import app.util.DateUtils;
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
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;

public class SetupDailyBreadActivity extends BaseActivity implements
		ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Request code passed with the POST_NOTIFICATIONS request; onRequestPermissionsResult only
	 * forwards to super.
	 */
	private final int permissionRequestCode = 112;
	private TimePicker timePicker;

	/**
	 * Thumb tint: color1 when checked, opaque white otherwise. Track tint: color1's RGB at alpha
	 * 77 of 255 when checked, black at alpha 0x4D (also 77) otherwise. ColorStateList takes the
	 * first entry that matches, so the empty state array, which matches every state, must stay
	 * last.
	 */
	public static void setSwitchColor(SwitchCompat sc, int color1) {
		// For example, color1 0xFF2196F3 gives color2 0x4D2196F3: the same RGB with alpha 77.
		int color2 = Color.argb(77, Color.red(color1), Color.green(color1), Color.blue(color1));
		int[][] states1 = new int[][] {new int[] {android.R.attr.state_checked}, new int[] {} };
		int[] colors1 = new int[] {color1, Color.parseColor("#FFFFFFFF") };
		int[][] states2 = new int[][] {new int[] {android.R.attr.state_checked}, new int[] {} };
		int[] colors2 = new int[] {color2, Color.parseColor("#4D000000") };
		DrawableCompat.setTintList(sc.getThumbDrawable(), new ColorStateList(states1, colors1));
		DrawableCompat.setTintList(sc.getTrackDrawable(), new ColorStateList(states2, colors2));
	}

	private void setupSwitches() {
		int color = getSavedThemeColor();
		SwitchCompat dailyBreadSC = findViewById(R.id.daily_bread_alarm_switch);
		setSwitchColor(dailyBreadSC, color);
		SwitchCompat dailyBreadSCTTS = findViewById(R.id.daily_bread_alarm_switch_tts);
		setSwitchColor(dailyBreadSCTTS, color);
		// The default of true means the reminder shows as on until the user turns it off.
		dailyBreadSC.setChecked(getSPUtil().getBoolean("DAILY_BREAD_ON", true));
		dailyBreadSC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				getSPUtil().putBoolean("DAILY_BREAD_ON", b);
				View linearLayout = findViewById(R.id.daily_bread_alarm_switches_LL);
				if (b) {
					linearLayout.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE keeps the group's space in the layout, so the controls below do
					// not shift when the reminder is switched off.
					linearLayout.setVisibility(View.INVISIBLE);
				}
			}
		});
		dailyBreadSCTTS.setChecked(getSPUtil().getBoolean("DAILY_BREAD_SOUND", true));
		dailyBreadSCTTS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				getSPUtil().putBoolean("DAILY_BREAD_SOUND", b);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Asks only on API 33 (TIRAMISU) and up, where POST_NOTIFICATIONS exists; any exception from
	 * the request is caught and dropped.
	 */
	public void getNotificationPermission() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.POST_NOTIFICATIONS },
						permissionRequestCode);
			}
		} catch (Exception ignored) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_bread_entry_time_layout);
		int color = getSavedThemeColor();
		Button notifyButton = findViewById(R.id.daily_bread_notify_button);
		// BlendMode exists from API 29 (Q), so older devices use the PorterDuff MULTIPLY filter
		// instead; both multiply the button background by the theme colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			Drawable unwrappedDrawable = notifyButton.getBackground();
			unwrappedDrawable.setColorFilter(
					new BlendModeColorFilter(color, BlendMode.MULTIPLY));
		} else {
			notifyButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		}
		notifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				checkAndRequestNotificationPermission();
				// On API 33+ without POST_NOTIFICATIONS granted, the click returns here: nothing
				// is saved or scheduled, and the user has to tap again once permission is held.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
						&& checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
				getSpUtil().putBoolean("IS_FIRST_RUN_DAILY_BREAD", false);
				// The time is read from the picker when the button is tapped and saved before
				// scheduling, so the stored time and the scheduled time are the same.
				final int hour = timePicker.getHour();
				final int min = timePicker.getMinute();
				getSpUtil().putInt("DAILY_BREAD_HOUR", hour);
				getSpUtil().putInt("DAILY_BREAD_MINUTES", min);
				AlarmScheduler.scheduleDailyBread(SetupDailyBreadActivity.this, hour, min);

				String date = DateUtils.getExtendedDate(SetupDailyBreadActivity.this);
				// Upper-cases only the first character and then turns every comma into two HTML
				// line breaks; for example "a, b" becomes "A<br/><br/> b".
				date = date.substring(0, 1).toUpperCase() + date.substring(1);
				if (date.contains(",")) {
					date = date.replace(",", "<br/><br/>");
				}
				// These keys set how the reading screen shows its content: the "pao_diario" table,
				// the app title, and flags that replace the title with the formatted date and hide
				// pagination, favourites and direction buttons.
				getSpUtil().putString("tableNameStringDictionary", "pao_diario");
				getSpUtil().putString("appNameStringDictionary", getString(R.string.submenu_daily_bread));
				getSpUtil().putString("dictAppName", getString(R.string.submenu_daily_bread));
				getSpUtil().putBoolean("showTitleNumbersbooleanDictionary", false);
				getSpUtil().putBoolean("showTitleInDetailbooleanDictionary", true);
				getSpUtil().putBoolean("showAddToFavoritebooleanDictionary", false);
				getSpUtil().putBoolean("allowMultiLevelbooleanDictionary", true);
				getSpUtil().putBoolean("hideDirectionalButtonsbooleanDictionary", true);
				getSpUtil().putBoolean("centerHorizontalbooleanDictionary", false);
				getSpUtil().putBoolean("replaceTitlebooleanDictionary", true);
				getSpUtil().putString("newTitleStringDictionary", date);
				getSpUtil().putBoolean("showPaginationbooleanDictionary", false);
				ToastUtils.showShortTop(SetupDailyBreadActivity.this, getString(R.string.meditation_scheduled_for));
			}
		});
		View header = findViewById(R.id.daily_bread_reminders_toplinelayout);
		header.setBackgroundColor(color);
		// Falls back to 7 and 0, so the picker shows 07:00 when nothing has been saved.
		final int dailyBreadHour = getSpUtil().getInt("DAILY_BREAD_HOUR", 7);
		final int dailyBreadMinutes = getSpUtil().getInt("DAILY_BREAD_MINUTES", 0);
		timePicker = findViewById(R.id.timePickerDailyBread);
		// The 24-hour view is set before the hour, so a saved hour such as 19 is shown as 19 and
		// not as 7 PM.
		timePicker.setIs24HourView(true);
		timePicker.setHour(dailyBreadHour);
		timePicker.setMinute(dailyBreadMinutes);
		setupSwitches();
		getSPUtil().getBoolean("isFirstNotificationWarningDailyBread", true);
	}

	@Override
	public void onMyBackPressed() {
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Visibility is set again here because the switch listener runs only when the switch
		// changes, not when the screen is shown.
		boolean on = getSPUtil().getBoolean("DAILY_BREAD_ON", true);
		View sv = findViewById(R.id.daily_bread_alarm_switches_LL);
		if (on) {
			sv.setVisibility(View.VISIBLE);
		} else {
			sv.setVisibility(View.INVISIBLE);
		}
		TextView daily_bread_reminders_topline_textview = findViewById(R.id.daily_bread_reminders_topline_textview);
		daily_bread_reminders_topline_textview.setText(getString(R.string.submenu_daily_bread_title));
		TextView daily_bread_alarm_label = findViewById(R.id.daily_bread_alarm_label);
		daily_bread_alarm_label.setText(getString(R.string.gen_alarm));
		// SwitchCompat is a TextView subclass, so this sets the on/off switch's own label text.
		TextView textView = findViewById(R.id.daily_bread_alarm_switch);
		textView.setText(getString(R.string.off_on));
		TextView setTimeTextView = findViewById(R.id.set_time_text_view);
		setTimeTextView.setText(getString(R.string.content_3775_set_time));
		TextView daily_bread_sound_before_read = findViewById(R.id.daily_bread_sound_before_read);
		daily_bread_sound_before_read.setText(getString(R.string.content_3777_daily_bread_sound_before_read));
		TextView daily_bread_alarm_switch_tts = findViewById(R.id.daily_bread_alarm_switch_tts);
		daily_bread_alarm_switch_tts.setText(getString(R.string.on_off));
		Button daily_bread_notify_button = findViewById(R.id.daily_bread_notify_button);
		daily_bread_notify_button.setText(getString(R.string.content_3781_notify_me));
		// The window's root view is passed with the stored screen mode so ThemeColors can apply
		// that mode to the views under it.
		ViewGroup bg = (ViewGroup) findViewById(R.id.root_layout).getRootView();
		ThemeColors.applyModeToViews(ThemeColors.getScreenMode(getSpUtil()), bg);
	}
}

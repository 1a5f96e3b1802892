/*
 * Lets the user turn the daily reading-plan reminder on or off, toggle its sound and pick its
 * time, then schedules it through NotificationScheduler when Save is pressed. onCreate wires the
 * Save button, restores the saved time into the 24-hour TimePicker and builds the switches.
 * onResume re-applies panel visibility, texts and background each time the screen shows. The
 * switches write to a PreferenceStore created here, while hour, minutes and the first-run flag go
 * through getAppPreferences(). On Android 13 and later the Save click also asks for the
 * notification permission, and the answer comes back through onRequestPermissionsResult.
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
import br.com.peldafen.bibliasagrada.feminina.service.NotificationScheduler;
import br.com.peldafen.bibliasagrada.feminina.util.ThemeHelper;
import br.com.apps.utils.PreferenceStore;
import br.com.apps.utils.MessageUtils;

import java.util.Calendar;

public class SetupReadingPlanActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Tags the notification permission request; onRequestPermissionsResult only acts on results
     * with this code, and being a final int set from a constant lets it serve as a switch case
     * label.
     */
    private final int permissionRequestCode = 112;
    private String reminderTitle;
    /**
     * Created in onCreate before setupSwitches runs and read again in onResume, so both depend on
     * onCreate having assigned it.
     */
    private PreferenceStore prefs;
    private TimePicker timePicker;

    private void setupSwitches() {

        int themeColor = getThemeColor();

        SwitchCompat readingPlanOn = (SwitchCompat) findViewById(R.id.readingPlanOn);
        tintSwitch(readingPlanOn, themeColor);

        SwitchCompat changeReadingPlanSound = (SwitchCompat) findViewById(R.id.changeReadingPlanSound);
        tintSwitch(changeReadingPlanSound, themeColor);

        //reading plan
        readingPlanOn.setChecked(prefs.getBoolean("READING_PLAN_ON", false));
        // The stored state is applied before the listener is attached, so restoring it on load
        // writes nothing back; the default is off, and onResume sets the matching panel
        // visibility.
        readingPlanOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                prefs.putBoolean("READING_PLAN_ON", isChecked);
                View readingPlanParameters = findViewById(R.id.readingPlanParameters);

                if (isChecked) {
                    readingPlanParameters.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the hidden panel's space, so the layout
                    // below does not shift when the plan is toggled.
                    readingPlanParameters.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Sound defaults to on when nothing is stored; toggling only saves the flag and
        // reschedules nothing.
        changeReadingPlanSound.setChecked(prefs.getBoolean("READING_PLAN_SOUND", true));
        changeReadingPlanSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                prefs.putBoolean("READING_PLAN_SOUND", isChecked);
            }
        });
    }

    // --- GUI SWITCH COLORS ---
    public static void tintSwitch(SwitchCompat sw, int color) {

        // Checked track colour is the theme colour at alpha 77 of 255 (about 30%); for example
        // 0xFF3F51B5 becomes argb(77, 63, 81, 181), a faded band behind the solid thumb.
        int onTrack = Color.argb(77, Color.red(color), Color.green(color), Color.blue(color));

        // ColorStateList takes the first state set that matches, so the checked entry must come
        // before the empty set, which matches every state; checked thumbs get the theme colour,
        // unchecked ones white.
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

        // The unchecked track is black at alpha 0x4D, the same 77 used for the checked track, so
        // only the hue changes when the switch flips.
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

    /**
     * Only asks on API 33 and later, where POST_NOTIFICATIONS is a runtime permission; older
     * versions skip the request. Any exception is swallowed, so the Save flow continues either
     * way.
     */
    public void requestNotificationPermission() {

        try {
            if (Build.VERSION.SDK_INT > 32) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        permissionRequestCode);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Order matters: prefs exists before setupSwitches needs it, and timePicker is assigned before
     * any Save click can read it, even though the listener is attached first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setup_reading_plan);

        prefs = new PreferenceStore(this);

        int themeColor = getThemeColor();

        Button buttonSalvar = (Button) findViewById(R.id.save);
        // BlendModeColorFilter exists only from API 29; older devices get the PorterDuff MULTIPLY
        // filter, so the button is tinted alike on both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            buttonSalvar.getBackground().setColorFilter(new BlendModeColorFilter(themeColor, BlendMode.MULTIPLY));
        } else {
            buttonSalvar.getBackground().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
        }

        buttonSalvar.setOnClickListener(new View.OnClickListener() {

            // The permission request is asynchronous and not awaited: the time is saved and the
            // reminder scheduled in this same click, whatever the user answers later.
            public void onClick(View v) {

                // permission
                if (Build.VERSION.SDK_INT > 32 && ContextCompat.checkSelfPermission(SetupReadingPlanActivity.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    requestNotificationPermission();
                }

                getAppPreferences().putBoolean("IS_FIRST_RUN_READING_PLAN", false);

                int hour = 0;
                int minutes = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    hour = timePicker.getHour();
                    minutes = timePicker.getMinute();
                } else {
                    hour = timePicker.getCurrentHour();
                    minutes = timePicker.getCurrentMinute();
                }

                getAppPreferences().putInt("READING_PLAN_HOUR", hour);
                getAppPreferences().putInt("READING_PLAN_MINUTES", minutes);

                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                c.set(Calendar.MINUTE, timePicker.getCurrentMinute());

                NotificationScheduler.scheduleReadingPlan(SetupReadingPlanActivity.this, hour, minutes);

                MessageUtils.showMessage(SetupReadingPlanActivity.this, getString(R.string.notification_saved));
            }
        });

        findViewById(R.id.readingPlanTitleContainer).setBackgroundColor(themeColor);


        // With nothing saved the picker opens at 19:00, in 24-hour form to match
        // setIs24HourView(true); picking 07:30 later stores 7 and 30.
        int readingPlanHour = getAppPreferences().getInt("READING_PLAN_HOUR", 19);
        int readingPlanMinutes = getAppPreferences().getInt("READING_PLAN_MINUTES", 0);

        timePicker = (TimePicker) findViewById(R.id.timePickerNotif);
        timePicker.setIs24HourView(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(readingPlanHour);
            timePicker.setMinute(readingPlanMinutes);
        } else {
            timePicker.setCurrentHour(readingPlanHour);
            timePicker.setCurrentMinute(readingPlanMinutes);
        }

        setupSwitches();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Only a grant for this screen's request code submits a FirstRunNotificationTask; a denial or
     * an empty result does nothing and leaves the schedule saved in the click as it is.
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

    @Override
    protected void onResume() {
        super.onResume();

        boolean isReadingPlanOn = prefs.getBoolean("READING_PLAN_ON", false);

        View readingPlanParameters = findViewById(R.id.readingPlanParameters);

        if (isReadingPlanOn) {
            readingPlanParameters.setVisibility(View.VISIBLE);
        } else {
            readingPlanParameters.setVisibility(View.INVISIBLE);
        }

        // language
        ((TextView) findViewById(R.id.setupReadingPlanTitle)).setText(getString(R.string.reading_plan2));
        ((TextView) findViewById(R.id.activate_reading_plan)).setText(getString(R.string.activate_reading_plan));
        ((TextView) findViewById(R.id.readingPlanOn)).setText(getString(R.string.receive_reading_plan_daily));
        ((TextView) findViewById(R.id.time_receive_reading_plan)).setText(getString(R.string.time_receive_reading_plan));
        ((TextView) findViewById(R.id.sound)).setText(getString(R.string.sound));
        ((TextView) findViewById(R.id.changeReadingPlanSound)).setText(getString(R.string.sound_description));
        ((TextView) findViewById(R.id.save)).setText(getString(R.string.save));

        // background
        ThemeHelper.applyBackground(ThemeHelper.getBackground(getAppPreferences()), (ViewGroup) findViewById(R.id.background).getRootView());
    }
}

/*
 * Shows one day of the selected reading plan: a spinner lists every plan day with its calendar
 * date, and the chapters for the chosen day appear as checkbox rows whose read state is stored
 * through the progress repository. onCreate loads the plan and its ordered chapter list, builds
 * the day labels, preselects today's day and calls populateChapters, which also rebuilds the rows
 * whenever the spinner selection changes. The plan id is read again from the "planIdint"
 * preference each time, defaulting to 1, so the rows, the delete dialog and CheckedListener all
 * act on the same plan. Tapping a chapter name opens it for reading, and the two buttons check or
 * clear every row or delete the plan's progress.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.util.ActivityLauncher;
import app.util.PreferenceKeys;
import app.util.PreferenceStore;
import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.Plan;
import br.com.peldafen.bibliasagrada.almeida.model.ReadingPlan;
import br.com.peldafen.bibliasagrada.almeida.repository.ReadingPlanRepository;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;
import br.com.peldafen.bibliasagrada.almeida.util.TranslationSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ReadingPlanActivity extends BaseActivity {

    private int accentColor;
    private Button markAllButton;
    private List<Plan> chapters;
    private Spinner bookSpinner;
    private LinearLayout tagLayout;

    private CheckedListener checkedListener;

    private PreferenceStore preferences;

    private AlertDialog dialog;

    @Override
    public void onBackPressed() {
        // Back leads to the plan picker rather than to whatever screen is below in the back stack,
        // then the activity finishes with a right slide animation.
        ActivityLauncher.callActivity(this, SelectReadingPlanActivity.class);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    /**
     * populateChapters reads the selected position from the spinner itself, not from these
     * callback arguments.
     */
    public class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            populateChapters();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Accessors for plan state kept in preferences under PreferenceKeys keys; reads fall back to
     * 0 or an empty string when nothing was stored.
     */
    public String getSavedBookName() {
        return getSPUtil().getString(PreferenceKeys.BOOK_DESCRIPTION, "");
    }

    public int getSavedBookId() {
        return getSPUtil().getInt(PreferenceKeys.BOOK_ID, 0);
    }

    public String getSavedChapterName() {
        return getSPUtil().getString(PreferenceKeys.CHAPTER_DESCRIPTION, "");
    }

    public int getSavedChapterId() {
        return getSPUtil().getInt(PreferenceKeys.CHAPTER_ID, 0);
    }

    public String withLeadingSpace(int i) {
        return " " + i;
    }

    /**
     * Counts whole calendar days from the day of time to today. Both instants are moved to local
     * midnight before subtracting, so the time of day does not matter. Example: a start at 23:00
     * yesterday and a call at 01:00 today gives 1, not 0. A time on a later day gives a negative
     * count, and the difference is rounded to the nearest whole day so a daylight-saving shift
     * does not change the count.
     */
    public int daysSince(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(System.currentTimeMillis());
        cal2.set(Calendar.HOUR_OF_DAY, 0);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);
        long diff = cal2.getTimeInMillis() - cal.getTimeInMillis();
        return (int) Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
    }

    public int getSavedStartDay() {
        return getSPUtil().getInt(PreferenceKeys.START_DAY, 0);
    }

    public int getSavedDayCount() {
        return getSPUtil().getInt(PreferenceKeys.DAY_COUNT, 0);
    }

    public String getSavedTitle() {
        return getSPUtil().getString(PreferenceKeys.TITLE, "");
    }

    public int getSavedOffset() {
        return getSPUtil().getInt(PreferenceKeys.VERSE_ID, 0);
    }

    public void setSavedBookName(String name) {
        getSPUtil().putString(PreferenceKeys.BOOK_DESCRIPTION, name);
    }

    public void setSavedBookId(int id) {
        getSPUtil().putInt(PreferenceKeys.BOOK_ID, id);
    }

    public void setSavedChapterName(String name) {
        getSPUtil().putString(PreferenceKeys.CHAPTER_DESCRIPTION, name);
    }

    public void setSavedChapterId(int id) {
        getSPUtil().putInt(PreferenceKeys.CHAPTER_ID, id);
    }

    public void setSavedStartDay(int id) {
        getSPUtil().putInt(PreferenceKeys.START_DAY, id);
    }

    public void setSavedDayCount(int id) {
        getSPUtil().putInt(PreferenceKeys.DAY_COUNT, id);
    }

    public void setSavedTitle(String name) {
        getSPUtil().putString(PreferenceKeys.TITLE, name);
    }

    public void setSavedOffset(int id) {
        getSPUtil().putInt(PreferenceKeys.VERSE_ID, id);
    }

    /**
     * Drives the mark-all button: true means the next press checks every row and the label offers
     * to mark all, false means the next press clears them. populateChapters sets it again from the
     * rows it builds.
     */
    boolean anyUnchecked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reading_plan);

        // One listener instance is shared by every checkbox row that populateChapters creates.
        checkedListener = new CheckedListener(getSPUtil(), getReadingPlanRepository());

        // Falls back to English when the stored language cannot build a Locale; the locale only
        // affects the month names in the day labels.
        Locale locale;
        try {
            locale = new Locale(getLocaleCode());
        } catch (Exception e) {
            locale = new Locale("en");
        }
        SimpleDateFormat formatter = new SimpleDateFormat("MMM d", locale);
        String[] spinnerArray;

        // Plan id chosen on the selection screen; chapters holds the plan's full reading order,
        // which populateChapters indexes by day.
        int plan = getSPUtil().getInt("planIdint", 1);
        ReadingPlan plan1 = getReadingPlanRepository().getPlan(plan);
        chapters = getReadingPlanRepository().getPlanReadings(plan);
        spinnerArray = new String[plan1.getDurationDays()];

        Calendar c = Calendar.getInstance();

        // A start time in the future is pulled back to now, both in memory and in the repository,
        // so day 1 is never after today and the day computed further down is not negative.
        if (System.currentTimeMillis() < plan1.dataInicio) {
            plan1.dataInicio = System.currentTimeMillis();
            getReadingPlanRepository().setPlanStartDate(plan);
        }
        c.setTimeInMillis(plan1.dataInicio);

        // One label per plan day, advancing the calendar one day per entry; the "MMM d" date gets
        // its first letter upper-cased so month names that the locale writes in lower case start
        // with a capital.
        for (int i = 0; i < plan1.getDurationDays(); i++) {
            String dayText = getString(R.string.day);
            String date = formatter.format(c.getTime());

            spinnerArray[i] = dayText + " " + (i + 1) + " - " + date.substring(0, 1).toUpperCase() + date.substring(1);
            c.add(Calendar.DAY_OF_YEAR, 1);
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                this, R.layout.support_simple_spinner_dropdown_item, spinnerArray);

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        markAllButton = findViewById(R.id.mark_unmark_all_chapters_btn);
        // Label chosen before any rows exist; populateChapters sets it again once it knows the
        // rows' state.
        markAllButton.setText(getString(anyUnchecked ? R.string.mark_all_chapters : R.string.unmark_all_chapters));

        Button restartButton = findViewById(R.id.restart_reading_plan_btn);
        restartButton.setText(getString(R.string.delete_reading_plan));

        // Deleting the plan's progress asks for confirmation first.
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final AlertDialog dlgAlert = new AlertDialog.Builder(ReadingPlanActivity.this).create();
                View customTitleView = LayoutInflater.from(ReadingPlanActivity.this).inflate(R.layout.custom_dialog_title, null);

                dlgAlert.setCustomTitle(customTitleView);

                TextView dialogTitle = customTitleView.findViewById(R.id.dialogTitle);
                dialogTitle.setText(getString(R.string.attention));

                LinearLayout dialogTitleBackground = customTitleView.findViewById(R.id.dialogTitleBackground);
                dialogTitleBackground.setBackgroundColor(accentColor);

                dlgAlert.setMessage(getString(R.string.delete_reading_plan_question));


                // The positive slot carries the "no" label and only closes the dialog; the
                // negative slot carries "yes" and performs the delete.
                dlgAlert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
    
                dlgAlert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Stops the current plan, which removes its stored progress, redraws
                            // the rows and then opens the plan picker.
                            int plan = getSPUtil().getInt("planIdint", 1);
                            getReadingPlanRepository().stopReadingPlan(plan);
                            populateChapters();
                            ActivityLauncher.callActivity(ReadingPlanActivity.this, SelectReadingPlanActivity.class); 
                        }
                    });

                // Dialog buttons exist only after show(), so they are tinted afterwards; getButton
                // can return null when the dialog was not shown because the activity is finishing,
                // hence the checks.
                if (!isFinishing()) dlgAlert.show();

                int accentColor = getSavedThemeColor();

                Button btnPositive = dlgAlert.getButton(AlertDialog.BUTTON_POSITIVE);
                if (btnPositive != null) btnPositive.setTextColor(accentColor);

                Button btnNegative = dlgAlert.getButton(AlertDialog.BUTTON_NEGATIVE);
                if (btnNegative != null) btnNegative.setTextColor(accentColor);
            }
        });

        bookSpinner = findViewById(R.id.spBooks);
        bookSpinner.setAdapter(spinnerArrayAdapter);
        bookSpinner.setOnItemSelectedListener(new ItemSelectedListener());
        bookSpinner.setVisibility(View.VISIBLE);
        bookSpinner.setPrompt(getString(R.string.select_day));
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < Build.VERSION_CODES.Q)
            bookSpinner.getBackground().setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);

        // From here on the field holds the theme color used by the buttons, the chapter rows and
        // the dialog title.
        accentColor = getSavedThemeColor();

        markAllButton.setBackgroundColor(accentColor);

        // Sets every checkbox to anyUnchecked, then flips the flag and the label. The loop starts
        // at child 1 to skip the empty container that populateChapters always adds at index 0.
        // Each setChecked that changes a box fires CheckedListener, so the new state is stored per
        // chapter.
        markAllButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LinearLayout layout;
                for (int i = 1; i < tagLayout.getChildCount(); i++) {
                    layout = (LinearLayout) tagLayout.getChildAt(i);
                    for (int j = 0; j < layout.getChildCount(); j++) {
                        if (CheckBox.class.isInstance(layout.getChildAt(j)))
                            ((CheckBox) layout.getChildAt(j)).setChecked(anyUnchecked);
                    }
                }
                anyUnchecked = !anyUnchecked;
                markAllButton.setText(getString(anyUnchecked ? R.string.mark_all_chapters : R.string.unmark_all_chapters));
            }
        });


        restartButton.setBackgroundColor(accentColor);

        // Below Android Q the spinner background is tinted with the theme color through a multiply
        // filter.
        if (sdkVersion < Build.VERSION_CODES.Q)
            bookSpinner.getBackground().setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);

        // Preselects today's plan day when today falls inside the plan; for example a plan started
        // two days ago selects index 2, labelled day 3.
        int currentDay = daysSince(plan1.dataInicio);

        if (currentDay > -1 && currentDay < plan1.getDurationDays())
            bookSpinner.setSelection(currentDay);

        populateChapters();
    }

    /**
     * Maps the selected day to an inclusive range of indexes into chapters and rebuilds one row
     * per chapter. Plans 2, 3 and 4 read a fixed number of chapters per day up to a switch day and
     * one fewer after it; any other plan reads one chapter per day. Example for plan 2: day 1
     * gives 0..3, day 94 gives 372..375, and day 95 gives 376..378, so the ranges join without
     * gaps or overlap.
     */
    private void populateChapters() {
        int day = bookSpinner.getSelectedItemPosition() + 1;
        int plan = getSPUtil().getInt("planIdint", 1);
        int min = 0;
        int max = 0;
        if (plan == 2) {
            if (day < 95) {
                max = (day * 4) - 1;
                min = max - 4 + 1;
            } else {
                min = 376 + (day - 95) * 3;
                max = min + 2;
            }
        } else if (plan == 3) {
            // Plan 3: eleven per day through day 29, ending at index 318, then ten per day from
            // index 319.
            if (day < 30) {
                max = (day * 11) - 1;
                min = max - 11 + 1;
            } else {
                min = 319 + (day - 30) * 10;
                max = min + 9;
            }
        } else if (plan == 4) {
            // Plan 4: three per day through day 80, ending at index 239, then two per day from
            // index 240.
            if (day < 81) {
                max = (day * 3) - 1;
                min = max - 3 + 1;
            } else {
                min = 240 + (day - 81) * 2;
                max = min + 1;
            }
        } else {
            // Any other plan: day d reads only index d - 1.
            max = (day * 1) - 1;
            min = max - 1 + 1;
        }

        List<Plan> list = new ArrayList<>();
        // Indexes outside the list are dropped, so a day past the end of a shorter chapter list
        // yields no rows.
        for (int i = min; i < max + 1; ++i) {
            if (i > -1 && i < chapters.size())
                list.add(chapters.get(i));
        }

        // Rows are rebuilt from scratch on each call; child 0 is an empty spacer container and the
        // row for chapter i sits at index i + 1, which the mark-all loop relies on.
        tagLayout = findViewById(R.id.linear_layout_tags);
        tagLayout.removeAllViewsInLayout();
        tagLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout list2 = new LinearLayout(this);
        list2.setGravity(Gravity.LEFT);
        list2.setPadding(40, 0, 0, 0);
        list2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        tagLayout.addView(list2);

        if (!list.isEmpty()) anyUnchecked = false;
        for (int i = 0; i < list.size(); i++) {
            LinearLayout list3 = new LinearLayout(this);
            list3.setGravity(Gravity.LEFT);
            list3.setPadding(40, 0, 0, 0);
            list3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tagLayout.addView(list3);

            CheckBox tvCheckBox = new CheckBox(this);

            TextView tvTextView = new TextView(this);

            tvCheckBox.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            tvTextView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            tvTextView.setText(list.get(i).getBookDescription() + " " + list.get(i).getChapter());
            tvCheckBox.setTextSize(18);
            tvCheckBox.setTextColor(accentColor);
            tvCheckBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Both views carry the Chapter as their tag; CheckedListener and the name click
            // handler read the book id and chapter number from it.
            tvCheckBox.setTag(list.get(i));

            // Name views get ids 1 to n in row order.
            tvTextView.setId(i + 1);
            tvTextView.setPadding(15, 0, 15, 0);
            tvTextView.setTag(list.get(i));

            // Read state comes from the repository for this plan. The checkbox is set before its
            // listener is attached, so restoring the state does not write it back.
            boolean isChecked = getReadingPlanRepository().isChapterRead(plan, ((Plan) tvCheckBox.getTag()).getBookId(), ((Plan) tvCheckBox.getTag()).getChapter());

            tvCheckBox.setChecked(isChecked);
            // After the loop the flag is true when any row shown is unchecked; with no rows it
            // keeps its earlier value.
            if (!isChecked) anyUnchecked = true;
            
            tvCheckBox.setOnCheckedChangeListener(checkedListener);
            // Tapping a name stores the chapter under the BOOK_ID and CHAPTER_NUMBER preference
            // keys, records the last-read position from the saved ReadingPlanPrefs values, and
            // opens MainActivity with the same ids as string extras, but only when countVerses
            // reports at least one verse.
            tvTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView button = (TextView) v;

                    Plan selectedChapter = (Plan) button.getTag();

                    if (button.getVisibility() == View.VISIBLE) {
                        Hashtable<String, String> table = new Hashtable<>();
                        String bookId = Integer.toString(selectedChapter.getBookId());
                        String chapterNumber = Integer.toString(selectedChapter.getChapter());

                        table.put("BOOK_ID", bookId);
                        table.put("CHAPTER_NUMBER", chapterNumber);

                        getSPUtil().putInt("BOOK_ID", ((Plan) v.getTag()).getBookId());
                        getSPUtil().putInt("CHAPTER_NUMBER", ((Plan) v.getTag()).getChapter());
                        getBibleRepository().saveHistory(getSavedBookId(), getSavedChapterId(), getSavedOffset());

                        if (getBibleRepository().getVerseId(selectedChapter.getBookId(), selectedChapter.getChapter(), 1) > 0)
                            ActivityLauncher.callActivityWithParams(ReadingPlanActivity.this, MainActivity.class, table);
                    }
                }
            });
            list3.addView(tvCheckBox);
            list3.addView(tvTextView);
        }
        // Label follows the flag as the loop left it.
        markAllButton.setText(getString(anyUnchecked ? R.string.mark_all_chapters : R.string.unmark_all_chapters));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Title, accent color, settings and screen mode are applied again on every resume, so
        // changes made on other screens show here.
        super.onResume();

        TranslationSettings.setupTranslation(this);

        LinearLayout titleLayout = findViewById(R.id.readinPlanTitleLayout);
        TextView title = findViewById(R.id.readingPlanTitle);

        String titleString = getSPUtil().getString("titleString", "");

        title.setText(titleString);

        int accentColor = getSavedThemeColor();

        // A theme color of 0 leaves the title bar's color from the layout in place.
        if (accentColor != 0) titleLayout.setBackgroundColor(accentColor);

        final TextView linkToMark = findViewById(R.id.mark_already_read_chapters_txtvw);
        linkToMark.setText(getString(R.string.mark_already_read_chapters));

        ThemeColors.applyModeToViews(ThemeColors.getScreenMode(getSPUtil()), (ViewGroup) findViewById(R.id.linearlayout).getRootView());
    }

    /**
     * Stores a checkbox change as the read state of its tagged chapter in the plan currently saved
     * under "planIdint". Hidden checkboxes are ignored, and any exception, such as a missing tag,
     * is swallowed, leaving the box as toggled on screen with nothing stored.
     */
    private static class CheckedListener implements CompoundButton.OnCheckedChangeListener {

        private PreferenceStore preferences;
        private ReadingPlanRepository repository;

        public CheckedListener(PreferenceStore preferences, ReadingPlanRepository repository) {
            this.preferences = preferences;
            this.repository = repository;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            try {
                PreferenceStore p = preferences;
                ReadingPlanRepository ad = repository;
                CheckBox tv = (CheckBox) compoundButton;
                if (tv.getVisibility() == View.VISIBLE)
                    ad.setChapterRead(p.getInt("planIdint", 1), ((Plan) tv.getTag()).getBookId(), ((Plan) tv.getTag()).getChapter(), tv.isChecked());
            } catch (Exception ignored) {
            }
        }
    }

}

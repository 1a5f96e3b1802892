/*
 * The "progress" tab of SelectReadingPlanActivity. It shows the plan chosen in the "select" tab
 * (preference planIdint, else the first active plan): the plan day that today falls on, the end
 * date and how many of its chapters are read. A spinner lists the plan's days with their dates
 * and preselects today; the chapters of the chosen day (the plan table's dia column) are check
 * boxes whose read state is stored through ReadingPlanRepository, and a chapter's name opens it in
 * MainActivity. "Mark as read" checks the whole day, and the plan can be stopped, which clears
 * its progress.
 */
package fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.util.ActivityLauncher;
import app.util.PreferenceStore;
import app.util.ResourceUtils;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.MainActivity;
import br.com.peldafen.bibliasagrada.almeida.model.Plan;
import br.com.peldafen.bibliasagrada.almeida.model.ReadingPlan;
import br.com.peldafen.bibliasagrada.almeida.repository.ReadingPlanRepository;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * The plan shown, its readings over all days and the views are fields because loadPlan fills them
 * and the spinner listener, check boxes and buttons read them later.
 */
public class PlanProgressFragment extends Fragment {
    private ReadingPlanRepository repository;
    private PreferenceStore preferences;
    private ReadingPlan plan;
    /**
     * Starts empty and is replaced as a whole by each loadPlan. Each Plan's isRead is also updated
     * in place when a box is toggled, so the summary counts without asking the repository again.
     */
    private List<Plan> readings = new ArrayList<>();
    private TextView title;
    private TextView summary;
    private Spinner daySpinner;
    private LinearLayout chapterList;
    private Button markAllButton;
    private Button stopButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_plan_progress, container, false);
        title = root.findViewById(R.id.plan_progress_title);
        summary = root.findViewById(R.id.plan_progress_summary);
        daySpinner = root.findViewById(R.id.plan_progress_day);
        chapterList = root.findViewById(R.id.plan_progress_chapters);
        markAllButton = root.findViewById(R.id.plan_progress_mark_all);
        stopButton = root.findViewById(R.id.plan_progress_stop);
        int themeColor = getThemeColor();
        markAllButton.setBackgroundTintList(ColorStateList.valueOf(themeColor));
        stopButton.setBackgroundTintList(ColorStateList.valueOf(themeColor));
        markAllButton.setOnClickListener(v -> {
            // Relies on each row made by showDay having its CheckBox as first child. Checking a
            // box fires its listener, which stores that chapter as read and refreshes the summary,
            // while boxes already checked do not fire again.
            for (int i = 0; i < chapterList.getChildCount(); i++) {
                ((CheckBox) ((ViewGroup) chapterList.getChildAt(i)).getChildAt(0)).setChecked(true);
            }
        });
        stopButton.setOnClickListener(v -> confirmStop());
        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions start at 0 and plan days at 1, so position 4 shows day 5.
                showDay(position + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // the other tab may have started or chosen a plan meanwhile
        loadPlan();
    }

    private ReadingPlanRepository getRepository() {
        if (repository == null) {
            repository = new ReadingPlanRepository(requireContext());
        }
        return repository;
    }

    private PreferenceStore getPreferences() {
        if (preferences == null) {
            preferences = new PreferenceStore(requireContext());
        }
        return preferences;
    }

    private int getThemeColor() {
        // 0 stands for no colour saved, so the resource colour is used then; a saved colour equal
        // to 0 is treated the same way.
        int color = getPreferences().getInt("THEME_COLOR", 0);
        return color != 0 ? color : ContextCompat.getColor(requireContext(), R.color.theme_color);
    }

    private void loadPlan() {
        int planId = getPreferences().getInt("planIdint", 0);
        // 0 means no plan chosen. A chosen plan that is no longer active is replaced by the first
        // active plan, without writing that choice back to planIdint.
        if (planId == 0 || !getRepository().isPlanActive(planId)) {
            List active = getRepository().getActivePlans();
            planId = active.isEmpty() ? 0 : ((ReadingPlan) active.get(0)).getId();
        }
        boolean hasPlan = planId != 0;
        // With no plan, the spinner and both buttons are hidden and the title and summary say so.
        // plan is cleared, so showDay and confirmStop do nothing.
        daySpinner.setVisibility(hasPlan ? View.VISIBLE : View.GONE);
        markAllButton.setVisibility(hasPlan ? View.VISIBLE : View.GONE);
        stopButton.setVisibility(hasPlan ? View.VISIBLE : View.GONE);
        chapterList.removeAllViews();
        if (!hasPlan) {
            plan = null;
            title.setText(R.string.select_reading_plan);
            summary.setText(R.string.reading_plan_none);
            return;
        }
        Context context = requireContext();
        plan = getRepository().getPlan(planId);
        readings = getRepository().getPlanReadings(planId);
        title.setText(ResourceUtils.getStringFromResourceName(context, plan.getTitle(), getRepository().getLocaleCode()));

        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        int days = plan.getDurationDays();
        String[] labels = new String[days];
        // Labels start at the plan's start date and advance one calendar day each. Calendar.add
        // rolls over month and year ends, so the day after a month's last day is labelled with the
        // first of the next month.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(plan.dataInicio);
        for (int i = 0; i < days; i++) {
            labels[i] = getString(R.string.reading_plan_day, i + 1, format.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        daySpinner.setAdapter(adapter);
        int today = plan.getDay(System.currentTimeMillis());
        // Clamps today's plan day into 1..days: with a 90-day plan, a value of 0 or less becomes
        // day 1 and 120 becomes day 90.
        int selected = Math.max(1, Math.min(today, days));
        // Selecting without animation and then calling showDay directly fills the chapter list at
        // once instead of waiting for the listener.
        daySpinner.setSelection(selected - 1, false);
        showDay(selected);
    }

    private void showDay(int day) {
        // Clears the previous day's rows first, so switching days never stacks lists.
        chapterList.removeAllViews();
        if (plan == null) {
            return;
        }
        Context context = requireContext();
        int themeColor = getThemeColor();
        for (Plan reading : readings) {
            // Readings hold every day of the plan; only those whose day matches are drawn.
            if (reading.day != day) {
                continue;
            }
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            CheckBox checkBox = new CheckBox(context);
            checkBox.setButtonTintList(ColorStateList.valueOf(themeColor));
            // The stored state is set before the listener is attached, so filling the box does not
            // write it back to the repository.
            checkBox.setChecked(reading.isRead);
            checkBox.setOnCheckedChangeListener((button, checked) -> {
                // Persists first, then mirrors the change in the in-memory reading that
                // updateSummary counts.
                getRepository().setChapterRead(plan.getId(), reading.getBookId(), reading.getChapter(), checked);
                reading.isRead = checked;
                updateSummary();
            });
            TextView name = new TextView(context);
            name.setTextSize(18);
            // setPadding takes pixels, while setTextSize(18) is in sp.
            name.setPadding(16, 0, 16, 0);
            name.setText(reading.getBookDescription() + " " + reading.getChapter());
            name.setOnClickListener(v -> openChapter(reading));
            row.addView(checkBox);
            row.addView(name);
            chapterList.addView(row);
        }
        updateSummary();
    }

    private void updateSummary() {
        // Counts read chapters over the whole plan, not just the shown day, for example 12 of 365.
        int read = 0;
        for (Plan reading : readings) {
            if (reading.isRead) {
                read++;
            }
        }
        String end = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(plan.getEndDate()));
        // Clamped like the spinner's preselection, so the summary never shows a day outside
        // 1..duration.
        int today = Math.max(1, Math.min(plan.getDay(System.currentTimeMillis()), plan.getDurationDays()));
        summary.setText(getString(R.string.reading_plan_summary, today, plan.getDurationDays(), end, read, readings.size()));
    }

    private void openChapter(Plan reading) {
        // The position is saved to preferences and also sent as string extras, both opening at
        // verse 1.
        PreferenceStore prefs = getPreferences();
        prefs.putInt("BOOK_ID", reading.getBookId());
        prefs.putInt("CHAPTER_NUMBER", reading.getChapter());
        prefs.putInt("VERSE_NUMBER", 1);
        Hashtable<String, String> params = new Hashtable<>();
        params.put("BOOK_ID", Integer.toString(reading.getBookId()));
        params.put("CHAPTER_NUMBER", Integer.toString(reading.getChapter()));
        params.put("VERSE_NUMBER", "1");
        ActivityLauncher.callActivityWithParams(requireActivity(), MainActivity.class, params);
    }

    private void confirmStop() {
        if (plan == null) {
            return;
        }
        // Copied before the dialog opens, so Yes stops the plan that was shown then, even if plan
        // changes meanwhile.
        final int planId = plan.getId();
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.attention)
                .setMessage(R.string.reading_plan_stop_question)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    getRepository().stopReadingPlan(planId);
                    // Clearing planIdint makes loadPlan fall back to another active plan, or to
                    // the empty state when none remains.
                    getPreferences().putInt("planIdint", 0);
                    loadPlan();
                })
                .show();
    }
}

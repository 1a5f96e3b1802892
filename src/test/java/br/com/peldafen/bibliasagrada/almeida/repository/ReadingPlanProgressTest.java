/*
 * Two Robolectric tests. One starts the only listed plan from the dashboard, marks its first
 * chapter read and checks both the stored plan and the summary. The other checks ReadingPlan's day
 * numbering directly: days are counted by calendar date, and a custom length overrides the plan's
 * own duration.
 */
package br.com.peldafen.bibliasagrada.almeida.repository;

import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.next;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps;
import br.com.peldafen.bibliasagrada.almeida.activity.SelectReadingPlanActivity;
import br.com.peldafen.bibliasagrada.almeida.model.ReadingPlan;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reading plans from the dashboard on the sample plan, and the plan days that its progress counts. */
@RunWith(RobolectricTestRunner.class)
public class ReadingPlanProgressTest {

    @Test
    public void planStartedFromTheDashboardCountsAChapterMarkedRead() {
        Application app = RuntimeEnvironment.getApplication();
        // The dashboard tap only records the intent, so the activity is built by hand from it.
        DashboardTaps.tap(R.drawable.ic_select_reading_plan);
        Intent opened = next(SelectReadingPlanActivity.class);
        SelectReadingPlanActivity plans = Robolectric.buildActivity(SelectReadingPlanActivity.class, opened).setup().get();
        settle(1000);

        ListView list = plans.findViewById(R.id.listView);
        // The sample data lists exactly one plan.
        assertEquals(1, list.getAdapter().getCount());
        // Taken before the tap, so the stored start time can be checked against it as a lower
        // bound.
        long before = System.currentTimeMillis();
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle(1000);
        // Starting a plan turns the pager to its progress page, index 1.
        assertEquals(1, ((ViewPager) plans.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("Evangelho de João", ((TextView) plans.findViewById(R.id.plan_progress_title)).getText().toString());

        ViewGroup chapters = plans.findViewById(R.id.plan_progress_chapters);
        // Day one shows a single chapter row: a checkbox at child 0 and its title at child 1.
        assertEquals(1, chapters.getChildCount());
        ViewGroup today = (ViewGroup) chapters.getChildAt(0);
        String chapter = ((TextView) today.getChildAt(1)).getText().toString();
        // The book name depends on the app's language.
        assertTrue(chapter, chapter.matches("(João|John|Juan) 1"));
        ((CheckBox) today.getChildAt(0)).performClick();

        // Plan 1 must now be active and started no earlier than the tap. Book 43, chapter 1 is
        // recorded as read.
        ReadingPlan started = new ReadingPlanRepository(app).getPlan(1);
        assertTrue(started.isAtivo && started.dataInicio >= before);
        assertTrue(new ReadingPlanRepository(app).isChapterRead(1, 43, 1));
        String end = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(started.getEndDate()));
        // The summary is rebuilt from the format with 1, 21, the medium-style end date, 1 and 21.
        assertEquals(app.getString(R.string.reading_plan_summary, 1, 21, end, 1, 21),
                ((TextView) plans.findViewById(R.id.plan_progress_summary)).getText().toString());
    }

    @Test
    public void planDaysCountCalendarDaysUpToTheCustomLength() {
        ReadingPlan plan = new ReadingPlan();
        plan.duracaoDias = 2;
        Calendar start = Calendar.getInstance();
        // Starts half an hour before midnight, so 45 minutes later falls on the next calendar day:
        // day 2, though less than a day has passed.
        start.set(2026, Calendar.MARCH, 28, 23, 30);
        plan.dataInicio = start.getTimeInMillis();
        Calendar later = (Calendar) start.clone();
        later.add(Calendar.MINUTE, 45);
        assertEquals(2, plan.getDay(later.getTimeInMillis()));
        // The end date itself counts as the last day, 2.
        assertEquals(2, plan.getDay(plan.getEndDate()));

        // With a custom length of 5, the end date's day becomes 5.
        plan.duracaoDiasCustomizado = 5;
        // later is now four days past the start's date, so its day is 5, the same as the end
        // date's.
        later.add(Calendar.DAY_OF_YEAR, 3);
        assertEquals(5, plan.getDay(plan.getEndDate()));
        assertEquals(plan.getDay(later.getTimeInMillis()), plan.getDay(plan.getEndDate()));
    }
}

/*
 * Builds the reading-plan screens directly, ticks chapters, and checks the result in
 * ReadingPlanRepository. A new repository is made for each check, so the asserts read stored
 * progress and not the screen's state. The calls use plan 1 and book 43, the sample's book. Rows
 * of linear_layout_tags hold a check view at child 0 and its label at child 1, after a first row
 * that is not a chapter.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import app.util.PreferenceStore;
import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.repository.ReadingPlanRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The other version's reading-plan screens on the sample plan (the Gospel of John, a chapter a day). */
@RunWith(RobolectricTestRunner.class)
public class ReadingPlanScreensTest {

    @Test
    public void planDayChaptersAreCheckedAndUncheckedAsRead() {
        Application app = RuntimeEnvironment.getApplication();
        // Starting plan 1 and storing its id under planIdint makes the screen open on that plan.
        new ReadingPlanRepository(app).startReadingPlan(1);
        new PreferenceStore(app).putInt("planIdint", 1);
        ReadingPlanActivity screen = Robolectric.buildActivity(ReadingPlanActivity.class).setup().get();
        ViewGroup rows = screen.findViewById(R.id.linear_layout_tags);
        // The label is accepted in any of three languages, since the book's name depends on the
        // running locale.
        assertTrue(((TextView) ((ViewGroup) rows.getChildAt(1)).getChildAt(1)).getText().toString().matches("(João|John|Juan) 1"));

        ((Spinner) screen.findViewById(R.id.spBooks)).setSelection(1);
        settle(100);
        // Spinner position 1 shows the second day: the first row plus a single chapter row.
        assertEquals(2, rows.getChildCount());
        ViewGroup day2 = (ViewGroup) rows.getChildAt(1);
        assertTrue(((TextView) day2.getChildAt(1)).getText().toString().endsWith(" 2"));
        // One click on the check marks chapter 2 as read, and a second click unmarks it.
        day2.getChildAt(0).performClick();
        assertTrue(new ReadingPlanRepository(app).isChapterRead(1, 43, 2));
        day2.getChildAt(0).performClick();
        assertFalse(new ReadingPlanRepository(app).isChapterRead(1, 43, 2));
    }

    @Test
    public void aBooksChaptersAreCheckedOffAsRead() {
        Application app = RuntimeEnvironment.getApplication();
        // On this screen, spinner position 42 is the book stored as 43.
        AllBibleFreeTimeReadingPlanActivity screen = Robolectric.buildActivity(AllBibleFreeTimeReadingPlanActivity.class).setup().get();
        ((Spinner) screen.findViewById(R.id.spBooks)).setSelection(42);
        settle(100);
        ViewGroup rows = screen.findViewById(R.id.linear_layout_tags);
        // an empty first row, then two chapters a row
        assertEquals(app.getString(R.string.simple_chapter) + " 003", ((TextView) ((ViewGroup) rows.getChildAt(2)).getChildAt(1)).getText().toString());
        ((ViewGroup) rows.getChildAt(1)).getChildAt(0).performClick();
        ((ViewGroup) rows.getChildAt(2)).getChildAt(0).performClick();
        ReadingPlanRepository progress = new ReadingPlanRepository(app);
        assertTrue(progress.isChapterRead(1, 43, 1) && progress.isChapterRead(1, 43, 3));
        assertFalse(progress.isChapterRead(1, 43, 2));
    }

    @Test
    public void markAllMarksTheRestOfABookWhoseLastChapterIsRead() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AllBibleFreeTimeReadingPlanActivity first = Robolectric.buildActivity(AllBibleFreeTimeReadingPlanActivity.class).setup().get();
        ((Spinner) first.findViewById(R.id.spBooks)).setSelection(42);
        settle(100);
        ViewGroup rows = first.findViewById(R.id.linear_layout_tags);
        ViewGroup lastRow = (ViewGroup) rows.getChildAt(rows.getChildCount() - 1);
        // The last row holds one or two chapters. A tag on child 2 means a second chapter is
        // there, so that child is the book's last chapter; otherwise child 0 is. The tag holds the
        // chapter number.
        View lastChapter = lastRow.getChildAt(lastRow.getChildAt(2).getTag() != null ? 2 : 0);
        lastChapter.performClick(); // only the book's last chapter is read

        // A second screen loads the stored state in which only the last chapter is read, so its
        // button offers mark all.
        AllBibleFreeTimeReadingPlanActivity screen = Robolectric.buildActivity(AllBibleFreeTimeReadingPlanActivity.class).setup().get();
        ((Spinner) screen.findViewById(R.id.spBooks)).setSelection(42);
        settle(100);
        Thread.sleep(1100); // the button ignores taps in the screen's first second
        TextView markAll = screen.findViewById(R.id.mark_unmark_all_chapters_btn);
        assertEquals(app.getString(R.string.mark_all_chapters), markAll.getText().toString());
        markAll.performClick();
        ReadingPlanRepository progress = new ReadingPlanRepository(app);
        // After mark all, the first chapter is read as well as the last one.
        assertTrue(progress.isChapterRead(1, 43, 1) && progress.isChapterRead(1, 43, (Integer) lastChapter.getTag()));
    }
}

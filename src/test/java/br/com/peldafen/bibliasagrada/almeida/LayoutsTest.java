/*
 * Inflates layouts with a themed activity's inflater to prove that every layout file inflates and
 * that chosen screens hold the expected ids with the expected view classes. The tests share
 * assertViews, which walks alternating id and class arguments, and assertColorButtons, which needs
 * each id to be a Button with a plain colour background. Failure messages name the resource entry
 * rather than the raw number.
 */
package br.com.peldafen.bibliasagrada.almeida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Every layout inflates with the app theme (in a bare AppCompatActivity, whose inflater also builds the map's
 * fragment tag), and the key screens hold the views that the code looks up, of the types that it casts them to.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /**
     * Rebuilt before each test from a fresh activity.
     */
    private LayoutInflater inflater;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the activity before setup() takes it through creation, so the
        // inflater obtained afterwards carries the app theme.
        controller.get().setTheme(R.style.AppTheme);
        inflater = controller.setup().get().getLayoutInflater();
    }

    @Test
    public void everyLayoutInflates() throws ReflectiveOperationException {
        List<String> failures = new ArrayList<>();
        // The layout folder is read relative to the working directory, so the test has to run from
        // the module root; if the folder is not found, list() returns null and the loop throws.
        // Each file name, minus ".xml", is looked up as a field of R.layout by reflection.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.substring(0, file.length() - ".xml".length());
            // Only RuntimeExceptions are collected, so one broken layout does not hide the others.
            // A file with no matching R.layout field throws a reflective exception that ends the
            // test at once.
            try {
                inflater.inflate(R.layout.class.getField(name).getInt(null), null, false);
            } catch (RuntimeException e) {
                failures.add(name + ": " + e);
            }
        }
        // Comparing with an empty list makes the assertion message print every failure that was
        // collected.
        assertEquals(new ArrayList<String>(), failures);
    }

    @Test
    public void splashScreenHoldsLogoTitleAndProgress() {
        // A null root with attachToRoot false inflates the layout on its own, without layout
        // params from a parent.
        View root = inflater.inflate(R.layout.activity_splash_screen, null, false);
        assertViews(root, R.id.imageViewLogoMarca, ImageView.class, R.id.textViewAppName, TextView.class,
                R.id.progressBar, ProgressBar.class);
    }

    @Test
    public void readingScreenHoldsTheReaderAndTheFirstRunFooter() {
        View root = inflater.inflate(R.layout.activity_main, null, false);
        assertViews(root, R.id.rootView, LinearLayout.class, R.id.verseListView, ListView.class,
                R.id.mainBarLayout, LinearLayout.class, R.id.verseSelectedBar, LinearLayout.class,
                R.id.layoutSelectVerseButtons, LinearLayout.class, R.id.layoutColorButtons, LinearLayout.class,
                R.id.versesToolbar, LinearLayout.class, R.id.audioBarLayout, LinearLayout.class,
                R.id.main_toolBar, LinearLayout.class, R.id.searchLayout, LinearLayout.class,
                R.id.scroll, LinearLayout.class, R.id.quick_access_toolBar, LinearLayout.class,
                R.id.screenModeButton, Button.class, R.id.playButton, Button.class, R.id.playPauseButton, Button.class,
                R.id.translationButton, Button.class, R.id.bookButton, Button.class, R.id.chapterBtn, Button.class,
                R.id.fontButton, ImageButton.class, R.id.fontIncreaseButton, ImageButton.class,
                R.id.fontDecreaseButton, ImageButton.class, R.id.shareVersesButton, ImageButton.class,
                R.id.cancelSelectionButton, ImageButton.class, R.id.favoriteButton, ImageButton.class,
                R.id.verseNoteButton, ImageButton.class, R.id.copyVersesButton, ImageButton.class,
                R.id.verseOutlineButton, ImageButton.class,
                R.id.previousChapterBtn, FloatingActionButton.class, R.id.nextChapterBtn, FloatingActionButton.class,
                R.id.footerRights, LinearLayout.class, R.id.textViewFooterRights, TextView.class,
                R.id.textViewPrivacyPolicies, TextView.class, R.id.textViewTermsOfService, TextView.class,
                R.id.buttonContinue, Button.class);
        // The text-marking colour buttons, checked apart from the other views because each must
        // also have a ColorDrawable background.
        int[] colorButtons = {R.id.pinkTextColorButton, R.id.greenTextColorButton, R.id.blueTextColorButton,
                R.id.yellowTextColorButton, R.id.blackTextColorButton, R.id.purpleTextColorButton,
                R.id.cyanTextColorButton, R.id.darkGreenTextColorButton, R.id.barnredTextColorButton,
                R.id.brownTextColorButton, R.id.seagreenTextColorButton, R.id.tealTextColorButton,
                R.id.darkbluedTextColorButton, R.id.bluekTextColorButton, R.id.mediumDarkTextColorButton,
                R.id.purpleDarkTextColorButton, R.id.chocolateTextColorButton, R.id.greyTextColorButton,
                R.id.seagreenTextColorButton2};
        assertColorButtons(root, colorButtons);
    }

    @Test
    public void verseRowsHoldWhatTheAdapterWritesAndTheReaderReads() {
        View row = inflater.inflate(R.layout.verses_list, null, false);
        assertTrue(row instanceof LinearLayout);
        assertViews(row, R.id.verse_id, TextView.class, R.id.Book_ID, TextView.class, R.id.verse_number, TextView.class,
                R.id.Chapter_NAME, TextView.class, R.id.verse_chapter_number, TextView.class,
                R.id.tvMarked, TextView.class, R.id.tvMarkColor, TextView.class, R.id.verse_annotation, TextView.class,
                R.id.isSelected, TextView.class, R.id.versiculo, TextView.class, R.id.btnEditVerse, Button.class);
    }

    @Test
    public void themePickersOfferFiftySixColours() throws ReflectiveOperationException {
        // The ids theme_color_button_1 to theme_color_button_56 are fetched by name, so a missing
        // number fails with NoSuchFieldException. Both pickers must hold all 56 buttons.
        int[] buttons = new int[56];
        for (int n = 1; n <= 56; n++) {
            buttons[n - 1] = R.id.class.getField("theme_color_button_" + n).getInt(null);
        }
        assertColorButtons(inflater.inflate(R.layout.theme_picker, null, false), buttons);
        assertColorButtons(inflater.inflate(R.layout.setup_theme_dialog, null, false), buttons);
    }

    /**
     * instanceof is false for null, so a missing id fails the first assertion with the entry name
     * instead of throwing.
     */
    private static void assertColorButtons(View root, int[] ids) {
        for (int id : ids) {
            View button = root.findViewById(id);
            assertTrue(name(root, id), button instanceof Button);
            assertTrue(name(root, id), button.getBackground() instanceof ColorDrawable);
        }
    }

    /**
     * The arguments alternate id then class. assertNotNull runs before getClass, so a missing view
     * fails with its entry name rather than a NullPointerException.
     */
    private static void assertViews(View root, Object... idsAndTypes) {
        for (int i = 0; i < idsAndTypes.length; i += 2) {
            int id = (Integer) idsAndTypes[i];
            Class<?> type = (Class<?>) idsAndTypes[i + 1];
            View view = root.findViewById(id);
            assertNotNull(name(root, id), view);
            assertTrue(name(root, id) + " is a " + view.getClass().getName(), type.isInstance(view));
        }
    }

    /**
     * Turns an id into its entry name, e.g. "verse_id", for use in assertion messages.
     */
    private static String name(View root, int id) {
        return root.getResources().getResourceEntryName(id);
    }
}

/*
 * Shows a book picker and, for the chosen book, a grid of chapter checkboxes that record which
 * chapters of the current reading plan have been read. Most state lives in the preference store,
 * such as book id, chapter count, plan name and the spinner position. The getters and setters are
 * thin wrappers over it, and rebuildChapters reads back what the spinner listener and onCreate
 * wrote. Choosing a book or resuming the screen rebuilds the rows from the repository. Toggling a
 * checkbox writes the change through ChapterCheckListener, and tapping a chapter label opens the
 * reader at that chapter. A mark-all button flips every checkbox, and a delete button stops the
 * plan after a confirmation dialog.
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
import br.com.peldafen.bibliasagrada.almeida.repository.ReadingPlanRepository;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;

import java.util.Hashtable;

public class AllBibleFreeTimeReadingPlanActivity extends BaseActivity {

    private Spinner bookSpinner;
    private PreferenceStore prefs;

    private LinearLayout chaptersLayout;
    /**
     * rebuildChapters sets this true when at least one chapter is unread. It picks both the
     * mark-all button label and the state that button applies, so true means the next press checks
     * every box.
     */
    boolean allMarked = false;
    /**
     * Mark-all presses within 1000 ms of the previous accepted press, or of onResume, are ignored.
     */
    private long lastClickTime;
    private CharSequence[] bookNames;
    private Button markAllButton;
    /**
     * One listener instance is shared by every checkbox built in rebuildChapters.
     */
    private ChapterCheckListener checkListener;
    private int accentColor;

    /**
     * Clears the grid and rebuilds it for the book id held in preferences, two checkbox and label
     * pairs per row. Child 0 of chaptersLayout is an empty wrap-content row added before the loop,
     * which is why the mark-all loop starts at child 1.
     */
    private void rebuildChapters() {
        int divisor=2;
        // The spinner's selected item id is used as an index into bookNames, and that title is
        // stored as the plan name.
        setPlanName(bookNames[(int) bookSpinner.getSelectedItemId()].toString());
        chaptersLayout = (LinearLayout) findViewById(R.id.linear_layout_tags);
        chaptersLayout.removeAllViewsInLayout();

        int selectedBookId = getBookId();
        // The count is stored before the loop because getChapterLabel and the odd-count check both
        // read it back from preferences.
        setChapterCount(getBibleRepository().getLastChapter(selectedBookId));
        chaptersLayout.setOrientation(LinearLayout.VERTICAL);
        // Add horizontal LinearLayouts
        LinearLayout hLayout = new LinearLayout(this);
        hLayout.setGravity(Gravity.CENTER);
        hLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        chaptersLayout.addView(hLayout);    // Add 1st horizontal column below button
        allMarked = false;
        // A new row starts at each even index; with 5 chapters, indexes 0, 2 and 4 open rows
        // holding chapters 1–2, 3–4 and 5.
        for (int index = 0; index < getChapterCount(); index++) {
            if (index % divisor == 0) {
                hLayout = new LinearLayout(this);
                hLayout.setGravity(Gravity.CENTER);
                hLayout.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                chaptersLayout.addView(hLayout);
            }
            final CheckBox chapterCheckBox = new CheckBox(this);
            final TextView chapterLabel = new TextView(this);
            final ViewGroup.LayoutParams ll = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            chapterCheckBox.setLayoutParams(ll);
            chapterLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            chapterLabel.setText(getChapterLabel(index + 1));
            final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            chapterCheckBox.setTextSize(18);
            chapterCheckBox.setTextColor(accentColor);
            chapterCheckBox.setLayoutParams(lp);
            int chapterId = index + 1;
            // The tag carries the 1-based chapter number that ChapterCheckListener passes to the
            // repository.
            chapterCheckBox.setTag(Integer.valueOf(chapterId));
            // The label's view id is the chapter number, which the click handler reads back to
            // choose the chapter to open.
            chapterLabel.setId(chapterId);
            chapterLabel.setPadding(15, 0, 15, 0);
            int planId = getSPUtil().getInt("planIdint", 1);
            // The read state comes from the repository for the plan stored under "planIdint",
            // defaulting to plan 1.
            boolean done = getReadingPlanRepository().isChapterRead(planId, getBookId(), (Integer) chapterCheckBox.getTag());
            chapterCheckBox.setChecked(done);
            if (!done) {
                allMarked = true;
            }
            // The listener is attached after setChecked, so restoring the stored state does not
            // write back to the repository.
            chapterCheckBox.setOnCheckedChangeListener(checkListener);
            chapterLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView chapterLabel = (TextView) v;
                    if (chapterLabel.getVisibility() == View.VISIBLE) {

                        int bookId = getBookId();
                        int chapterId = chapterLabel.getId();
                        Hashtable<String, String> extras = new Hashtable<String, String>();

                        String bookIdString = Integer.toString(bookId);
                        String chapterIdString = Integer.toString(chapterId);
                        extras.put("BOOK_ID", bookIdString);
                        extras.put("CHAPTER_NUMBER", chapterIdString);
                        // The chosen book and chapter are saved to preferences and a history entry
                        // is recorded before the reader is launched.
                        getSPUtil().putInt("BOOK_ID", getBookId());
                        getSPUtil().putInt("CHAPTER_NUMBER", chapterLabel.getId());
                        getBibleRepository().saveHistory(getBookId(), getChapterNumber(), getDayOffset());
                        // The reader opens only when the lookup for verse 1 of this chapter
                        // returns a positive id.
                        long result = getBibleRepository().getVerseId(getBookId(), Integer.parseInt(chapterIdString), 1);
                        if (result > 0) {
                            ActivityLauncher.callActivityWithParams(AllBibleFreeTimeReadingPlanActivity.this, MainActivity.class, extras);
                        }
                    }
                }
            });

            hLayout.addView(chapterCheckBox);
            hLayout.addView(chapterLabel);

            // For an odd chapter count the last row gets an invisible checkbox and label, so its
            // single real pair lines up with the two-pair rows above; with 5 chapters this pads
            // the row holding chapter 5.
            if (index == getChapterCount() - 1 && getChapterCount() % 2 != 0) {
                CheckBox dummyCheckBox = new CheckBox(this);
                chapterCheckBox.setId(-1);
                TextView dummyTextView = new TextView(this);
                dummyTextView.setText(getChapterLabel(index + 1));
                dummyCheckBox.setVisibility(View.INVISIBLE);
                dummyTextView.setVisibility(View.INVISIBLE);
                hLayout.addView(dummyCheckBox);
                hLayout.addView(dummyTextView);
            }
        }
        int titleId;
        // After the loop, allMarked is true if any chapter was unread, so the button offers to
        // mark all; otherwise it offers to unmark all.
        if (allMarked) {
            titleId = R.string.mark_all_chapters;
        } else {
            titleId = R.string.unmark_all_chapters;
        }
        String title = getString(titleId);
        markAllButton.setText(title);
    }

    /**
     * Preference key for the spinner position, written by BookSelectListener and restored in
     * onCreate.
     */
    public final String lastSelectedKey = "LAST_SELECTED_INDEX";

    public String getPlanName() {
        return getSPUtil().getString(PreferenceKeys.PLAN_NAME, "");
    }

    public int getBookId() {
        return getSPUtil().getInt(PreferenceKeys.BOOK_ID, 1);
    }

    public String getBookName() {
        return getSPUtil().getString(PreferenceKeys.BOOK_DESCRIPTION, "");
    }

    public int getChapterNumber() {
        return getSPUtil().getInt(PreferenceKeys.CHAPTER_ID, 0);
    }

    /**
     * Builds the label of a chapter, zero-padding its number to three digits.
     */
    public String getChapterLabel(int chapter) {
        // Each branch pads to three digits whatever the count's width; for 150 chapters, 7 gives "
        // 007", 42 gives " 042" and 150 gives " 150". Null is returned when the count has four or
        // more digits, or when the chapter has more digits than the count, e.g. chapter 12 with a
        // stored count of 9.
        String chapterWord = getString(R.string.simple_chapter);
        StringBuilder builder = new StringBuilder();
        int digits = Integer.toString(chapter).length();
        int maxDigits = Integer.toString(getChapterCount()).length();
        if (maxDigits == 1) {
            if (digits == 1) {
                return builder.append(chapterWord).append(" 00").append(chapter).toString();
            }
        } else if (maxDigits == 2) {
            if (digits == 1) {
                return builder.append(chapterWord).append(" 00").append(chapter).toString();
            }
            if (digits == 2) {
                return builder.append(chapterWord).append(" 0").append(chapter).toString();
            }
        } else if (maxDigits == 3) {
            if (digits == 1) {
                return builder.append(chapterWord).append(" 00").append(chapter).toString();
            }
            if (digits == 2) {
                return builder.append(chapterWord).append(" 0").append(chapter).toString();
            }
            if (digits == 3) {
                return builder.append(chapterWord).append(" ").append(chapter).toString();
            }
        }
        return null;
    }

    public int getReadCount() {
        return getSPUtil().getInt(PreferenceKeys.READ_COUNT, 0);
    }

    /**
     * Reads the count that rebuildChapters writes; it is 0 until the first rebuild.
     */
    public int getChapterCount() {
        return getSPUtil().getInt(PreferenceKeys.TOTAL_CHAPTERS, 0);
    }

    public String getPlanLabel() {
        return getSPUtil().getString(PreferenceKeys.PLAN_LABEL, "");
    }

    /**
     * Stored under the VERSE_ID key and passed as the third argument to saveHistory.
     */
    public int getDayOffset() {
        return getSPUtil().getInt(PreferenceKeys.VERSE_ID, 0);
    }

    public void setPlanName(String name) {
        getSPUtil().putString(PreferenceKeys.PLAN_NAME, name);
    }

    public void setBookId(int id) {
        getSPUtil().putInt(PreferenceKeys.BOOK_ID, id);
    }

    public void setBookName(String name) {
        getSPUtil().putString(PreferenceKeys.BOOK_DESCRIPTION, name);
    }

    public void setChapterNumber(int number) {
        getSPUtil().putInt(PreferenceKeys.CHAPTER_ID, number);
    }

    public void setReadCount(int count) {
        getSPUtil().putInt(PreferenceKeys.READ_COUNT, count);
    }

    public void setChapterCount(int count) {
        getSPUtil().putInt(PreferenceKeys.TOTAL_CHAPTERS, count);
    }

    public void setPlanLabel(String label) {
        getSPUtil().putString(PreferenceKeys.PLAN_LABEL, label);
    }

    public void setDayOffset(int dayOffset) {
        getSPUtil().putInt(PreferenceKeys.VERSE_ID, dayOffset);
    }

    /**
     * Back returns to the plan selection screen with a slide animation rather than to the previous
     * activity.
     */
    @Override
    public void onBackPressed() {
        ActivityLauncher.callActivity(
                AllBibleFreeTimeReadingPlanActivity.this,
                SelectReadingPlanActivity.class);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
        System.gc();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reading_plan);
        // Built with this activity's preference store and repository so the static listener can
        // write chapter state without holding the activity.
        checkListener = new ChapterCheckListener(getSPUtil(), getReadingPlanRepository());
        bookNames = getBibleRepository().getBookTitles();

        // Spinner positions are 0-based; every place that turns a position into a book id adds 1.
        ArrayAdapter aa = new ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, bookNames);

        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        markAllButton = findViewById(R.id.mark_unmark_all_chapters_btn);
        TextView markAlreadyReadChaptersTxtVw = findViewById(R.id.mark_already_read_chapters_txtvw);
        String txt = getString(R.string.mark_already_read_chapters);
        markAlreadyReadChaptersTxtVw.setText(txt);
        int btnTitleId;
        // allMarked still holds its initial false here, so the button starts with the unmark label
        // until rebuildChapters sets it.
        if (allMarked) {
            btnTitleId = R.string.mark_all_chapters;
        } else {
            btnTitleId = R.string.unmark_all_chapters;
        }
        txt = getString(btnTitleId);
        markAllButton.setText(txt);
        Button restartBtn = findViewById(R.id.restart_reading_plan_btn);
        txt = getString(R.string.delete_reading_plan);
        restartBtn.setText(txt);
        restartBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // @formatter:off
                AlertDialog alert = new AlertDialog.Builder(AllBibleFreeTimeReadingPlanActivity.this).create();
                LayoutInflater inflater = LayoutInflater.from(AllBibleFreeTimeReadingPlanActivity.this);
                View titleView = inflater.inflate(R.layout.custom_dialog_title, null);
                TextView titleText = titleView.findViewById(R.id.dialogTitle);
                String attentionText = getResources().getString(R.string.attention);
                titleText.setText(attentionText);
                LinearLayout titleBackground = titleView.findViewById(R.id.dialogTitleBackground);
                titleBackground.setBackgroundColor(accentColor);
                alert.setCustomTitle(titleView);
                String question = getString(R.string.delete_reading_plan_question);
                alert.setMessage(question);
                String noAnswer = getString(R.string.no);
                // The positive slot carries the "no" answer and only dismisses; the negative slot
                // below carries "yes" and deletes.
                alert.setButton(AlertDialog.BUTTON_POSITIVE, noAnswer, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                String yesAnswer = getString(R.string.yes);
                alert.setButton(AlertDialog.BUTTON_NEGATIVE, yesAnswer, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Stops the plan stored under "planIdint", redraws the grid so the boxes
                        // reflect it, then opens the plan selection screen.
                        int planId = getSPUtil().getInt("planIdint", 1);
                        getReadingPlanRepository().stopReadingPlan(planId);
                        rebuildChapters();
                        ActivityLauncher.callActivity(AllBibleFreeTimeReadingPlanActivity.this, SelectReadingPlanActivity.class);
                    }
                });
                alert.show();
                int buttonColor = getSavedThemeColor();
                Button btnYes = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                btnYes.setTextColor(buttonColor);
                Button btnNo = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                btnNo.setTextColor(buttonColor);
            }

            // @formatter:on
        });
        bookSpinner = (Spinner) findViewById(R.id.spBooks);
        bookSpinner.setAdapter(aa);
        bookSpinner.setOnItemSelectedListener(new BookSelectListener());
        bookSpinner.setVisibility(View.VISIBLE);
        String prompt = getString(R.string.search_by_book);
        bookSpinner.setPrompt(prompt);
        // Restores the last spinner position and stores its book id with the same position + 1
        // mapping the listener uses.
        int index = getSPUtil().getInt(lastSelectedKey, 0);
        bookSpinner.setSelection(index);
        int bookId = index + 1;
        setBookId(bookId);
        int osVersion = Build.VERSION.SDK_INT;
        if (osVersion < 29) {
            // Version below Android 10
            bookSpinner.getBackground().setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
        }
        // Loaded here; the checkbox text colour in rebuildChapters and the dialog title background
        // read it afterwards.
        accentColor = getSavedThemeColor();
        markAllButton.setBackgroundColor(accentColor);
        markAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                // Debounce: only presses more than one second after the last accepted one, or
                // after onResume, take effect.
                if ((now - lastClickTime) > 1000) {
                    lastClickTime = now;
                    // Each setChecked fires ChapterCheckListener, so every visible box's new state
                    // is written to the repository; the invisible padding box has no listener.
                    for (int index = 1; index < chaptersLayout.getChildCount(); index++) {
                        LinearLayout linearLayout = (LinearLayout) chaptersLayout.getChildAt(index);
                        for (int innerIndex = 0; innerIndex < linearLayout.getChildCount(); innerIndex++) {
                            if (CheckBox.class.isInstance(linearLayout.getChildAt(innerIndex))) {
                                ((CheckBox) linearLayout.getChildAt(innerIndex)).setChecked(allMarked);
                            }
                        }
                    }
                    // Flipped after applying, so the label then offers the opposite action.
                    allMarked = !allMarked;
                    int titleId;
                    if (allMarked) {
                        titleId = R.string.mark_all_chapters;
                    } else {
                        titleId = R.string.unmark_all_chapters;
                    }
                    String title = getString(titleId);
                    markAllButton.setText(title);
                }
            }
        });
        restartBtn.setBackgroundColor(accentColor);

        // Repeated after accentColor is loaded, so this call tints the spinner with the saved
        // theme colour.
        if (osVersion < 29) {
            // Version below Android 10
            bookSpinner.getBackground().setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Turns the spinner position into a book id (position + 1), stores the id and the position,
     * and redraws the grid for that book on each selection.
     */
    public class BookSelectListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(
                AdapterView<?> parent,
                View view,
                int position,
                long id) {
            int bookId = position + 1;
            setBookId(bookId);
            getSPUtil().putInt(lastSelectedKey, position);
            rebuildChapters();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Reads the plan id and book id from preferences at event time rather than capturing them, so
     * one instance follows whichever book is shown.
     */
    private static class ChapterCheckListener implements CompoundButton.OnCheckedChangeListener {
        private PreferenceStore prefs;
        private ReadingPlanRepository repository;

        public ChapterCheckListener(PreferenceStore prefs, ReadingPlanRepository repository) {
            this.prefs = prefs;
            this.repository = repository;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                CheckBox chapterCheckBox = (CheckBox) buttonView;
                // Only visible boxes are written, which leaves out the invisible padding box.
                if (chapterCheckBox.getVisibility() == View.VISIBLE) {

                    int planId = prefs.getInt("planIdint", 1);
                    int bookId = prefs.getInt(PreferenceKeys.BOOK_ID, 1);
                    repository.setChapterRead(planId, bookId, (Integer) chapterCheckBox.getTag(), chapterCheckBox.isChecked());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting the click time makes mark-all ignore presses during the first second after the
        // screen returns.
        lastClickTime = System.currentTimeMillis();
        LinearLayout mLayout = findViewById(R.id.readinPlanTitleLayout);
        TextView mTitle = findViewById(R.id.readingPlanTitle);
        String mTitleString = getSPUtil().getString("titleString", "");
        mTitle.setText(mTitleString);
        int colorResId = getSavedThemeColor();
        if (colorResId != 0) {
            mLayout.setBackgroundColor(colorResId);
        }
        // The grid is redrawn from the repository on each resume, so chapters marked elsewhere
        // show their current state.
        this.rebuildChapters();

        int themeId = ThemeColors.getScreenMode(getSPUtil());
        // The screen mode from preferences is applied to the whole view tree starting at the root
        // view.
        ThemeColors.applyModeToViews(themeId, (ViewGroup) findViewById(R.id.linearlayout).getRootView());
    }

}

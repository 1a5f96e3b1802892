/*
 * Shows a grid of numbered chapter buttons for the book whose id is stored in preferences. It
 * keeps the current book, chapter and verse selection as preference values through paired get/put
 * accessors. Each time the activity resumes, it asks the Bible repository for the book's last
 * chapter, saves that as the chapter total and rebuilds the grid from scratch inside the
 * layoutDinamico container. Tapping a button only writes values to preferences. Back navigation
 * starts MainActivity.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.util.ActivityLauncher;
import app.util.DeviceUtils;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import br.com.peldafen.bibliasagrada.almeida.R;

import app.util.PreferenceKeys;

public class ShowChaptersTabActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_chapters);
        // Records MainActivity under the "RequestFromActivityConstants" key each time this screen
        // is created.
        getSPUtil().putString("RequestFromActivityConstants", "MainActivity");

    }

    /**
     * Each get/put pair below reads or writes one PreferenceKeys entry through getSPUtil. Ids
     * default to 0 and descriptions default to an empty string when nothing has been stored.
     */
    public int getBOOK_ID() {
        return getSPUtil().getInt(PreferenceKeys.BOOK_ID, 0);
    }

    public void putBOOK_ID(int id) {
        getSPUtil().putInt(PreferenceKeys.BOOK_ID, id);
    }

    public String getBOOK_DESCRIPTION() {
        return getSPUtil().getString(PreferenceKeys.BOOK_DESCRIPTION, "");
    }

    public void putBOOK_DESCRIPTION(String bookDescription) {
        getSPUtil().putString(PreferenceKeys.BOOK_DESCRIPTION, bookDescription);
    }

    public int getCHAPTER_ID() {
        return getSPUtil().getInt(PreferenceKeys.CHAPTER_ID, 0);
    }

    public void putCHAPTER_ID(int id) {
        getSPUtil().putInt(PreferenceKeys.CHAPTER_ID, id);
    }

    public String getCHAPTER_DESCRIPTION() {
        return getSPUtil().getString(PreferenceKeys.CHAPTER_DESCRIPTION, "");
    }

    public void putCHAPTER_DESCRIPTION(String chapterDescription) {
        getSPUtil().putString(PreferenceKeys.CHAPTER_DESCRIPTION, chapterDescription);
    }

    public int getVERSE_ID() {
        return getSPUtil().getInt(PreferenceKeys.VERSE_ID, 0);
    }

    public void putVERSE_ID(int verseId) {
        getSPUtil().putInt(PreferenceKeys.VERSE_ID, verseId);
    }

    public String getVERSE_DESCRIPTION() {
        return getSPUtil().getString(PreferenceKeys.VERSE_DESCRIPTION, "");
    }

    public void putVERSE_DESCRIPTION(String verseDescription) {
        getSPUtil().putString(PreferenceKeys.VERSE_DESCRIPTION, verseDescription);
    }

    public int getTOTAL_CHAPTERS() {
        return getSPUtil().getInt(PreferenceKeys.TOTAL_CHAPTERS, 0);
    }

    public void putTOTAL_CHAPTERS(int totalChapters) {
        getSPUtil().putInt(PreferenceKeys.TOTAL_CHAPTERS, totalChapters);
    }

    public int getTOTAL_BOOKS() {
        return getSPUtil().getInt(PreferenceKeys.TOTAL_BOOKS, 0);
    }

    public void putTOTAL_BOOKS(int totalBooks) {
        getSPUtil().putInt(PreferenceKeys.TOTAL_BOOKS, totalBooks);
    }

    @Override
    public void onMyBackPressed() {

        ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, MainActivity.class);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The total is refreshed on every resume, so a book chosen elsewhere since the last visit
        // gets its own chapter count before the grid is built.
        putTOTAL_CHAPTERS(getBibleRepository().getLastChapter(getBOOK_ID()));
        final LinearLayout layoutPrincipal = (LinearLayout) this.findViewById(R.id.layoutDinamico);
        layoutPrincipal.setOrientation(LinearLayout.VERTICAL);
        // Clearing first keeps repeated resumes from stacking a second grid under the old one.
        layoutPrincipal.removeAllViews();
        LinearLayout layoutLinha = null;
        // When there is at least one chapter this first row stays empty, because the loop also
        // opens a new row at i == 0.
        layoutLinha = new LinearLayout(this);
        layoutLinha.setGravity(Gravity.CENTER);
        layoutLinha.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layoutPrincipal.addView(layoutLinha);
        Display display = DeviceUtils.getDisplay(ShowChaptersTabActivity.this);
        Point size = new Point();
        display.getSize(size);
        // Buttons are square, one sixth of the display width. On a 1080-pixel-wide display each is
        // 180 by 180, so five buttons per row take 900 pixels and the centered row leaves a margin
        // on both sides.
        int width = size.x / 6;
        int height = width;
        // Read once so every button uses the same theme color.
        int savedColor = getSavedThemeColor();
        for (int i = 0; i < getTOTAL_CHAPTERS(); i++) {
            // five chapter buttons per row
            if ((i == 0) || (i % 5) == 0) {
                layoutLinha = new LinearLayout(this);
                layoutLinha.setGravity(Gravity.CENTER);
                layoutLinha.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layoutPrincipal.addView(layoutLinha);
            }
            Button button = new Button(this);
            button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            button.setText(Integer.toString(i + 1));
            button.setTextSize(20f);
            button.setTextColor(Color.WHITE);
            // API 29 and above take a BlendModeColorFilter and older versions use the PorterDuff
            // overload. Both multiply the button background by the theme color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                button.getBackground().setColorFilter(new BlendModeColorFilter(savedColor, BlendMode.MULTIPLY));
            } else {
                button.getBackground().setColorFilter(savedColor, PorterDuff.Mode.MULTIPLY);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            button.setLayoutParams(params);
            // The id doubles as the chapter number (i + 1) that the click handler saves.
            button.setId((i + 1));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The chapter is stored together with tab index 2 under "currentTabIndex";
                    // nothing else happens on the tap.
                    putCHAPTER_ID(v.getId());
                    getSPUtil().putInt("currentTabIndex", 2);
                }
            });
            layoutLinha.addView(button);
            if ((i + 1) == getTOTAL_CHAPTERS()) {
                // For 23 chapters, 23 % 5 = 3 buttons sit in the last row, so 5 - 3 = 2 fillers
                // follow. For a multiple of five, no fillers are added.
                if (getTOTAL_CHAPTERS() % 5 != 0) {
                    // fill the last row with invisible buttons so it stays aligned
                    int diasFaltantes = 5 - (getTOTAL_CHAPTERS() % 5);
                    for (int j = 0; j < diasFaltantes; j++) {
                        button = new Button(this);
                        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        button.setText(Integer.toString(i + 2));
                        button.setTextSize(20f);
                        // INVISIBLE, unlike GONE, still takes up its width and height, so the real
                        // buttons in the last row line up with the columns above.
                        button.setVisibility(View.INVISIBLE);
                        button.setBackgroundColor(savedColor);
                        button.setTextColor(Color.WHITE);
                        params = new LinearLayout.LayoutParams(width, height);
                        button.setLayoutParams(params);
                        button.setId((i + 2));
                        layoutLinha.addView(button);


                    }

                }

            }

        }


    }


}

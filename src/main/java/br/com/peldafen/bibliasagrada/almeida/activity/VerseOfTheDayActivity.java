/*
 * Shows one verse per calendar day, picked from a fixed table of book, chapter and verse triples,
 * and lets the user draw another verse at random, open it in the reader or share it. onCreate
 * makes a main-thread Handler, binds the views through weak references, schedules an interstitial
 * and picks the day's verse. The pick compares today's date string with the saved one and either
 * reuses the saved table index or draws a new one, which getRandomIndex stores. loadVerse fetches
 * the verse and posts showVerseText, which renders it as HTML and keeps that HTML for sharing. A
 * destroyed flag, set first in onDestroy, makes posted callbacks and late calls return without
 * touching views.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.util.ActivityLauncher;
import app.util.ColorUtils2;
import app.util.DateUtils;
import app.util.DrawableTinter;

import android.content.Intent;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.lifecycle.Observer;

import app.content.BibleDatabase;
import ads.ActivityBootstrap;
import ads.AdPreloadManager;
import app.util.PreferenceKeys;
import books.BookCatalog;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;
import br.com.peldafen.bibliasagrada.almeida.util.DialogHelper;
import br.com.peldafen.bibliasagrada.almeida.util.TypefaceUtil;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;

public class VerseOfTheDayActivity extends BaseActivity {

    /**
     * One generator shared by every draw in getRandomIndex, including its redraw loops and its
     * fallback.
     */
    private final Random random = new Random();

    /**
     * Derived from themeColor in applyButtonColors and used to tint the read-more and share
     * buttons; it stays 0 if the random button was never found.
     */
    private int buttonColor;
    /**
     * Views are held through WeakReference, so each use calls get() and skips the work when the
     * result is null; onDestroy clears them all.
     */
    private WeakReference<TextView> titleView;
    private WeakReference<LinearLayout> rootLayout;
    private WeakReference<TextView> verseView;
    private WeakReference<Button> readMoreButton;
    private WeakReference<Button> shareButton;
    private WeakReference<Button> randomButton;
    /**
     * Row of ids being shown; set by pickDailyVerse from the saved index or by getRandomIndex, and
     * read by loadVerse.
     */
    private int verseIndex;
    /**
     * Saved theme color read in applyButtonColors; applyThemeColors later paints the root layout
     * with it, so the button step has to run first.
     */
    private int themeColor;
    /**
     * Bound to the main Looper in onCreate before anything posts to it; loadVerse, readMore and
     * scheduleInterstitial all post UI work through it.
     */
    private Handler handler;
    private Observer observer;
    /**
     * Last verse loaded; it is null until loadVerse succeeds and again after onDestroy, and
     * readMore, shareIt and showVerseText return early while it is null.
     */
    private BibleVerse currentVerse;
    /**
     * Created lazily by scheduleInterstitial, released on back press and dropped in onDestroy.
     */
    private ActivityBootstrap adHelper;
    private AdPreloadManager sponsorHelper;
    /**
     * HTML built by showVerseText; shareIt turns it back into plain text, so sharing does nothing
     * until a verse has been shown.
     */
    private String shareHtml;
    /**
     * Set at the start of onDestroy; checked by bindViews, pickDailyVerse, showVerseText,
     * openMainActivity, onResume, randomIt and the delayed ad runnable, so work queued before
     * destruction becomes a no-op.
     */
    private boolean destroyed = false;
    /**
     * Each row is {book, chapter, verse}, in that order, as loadVerse reads it. The book number is
     * passed through BookCatalog.resolveBookId before the database lookup, and getRandomIndex
     * compares that resolved id with 39 and 40 to filter by testament. Only the row position is
     * stored in preferences, so reordering or inserting rows changes which verse a saved index
     * points to.
     */
    public static final int[][] ids =

            {
                    {1, 24, 40}, {1, 26, 24}, {1, 28, 15}, {1, 46, 3}, {2, 6, 7}, {2, 14, 13},
                    {2, 14, 14}, {2, 14, 26}, {2, 15, 26}, {2, 20, 6}, {2, 32, 34}, {2, 33, 14},
                    {4, 11, 23}, {4, 14, 9}, {5, 2, 6}, {5, 4, 3}, {5, 4, 6}, {5, 4, 28},
                    {5, 4, 30}, {5, 7, 8}, {5, 7, 20}, {5, 8, 4}, {5, 8, 15}, {5, 10, 11},
                    {5, 12, 6}, {5, 20, 3}, {5, 26, 6}, {5, 31, 5}, {5, 31, 7}, {5, 33, 28},
                    {6, 1, 7}, {6, 1, 8}, {6, 3, 6}, {6, 4, 7}, {6, 10, 7}, {7, 6, 11},
                    {9, 2, 7}, {9, 7, 11}, {9, 7, 13}, {9, 12, 21}, {9, 15, 21}, {9, 17, 36},
                    {9, 20, 5}, {9, 22, 7}, {9, 23, 2}, {11, 3, 14}, {11, 6, 16}, {11, 17, 4},
                    {11, 17, 14}, {11, 20, 5}, {13, 7, 14}, {13, 7, 15}, {13, 15, 2}, {13, 15, 4},
                    {13, 15, 7}, {13, 16, 22}, {13, 17, 8}, {13, 18, 13}, {13, 28, 9}, {15, 8, 22},
                    {15, 8, 23}, {16, 8, 10}, {16, 9, 17}, {16, 9, 21}, {18, 1, 22}, {18, 3, 25},
                    {18, 4, 6}, {18, 5, 10}, {18, 5, 11}, {18, 5, 17}, {18, 5, 18}, {18, 8, 11},
                    {18, 11, 17}, {18, 11, 18}, {18, 15, 11}, {18, 19, 25}, {18, 19, 26}, {18, 22, 21},
                    {18, 22, 22}, {18, 22, 23}, {18, 22, 27}, {18, 22, 28}, {18, 33, 28}, {18, 36, 32},
                    {19, 1, 1}, {19, 1, 2}, {19, 1, 3}, {19, 1, 6}, {19, 3, 5}, {19, 3, 8},
                    {19, 4, 1}, {19, 4, 3}, {19, 4, 7}, {19, 4, 8}, {19, 5, 1}, {19, 5, 8},
                    {19, 5, 11}, {19, 5, 12}, {19, 6, 4}, {19, 6, 5}, {19, 9, 1}, {19, 9, 8},
                    {19, 9, 9}, {19, 9, 10}, {19, 9, 18}, {19, 10, 4}, {19, 10, 14}, {19, 10, 15},
                    {19, 10, 16}, {19, 10, 17}, {19, 10, 18}, {19, 11, 1}, {19, 12, 5}, {19, 13, 3},
                    {19, 13, 6}, {19, 14, 1}, {19, 15, 3}, {19, 16, 1}, {19, 16, 6}, {19, 16, 7},
                    {19, 16, 8}, {19, 16, 10}, {19, 16, 11}, {19, 17, 6}, {19, 17, 11}, {19, 17, 15},
                    {19, 18, 3}, {19, 18, 6}, {19, 18, 25}, {19, 18, 28}, {19, 18, 29}, {19, 18, 30},
                    {19, 18, 32}, {19, 18, 33}, {19, 18, 35}, {19, 18, 36}, {19, 19, 7}, {19, 19, 8},
                    {19, 19, 9}, {19, 19, 10}, {19, 20, 5}, {19, 21, 7}, {19, 22, 1}, {19, 22, 26},
                    {19, 22, 27}, {19, 22, 28}, {19, 22, 29}, {19, 22, 30}, {19, 22, 31}, {19, 23, 1},
                    {19, 23, 2}, {19, 23, 3}, {19, 23, 4}, {19, 23, 5}, {19, 23, 6}, {19, 24, 3},
                    {19, 24, 4}, {19, 24, 5}, {19, 25, 3}, {19, 25, 4}, {19, 25, 11}, {19, 25, 12},
                    {19, 25, 13}, {19, 25, 14}, {19, 25, 15}, {19, 26, 2}, {19, 27, 1}, {19, 27, 3},
                    {19, 27, 5}, {19, 27, 10}, {19, 27, 14}, {19, 29, 1}, {19, 29, 9}, {19, 29, 11},
                    {19, 30, 3}, {19, 30, 5}, {19, 30, 9}, {19, 31, 7}, {19, 31, 9}, {19, 31, 12},
                    {19, 31, 19}, {19, 31, 20}, {19, 31, 23}, {19, 32, 1}, {19, 32, 2}, {19, 32, 7},
                    {19, 32, 8}, {19, 32, 10}, {19, 32, 11}, {19, 33, 2}, {19, 33, 5}, {19, 33, 6},
                    {19, 33, 9}, {19, 33, 10}, {19, 33, 11}, {19, 33, 12}, {19, 33, 18}, {19, 33, 19},
                    {19, 34, 4}, {19, 34, 5}, {19, 34, 6}, {19, 34, 7}, {19, 34, 8}, {19, 34, 9},
                    {19, 34, 10}, {19, 34, 15}, {19, 34, 16}, {19, 34, 17}, {19, 34, 18}, {19, 34, 22},
                    {19, 35, 11}, {19, 36, 5}, {19, 36, 7}, {19, 36, 8}, {19, 36, 9}, {19, 37, 3},
                    {19, 37, 4}, {19, 37, 5}, {19, 37, 7}, {19, 37, 9}, {19, 37, 17}, {19, 37, 18},
                    {19, 37, 19}, {19, 37, 20}, {19, 37, 21}, {19, 37, 22}, {19, 37, 23}, {19, 37, 24},
                    {19, 37, 25}, {19, 37, 26}, {19, 37, 27}, {19, 37, 31}, {19, 37, 34}, {19, 37, 37},
                    {19, 37, 40}, {19, 38, 15}, {19, 40, 1}, {19, 40, 2}, {19, 40, 3}, {19, 40, 4},
                    {19, 40, 9}, {19, 40, 13}, {19, 40, 16}, {19, 41, 1}, {19, 41, 2}, {19, 41, 3},
                    {19, 41, 11}, {19, 42, 1}, {19, 42, 2}, {19, 42, 3}, {19, 42, 6}, {19, 42, 7},
                    {19, 43, 2}, {19, 45, 17}, {19, 46, 1}, {19, 46, 2}, {19, 46, 3}, {19, 46, 4},
                    {19, 46, 8}, {19, 46, 9}, {19, 47, 1}, {19, 47, 2}, {19, 47, 3}, {19, 47, 6},
                    {19, 47, 7}, {19, 47, 8}, {19, 48, 13}, {19, 49, 9}, {19, 49, 14}, {19, 50, 14},
                    {19, 50, 22}, {19, 51, 5}, {19, 51, 7}, {19, 51, 9}, {19, 51, 13}, {19, 51, 16},
                    {19, 52, 9}, {19, 55, 5}, {19, 55, 15}, {19, 55, 16}, {19, 55, 21}, {19, 56, 3},
                    {19, 56, 8}, {19, 56, 10}, {19, 56, 13}, {19, 57, 1}, {19, 57, 2}, {19, 58, 10},
                    {19, 59, 16}, {19, 60, 10}, {19, 60, 11}, {19, 60, 12}, {19, 61, 1}, {19, 61, 2},
                    {19, 61, 8}, {19, 62, 1}, {19, 62, 4}, {19, 62, 6}, {19, 62, 10}, {19, 62, 11},
                    {19, 64, 9}, {19, 65, 1}, {19, 65, 2}, {19, 65, 3}, {19, 65, 4}, {19, 67, 5},
                    {19, 68, 4}, {19, 68, 5}, {19, 68, 8}, {19, 68, 9}, {19, 68, 10}, {19, 68, 34},
                    {19, 69, 32}, {19, 69, 34}, {19, 69, 35}, {19, 71, 4}, {19, 71, 19}, {19, 71, 20},
                    {19, 71, 21}, {19, 72, 1}, {19, 72, 2}, {19, 72, 3}, {19, 72, 5}, {19, 72, 6},
                    {19, 72, 7}, {19, 72, 8}, {19, 72, 10}, {19, 72, 11}, {19, 72, 12}, {19, 72, 13},
                    {19, 72, 14}, {19, 72, 15}, {19, 72, 16}, {19, 72, 17}, {19, 72, 18}, {19, 73, 23},
                    {19, 81, 9}, {19, 84, 10}, {19, 85, 7}, {19, 85, 8}, {19, 85, 9}, {19, 85, 10},
                    {19, 85, 11}, {19, 85, 12}, {19, 86, 4}, {19, 86, 6}, {19, 89, 33}, {19, 89, 52},
                    {19, 90, 1}, {19, 90, 11}, {19, 90, 17}, {19, 91, 1}, {19, 91, 2}, {19, 91, 3},
                    {19, 91, 4}, {19, 91, 5}, {19, 91, 6}, {19, 91, 7}, {19, 91, 8}, {19, 91, 9},
                    {19, 91, 10}, {19, 91, 11}, {19, 91, 12}, {19, 91, 13}, {19, 91, 14}, {19, 91, 15},
                    {19, 92, 11}, {19, 92, 12}, {19, 92, 13}, {19, 94, 21}, {19, 97, 9}, {19, 100, 2},
                    {19, 101, 5}, {19, 102, 14}, {19, 102, 15}, {19, 102, 16}, {19, 102, 17}, {19, 102, 18},
                    {19, 102, 19}, {19, 102, 24}, {19, 102, 25}, {19, 102, 26}, {19, 102, 27}, {19, 103, 1},
                    {19, 103, 2}, {19, 103, 3}, {19, 103, 4}, {19, 103, 5}, {19, 103, 7}, {19, 103, 8},
                    {19, 103, 9}, {19, 103, 10}, {19, 103, 11}, {19, 103, 12}, {19, 103, 13}, {19, 103, 16},
                    {19, 104, 26}, {19, 104, 27}, {19, 106, 2}, {19, 106, 27}, {19, 113, 4}, {19, 113, 5},
                    {19, 113, 6}, {19, 113, 7}, {19, 113, 8}, {19, 115, 10}, {19, 115, 11}, {19, 115, 12},
                    {19, 115, 13}, {19, 115, 14}, {19, 115, 15}, {19, 116, 6}, {19, 116, 7}, {19, 116, 14},
                    {19, 116, 19}, {19, 117, 1}, {19, 118, 4}, {19, 118, 5}, {19, 118, 6}, {19, 118, 7},
                    {19, 118, 8}, {19, 119, 1}, {19, 119, 104}, {19, 119, 164}, {19, 120, 7}, {19, 121, 1},
                    {19, 121, 2}, {19, 121, 3}, {19, 121, 4}, {19, 121, 5}, {19, 121, 6}, {19, 121, 7},
                    {19, 122, 5}, {19, 123, 4}, {19, 124, 1}, {19, 124, 2}, {19, 124, 3}, {19, 124, 4},
                    {19, 124, 5}, {19, 124, 6}, {19, 124, 7}, {19, 124, 8}, {19, 125, 4}, {19, 126, 4},
                    {19, 126, 5}, {19, 126, 6}, {19, 127, 1}, {19, 127, 2}, {19, 127, 3}, {19, 127, 4},
                    {19, 127, 5}, {19, 128, 1}, {19, 128, 2}, {19, 128, 3}, {19, 128, 4}, {19, 128, 5},
                    {19, 130, 2}, {19, 130, 3}, {19, 130, 4}, {19, 130, 6}, {19, 130, 7}, {19, 132, 14},
                    {19, 138, 2}, {19, 138, 3}, {19, 138, 4}, {19, 138, 5}, {19, 138, 6}, {19, 138, 7},
                    {19, 140, 11}, {19, 140, 12}, {19, 142, 6}, {19, 144, 14}, {19, 145, 2}, {19, 145, 3},
                    {19, 145, 7}, {19, 145, 8}, {19, 145, 9}, {19, 145, 12}, {19, 145, 13}, {19, 145, 14},
                    {19, 145, 15}, {19, 145, 16}, {19, 145, 17}, {19, 145, 18}, {19, 145, 19}, {19, 145, 20},
                    {19, 146, 4}, {19, 146, 5}, {19, 146, 6}, {19, 146, 7}, {19, 146, 8}, {19, 146, 9},
                    {19, 147, 1}, {19, 147, 2}, {19, 147, 5}, {19, 147, 7}, {19, 147, 8}, {19, 147, 9},
                    {19, 147, 10}, {19, 147, 11}, {19, 147, 12}, {19, 147, 13}, {19, 149, 2}, {19, 149, 3},

                    {20, 1, 6}, {20, 1, 9}, {20, 1, 22}, {20, 1, 32}, {20, 1, 33}, {20, 2, 1},
                    {20, 2, 2}, {20, 2, 3}, {20, 2, 4}, {20, 2, 5}, {20, 2, 6}, {20, 2, 7},
                    {20, 2, 8}, {20, 2, 9}, {20, 2, 10}, {20, 2, 11}, {20, 2, 12}, {20, 2, 13},
                    {20, 2, 14}, {20, 2, 15}, {20, 2, 16}, {20, 2, 20}, {20, 3, 25}, {20, 4, 11},
                    {20, 8, 16}, {20, 10, 21}, {20, 15, 5}, {20, 21, 22}, {20, 26, 19}, {20, 28, 25},

                    {23, 1, 16}, {23, 3, 3}, {23, 8, 16}, {23, 26, 2}, {23, 26, 3}, {23, 28, 10},
                    {23, 28, 25}, {23, 40, 6}, {23, 41, 28}, {23, 49, 23}, {23, 57, 16}, {23, 60, 20},

                    {24, 1, 5}, {24, 33, 1}, {24, 33, 4},

                    {26, 34, 9}, {26, 34, 10}, {26, 39, 19},

                    {28, 2, 13},

                    {38, 8, 6},

                    {40, 1, 19}, {40, 1, 20}, {40, 1, 21}, {40, 3, 9}, {40, 4, 2}, {40, 5, 1},
                    {40, 5, 2}, {40, 5, 3}, {40, 5, 4}, {40, 5, 5}, {40, 5, 6}, {40, 5, 7},
                    {40, 5, 8}, {40, 5, 9}, {40, 5, 10}, {40, 5, 14}, {40, 5, 17}, {40, 5, 46},
                    {40, 6, 1}, {40, 6, 2}, {40, 6, 4}, {40, 6, 12}, {40, 6, 13}, {40, 6, 23},
                    {40, 6, 24}, {40, 6, 25}, {40, 6, 26}, {40, 6, 27}, {40, 6, 28}, {40, 6, 29},
                    {40, 6, 30}, {40, 6, 31}, {40, 6, 32}, {40, 7, 5}, {40, 7, 6}, {40, 7, 7},
                    {40, 7, 8}, {40, 7, 9}, {40, 7, 10}, {40, 8, 24}, {40, 8, 25}, {40, 9, 4},
                    {40, 9, 11}, {40, 10, 17}, {40, 10, 18}, {40, 10, 26}, {40, 10, 27}, {40, 10, 28},
                    {40, 10, 29}, {40, 10, 30}, {40, 10, 31}, {40, 10, 36}, {40, 10, 37}, {40, 10, 38},
                    {40, 10, 39}, {40, 10, 40}, {40, 11, 26}, {40, 11, 27}, {40, 11, 28}, {40, 12, 16},
                    {40, 12, 17}, {40, 12, 18}, {40, 12, 19}, {40, 12, 48}, {40, 13, 14}, {40, 13, 41},
                    {40, 13, 47}, {40, 15, 26}, {40, 16, 15}, {40, 16, 16}, {40, 16, 23}, {40, 16, 25},
                    {40, 16, 26}, {40, 18, 1}, {40, 18, 2}, {40, 18, 3}, {40, 18, 8}, {40, 18, 17},
                    {40, 18, 18}, {40, 19, 12}, {40, 19, 23}, {40, 19, 24}, {40, 19, 25}, {40, 19, 26},
                    {40, 19, 27}, {40, 19, 28}, {40, 20, 14}, {40, 20, 23}, {40, 20, 24}, {40, 20, 25},
                    {40, 21, 19}, {40, 21, 20}, {40, 22, 28}, {40, 22, 29}, {40, 22, 30}, {40, 23, 9},
                    {40, 23, 10}, {40, 24, 11}, {40, 24, 12}, {40, 24, 28}, {40, 24, 29}, {40, 24, 30},
                    {40, 24, 31}, {40, 24, 32}, {40, 24, 33}, {40, 24, 44}, {40, 24, 45}, {40, 25, 19},
                    {40, 25, 21}, {40, 25, 27}, {40, 25, 32}, {40, 25, 33}, {40, 25, 34}, {40, 26, 11},
                    {40, 26, 26}, {40, 26, 27}, {40, 26, 39}, {40, 28, 17}, {40, 28, 18},

                    {41, 1, 6}, {41, 1, 15}, {41, 2, 8}, {41, 2, 9}, {41, 3, 33}, {41, 4, 23},
                    {41, 4, 38}, {41, 4, 39}, {41, 8, 33}, {41, 8, 37}, {41, 9, 33}, {41, 9, 34},
                    {41, 9, 35}, {41, 9, 39}, {41, 10, 12}, {41, 10, 13}, {41, 10, 24}, {41, 10, 25},
                    {41, 10, 27}, {41, 10, 28}, {41, 10, 29}, {41, 10, 40}, {41, 10, 41}, {41, 10, 42},
                    {41, 11, 20}, {41, 11, 21}, {41, 11, 22}, {41, 12, 23}, {41, 12, 24}, {41, 12, 25},
                    {41, 13, 8}, {41, 13, 11}, {41, 13, 24}, {41, 13, 25}, {41, 13, 29}, {41, 14, 7},
                    {41, 14, 22}, {41, 14, 23}, {41, 14, 36}, {41, 16, 13}, {41, 16, 14}, {41, 16, 15},
                    {41, 16, 16},

                    {42, 1, 12}, {42, 1, 13}, {42, 1, 29}, {42, 1, 30}, {42, 1, 31}, {42, 1, 33},
                    {42, 1, 35}, {42, 1, 74}, {42, 1, 75}, {42, 1, 76}, {42, 1, 77}, {42, 2, 8},
                    {42, 2, 9}, {42, 3, 3}, {42, 3, 4}, {42, 3, 14}, {42, 4, 2}, {42, 4, 16},
                    {42, 4, 17}, {42, 5, 30}, {42, 6, 18}, {42, 6, 19}, {42, 6, 20}, {42, 6, 21},
                    {42, 6, 33}, {42, 8, 19}, {42, 8, 23}, {42, 8, 48}, {42, 9, 22}, {42, 9, 25},
                    {42, 9, 45}, {42, 9, 46}, {42, 9, 54}, {42, 10, 14}, {42, 10, 17}, {42, 10, 18},
                    {42, 10, 39}, {42, 10, 40}, {42, 11, 7}, {42, 11, 8}, {42, 11, 9}, {42, 11, 10},
                    {42, 11, 11}, {42, 11, 26}, {42, 12, 3}, {42, 12, 4}, {42, 12, 5}, {42, 12, 6},
                    {42, 12, 20}, {42, 12, 21}, {42, 12, 22}, {42, 12, 23}, {42, 12, 24}, {42, 12, 25},
                    {42, 12, 26}, {42, 12, 27}, {42, 12, 28}, {42, 12, 29}, {42, 12, 30}, {42, 12, 35},
                    {42, 12, 36}, {42, 13, 9}, {42, 13, 10}, {42, 14, 9}, {42, 14, 11}, {42, 14, 12},
                    {42, 15, 8}, {42, 16, 15}, {42, 17, 22}, {42, 17, 31}, {42, 18, 5}, {42, 18, 6},
                    {42, 18, 12}, {42, 18, 14}, {42, 18, 15}, {42, 18, 24}, {42, 18, 25}, {42, 18, 26},
                    {42, 18, 27}, {42, 18, 28}, {42, 19, 8}, {42, 19, 15}, {42, 19, 24}, {42, 20, 32},
                    {42, 20, 33}, {42, 20, 34}, {42, 20, 35}, {42, 20, 36}, {42, 21, 12}, {42, 21, 13},
                    {42, 21, 25}, {42, 21, 31}, {42, 22, 16}, {42, 22, 17}, {42, 22, 23}, {42, 22, 24},
                    {42, 22, 30}, {42, 22, 38}, {42, 22, 44}, {42, 24, 47},

                    {43, 1, 3}, {43, 1, 5}, {43, 1, 7}, {43, 1, 9}, {43, 1, 10}, {43, 1, 27},
                    {43, 1, 48}, {43, 1, 49}, {43, 1, 50}, {43, 1, 51}, {43, 2, 13}, {43, 2, 14},
                    {43, 2, 15}, {43, 2, 23}, {43, 2, 24}, {43, 2, 25}, {43, 3, 1}, {43, 3, 6},
                    {43, 3, 12}, {43, 3, 13}, {43, 3, 14}, {43, 3, 15}, {43, 3, 16}, {43, 3, 20},
                    {43, 3, 21}, {43, 3, 22}, {43, 3, 34}, {43, 4, 2}, {43, 4, 5}, {43, 4, 6},
                    {43, 4, 7}, {43, 4, 8}, {43, 4, 9}, {43, 4, 10}, {43, 4, 11}, {43, 4, 12},
                    {43, 4, 13}, {43, 4, 14}, {43, 4, 15}, {43, 4, 16}, {43, 4, 17}, {43, 4, 22},
                    {43, 4, 54}, {43, 5, 2}, {43, 5, 9}, {43, 5, 10}, {43, 5, 12}, {43, 5, 13},
                    {43, 5, 16}, {43, 5, 22}, {43, 5, 23}, {43, 5, 24}, {43, 5, 25}, {43, 5, 26},
                    {43, 5, 27}, {43, 5, 40}, {43, 6, 33}, {43, 6, 35}, {43, 6, 37}, {43, 6, 38},
                    {43, 6, 45}, {43, 6, 46}, {43, 6, 48}, {43, 6, 49}, {43, 6, 63}, {43, 7, 35},
                    {43, 7, 36}, {43, 7, 37}, {43, 8, 10}, {43, 8, 29}, {43, 8, 30}, {43, 8, 34},
                    {43, 8, 49}, {43, 10, 5}, {43, 10, 6}, {43, 10, 7}, {43, 10, 8}, {43, 10, 9},
                    {43, 10, 14}, {43, 10, 25}, {43, 10, 26}, {43, 10, 27}, {43, 11, 2}, {43, 11, 19},
                    {43, 11, 20}, {43, 11, 21}, {43, 11, 22}, {43, 11, 23}, {43, 11, 24}, {43, 11, 25},
                    {43, 11, 38}, {43, 12, 22}, {43, 12, 23}, {43, 12, 24}, {43, 12, 30}, {43, 12, 33},
                    {43, 12, 44}, {43, 12, 45}, {43, 12, 46}, {43, 13, 37}, {43, 13, 38}, {43, 14, 1},
                    {43, 14, 4}, {43, 14, 5}, {43, 14, 10}, {43, 14, 11}, {43, 14, 12}, {43, 14, 14},
                    {43, 14, 15}, {43, 14, 16}, {43, 14, 17}, {43, 14, 18}, {43, 14, 19}, {43, 14, 21},
                    {43, 14, 24}, {43, 14, 25}, {43, 14, 30}, {43, 15, 2}, {43, 15, 3}, {43, 15, 5},
                    {43, 15, 6}, {43, 15, 10}, {43, 15, 11}, {43, 15, 13}, {43, 15, 14}, {43, 15, 24},
                    {43, 15, 25}, {43, 16, 6}, {43, 16, 7}, {43, 16, 8}, {43, 16, 9}, {43, 16, 11},
                    {43, 16, 12}, {43, 16, 13}, {43, 16, 18}, {43, 16, 20}, {43, 16, 21}, {43, 16, 31},
                    {43, 17, 11}, {43, 17, 13}, {43, 20, 19}, {43, 20, 27},

                    {44, 1, 2}, {44, 1, 6}, {44, 1, 9}, {44, 2, 15}, {44, 2, 16}, {44, 2, 17},
                    {44, 2, 18}, {44, 2, 19}, {44, 2, 36}, {44, 2, 37}, {44, 3, 4}, {44, 3, 17},
                    {44, 3, 20}, {44, 3, 23}, {44, 4, 10}, {44, 7, 32}, {44, 9, 13}, {44, 10, 41},
                    {44, 13, 45}, {44, 15, 13}, {44, 15, 14}, {44, 15, 15}, {44, 15, 16}, {44, 16, 29},
                    {44, 17, 28}, {44, 17, 29}, {44, 18, 7}, {44, 18, 8}, {44, 20, 19}, {44, 22, 19},
                    {44, 24, 13}, {44, 26, 14}, {44, 26, 15}, {44, 26, 16}, {44, 27, 21}, {44, 27, 22},
                    {44, 28, 26},

                    {45, 1, 10}, {45, 1, 14}, {45, 1, 15}, {45, 2, 8}, {45, 3, 21}, {45, 3, 22},
                    {45, 3, 23}, {45, 3, 24}, {45, 4, 2}, {45, 4, 3}, {45, 4, 4}, {45, 4, 5},
                    {45, 4, 6}, {45, 4, 15}, {45, 4, 16}, {45, 4, 17}, {45, 4, 18}, {45, 4, 19},
                    {45, 4, 20}, {45, 4, 24}, {45, 4, 25}, {45, 5, 1}, {45, 5, 2}, {45, 5, 3},
                    {45, 5, 4}, {45, 5, 5}, {45, 5, 6}, {45, 5, 7}, {45, 5, 16}, {45, 6, 3},
                    {45, 6, 12}, {45, 6, 21}, {45, 7, 24}, {45, 8, 9}, {45, 8, 12}, {45, 8, 13},
                    {45, 8, 14}, {45, 8, 15}, {45, 8, 16}, {45, 8, 19}, {45, 8, 24}, {45, 8, 26},
                    {45, 8, 27}, {45, 8, 28}, {45, 8, 29}, {45, 8, 30}, {45, 8, 31}, {45, 8, 32},
                    {45, 8, 33}, {45, 8, 34}, {45, 8, 35}, {45, 8, 36}, {45, 8, 37}, {45, 9, 6},
                    {45, 10, 7}, {45, 10, 8}, {45, 10, 11}, {45, 10, 13}, {45, 10, 15}, {45, 11, 27},
                    {45, 12, 13}, {45, 12, 17}, {45, 12, 18}, {45, 12, 19}, {45, 13, 10}, {45, 14, 9},
                    {45, 14, 10}, {45, 14, 20}, {45, 14, 21}, {45, 15, 2}, {45, 15, 3}, {45, 15, 11},

                    {46, 1, 1}, {46, 1, 2}, {46, 1, 3}, {46, 1, 5}, {46, 1, 6}, {46, 1, 7},
                    {46, 1, 18}, {46, 1, 19}, {46, 1, 20}, {46, 2, 6}, {46, 2, 7}, {46, 2, 12},
                    {46, 3, 11}, {46, 3, 12}, {46, 3, 13}, {46, 3, 14}, {46, 3, 15}, {46, 3, 16},
                    {46, 4, 6}, {46, 4, 14}, {46, 4, 15}, {46, 4, 16}, {46, 4, 20}, {46, 5, 13},
                    {46, 6, 1}, {46, 6, 12}, {46, 7, 8}, {46, 7, 12}, {46, 7, 22}, {46, 8, 7},
                    {46, 9, 4}, {46, 9, 5}, {46, 9, 6}, {46, 9, 8}, {46, 9, 9}, {46, 9, 22},
                    {46, 10, 10}, {46, 10, 11}, {46, 11, 28}, {46, 11, 29}, {46, 11, 30}, {46, 12, 2},
                    {46, 12, 3}, {46, 12, 4}, {46, 12, 5}, {46, 12, 6}, {46, 12, 7}, {46, 12, 8},
                    {46, 12, 9}, {46, 12, 17}, {46, 12, 30}, {46, 12, 31}, {46, 13, 1}, {46, 13, 2},
                    {46, 13, 3}, {46, 13, 4}, {46, 13, 5}, {46, 13, 6}, {46, 13, 7}, {46, 13, 8},
                    {46, 13, 9}, {46, 13, 10}, {46, 13, 11}, {46, 14, 9}, {46, 15, 15}, {46, 15, 20},
                    {46, 15, 21}, {46, 15, 22}, {46, 15, 23}, {46, 15, 24}, {46, 15, 25}, {46, 15, 26},
                    {46, 15, 40}, {46, 15, 41}, {46, 15, 42}, {46, 15, 49}, {46, 15, 50}, {46, 15, 51},
                    {46, 15, 52}, {46, 15, 55}, {46, 15, 56},

                    {48, 2, 14}, {48, 2, 15}, {48, 2, 18}, {48, 3, 4}, {48, 3, 9}, {48, 3, 11},
                    {48, 3, 12}, {48, 3, 14}, {48, 3, 24}, {48, 3, 25}, {48, 3, 26}, {48, 3, 27},
                    {48, 4, 4}, {48, 4, 5}, {48, 4, 26}, {48, 5, 3}, {48, 5, 11}, {48, 5, 12},
                    {48, 5, 20}, {48, 6, 5}, {48, 6, 7},

                    {49, 1, 1}, {49, 1, 2}, {49, 1, 3}, {49, 1, 4}, {49, 1, 5}, {49, 1, 9},
                    {49, 1, 10}, {49, 1, 11}, {49, 1, 12}, {49, 1, 22}, {49, 1, 23}, {49, 2, 1},
                    {49, 2, 2}, {49, 2, 3}, {49, 2, 6}, {49, 2, 11}, {49, 2, 12}, {49, 2, 13},
                    {49, 2, 14}, {49, 2, 15}, {49, 2, 16}, {49, 2, 17}, {49, 3, 4}, {49, 3, 9},
                    {49, 3, 10}, {49, 3, 14}, {49, 3, 15}, {49, 3, 16}, {49, 3, 17}, {49, 3, 18},
                    {49, 3, 19}, {49, 4, 9}, {49, 4, 10}, {49, 4, 11}, {49, 5, 26}, {49, 5, 33},
                    {49, 6, 1}, {49, 6, 6}, {49, 6, 8},

                    {50, 1, 2}, {50, 1, 3}, {50, 1, 4}, {50, 1, 6}, {50, 1, 8}, {50, 1, 9},
                    {50, 1, 10}, {50, 1, 11}, {50, 1, 13}, {50, 1, 17}, {50, 1, 20}, {50, 1, 21},
                    {50, 1, 22}, {50, 1, 23}, {50, 1, 24}, {50, 1, 27}, {50, 1, 30}, {50, 2, 1},
                    {50, 2, 2}, {50, 2, 3}, {50, 2, 4}, {50, 2, 5}, {50, 2, 6}, {50, 2, 7},
                    {50, 2, 8}, {50, 2, 9}, {50, 2, 11}, {50, 2, 15}, {50, 2, 17}, {50, 2, 26},
                    {50, 2, 27}, {50, 2, 28}, {50, 2, 29}, {50, 3, 1}, {50, 3, 5}, {50, 3, 6},
                    {50, 3, 8}, {50, 3, 11}, {50, 3, 12}, {50, 3, 13}, {50, 3, 14}, {50, 3, 15},
                    {50, 3, 17}, {50, 3, 18}, {50, 3, 19}, {50, 3, 20}, {50, 4, 2}, {50, 4, 3},
                    {50, 4, 4}, {50, 4, 5}, {50, 4, 6}, {50, 4, 7}, {50, 4, 9}, {50, 4, 12},
                    {50, 4, 15}, {50, 4, 17}, {50, 4, 18},

                    {51, 1, 3}, {51, 1, 4}, {51, 1, 9}, {51, 1, 10}, {51, 1, 11}, {51, 1, 12},
                    {51, 1, 19}, {51, 1, 20}, {51, 1, 21}, {51, 1, 25}, {51, 1, 28}, {51, 1, 29},
                    {51, 2, 11}, {51, 2, 12}, {51, 2, 13}, {51, 3, 2}, {51, 3, 8}, {51, 3, 9},
                    {51, 3, 12}, {51, 3, 13}, {51, 3, 14}, {51, 3, 21},

                    {52, 1, 3}, {52, 1, 7}, {52, 1, 8}, {52, 2, 11}, {52, 2, 12}, {52, 2, 13},
                    {52, 2, 14}, {52, 2, 15}, {52, 2, 20}, {52, 3, 1}, {52, 3, 9}, {52, 3, 10},
                    {52, 3, 11}, {52, 4, 11}, {52, 4, 12}, {52, 4, 13}, {52, 4, 14}, {52, 4, 15},
                    {52, 4, 16}, {52, 4, 17}, {52, 4, 18}, {52, 5, 6}, {52, 5, 7}, {52, 5, 8},
                    {52, 5, 9}, {52, 5, 16}, {52, 5, 21}, {52, 5, 22},

                    {54, 1, 2}, {54, 1, 3}, {54, 1, 5}, {54, 1, 8}, {54, 1, 9}, {54, 1, 10},
                    {54, 1, 13}, {54, 1, 14}, {54, 2, 3}, {54, 2, 4}, {54, 2, 9}, {54, 2, 10},
                    {54, 2, 11}, {54, 2, 13}, {54, 3, 10}, {54, 3, 11}, {54, 3, 12}, {54, 3, 13},
                    {54, 3, 14}, {54, 4, 5}, {54, 4, 6}, {54, 4, 10}, {54, 4, 11}, {54, 4, 12},
                    {54, 4, 13}, {54, 4, 14}, {54, 6, 4}, {54, 6, 5}, {54, 6, 6}, {54, 6, 15},
                    {54, 6, 16}, {54, 6, 17},

                    {55, 4, 22},

                    {56, 2, 9}, {56, 2, 10}, {56, 2, 11}, {56, 2, 12}, {56, 2, 13}, {56, 3, 2},
                    {56, 3, 3}, {56, 3, 4}, {56, 3, 5},

                    {58, 1, 6}, {58, 1, 8}, {58, 1, 9}, {58, 1, 10}, {58, 1, 11}, {58, 2, 7},
                    {58, 2, 8}, {58, 2, 12}, {58, 2, 13}, {58, 2, 15}, {58, 2, 16}, {58, 4, 7},
                    {58, 4, 10}, {58, 4, 12}, {58, 4, 13}, {58, 4, 14}, {58, 6, 8}, {58, 6, 10},
                    {58, 6, 11}, {58, 6, 12}, {58, 6, 13}, {58, 6, 15}, {58, 6, 16}, {58, 6, 17},
                    {58, 6, 18}, {58, 7, 4}, {58, 7, 15}, {58, 7, 19}, {58, 7, 23}, {58, 7, 24},
                    {58, 7, 25}, {58, 8, 6}, {58, 8, 7}, {58, 8, 8}, {58, 8, 9}, {58, 8, 10},
                    {58, 9, 11}, {58, 9, 12}, {58, 9, 25}, {58, 9, 26}, {58, 10, 12}, {58, 10, 13},
                    {58, 10, 14}, {58, 10, 15}, {58, 10, 16}, {58, 10, 20}, {58, 10, 21}, {58, 10, 22},
                    {58, 10, 23}, {58, 10, 33}, {58, 10, 34}, {58, 10, 35}, {58, 10, 36}, {58, 10, 37},
                    {58, 10, 38}, {58, 11, 1}, {58, 11, 4}, {58, 11, 15}, {58, 11, 18}, {58, 11, 22},
                    {58, 11, 27}, {58, 11, 31}, {58, 11, 32}, {58, 11, 33}, {58, 11, 34}, {58, 11, 35},
                    {58, 11, 36}, {58, 12, 3}, {58, 12, 4}, {58, 12, 5}, {58, 12, 6}, {58, 12, 7},
                    {58, 12, 8}, {58, 12, 9}, {58, 12, 12}, {58, 12, 13}, {58, 12, 20}, {58, 12, 21},
                    {58, 12, 22}, {58, 12, 29}, {58, 13, 2}, {58, 13, 3}, {58, 13, 4}, {58, 13, 6},
                    {58, 13, 15},

                    {59, 1, 1}, {59, 1, 3}, {59, 1, 10}, {59, 1, 11}, {59, 1, 12}, {59, 1, 15},
                    {59, 1, 19}, {59, 2, 3}, {59, 2, 21}, {59, 4, 5}, {59, 4, 6}, {59, 4, 7},
                    {59, 4, 8}, {59, 5, 5}, {59, 5, 6}, {59, 5, 8}, {59, 5, 11}, {59, 5, 12},
                    {59, 5, 13}, {59, 5, 14}, {59, 5, 17}, {59, 5, 18},

                    {60, 1, 1}, {60, 1, 2}, {60, 1, 3}, {60, 1, 4}, {60, 1, 5}, {60, 1, 6},
                    {60, 1, 7}, {60, 1, 8}, {60, 1, 9}, {60, 1, 20}, {60, 1, 21}, {60, 1, 22},
                    {60, 1, 23}, {60, 2, 3}, {60, 2, 4}, {60, 2, 7}, {60, 2, 8}, {60, 2, 24},
                    {60, 2, 25}, {60, 3, 5}, {60, 3, 6}, {60, 3, 7}, {60, 3, 8}, {60, 3, 9},
                    {60, 3, 10}, {60, 3, 11}, {60, 3, 12}, {60, 3, 13}, {60, 4, 10}, {60, 4, 11},
                    {60, 4, 12}, {60, 5, 2}, {60, 5, 3}, {60, 5, 4}, {60, 5, 5}, {60, 5, 6},
                    {60, 5, 7}, {60, 5, 8},

                    {65, 1, 19}, {65, 1, 20}, {65, 1, 23}, {65, 1, 24},

                    {66, 1, 2}, {66, 1, 4}, {66, 1, 5}, {66, 1, 16}, {66, 1, 17}, {66, 1, 18},
                    {66, 2, 4}, {66, 2, 6}, {66, 2, 9}, {66, 2, 10}, {66, 2, 16}, {66, 2, 25},
                    {66, 2, 26}, {66, 2, 27}, {66, 3, 4}, {66, 3, 5}, {66, 3, 7}, {66, 3, 9},
                    {66, 3, 10}, {66, 3, 11}, {66, 3, 12}, {66, 3, 18}, {66, 3, 19}, {66, 3, 20},
                    {66, 3, 21}, {66, 5, 8}, {66, 5, 9}, {66, 7, 8}, {66, 7, 9}, {66, 7, 13},
                    {66, 7, 14}, {66, 7, 15}, {66, 7, 16}, {66, 12, 9}, {66, 12, 10}, {66, 14, 7},
                    {66, 14, 13}, {66, 18, 20}, {66, 19, 9}, {66, 20, 4}, {66, 20, 6}, {66, 21, 1},
                    {66, 21, 2}, {66, 21, 3}, {66, 21, 4}, {66, 21, 5}, {66, 21, 6}, {66, 21, 7},
                    {66, 21, 22}, {66, 21, 23}, {66, 22, 3}, {66, 22, 4}, {66, 22, 5}, {66, 22, 6},
                    {66, 22, 7}, {66, 22, 12}, {66, 22, 13}, {66, 22, 14}, {66, 22, 20}, {66, 22, 21}
            };

    /**
     * Both flags default to true when they have never been saved, so on a first visit the offer
     * dialog is shown.
     */
    private void showNotificationOffer() {
        boolean enabled = getSPUtil().getBoolean("WORD_OF_DAY_ON", true);
        boolean showOffer = getSPUtil().getBoolean("OFFER_VERSE_OF_DAY_NOTIFICATION", true);

        // The dialog appears when the daily notification is off, or while the one-time offer flag
        // is still set. Clearing the flag afterwards stops only the second case: with the
        // notification off, the dialog is shown on every resume.
        if (!enabled || showOffer) {
            DialogHelper.showVerseOfTheDayDialog(VerseOfTheDayActivity.this);

            getSPUtil().putBoolean("OFFER_VERSE_OF_DAY_NOTIFICATION", false);
        }
    }

    /**
     * Runs once from onCreate; views must be bound before pickDailyVerse, because showVerseText
     * reads verseView.
     */
    private void bindViews() {
        if (destroyed) {
            return;
        }

        // The layout is inflated here, so every findViewById below and in the other methods
        // depends on this call having run.
        setContentView(R.layout.activity_verse_of_the_day);
        rootLayout = new WeakReference<>(findViewById(R.id.activity_verse_of_the_day_layout));
        verseView = new WeakReference<>(findViewById(R.id.verse_of_the_day));
        titleView = new WeakReference<>(findViewById(R.id.verse_of_the_day_title));
        readMoreButton = new WeakReference<>(findViewById(R.id.read_more_btn));
        shareButton = new WeakReference<>(findViewById(R.id.share_verse_btn));
        randomButton = new WeakReference<>(findViewById(R.id.random_verse_btn));

        // The button colors are applied right after binding, while the weak references still point
        // at freshly found views.
        applyButtonColors();
        // The language is applied after binding; what updateAppLanguage does with the views is
        // defined in the base class.
        applySavedLanguage();
    }

    /**
     * Called through the handler from readMore. It checks destroyed again because the activity may
     * have been torn down between posting and running; it finishes this screen so going back does
     * not return here.
     */
    private void openMainActivity(Hashtable<String, String> parmsMap) {
        if (!destroyed) {
            ActivityLauncher.callActivityWithParams(VerseOfTheDayActivity.this, MainActivity.class, parmsMap);
            finish();
        }
    }

    /**
     * Looks up ids[verseIndex] in the Bible database. If the result is null or its text is blank,
     * it draws one replacement index and looks that up instead. The replacement result is not
     * checked again; showVerseText simply skips a null verse.
     */
    private void loadVerse() {
        try {
            BibleDatabase bibleRepository = getBibleRepository();
            currentVerse = bibleRepository.getVerse(
                    BookCatalog.resolveBookId(this, ids[verseIndex][0]),
                    ids[verseIndex][1],
                    ids[verseIndex][2]);
            // A blank verse counts as missing: for example text made only of spaces trims to empty
            // and triggers the retry.
            if (currentVerse == null || currentVerse.getVerse() == null || currentVerse.getVerse().trim().isEmpty()) {
                // getRandomIndex also stores the replacement index, so reopening later the same
                // day shows the replacement rather than the row that failed.
                verseIndex = getRandomIndex(ids.length);
                bibleRepository = getBibleRepository();
                currentVerse = bibleRepository.getVerse(
                        BookCatalog.resolveBookId(this, ids[verseIndex][0]),
                        ids[verseIndex][1],
                        ids[verseIndex][2]);
            }

            // Rendering is posted to the main-thread handler instead of setting text inline; if
            // the handler were null the exception would be swallowed below and no verse would
            // appear.
            handler.post(() -> showVerseText());


        } catch (Exception ignored) {
        }
    }

    /**
     * The theme color and the derived button color are computed only when the random button
     * exists. The read-more and share buttons are then tinted with buttonColor, which keeps its
     * previous value (0 on the first call) if the random button was not found.
     */
    private void applyButtonColors() {
        Button randomBtn = randomButton.get();

        if (randomBtn != null) {
            randomBtn.setText(getString(R.string.random_verse_btn));

            themeColor = getSavedThemeColor();
            // The button tint is the theme color passed through ColorUtils2.manipulateColor with a
            // factor of 0.5, so the outline buttons differ from the random button, which uses the
            // raw theme color.
            buttonColor = ColorUtils2.manipulateColor(themeColor, .5f);
            // BlendModeColorFilter exists only from API 29 (Q). Older devices use the PorterDuff
            // overload; both multiply the theme color into the existing background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                randomBtn.getBackground().setColorFilter(new BlendModeColorFilter(themeColor, BlendMode.MULTIPLY));
            } else {
                randomBtn.getBackground().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            }
        }

        Button readMoreBtn = readMoreButton.get();
        Button shareBtn = shareButton.get();

        if (readMoreBtn != null) {
            DrawableTinter.paintButtonWithColor(VerseOfTheDayActivity.this, readMoreBtn, buttonColor);
        }
        if (shareBtn != null) {
            DrawableTinter.paintButtonWithColor(VerseOfTheDayActivity.this, shareBtn, buttonColor);
        }
    }


    /**
     * Returns 0 when no book id has been saved yet; readMore reads it back to record history.
     */
    public int getBOOK_ID() {
        return getSPUtil().getInt(PreferenceKeys.BOOK_ID, 0);
    }


    /**
     * Returns 0 when no chapter id has been saved.
     */
    public int getCHAPTER_ID() {
        return getSPUtil().getInt(PreferenceKeys.CHAPTER_ID, 0);
    }


    /**
     * Chooses today's row. If the saved date string equals today's, the saved index is reused;
     * otherwise a new index is drawn and today's date is saved. Example: saved date equal to today
     * and saved index 0 gives verseIndex 0, the row {1, 24, 40}.
     */
    private void pickDailyVerse() {
        if (destroyed) {
            return;
        }

        try {
            // The day key is whatever DateUtils.getStringFromDate produces; equal strings mean the
            // same day for this check.
            String newTime = DateUtils.getStringFromDate(new Date());

            String lastTime = getSPUtil().getString("WORD_OF_DAY_TIME", null);
            // Defaults to 0, the first row, when no index has ever been stored.
            int lastID = getSPUtil().getInt("WORD_OF_DAY_IDS_INDEX", 0);

            if (newTime.equals(lastTime)) {
                verseIndex = lastID;
            } else {
                // getRandomIndex already stores the new index under WORD_OF_DAY_IDS_INDEX, so only
                // the date needs saving here.
                verseIndex = getRandomIndex(ids.length);

                getSPUtil().putString("WORD_OF_DAY_TIME", newTime);
            }

            // The verse is loaded on both branches. An exception anywhere above is swallowed,
            // leaving the verse view empty.
            loadVerse();
        } catch (Exception ignored) {
        }

    }

    /**
     * Fixes the verse text at size 19 and applies the user's chosen font; it runs on every resume
     * so a font changed elsewhere takes effect when the user returns.
     */
    private void applyVerseTextStyle() {
        TextView verseTxtView = verseView.get();
        if (verseTxtView != null) {
            verseTxtView.setTextSize(19);
            TypefaceUtil.applyFontType(VerseOfTheDayActivity.this, verseTxtView, getSPUtil());
        }
    }

    /**
     * Picks the default language from the device: Portuguese and Spanish are kept and any other
     * language becomes "en". A saved "userlanguage" value overrides that default. Example: a
     * device set to "fr" with nothing saved uses "en".
     */
    private void applySavedLanguage() {
        String deviceLanguage = Locale.getDefault().getLanguage();

        switch (deviceLanguage) {

            case "pt":
            case "es":
                break;

            default:
                deviceLanguage = "en";
                break;
        }

        String language = getSPUtil().getString("userlanguage", deviceLanguage);
        updateAppLanguage(language);
    }

    /**
     * Stores the inverse of the current dark-mode state: dark mode gives 1, which the XOR with 1
     * turns into 0, and light mode stores 1. Failures are ignored and leave the previous value in
     * place.
     */
    private void saveScreenMode() {
        try {
            boolean isScreenOn = isDarkMode();
            int screenMode = (isScreenOn ? 1 : 0);
            screenMode = screenMode ^ 1;
            getSPUtil().putInt("SCREEN_MODE", screenMode);
        } catch (Exception ignored) {
        }
    }

    /**
     * Paints the root layout with themeColor and sets the title text. It then asks ThemeColors for
     * a screen mode from the same preferences that saveScreenMode has just written in onResume,
     * and applies matching background and text colors.
     */
    private void applyThemeColors() {
        LinearLayout verseLay = rootLayout.get();
        TextView verseTitleTxt = titleView.get();
        TextView verseTxtView = verseView.get();

        if (verseLay != null)
            verseLay.setBackgroundColor(themeColor);
        if (verseTitleTxt != null)
            verseTitleTxt.setText(getString(R.string.verse_of_day_title));
        if (verseTxtView != null) {
            int screenMode = ThemeColors.getScreenMode(getSPUtil());
            // The main layout is looked up directly instead of through a weak reference, and it is
            // passed in even when the lookup returns null.
            ThemeColors.applyLayoutBackground(screenMode, findViewById(R.id.verse_of_day_main_layout));
            ThemeColors.applyTextColor(screenMode, verseTxtView);
            // The verse view's root view is recolored as well, so the whole window background
            // follows the screen mode, not just the text area.
            ThemeColors.applyViewBackground(screenMode, verseTxtView.getRootView());
        }
    }

    /**
     * Builds the text shown and later shared: the reference in bold, two line breaks, then the
     * verse text. For example book name X, chapter 3, verse 16 gives "<b>X 3:16</b><br><br>"
     * followed by the text.
     */
    private void showVerseText() {
        if (destroyed || currentVerse == null) {
            return;
        }

        TextView verseTxtView = verseView.get();
        if (verseTxtView != null) {
            try {

                String messageToShare =
                        "<b>" + currentVerse.getBookName() + " " +
                                currentVerse.getChapterNumber() + ":" +
                                currentVerse.getVerseNumber() +
                                "</b><br><br>" +
                                currentVerse.getVerse();

                // The HTML is kept before it is rendered, so shareIt gets the same string that is
                // displayed.
                shareHtml = messageToShare;

                // Flag 0 is legacy mode, the same mode shareIt uses when it converts the HTML back
                // to plain text.
                verseTxtView.setText(
                        HtmlCompat.fromHtml(messageToShare, 0)
                );

            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Writes under PreferenceKeys.BOOK_ID, the same key getBOOK_ID reads.
     */
    public void putBOOK_ID(int bookID) {
        getSPUtil().putInt(PreferenceKeys.BOOK_ID, bookID);
    }


    public void putCHAPTER_ID(int chapterID) {
        getSPUtil().putInt(PreferenceKeys.CHAPTER_ID, chapterID);
    }


    /**
     * Stores the verse database id; readMore calls this twice, first with the loaded verse's id
     * and then with the id checked against the database.
     */
    public void putVERSE_ID(int verseID) {
        getSPUtil().putInt(PreferenceKeys.VERSE_ID, verseID);
    }

    /**
     * Returns 0 when no verse id has been saved.
     */
    public int getVERSE_ID() {
        return getSPUtil().getInt(PreferenceKeys.VERSE_ID, 0);
    }


    /**
     * The flag is set before anything is released, so any handler callback still queued sees it
     * and returns instead of using cleared fields.
     */
    @Override
    protected void onDestroy() {
        destroyed = true;

        // Each reference is null-checked because it stays null if bindViews returned early.
        if (titleView != null) titleView.clear();
        if (rootLayout != null) rootLayout.clear();
        if (verseView != null) verseView.clear();
        if (readMoreButton != null) readMoreButton.clear();
        if (shareButton != null) shareButton.clear();
        if (randomButton != null) randomButton.clear();

        if (observer != null) {
            observer = null;
        }

        adHelper = null;
        sponsorHelper = null;
        currentVerse = null;
        shareHtml = null;

        // super.onDestroy runs last so the fields are cleared before the base class tears the
        // activity down.
        super.onDestroy();
    }

    /**
     * Releases the ad helper, then starts the dashboard through the base class's interstitial
     * path, plays the push-down animation and finishes. Any exception falls back to the default
     * back behaviour.
     */
    @Override
    public void onMyBackPressed() {
        try {
            if (adHelper != null) adHelper.release();
            startActivityWithInterstitial(DashboardActivity.class, getInterstitialStep(),
                    new Intent(VerseOfTheDayActivity.this, DashboardActivity.class));
            // The transition override has to follow the start call so that it applies to that
            // navigation.
            overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
            finish();
        } catch (Exception ignored) {
            super.onBackPressed();
        }
    }

    /**
     * Runs after onCreate and on every return to the screen. The screen mode is saved before
     * applyThemeColors reads it, and the style and offer steps need the views bound in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (destroyed) return;
        saveScreenMode();
        applyThemeColors();
        applyVerseTextStyle();
        showNotificationOffer();
    }

    /**
     * Order matters: the handler must exist before bindViews, scheduleInterstitial and
     * pickDailyVerse, because loading and the delayed ad both post to it, and views must be bound
     * before the verse is shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler(Looper.getMainLooper());
        bindViews();
        scheduleInterstitial();
        pickDailyVerse();

        // The permission request comes last, after the verse load has been started.
        checkAndRequestNotificationPermission();
    }

    /**
     * Click handler for the random button. The return value of getRandomIndex is discarded because
     * the method already sets verseIndex and stores it, so loadVerse picks up the new row. The
     * draw also replaces today's saved index, so reopening later the same day shows this verse.
     */
    public void randomIt(View view) {
        if (destroyed) return;
        try {
            getRandomIndex(ids.length);

            loadVerse();
        } catch (Exception ignored) {
        }
    }


    /**
     * Draws a row index in [0, total), stores it in verseIndex and in preferences, and returns it.
     * If an exception occurs, it returns a draw from the first ten indices (fewer when total is
     * smaller) without storing it or updating verseIndex.
     */
    public int getRandomIndex(int total) {
        try {
            // These flags mark a translation that contains only Old or only New Testament books;
            // the loops below compare resolved book ids with 39 and 40.
            boolean o = getSPUtil().getBoolean("TRANSLATION_ONLY_OT", false);
            boolean n = getSPUtil().getBoolean("TRANSLATION_ONLY_NT", false);

            int index = random.nextInt(total);

            // Re-draw until the book fits an Old or New Testament only translation
            if (o || n) {
                // One counter caps the redraws across both loops at 100 in total. After that the
                // last draw is kept even if it does not fit the testament filter, so the loop
                // always ends.
                int attempts = 0;
                // With only-OT set, any row whose resolved book id is above 39 is redrawn. For
                // example a row resolving to 43 is replaced, while one resolving to 19 is kept.
                if (o) {
                    int bookId = BookCatalog.resolveBookId(this, ids[index][0]);
                    while (bookId > 39 && attempts < 100) {
                        index = random.nextInt(total);
                        bookId = BookCatalog.resolveBookId(this, ids[index][0]);
                        attempts++;
                    }
                }

                // With only-NT set, any row whose resolved book id is below 40 is redrawn. If both
                // flags are set, this loop runs after the first, so its condition decides the
                // result while attempts remain.
                if (n) {
                    int bookId = BookCatalog.resolveBookId(this, ids[index][0]);
                    while (bookId < 40 && attempts < 100) {
                        index = random.nextInt(total);
                        bookId = BookCatalog.resolveBookId(this, ids[index][0]);
                        attempts++;
                    }
                }
            }

            verseIndex = index;
            // This saved index is what pickDailyVerse reuses on the same day, so every call here
            // changes the day's verse.
            getSPUtil().putInt("WORD_OF_DAY_IDS_INDEX", index);

            return index;
        } catch (Exception ignored) {
        }

        // Math.min keeps the bound at 10 or less; with total 0 the bound is 0, and nextInt then
        // throws outside the try.
        return random.nextInt(Math.min(total, 10));
    }


    /**
     * Opens the shown verse in the main reader. It checks the verse against the database, saves
     * position and history, then navigates; nothing happens if there is no verse or the check does
     * not yield an id above 0.
     */
    public void readMore(View view) {
        if (currentVerse == null) {
            return;
        }

        try {
            // The raw id is saved before validation; it is overwritten below only when the
            // database lookup succeeds.
            putVERSE_ID(currentVerse.getId());

            // The map carries the verse's own numbers as strings, including the unclamped verse
            // number, to MainActivity.
            Hashtable<String, String> parmsMap = new Hashtable<>();
            parmsMap.put("BOOK_ID", String.valueOf(currentVerse.getBookId()));
            parmsMap.put("CHAPTER_NUMBER", String.valueOf(currentVerse.getChapterNumber()));
            parmsMap.put("VERSE_NUMBER", String.valueOf(currentVerse.getVerseNumber()));

            // A verse number of 0 or less is replaced with 1 only for the id lookup. For example
            // verse 0 looks up verse 1 of the same chapter.
            int safeVerse = currentVerse.getVerseNumber();
            if (safeVerse <= 0) {
                safeVerse = 1;
            }

            int validVerseId = getBibleRepository().getVerseId(
                    currentVerse.getBookId(),
                    currentVerse.getChapterNumber(),
                    safeVerse
            );

            // Reading position and history are written only for a verse id the database confirms;
            // an id of 0 or below skips them and the navigation.
            if (validVerseId > 0) {
                // These writes use literal keys, while the getters below read PreferenceKeys
                // constants; saveHistory receives whatever those getters return.
                getSPUtil().putInt("BOOK_ID", currentVerse.getBookId());
                getSPUtil().putInt("CHAPTER_NUMBER", currentVerse.getChapterNumber());
                getSPUtil().putInt("VERSE_NUMBER", currentVerse.getVerseNumber());
                putVERSE_ID(validVerseId);

                getBibleRepository().saveHistory(
                        getBOOK_ID(),
                        getCHAPTER_ID(),
                        getVERSE_ID()
                );

                // Navigation is posted rather than run inline so that the preference and history
                // writes above finish first; openMainActivity checks destroyed again before
                // starting.
                handler.post(() -> openMainActivity(parmsMap));
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the shown verse to ShareImageWithTextActivity. It needs both a rendered verse and its
     * HTML, so a tap before showVerseText has run does nothing.
     */
    public void shareIt(View view) {
        if (shareHtml == null || currentVerse == null) {
            return;
        }

        try {
            Intent shareIntent = new Intent(VerseOfTheDayActivity.this, ShareImageWithTextActivity.class);

            // Converting the stored HTML back through fromHtml and toString drops the bold tags
            // and turns the two br tags into line breaks, so the extra holds plain text.
            String clean =
                    HtmlCompat.fromHtml(shareHtml, HtmlCompat.FROM_HTML_MODE_LEGACY)
                            .toString();

            shareIntent.putExtra("MESSAGE_TO_SHARE", clean);
            // The reference numbers are passed separately from the message, so the receiving
            // screen does not have to parse them out of the text.
            shareIntent.putExtra("BOOK_ID", currentVerse.getBookId());
            shareIntent.putExtra("CHAPTER_NUMBER", currentVerse.getChapterNumber());
            shareIntent.putExtra("VERSE_NUMBER", currentVerse.getVerseNumber());
            startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the ad helper once and shows an interstitial 300 ms later on the main handler. The
     * runnable checks destroyed and isFinishing first, because the user may already have left;
     * prepare is called before show on every run.
     */
    private void scheduleInterstitial() {
        try {
            if (adHelper == null) {
                adHelper = new ActivityBootstrap(VerseOfTheDayActivity.this);
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (destroyed || isFinishing()) {
                        return;
                    }
                    try {
                        // prepare and show share one try, so a failure in either is swallowed and
                        // the verse screen carries on without an ad.
                        adHelper.prepare();
                        adHelper.show(VerseOfTheDayActivity.this);
                    } catch (Exception ignored) {
                    }
                }
            }, 300); // 300 ms de delay

        } catch (Exception ignored) {
        }
    }
}

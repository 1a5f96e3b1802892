/*
 * Searches verses that carry annotations, limited to all books, the Old Testament, the New
 * Testament or one chosen book. onCreate builds a weak self-reference, a main-thread Handler and a
 * single-thread executor, then loads the book titles on the executor and posts them back to build
 * the spinners' adapters, the listeners and the search button. The search button runs the query on
 * the same executor, wraps each verse in colored markup, and posts the list to the main thread for
 * display. Each posted UI step first checks the volatile destroyed flag and the weak reference,
 * and onDestroy shuts the executor down and clears the fields.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.content.BibleDatabase;

import app.ui.OpenChapterItemClickListener;
import app.ui.VerseOptionsLongClickListener;

import app.util.ActivityLauncher;
import app.util.ColorUtils2;
import app.util.PreferenceStore;
import app.util.ToastUtils;

import app.util.LocaleUtils;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.adapters.VerseAdapter;
import br.com.peldafen.bibliasagrada.almeida.R;

/**
 * UI work is split between the executor thread (database reads and formatting) and the main thread
 * (adapters and views), with the small static accessors at the end used by the anonymous
 * runnables.
 */
public class SearchAnnotationsActivity extends BaseActivity {

    private Spinner scopeSpinner;
    private Spinner bookSpinner;
    private ListView resultsList;
    private ArrayAdapter scopeAdapter;
    private ArrayAdapter bookAdapter;
    private VerseAdapter resultAdapter;
    /**
     * The listener fields are kept only so that releaseResources can detach and null them.
     */
    private BookSelectionListener bookSelectionListener;
    private NoOpSelectionListener noOpListener;
    private OpenChapterItemClickListener resultClickListener;
    private VerseOptionsLongClickListener resultLongClickListener;
    /**
     * Set by initWithBookNames, either to the loaded titles or to an empty array when loading
     * fails; index i appears to map to book number i + 1 in runSearch.
     */
    private CharSequence[] bookNames;

    // --- CICLO DE VIDA E ESTADO ---
    private Handler handler;
    private ExecutorService executor;
    private PreferenceStore preferences;
    /**
     * Volatile because it is written on the main thread in onDestroy and read from the executor
     * thread.
     */
    private volatile boolean destroyed = false;
    
    // Repositório de acesso a dados
    private BibleDatabase repository;
    // WeakReference: evita vazamento de memória / evita retenção da Activity em callbacks assíncronos
    // mantém referência fraca à Activity
    // permite GC  coletar Activity e evita vazamento de memória / evita operações em Activity destruída
    private WeakReference activityRef;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_annotations);

        // These three must exist before loadBookNames, which runs on the executor and posts back
        // through the handler.
        activityRef = new WeakReference(this);
        handler = new Handler(Looper.getMainLooper());
        executor = Executors.newSingleThreadExecutor();

        // The book spinner starts hidden and disabled until the scope spinner selects the book
        // scope.
        findSpinners();
        // Adapters, listeners and the search button's click handler are wired only after the
        // titles arrive, so until then the button does nothing.
        loadBookNames();
    }

    private void findSpinners() {
        bookSpinner = (Spinner) findViewById(R.id.annotations_book_spinner);
        scopeSpinner = (Spinner) findViewById(R.id.annotations_scope_spinner);
        resultsList = (ListView) findViewById(R.id.annotations_results_list);
        bookSpinner.setVisibility(View.GONE);
        bookSpinner.setEnabled(false);
    }

    private void loadBookNames() {
        executor.execute(new Runnable() {
            public void run() {
                try {
                    // If onDestroy has already cleared activityRef, this lookup throws and control
                    // passes to the catch block, which posts nothing once the handler is gone or
                    // destroyed is set.
                    SearchAnnotationsActivity activity = (SearchAnnotationsActivity) getActivityRef(SearchAnnotationsActivity.this).get();
                    if (activity == null || isDestroyed(activity)) return;

                    final CharSequence[] bookTitles;
                    // The edition check decides which title list fills the book spinner.
                    if (LocaleUtils.isCatholicEdition(activity)) {
                        bookTitles = activity.getBibleRepository().getCatholicBookTitles();
                    } else {
                        bookTitles = activity.getBibleRepository().getBookTitles();
                    }

                    // The views are touched only on the main thread, so the titles travel there
                    // through the handler.
                    getHandler(activity).post(new Runnable() {
                        public void run() {
                            // Checked again because the activity can be destroyed between posting
                            // and running.
                            SearchAnnotationsActivity activity = (SearchAnnotationsActivity) getActivityRef(SearchAnnotationsActivity.this).get();
                            if (activity == null || isDestroyed(activity)) return;
                            applyBookNames(activity, bookTitles);
                        }
                    });
                } catch (Exception e) {
                    // On failure the setup still runs with an empty title array, so the scope
                    // spinner and search button get wired anyway.
                    final Handler h = handler;
                    if (h != null && !destroyed) {
                        h.post(new Runnable() {
                            public void run() {
                                if (!destroyed) applyBookNames(SearchAnnotationsActivity.this, new CharSequence[0]);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Adapters are set before listeners so that a selection event fired on attach finds both
     * spinners populated.
     */
    private void initWithBookNames(CharSequence[] bookNames) {
        this.bookNames = bookNames;
        setupAdapters();
        setupListeners();
        setupButton();
    }

    private void setupAdapters() {
        bookAdapter = new ArrayAdapter(this, R.layout.spinner_item, bookNames);
        bookAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bookSpinner.setAdapter(bookAdapter);

        // The order of this array matters: the selected position is passed as the scope code to
        // getAnnotatedVerses, and BookSelectionListener treats position 3 (the book entry) as the
        // cue to show the book spinner.
        CharSequence[] scopeArray = {
                getString(R.string.search_scope_all),
                getString(R.string.search_scope_old_testament),
                getString(R.string.search_scope_new_testament),
                getString(R.string.search_scope_book)
        };
        scopeAdapter = new ArrayAdapter(this, R.layout.spinner_item, scopeArray);
        scopeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        scopeSpinner.setAdapter(scopeAdapter);
    }

    private void setupListeners() {
        bookSelectionListener = new BookSelectionListener();
        noOpListener = new NoOpSelectionListener();
        resultClickListener = new OpenChapterItemClickListener(this);
        // The long-click listener is given resultsList along with the activity.
        resultLongClickListener = new VerseOptionsLongClickListener(this, resultsList);

        scopeSpinner.setOnItemSelectedListener(bookSelectionListener);
        bookSpinner.setOnItemSelectedListener(noOpListener);
    }

    private void setupButton() {
        Button button = (Button) findViewById(R.id.annotations_search_button);
        button.setText(getString(R.string.search));
        button.setTextColor(Color.WHITE);

        // Aplica a cor do tema ao botão
        tintView(button, getSavedThemeColor());
        // Each click queues a new search on the single-thread executor, so searches run one after
        // another.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startSearch(SearchAnnotationsActivity.this);
            }
        });
    }

    static void startSearch(SearchAnnotationsActivity activity) {
        activity.runSearch();
    }

    private void runSearch() {
        executor.execute(new Runnable() {
            public void run() {
                try {
                    SearchAnnotationsActivity activity = (SearchAnnotationsActivity) getActivityRef(SearchAnnotationsActivity.this).get();
                    if (activity == null || isDestroyed(activity)) return;

                    // The scope position goes through unchanged, while the book position is
                    // shifted by one: the first book (position 0) is requested as 1. The book
                    // position is read even when the scope is not the book scope.
                    final List verses = formatVersesFor(activity, activity.getBibleRepository()
                            .getAnnotatedVerses(getScopeSpinner(activity).getSelectedItemPosition(), getBookSpinner(activity).getSelectedItemPosition() + 1));
                    getHandler(activity).post(new Runnable() {
                        public void run() {
                            SearchAnnotationsActivity activity = (SearchAnnotationsActivity) getActivityRef(SearchAnnotationsActivity.this).get();
                            if (activity == null || isDestroyed(activity)) return;
                            showResults(activity, verses);
                        }
                    });
                } catch (Exception e) {
                    // A failed query shows an empty list, which displayResults reports as "no
                    // results".
                    final Handler h = handler;
                    if (h != null && !destroyed) {
                        h.post(new Runnable() {
                            public void run() {
                                if (!destroyed) showResults(SearchAnnotationsActivity.this, new ArrayList());
                            }
                        });
                    }
                }
            }
        });
    }

    private List formatVerses(List list) {
        List verses = new ArrayList();
        // The mask removes the alpha byte, so the format always gives six hex digits: an adjusted
        // color of 0xFF3366CC becomes "#3366CC".
        final String colorHex = String.format("#%06X", (0xFFFFFF & ColorUtils2.manipulateColor(getSavedThemeColor(), 0.80F)));

        // Each BibleVerse is changed in place, so the objects returned by the repository end up
        // holding the markup.
        for (Object object : list) {
            final BibleVerse verse = (BibleVerse) object;
            // The text from the first space onward is kept, space included: "1 No princípio"
            // becomes " No princípio". Text with no space is left as is.
            int i = verse.getVerse().indexOf(" ");

            if ((i > -1) && (i < verse.getVerse().length())) {
                verse.setVerse(verse.getVerse().substring(i));
            }

            final StringBuilder sb = new StringBuilder();
            // For book "Gênesis", chapter 1, verse 1, this builds a bold colored "Gênesis", a bold
            // colored "1:1 ", then "- " and the verse text.
            sb.append(" <b><font color=\"").append(colorHex).append("\">").append(verse.getBookName()).append("</font></b>").
                    append(" <b><font color=\"").append(colorHex).append("\">").append(verse.getChapterNumber()).append(":").append(verse.getVerseNumber()).append(" </font></b>").append("- ").
                    append(verse.getVerse());

            verse.setVerse(sb.toString());
            verses.add(verse);
        }

        return verses;
    }

    private void displayResults(List list) {
        // An empty result shows a toast and detaches the current adapter, so earlier results do
        // not stay visible.
        if (list.isEmpty()) {
            ToastUtils.showShortTop(this, getString(R.string.search_no_results));
            clearResultsAdapter();
            return;
        }

        // The background layout is hidden once there are results to show.
        LinearLayout layout = (LinearLayout) findViewById(R.id.background_layout);
        if (layout != null) layout.setVisibility(View.GONE);
        // Each search gets a new adapter, and the click listeners are set again on the list.
        resultAdapter = new VerseAdapter(this, R.layout.verses_list, R.id.versiculo, list);
        resultsList.setAdapter(resultAdapter);
        resultsList.setOnItemClickListener(resultClickListener);
        resultsList.setOnItemLongClickListener(resultLongClickListener);
        resultsList.requestFocus();
    }

    static void showResults(SearchAnnotationsActivity activity, List list) {
        activity.displayResults(list);
    }

    private View.OnClickListener createTranslationClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the requesting screen in preferences before opening the translation
                // picker.
                getSPUtil().putString("RequestFromActivityConstants", "MainActivity");
                ActivityLauncher.callStartActivityFromOutsideOfAnActivity(
                    SearchAnnotationsActivity.this, 
                    SelectBibleTranslationTabActivity.class
                );
            }
        };
    }

    public String getTranslationInitials() {
        PreferenceStore prefs = getSPUtil();
        // Returns null if no translation initials have been saved.
        return prefs.getString("TRANSLATION_INITIALS", null);
    }

    @Override
    public void onMyBackPressed() {
        // Back goes to the dashboard with a slide transition.
        ActivityLauncher.callActivity(this, DashboardActivity.class);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on every resume, so a theme color or screen mode changed elsewhere is applied
            // when the user returns.
            setupHeader();
            applyThemeTint();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy(), so tasks running on the executor can still see false up to
        // this point.
        destroyed = true;
        try {
            releaseResources();
        } catch (Exception e) {
        }
    }

    private void releaseResources() {
        if (executor != null && !executor.isShutdown()) {
            // shutdownNow interrupts a running query and drops queued ones; nothing here waits for
            // the executor to finish.
            executor.shutdownNow();
            executor = null;
        }

        if (handler != null) {
            // Removing every callback drops results already posted but not yet run.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // Listeners are detached before the views are nulled so the views no longer refer back to
        // this activity.
        if (scopeSpinner != null) scopeSpinner.setOnItemSelectedListener(null);
        if (bookSpinner != null) bookSpinner.setOnItemSelectedListener(null);

        if (resultsList != null) {
            resultsList.setOnItemClickListener(null);
            resultsList.setOnItemLongClickListener(null);
            resultsList.setAdapter(null);
        }

        resultAdapter = null;
        bookAdapter = null;
        scopeAdapter = null;
        bookSelectionListener = null;
        noOpListener = null;
        resultClickListener = null;
        resultLongClickListener = null;
        repository = null;
        preferences = null;
        bookNames = null;
        resultsList = null;
        bookSpinner = null;
        scopeSpinner = null;

        // After clearing, getActivityRef returns null for any later lookup.
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    /**
     * No-op listener for the book spinner.
     */
    public static class NoOpSelectionListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {}
        @Override
        public void onNothingSelected(AdapterView parent) {}
    }

    /**
     * Listener for the scope spinner; shows the book spinner only when the book scope is selected.
     */
    public class BookSelectionListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            // The same weak-reference and destroyed checks as the background tasks.
            SearchAnnotationsActivity activity = (SearchAnnotationsActivity) getActivityRef(SearchAnnotationsActivity.this).get();
            if (activity == null || isDestroyed(activity)) return;

            // Position 3 is the book-scope entry of scopeArray; any other scope hides and disables
            // the book spinner.
            if (position == 3) {
                getBookSpinner(activity).setEnabled(true);
                getBookSpinner(activity).setClickable(true);
                getBookSpinner(activity).setVisibility(View.VISIBLE);
            } else {
                getBookSpinner(activity).setVisibility(View.GONE);
                getBookSpinner(activity).setEnabled(false);
                getBookSpinner(activity).setClickable(false);
            }
        }

        @Override
        public void onNothingSelected(AdapterView parent) {}
    }

    /**
     * Both spinners get the theme color applied by multiply; the screen mode is then applied to
     * the whole view tree, starting from the root view above screen_root.
     */
    private void applyThemeTint() {
        int color = getSavedThemeColor();
        tintView(bookSpinner, color);
        tintView(scopeSpinner, color);
        try {
            PreferenceStore prefs = getSPUtil();
            int mode = ThemeColors.getScreenMode(prefs);
            View root = findViewById(R.id.screen_root);
            // If screen_root is absent, root is null and the resulting exception is swallowed,
            // leaving only the tint applied.
            ThemeColors.applyModeToViews(mode, (ViewGroup) root.getRootView());
        } catch (Exception e) {
        }
    }

    private void setupHeader() {
        LinearLayout header = (LinearLayout) findViewById(R.id.annotations_header);
        TextView title = (TextView) findViewById(R.id.header_title);
        title.setText(getString(R.string.search_annotations));
        // The header uses the saved theme color directly, with no fallback when it is zero.
        header.setBackgroundColor(getSavedThemeColor());
        TextView initials = (TextView) findViewById(R.id.translation_initials);
        initials.setText(getTranslationInitials());
        initials.setOnClickListener(createTranslationClickListener());
    }

    private void tintView(View view, int color) {
        // From Android Q a BlendModeColorFilter is used; earlier versions use the PorterDuff
        // overload. Both multiply the view's background by the color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Drawable background = view.getBackground();
            background.setColorFilter(new BlendModeColorFilter(color, BlendMode.MULTIPLY));
        } else {
            view.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    private void clearResultsAdapter() {
        if (resultsList != null) {
            // Only the adapter is removed; the item listeners stay attached.
            resultsList.setAdapter(null);
        }
    }

    /**
     * These accessors give the anonymous runnables and the inner listener access to private state
     * through a passed-in activity.
     */
    static Handler getHandler(SearchAnnotationsActivity activity) {
        return activity.handler;
    }

    static Spinner getBookSpinner(SearchAnnotationsActivity activity) {
        return activity.bookSpinner;
    }

    static Spinner getScopeSpinner(SearchAnnotationsActivity activity) {
        return activity.scopeSpinner;
    }

    static WeakReference getActivityRef(SearchAnnotationsActivity activity) {
        return activity.activityRef;
    }

    static boolean isDestroyed(SearchAnnotationsActivity activity) {
        return activity.destroyed;
    }

    /**
     * Applies the titles on the main thread, as called from the posted runnables.
     */
    static void applyBookNames(SearchAnnotationsActivity activity, CharSequence[] names) {
        activity.initWithBookNames(names);
    }

    static List formatVersesFor(SearchAnnotationsActivity activity, List list) {
        return activity.formatVerses(list);
    }
}

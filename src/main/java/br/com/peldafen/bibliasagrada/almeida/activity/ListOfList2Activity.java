/*
 * Shows the verses of the topic list whose id is saved in preferences. onCreate sets the layout,
 * titles the action bar with the saved list name and a theme color, and loads the verses
 * synchronously on the main thread through TopicRepository into a TopicVerseAdapter. Tapping a
 * verse stores its book, chapter and verse in preferences and in the history. It then opens
 * MainActivity only when the database finds a matching verse id. Up navigation opens
 * ListOfListActivity, back just finishes, and onDestroy sets the destroyed flag and detaches the
 * listener and adapter.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.content.BibleDatabase;

import app.util.ActivityLauncher;
import app.util.HtmlUtils;
import app.util.PreferenceStore;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.TopicVerse;
import br.com.peldafen.bibliasagrada.almeida.repository.TopicRepository;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.List;

import app.adapters.TopicVerseAdapter;

import app.util.LocaleUtils;

import constants.ListOfListKeys;

public class ListOfList2Activity extends BaseAppCompatActivity {

    private ListView listView;
    private TopicVerseAdapter adapter;
    private PreferenceStore sharedPreferences;
    private BibleDatabase bibleRepository;
    private TopicRepository listOfListRepository;
    private boolean destroyed = false;
    private AdapterView.OnItemClickListener itemClickListener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skip setup if the activity is finishing or already destroyed
        if (isFinishing() || isDestroyed()) {
            return;
        }
        setContentView(R.layout.list_of_list);

        setupActionBar();
        loadList();
    }

    private void loadList() {
        if (destroyed) return;
        try {
            listView = findViewById(R.id.listView);
            if (listView == null) return;

            // Topic 1 is used when no list has been selected.
            int listOfListSelected = getSPUtil().getInt(ListOfListKeys.LIST_OF_LIST_SELECTED, 1);
            TopicRepository repository = getListOfListRepository();
            if (repository == null) return;

            // A two-step lookup: first the verse references for the topic, then their texts.
            List verses = repository.loadVerseTexts(repository.getVersesByTopic(listOfListSelected));

            // With no verses, no adapter is set and the list stays blank with no message.
            if (verses != null && !verses.isEmpty()) {
                adapter = new TopicVerseAdapter(this, R.layout.item_verse_key, R.id.targetVerse, verses);
                listView.setAdapter(adapter);
                setupItemClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupItemClick() {
        if (destroyed || listView == null) return;

        // Using weak reference to avoid memory leaks
        final WeakReference activityRef = new WeakReference(this);

        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The click is ignored once the activity has been collected or marked destroyed.
                ListOfList2Activity activity = (ListOfList2Activity) activityRef.get();
                if (activity == null || isActivityDestroyed(activity)) return;

                try {
                    // The row's tag must hold its TopicVerse. Rows with null or empty text do
                    // nothing.
                    TopicVerse item = (TopicVerse) view.getTag();
                    if (item != null && item.getText() != null && !item.getText().equals("")) {
                        // The extras are strings because ActivityLauncher takes a Hashtable of
                        // String to String.
                        Hashtable<String, String> extras = new Hashtable<>();
                        extras.put("BOOK_ID", Integer.toString(item.getIdBook()));
                        extras.put("CHAPTER_NUMBER", Integer.toString(item.getChapter()));
                        extras.put("VERSE_NUMBER", Integer.toString(item.getNumber()));

                        PreferenceStore prefs = activity.getSPUtil();
                        if (prefs != null) {
                            // These are written before the existence check, so they change even
                            // when no screen opens.
                            prefs.putInt("BOOK_ID", item.getIdBook());
                            prefs.putInt("CHAPTER_NUMBER", item.getChapter());
                            prefs.putInt("VERSE_NUMBER", item.getNumber());
                        }

                        BibleDatabase db = activity.getBibleRepository();
                        if (db != null) {
                            // The history records the raw verse number, even when it is 0.
                            db.saveHistory(item.getIdBook(), item.getChapter(), item.getNumber());

                            int verseVal = item.getNumber();
                            // Verse numbers of 0 or below are checked as verse 1. For example,
                            // number 0 looks up verse 1 of the chapter, while the extras still
                            // carry "0".
                            if (verseVal <= 0) {
                                verseVal = 1;
                            }
                            // A positive id means the verse exists. Otherwise nothing opens, but
                            // the preferences and history are already saved.
                            if (db.getVerseId(item.getIdBook(), item.getChapter(), verseVal) > 0) {
                                ActivityLauncher.callActivityWithParams( activity, MainActivity.class, extras );
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        listView.setOnItemClickListener(itemClickListener);
    }

    // Checks whether the activity has been destroyed
    private static boolean isActivityDestroyed(ListOfList2Activity activity) {

        // A static helper that reads the private flag of the weakly referenced instance from
        // inside the anonymous listener.
        return activity.destroyed;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (destroyed) return;

        try {
            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.historico_activity);
            shouldShowAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean shouldShowAds() {
        PreferenceStore prefs = getSPUtil();
        // True unless SHOW_ADS was stored as false. A null store gives false.
        return prefs != null && prefs.getBoolean("SHOW_ADS", true);
    }

    @Override
    public void onMyBackPressed() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Set first so that clicks arriving during teardown are rejected by isActivityDestroyed.
        destroyed = true;

        if (listView != null) {
            listView.setOnItemClickListener(null);
            listView.setAdapter(null);
            listView = null;
        }

        adapter = null;
        listOfListRepository = null;
        bibleRepository = null;
        sharedPreferences = null;
        itemClickListener = null;

        super.onDestroy();
    }

    // Sets the action bar title and color
    private void setupActionBar() {
        if (destroyed || getSupportActionBar() == null) return;
        try {
            // An empty name gives an empty title text inside the HTML wrapper.
            String listOfListName = getSPUtil().getString(ListOfListKeys.LIST_OF_LIST_NAME, "");
            String htmlizedTitle = HtmlUtils.getHtmlTitle(getString(R.color.actionbar_title_color), listOfListName);
            
            getSupportActionBar().setTitle(HtmlCompat.fromHtml(htmlizedTitle, 0));
            // A saved theme color overrides the default action bar color
            int bgcolor_actionbar = ContextCompat.getColor(this, (LocaleUtils.usesPrimaryColor( this ))
                    ? R.color.colorPrimary : R.color.colorPrimaryGrey);
            // 0 means no saved theme color, so the locale-based default is kept.
            int themeColor = getSPUtil().getInt("THEME_COLOR", 0);
            if (themeColor != 0) {
                bgcolor_actionbar = themeColor;
            }
            // Skips setting the background when the resolved color is 0.
            if (bgcolor_actionbar != 0) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(bgcolor_actionbar));
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) return super.onOptionsItemSelected(item);

        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Opens the list-of-lists screen and finishes this one, so it does not stay in the
            // back stack.
            ActivityLauncher.callActivity(ListOfList2Activity.this, ListOfListActivity.class);
            overridePendingTransition(R.anim.stay, R.anim.exit_zoom_out);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

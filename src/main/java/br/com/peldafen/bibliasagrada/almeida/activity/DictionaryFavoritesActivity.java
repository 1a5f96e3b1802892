/*
 * Lists the user's saved dictionary entries and opens the detail screen for the one tapped. Each
 * time the screen resumes, it reads a table name from preferences and asks that table's repository
 * for its favorites. It turns each usable entry into a Favorite row and shows the rows in a
 * ListView, or switches to an empty-screen layout when there are none. The click listener is built
 * in onCreate and attached on every load, so onCreate must run before the first resume. The
 * destroyed flag, set first in onDestroy, makes every later callback return early.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.util.HtmlUtils;
import app.util.PreferenceStore;
import app.adapters.FavoriteAdapter;
import app.util.LocaleUtils;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.Dictionary;
import br.com.peldafen.bibliasagrada.almeida.model.Favorite;
import br.com.peldafen.bibliasagrada.almeida.repository.DictionaryRepository;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DictionaryFavoritesActivity extends BaseAppCompatActivity {
    private ListView listView;

    private List favorites;

    private PreferenceStore preferenceStore;

    private DictionaryRepository repository;

    private FavoriteAdapter favoriteAdapter;

    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * Set at the start of onDestroy and checked by every load, title, theme and click path, so
     * that work arriving after teardown does nothing.
     */
    private boolean destroyed = false;

    private void loadFavorites() {
        if (destroyed) return;
        
        try {
            // With the empty default or a blank value, the method returns before touching any
            // view, so whatever layout is on screen stays as it is.
            String tableName = getSPUtil().getString("tableNameStringDictionary", "");
            
            // Verifique se o nome da tabela não está vazio
            if (tableName == null || tableName.isEmpty()) {
                return;
            }
            
            DictionaryRepository dictionaryRepository = getDictionaryRepository(tableName);
            
            if (dictionaryRepository == null) {
                return;
            }
            
            List allFavorites = dictionaryRepository.getFavorites();
            
            // Verifique se há favoritos antes de continuar
            if (allFavorites == null || allFavorites.isEmpty()) {
                // Clearing listView here matters: the next load that finds favorites then inflates
                // the list layout again at the check below, instead of binding to a ListView that
                // is no longer on screen.
                setContentView(R.layout.empty_screen_layout);
                listView = null;
                return;
            }
            
            // onCreate sets this layout but never assigns listView, so the first load sets the
            // same layout again and looks the list up.
            if (listView == null) {
                setContentView(R.layout.dic_favorites_layout);
                listView = (ListView) findViewById(R.id.listView);
            }
            
            // Rebuilt from scratch on every resume, so entries removed elsewhere disappear on
            // return.
            favorites = new ArrayList();
            
            for (Object obj : allFavorites) {
                if (obj == null) continue;
                Dictionary dictionary = (Dictionary) obj;
                
                try {
                    // Entries with a null id or title are skipped, not shown blank.
                    if (dictionary == null || dictionary.getId() == null || dictionary.getTitle() == null) continue;
                    
                    // Ids are stored as strings, so "12" becomes 12, while something like "12a"
                    // throws and only that one entry is dropped by the catch below.
                    int idFromDb = Integer.parseInt(dictionary.getId());
                    
                    Favorite fav = new Favorite(idFromDb, R.drawable.outline_bookmark_24, 
                        "", dictionary.getTitle());
                    favorites.add(fav);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            
            // Verifique se a lista de favoritos não está vazia antes de continuar
            if (listView == null || favorites.isEmpty()) {
                return;
            }
            
            favoriteAdapter = new FavoriteAdapter(this, R.layout.favorite_item_list, favorites);
            listView.setAdapter(favoriteAdapter);
            // If onCreate skipped createItemClickListener because the activity was finishing, this
            // sets a null listener and taps do nothing.
            listView.setOnItemClickListener(onItemClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupTitle() {
        if (destroyed) return;
        
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // In onCreate this sets the bible title, but applyActionBarTheme in onResume then
                // replaces it with the favorites title whenever an action bar exists.
                String title = HtmlUtils.getHtmlTitle(getString(R.color.title_color),
                        getString(R.string.bible_title));
                
                getSupportActionBar().setTitle(HtmlCompat.fromHtml(title, HtmlCompat.FROM_HTML_MODE_LEGACY));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyActionBarTheme() {
        if (destroyed) return;
        
        if (getSupportActionBar() != null) {
            int savedColor = getSavedThemeColor();
            
            // A saved value of 0 counts as no saved color, so the fallback is primary_i when
            // alternate colors are in use for this context, otherwise primary.
            if (savedColor != 0) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(savedColor));
            } else {
                int defaultColor = ContextCompat.getColor(this, 
                        LocaleUtils.useAlternateColors(this) ? R.color.primary_i : R.color.primary);
                
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(defaultColor));
            }
            
            String favoritesTitle = getString(R.string.action_favorites);
            String title = HtmlUtils.getHtmlTitle(getString(R.color.title_color), favoritesTitle);
            
            getSupportActionBar().setTitle(HtmlCompat.fromHtml(title, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
    }

    private void createItemClickListener() {
        // A weak reference keeps the listener from holding the activity reachable, which is why
        // the click path re-checks for null and for destroyed.
        final WeakReference weakThis = new WeakReference(this);
        
        onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                DictionaryFavoritesActivity activity = (DictionaryFavoritesActivity) weakThis.get();
                if (activity == null || activity.destroyed) return;
                
                try {
                    // The id comes from the row's label text, not from the position, so the label
                    // must hold a plain integer; a parse failure is caught and no screen opens.
                    TextView idViewText = (TextView) view.findViewById(R.id.lblNumberViewfavority);
                    if (idViewText != null) {
                        int favoriteId = Integer.parseInt(idViewText.getText().toString());

                        // The chosen id is written under this key before the detail screen is
                        // started.
                        activity.getSPUtil().putInt("currentIdIntDictionary", favoriteId);

                        Intent intent = new Intent(activity, DictionaryDetailActivity.class);
                        intent.putExtra("SOURCE_SCREEN", "FAVORITES_SCREEN");
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skips all setup when the activity is already finishing or destroyed, which leaves
        // onItemClickListener null.
        if (!isFinishing() && !isDestroyed()) {
            setContentView(R.layout.dic_favorites_layout);
            setupTitle();
            createItemClickListener();
        }
    }

    @Override
    protected void onDestroy() {
        // Set before anything else so callbacks fired during teardown already see it.
        destroyed = true;
        
        if (listView != null) {
            // Detaching the listener and adapter breaks the links from the view back to this
            // activity.
            listView.setOnItemClickListener(null);
            listView.setAdapter(null);
            listView = null;
        }
        
        favoriteAdapter = null;
        favorites = null;
        repository = null;
        preferenceStore = null;
        onItemClickListener = null;
        
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Returns early if onResume is called after onDestroy has run.
        if (destroyed) return;
        
        try {
            applyActionBarTheme();
            loadFavorites();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

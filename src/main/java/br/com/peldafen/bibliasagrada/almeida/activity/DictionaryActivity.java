/*
 * Shows a two-entry navigation drawer. Entry 0 loads DictionaryFragment into the content frame,
 * and entry 1 starts DictionaryFavoritesActivity. onCreate calls initDrawer, which builds the
 * list, colors the action bar, wires an ActionBarDrawerToggle that swaps titles on open and close,
 * and on a fresh start selects entry 0. A destroyed flag, set at the start of onDestroy, is
 * checked by the click listener, selectItem, initDrawer, the toggle callbacks and the request
 * helpers, so late callbacks do nothing after teardown. A lazily created Volley queue uses a fixed
 * "DictionaryActivity" tag; onDestroy cancels and stops it, then clears every view and helper
 * reference before calling super. onResume records the last run time, and back navigation goes to
 * DashboardActivity through startActivityWithInterstitial.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.adapters.NavigationDrawerAdapter;
import app.bible.select.DictionaryFragment;
import app.download.BitmapCache;
import app.util.ActivityLauncher;
import app.util.AppDialogManager;
import app.util.HtmlUtils;
import app.util.PreferenceStore;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.NavigationDrawer;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DictionaryActivity extends BaseAppCompatActivity {
    private DrawerLayout drawerLayout;
    private ListView listView;
    private ActionBarDrawerToggle drawerToggle;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private List<NavigationDrawer> navigationItems;
    private NavigationDrawerAdapter drawerAdapter;

    private int selectedPosition;
    private PreferenceStore prefsEditor;
    private PreferenceStore backupPrefsEditor;

    /**
     * Set first thing in onDestroy and never cleared, so once true it makes every guarded method
     * return early.
     */
    private boolean destroyed = false;
    private AppDialogManager dictionaryHelper;

    /**
     * Holds the activity only weakly. Clicks that arrive after the activity is collected or
     * destroyed are dropped.
     */
    private static class WeakItemClickListener implements AdapterView.OnItemClickListener {
        private final WeakReference<DictionaryActivity> activityRef;

        WeakItemClickListener(DictionaryActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DictionaryActivity activity = activityRef.get();
            if (activity != null && !activity.destroyed) {
                activity.selectItem(position);
            }
        }
    }


    private void selectItem(int position) {
        // Also returns while finishing, so no fragment transaction starts during teardown.
        if (destroyed || isFinishing()) {
            return;
        }

        // Updated before the switch, so choosing entry 1 sets it to 1 even though no fragment
        // changes. onDrawerClosed then titles the bar with the favorites entry.
        selectedPosition = position;

        Fragment dictionaryFragment = null;

        switch (position) {
            case 0:
                dictionaryFragment = new DictionaryFragment();
                break;
            case 1:
                // Opens the favorites screen and returns before the fragment and title steps,
                // leaving the current fragment in place.
                ActivityLauncher.callActivity(this, DictionaryFavoritesActivity.class);
                return;

            default:
                dictionaryFragment = null;
                break;
        }

        // Checks destroyed again before touching the fragment manager and views.
        if (dictionaryFragment != null && !destroyed) {
            try {
                FragmentManager fragmentManager = this.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, dictionaryFragment).commit();

                if (listView != null) {
                    listView.setItemChecked(position, true);
                    listView.setSelection(position);
                }

                // The size check keeps get from going out of range; with two entries, positions 0
                // and 1 pass.
                if (getSupportActionBar() != null && navigationItems != null && position < navigationItems.size()) {
                    String appName = navigationItems.get(selectedPosition).getTitle();
                    String htmlTitle = HtmlUtils.getHtmlTitle(getString(R.color.title_color), appName);
                    getSupportActionBar().setTitle(HtmlCompat.fromHtml(htmlTitle, HtmlCompat.FROM_HTML_MODE_LEGACY));
                }

                // Closing the drawer triggers onDrawerClosed, which sets the same title again.
                if (drawerLayout != null && listView != null) {
                    drawerLayout.closeDrawer(listView);
                }

            } catch (Exception e) {
                // ignore
            }
        }
    }

    private void initDrawer(Bundle savedinstancestate) {
        // Returns when onCreate ran during finishing, leaving drawerToggle null; the null checks
        // in the other overrides cover that case.
        if (destroyed || isFinishing()) {
            return;
        }

        try {
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            listView = (ListView) findViewById(R.id.list_nav_items);

            navigationItems = new ArrayList<>();

            String dictDialogName = getSPUtil().getString("dictAppName", "");
            // The entry order matches selectItem: index 0 is the dictionary, index 1 the
            // favorites.
            navigationItems.add(new NavigationDrawer(dictDialogName, R.drawable.introduction));
            navigationItems.add(new NavigationDrawer(getString(R.string.favorite_dictionary_term), R.drawable.dictionary_favorites));

            if (listView != null) {
                listView.setDivider(null);
                listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.nav_drawer_divider_height));
                // Uses the weak listener so the ListView does not hold a strong reference to the
                // activity.
                listView.setOnItemClickListener(new WeakItemClickListener(this));

                drawerAdapter = new NavigationDrawerAdapter(this, navigationItems);
                listView.setAdapter(drawerAdapter);
            }

            final int resolvedColor = getSavedThemeColor();

            // A saved color of 0 means none, and default_bar is used; with no action bar, neither
            // branch paints anything.
            if (resolvedColor != 0 && getSupportActionBar() != null) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(resolvedColor));
            } else if (getSupportActionBar() != null) {
                int colorToPaint = ContextCompat.getColor(DictionaryActivity.this, R.color.default_bar);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(colorToPaint));
            }

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }

            // The open callback shows the "appNameStringDictionary" title, and the close callback
            // restores the title of the selected entry. Both then rebuild the options menu.
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
                @Override
                public void onDrawerOpened(View view) {
                    super.onDrawerOpened(view);
                    // Skips title changes once destroyed or when there is no action bar.
                    if (destroyed || getSupportActionBar() == null) return;

                    try {
                        String appNameStringToSet = getSPUtil().getString("appNameStringDictionary", "");
                        String htmlTitle = HtmlUtils.getHtmlTitle(getString(R.color.title_color), appNameStringToSet);
                        getSupportActionBar().setTitle(HtmlCompat.fromHtml(htmlTitle, HtmlCompat.FROM_HTML_MODE_LEGACY));
                        supportInvalidateOptionsMenu();
                    } catch (Exception e) {
                        // ignore
                    }
                }

                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    if (destroyed || getSupportActionBar() == null) return;

                    try {
                        // Runs inside the try, so if navigationItems was cleared or the index is
                        // out of range, the title stays as it was.
                        String appName = navigationItems.get(selectedPosition).getTitle();
                        String htmlTitle = HtmlUtils.getHtmlTitle(getString(R.color.title_color), appName);
                        getSupportActionBar().setTitle(HtmlCompat.fromHtml(htmlTitle, HtmlCompat.FROM_HTML_MODE_LEGACY));
                        supportInvalidateOptionsMenu();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            };

            if (drawerLayout != null) {
                drawerLayout.addDrawerListener(drawerToggle);
            }

            // Selects the dictionary entry only on a fresh start, not when state is being
            // restored.
            if (savedinstancestate == null) {
                selectItem(0);
            }

        } catch (Exception e) {
            // ignore
        }
    }

    public RequestQueue getRequestQueue() {
        // Returns null after onDestroy, so callers must handle a null queue.
        if (destroyed) return null;

        if (this.requestQueue == null) {
            // Built on the application context, so the queue does not reference the activity.
            this.requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return this.requestQueue;
    }

    public ImageLoader getImageLoader() {
        // Returns null when destroyed; otherwise it creates the loader once, over the shared
        // queue.
        if (destroyed) return null;

        getRequestQueue();
        if (imageLoader == null && requestQueue != null) {
            imageLoader = new ImageLoader(this.requestQueue, new BitmapCache());
        }
        return this.imageLoader;
    }

    public void addToRequestQueue(Request<?> request, String tag) {
        if (destroyed) return;

        // A null or empty tag falls back to "DictionaryActivity", the same tag onDestroy cancels.
        // For example, addToRequestQueue(r, null) tags r "DictionaryActivity".
        request.setTag(TextUtils.isEmpty(tag) ? "DictionaryActivity" : tag);
        RequestQueue queue = getRequestQueue();
        if (queue != null) {
            queue.add(request);
        }
    }

    public void addToRequestQueue(Request<?> request) {
        if (destroyed) return;

        // Always uses the fixed tag, so onDestroy cancels these requests.
        request.setTag("DictionaryActivity");
        RequestQueue queue = getRequestQueue();
        if (queue != null) {
            queue.add(request);
        }
    }

    public void cancelPendingRequests(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the activity is already finishing or destroyed, no layout or drawer is set up and the
        // fields stay null.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        setContentView(R.layout.active_main);

        Context context = getApplicationContext();
        // This name is passed to AppDialogManager, and onCreateOptionsMenu uses it as the title.
        String appNameToOpen = getSPUtil().getString("dictAppName", "");
        // Uses the application context, so the store does not hold this activity.
        prefsEditor = new PreferenceStore(context);

        dictionaryHelper = new AppDialogManager(this, appNameToOpen);
        if (!destroyed) {
            initDrawer(savedInstanceState);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false after destroy means no menu is shown.
        if (destroyed) return false;

        getMenuInflater().inflate(R.menu.menu_main, menu);

        String appTitle = this.getSPUtil().getString("dictAppName", "");
        boolean drawerOpen = drawerLayout != null && listView != null && drawerLayout.isDrawerOpen(listView);
        // Only a null title is skipped, so an empty "dictAppName" still sets an empty title
        // whenever the drawer is closed.
        if (appTitle != null && getSupportActionBar() != null && !drawerOpen) {
            String htmlTitle = HtmlUtils.getHtmlTitle(getString(R.color.title_color), appTitle);
            getSupportActionBar().setTitle(HtmlCompat.fromHtml(htmlTitle, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // Set before the teardown steps, so any callback that fires during cleanup already sees
        // the activity as destroyed.
        destroyed = true;

        cancelPendingRequests("DictionaryActivity");

        if (requestQueue != null) {
            requestQueue.cancelAll("DictionaryActivity");
            // Stops the dispatch threads after cancelling tagged requests; clearing the field ends
            // the queue's use here.
            requestQueue.stop();
            requestQueue = null;
        }

        imageLoader = null;

        if (drawerLayout != null && drawerToggle != null) {
            drawerLayout.removeDrawerListener(drawerToggle);
        }

        // Detaches the listener and adapter before dropping the reference, so the list holds
        // nothing tied to this activity.
        if (listView != null) {
            listView.setOnItemClickListener(null);
            listView.setAdapter(null);
            listView = null;
        }

        drawerLayout = null;
        drawerToggle = null;
        navigationItems = null;
        drawerAdapter = null;
        dictionaryHelper = null;
        prefsEditor = null;
        backupPrefsEditor = null;

        // The superclass is called last, after this class's own cleanup.
        super.onDestroy();
    }

    @Override
    public void onMyBackPressed() {

        Intent nextIntent = new Intent(DictionaryActivity.this, DashboardActivity.class);
        // Passes the dashboard class, the step from getInterstitialStep and a prebuilt intent to
        // the inherited launcher. The transition is then overridden and this activity finishes.
        startActivityWithInterstitial(DashboardActivity.class, getInterstitialStep(), nextIntent);


        overridePendingTransition(R.anim.close_next, R.anim.close_activity);
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle may be null if initDrawer returned early or onDestroy has run.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the indicator only when the toggle exists.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Stamps "lastRun" on every resume; any exception from the store is ignored.
        if (!destroyed && !isFinishing()) {
            try {
                recordRunTime();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public void recordRunTime() {
        // Null after onDestroy or when onCreate returned early, so the write is skipped.
        if (prefsEditor != null) {
            prefsEditor.putLong("lastRun", System.currentTimeMillis());
        }
    }

    /**
     * The View parameter fits a layout onClick handler. It resets "lastRun" as well as setting
     * "enabled" to true.
     */
    public void enableNotification(View view) {
        if (prefsEditor != null) {
            prefsEditor.putLong("lastRun", System.currentTimeMillis());
            prefsEditor.putBoolean("enabled", true);
        }
    }

    public void disableNotification(View view) {
        // Only clears the flag; "lastRun" is left unchanged.
        if (prefsEditor != null) {
            prefsEditor.putBoolean("enabled", false);
        }
    }
}

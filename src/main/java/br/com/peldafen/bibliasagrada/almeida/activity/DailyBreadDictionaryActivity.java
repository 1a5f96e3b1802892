/*
 * Shows a navigation drawer with one entry, which loads DailyBreadFragment into the content frame
 * and titles the action bar from the stored "dictAppName" preference. initDrawer builds the list,
 * colors the bar and wires an ActionBarDrawerToggle. Its open callback shows the
 * "appNameStringDictionary" title, and its close callback restores the title of the entry at
 * selectedPosition. A Volley request queue and image loader are created lazily and tied to this
 * activity's lifecycle: requests tagged with TAG are cancelled in onStop, and the queue is stopped
 * in onDestroy. Back navigation opens DashboardActivity and finishes this one.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.adapters.NavigationDrawerAdapter;
import app.bible.select.DailyBreadFragment;
import app.download.BitmapCache;
import app.util.ActivityLauncher;
import app.util.AppDialogManager;
import app.util.HtmlUtils;
import app.util.PreferenceStore;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

public class DailyBreadDictionaryActivity extends BaseAppCompatActivity {

    /**
     * Default tag given to requests added here; onStop cancels by this tag.
     */
    public final String TAG = DailyBreadDictionaryActivity.class.getSimpleName();
    private DrawerLayout drawerLayout;
    private ListView listView;
    private ActionBarDrawerToggle drawerToggle;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private List<NavigationDrawer> navigationItems;
    /**
     * Index into navigationItems that onDrawerClosed reads to restore the title.
     */
    private int selectedPosition;

    private AppDialogManager dictionaryHelper;
    private PreferenceStore prefsEditor;

    /**
     * Static class that keeps a strong reference to the activity and forwards every list click to
     * selectItem.
     */
    private static class DailyBreadItemClickListener implements AdapterView.OnItemClickListener {
        private final DailyBreadDictionaryActivity activity;

        DailyBreadItemClickListener(DailyBreadDictionaryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            activity.selectItem(position);
        }
    }

    /**
     * Stores the position before checking it. The list has one item, so clicks can only give 0;
     * any other position yields no fragment, and then nothing else changes.
     */
    private void selectItem(int position) {
        selectedPosition = position;

        final Fragment dailyBreadFragment;

        switch (position) {
            case 0:
                dailyBreadFragment = new DailyBreadFragment();
                break;
            default:
                dailyBreadFragment = null;
                break;
        }

        if (dailyBreadFragment != null) {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Replaces whatever fragment currently occupies content_frame.
            fragmentTransaction.replace(R.id.content_frame, dailyBreadFragment).commit();

            listView.setItemChecked(position, true);
            listView.setSelection(position);

            // The title comes from the drawer entry, which initDrawer filled from the
            // "dictAppName" preference.
            String appName = navigationItems.get(selectedPosition).getTitle();

            // The color resource is read through getString and passed to HtmlUtils along with the
            // name to build the HTML title.
            String htmlTitle = HtmlUtils.getHtmlTitle(getString(R.color.title_color), appName);

            this.getSupportActionBar().setTitle(HtmlCompat.fromHtml(htmlTitle, HtmlCompat.FROM_HTML_MODE_LEGACY));
            // Closes the drawer once a choice is made, which fires onDrawerClosed and sets the
            // same title again.
            drawerLayout.closeDrawer(listView);
        }
    }

    /**
     * Must run after setContentView, because it looks up the drawer and list views from the
     * layout.
     */
    private void initDrawer(Bundle savedInstanceState) {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        listView = (ListView) findViewById(R.id.list_nav_items);

        navigationItems = new ArrayList<>();

        // A missing preference gives an empty string, so the entry gets an empty title.
        String dictDialogName = getSPUtil().getString("dictAppName", "");

        navigationItems.add(new NavigationDrawer(dictDialogName, R.drawable.introduction));

        listView.setDivider(null);
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.nav_drawer_divider_height));
        listView.setOnItemClickListener(new DailyBreadItemClickListener(this));

        NavigationDrawerAdapter adapter = new NavigationDrawerAdapter(this, navigationItems);
        listView.setAdapter(adapter);

        // A saved color of 0 is treated as none, and the bar falls back to default_bar.
        final int resolvedColor = getSavedThemeColor();

        if (resolvedColor != 0) {
            this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(resolvedColor));

        } else {
            this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.default_bar)));
        }

        // These three flags let the toggle's drawer indicator appear in the home slot and respond
        // to taps.
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);

        getSPUtil().getString("dictAppName", "");

        // Both callbacks call supportInvalidateOptionsMenu, so onCreateOptionsMenu runs again
        // after each open and close.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_open) {

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                String appNameStringToSet = getSPUtil().getString("appNameStringDictionary", "");
                String htmlTitle = HtmlUtils.getHtmlTitle(getString(R.color.title_color), appNameStringToSet);

                getSupportActionBar().setTitle(HtmlCompat.fromHtml(htmlTitle, HtmlCompat.FROM_HTML_MODE_LEGACY));

                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                String appName = navigationItems.get(selectedPosition).getTitle();

                String htmlTitle = HtmlUtils.getHtmlTitle(getString(R.color.title_color), appName);

                getSupportActionBar().setTitle(HtmlCompat.fromHtml(htmlTitle, HtmlCompat.FROM_HTML_MODE_LEGACY));

                supportInvalidateOptionsMenu();
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);

        // Only a fresh start selects entry 0; on recreation selectItem is not called and
        // selectedPosition stays at its default of 0.
        if (savedInstanceState == null) {
            selectItem(0);
        }
    }


    /**
     * Created on first use and reused until onDestroy stops it and clears the field.
     */
    public RequestQueue getRequestQueue() {
        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(this);
        }

        return this.requestQueue;
    }

    public ImageLoader getImageLoader() {
        // Called for its side effect of making sure requestQueue is set before the loader wraps
        // it.
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new ImageLoader(this.requestQueue, new BitmapCache());
        }
        return this.imageLoader;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // A null or empty tag falls back to TAG; for example, addToRequestQueue(r, "") tags r with
        // the class's simple name.
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        request.setTag(this.TAG);
        getRequestQueue().add(request);
    }

    /**
     * Does nothing if no request was ever queued.
     */
    public void cancelPendingRequests(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can update its indicator for the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initDrawer looks up its views.
        setContentView(R.layout.active_main);

        String appNameToOpen = getSPUtil().getString("appNameStringDictionary", "");

        // Backs recordRunTime and the notification toggles.
        prefsEditor = new PreferenceStore((Context) this);

        dictionaryHelper = new AppDialogManager(this, appNameToOpen);

        initDrawer(savedInstanceState);

        getSPUtil().getBoolean("SHOW_NOT_RELEVANTS_ADS", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        String appTitle = this.getSPUtil().getString("dictAppName", "");

        // Sets the title only when "dictAppName" is non-empty and the drawer is closed. This keeps
        // the open-drawer title from being overwritten when the menu is rebuilt.
        if (!appTitle.equals("") && !(drawerLayout != null && listView != null && drawerLayout.isDrawerOpen(listView))) {
            String htmlTitle = HtmlUtils.getHtmlTitle(getString(R.color.title_color), appTitle);
            this.getSupportActionBar().setTitle(HtmlCompat.fromHtml(htmlTitle, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches the toggle so the drawer stops calling back into this activity.
        if (drawerLayout != null && drawerToggle != null) {
            drawerLayout.removeDrawerListener(drawerToggle);
        }

        drawerToggle = null;

        if (imageLoader != null) {
            imageLoader = null;
        }

        if (requestQueue != null) {
            // Stops the queue's dispatch threads; clearing the field means a later getRequestQueue
            // would build a new queue.
            requestQueue.stop();
            requestQueue = null;
        }
    }

    @Override
    public void onMyBackPressed() {
        // Starts the dashboard, overrides the transition, then finishes so this activity leaves
        // the back stack.
        ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, DashboardActivity.class);
        overridePendingTransition(R.anim.close_next, R.anim.close_activity);
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes home taps and opens or closes the drawer; other items go to the
        // superclass.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the indicator with the drawer's state after any restoration has run.
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels only requests tagged with TAG; requests added with a custom tag keep running.
        cancelPendingRequests(this.TAG);
    }

    public void recordRunTime() {
        // Stores the current time in epoch milliseconds under "lastRun".
        prefsEditor.putLong("lastRun", System.currentTimeMillis());
    }

    /**
     * The View parameter fits a layout onClick handler. It resets "lastRun" as well as setting
     * "enabled" to true.
     */
    public void enableNotification(View view) {
        prefsEditor.putLong("lastRun", System.currentTimeMillis());
        prefsEditor.putBoolean("enabled", true);
    }

    public void disableNotification(View view) {
        // Only clears the flag; "lastRun" is left unchanged.
        prefsEditor.putBoolean("enabled", false);
    }
}

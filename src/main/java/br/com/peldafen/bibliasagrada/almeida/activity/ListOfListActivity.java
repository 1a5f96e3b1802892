/*
 * Hosts a navigation drawer with a single entry that swaps a ContentFragment into the content
 * frame and keeps the action bar title and color in step with the drawer. It also shows a welcome
 * dialog from a stored introduction and a rate dialog on each resume, and records last-run
 * timestamps. A Volley request queue and image loader are created lazily. onCreate calls
 * initViews, which builds the list and then calls setupActionBar, setupDrawerToggle and
 * selectItem(0), before calling showIntroduction. The shared destroyed flag is set first in
 * onDestroy, and almost every method checks it so that no work runs during or after teardown.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.util.AppDialogManager;
import app.util.HtmlUtils;
import app.util.PreferenceStore;
import app.util.ResourceUtils;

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

import app.adapters.NavigationDrawerAdapter;
import app.bible.select.ContentFragment;
import app.download.BitmapCache;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.NavigationDrawer;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.util.LocaleUtils;

public class ListOfListActivity extends BaseAppCompatActivity
{
    /**
     * Set to true as the very first step of onDestroy; the click listener, selectItem, the getters
     * and the request methods all return early once it is set, and getRequestQueue and
     * getImageLoader then return null.
     */
    private boolean destroyed = false;  // ✅ Flag principal

    private DrawerLayout drawerLayout;
    private ListView listView;
    private ActionBarDrawerToggle drawerToggle;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    /**
     * Raw list of NavigationDrawer entries. initViews adds exactly one entry, titled with the app
     * name, so index 0 is the only position that passes the size checks used for title lookup.
     */
    private List navigationDrawers;
    private NavigationDrawerAdapter drawerAdapter;
    /**
     * Last position chosen in selectItem; onDrawerClosed reads it to restore the title of the
     * selected entry.
     */
    private int selectedPosition;
    /**
     * Created in onCreate with the app name and used only by showRateDialog; nulled in onDestroy,
     * so showRateDialog does nothing after that.
     */
    private AppDialogManager dialogHelper;
    /**
     * Backs the notification toggles and recordRunTime; each of those does nothing while this is
     * null, that is, after onDestroy.
     */
    private PreferenceStore runTimePreferences;
    /**
     * Created lazily by getThemePreferences rather than in onCreate.
     */
    private PreferenceStore themePreferences;
    private PreferenceStore auxPreferences;

    /**
     * Looks up the activity through a weak reference and forwards the click only while the
     * activity is alive and not flagged as destroyed.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener
    {
        private final WeakReference<ListOfListActivity> activityRef;

        ItemClickListener()
        {
            this.activityRef = new WeakReference<>(ListOfListActivity.this);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            ListOfListActivity activity = activityRef.get();
            if (activity != null && !activity.destroyed)
            {
                selectItemFromListener(activity, position);
            }
        }
    }

    // ✅ Método auxiliar para acesso estático
    private static void selectItemFromListener(ListOfListActivity activity, int position)
    {
        activity.selectItem(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Returns before the layout is set and before any field is initialised, so the other
        // methods see null views and must guard against them.
        if (isFinishing() || isDestroyed())
        {
            return;
        }

        setContentView(R.layout.activity_drawer);

        Context applicationContext = getApplicationContext();
        // Read through the base class preference helper; an empty string is used when no name is
        // stored.
        String appName = getSPUtil().getString("LIST_OF_LIST_APP_NAME_STRING", "");

        runTimePreferences = new PreferenceStore(applicationContext);

        this.dialogHelper = new AppDialogManager(this, appName);

        // initViews runs before showIntroduction, so the drawer and the first fragment are set up
        // before the welcome dialog is requested.
        if (!destroyed)
        {
            initViews(savedInstanceState);
            showIntroduction();
        }
    }

    /**
     * Maps a drawer position to a fragment; only position 0 yields a ContentFragment, and any
     * other position returns with nothing changed. For a valid position it replaces the content
     * frame, checks the list row, sets the title from the drawer entry and closes the drawer. Any
     * exception along the way is swallowed.
     */
    private void selectItem(int position)
    {
        if (destroyed || isFinishing())
        {
            return;
        }

        this.selectedPosition = position;

        Fragment fragment = null;

        switch (position)
        {
            case 0:
                fragment = new ContentFragment();
                break;
        }

        // destroyed is checked again because it can change between the first guard and this point.
        if (fragment == null || destroyed)
        {
            return;
        }

        try
        {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();

            if (listView != null)
            {
                listView.setItemChecked(position, true);
                listView.setSelection(position);
            }

            // The bounds check keeps get from throwing; with one drawer entry only position 0
            // passes. The title is built by HtmlUtils.getHtmlTitle from a resource string and the
            // entry title, and is rendered with legacy HTML mode.
            if (getSupportActionBar() != null && navigationDrawers != null && position < navigationDrawers.size())
            {
                String t1 = getString(R.color.lbl_revision_status_abbreviated);
                String t2 = ((NavigationDrawer) navigationDrawers.get(selectedPosition)).getTitle();
                final String appTitle = HtmlUtils.getHtmlTitle(t1, t2);
                getSupportActionBar().setTitle(HtmlCompat.fromHtml(appTitle, HtmlCompat.FROM_HTML_MODE_LEGACY));
            }

            // If the drawer was open, closing it fires onDrawerClosed in the toggle, which sets
            // the title again from selectedPosition.
            if (drawerLayout != null && listView != null)
            {
                this.drawerLayout.closeDrawer(this.listView);
            }
        }

        catch (Exception e)
        {
            // Fragment transaction falhou
        }
    }

    /**
     * Creates the store on first use. It returns null if the activity is already destroyed and the
     * store was never made; both callers run inside try blocks.
     */
    private PreferenceStore getThemePreferences()
    {
        if (themePreferences == null && !destroyed)
        {
            themePreferences = new PreferenceStore(this);
        }
        return themePreferences;
    }

    private void initViews(Bundle savedInstanceState)
    {
        if (destroyed || isFinishing())
        {
            return;
        }

        try
        {
            // Either view can be missing from the layout; listView is null-checked before use, and
            // setupDrawerToggle checks drawerLayout.
            this.drawerLayout = findViewById(R.id.drawer_layout);
            this.listView = findViewById(R.id.drawer_list);

            this.navigationDrawers = new ArrayList<NavigationDrawer>();

            String appName = getSPUtil().getString("LIST_OF_LIST_APP_NAME_STRING", "");
            // The drawer's only entry, titled with the stored app name and shown with the list
            // icon.
            this.navigationDrawers.add(new NavigationDrawer(appName, R.drawable.ic_menu_list));

            // Verificar se listView não é null antes de usar
            if (this.listView != null)
            {
                // Removes the divider drawable while still applying a dimension resource as the
                // divider height.
                this.listView.setDivider(null);
                this.listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.spacing_drawer_divider_height));
                this.listView.setOnItemClickListener(new ItemClickListener());

                this.drawerAdapter = new NavigationDrawerAdapter(this, navigationDrawers);
                this.listView.setAdapter(drawerAdapter);
            }

            setupActionBar();
            setupDrawerToggle();

            // Selects the first entry only on a fresh start; when the activity is recreated, the
            // fragment restored by the fragment manager is kept instead of being replaced.
            if (savedInstanceState == null)
            {
                selectItem(0);
            }
        }

        catch (Exception e)
        {
            // Erro ao inicializar views
        }
    }

    /**
     * Colors the action bar from the THEME_COLOR preference, where 0 means unset; in that case it
     * falls back to the Spanish dark color when LocaleUtils reports Spanish, and to the English
     * one otherwise. It then enables the home/up button so the drawer toggle icon can show.
     */
    private void setupActionBar()
    {
        if (destroyed || getSupportActionBar() == null)
        {
            return;
        }

        try
        {
            PreferenceStore prefs = getThemePreferences();
            int themeColor = prefs.getInt("THEME_COLOR", 0);

            if (themeColor == 0)
            {
                themeColor = ContextCompat.getColor(this, LocaleUtils.isSpanish(this) ? R.color.theme_dark_es : R.color.theme_dark_en);
            }

            // This also skips a fallback color that resolves to 0, leaving the default bar
            // background in place.
            if (themeColor != 0)
            {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(themeColor));
            }

            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        catch (Exception e)
        {
            // Erro ao configurar ActionBar
        }
    }

    /**
     * The toggle switches the title to the app name when the drawer opens and back to the selected
     * entry's title when it closes, rebuilding the options menu each time. It only takes effect
     * after it is registered as a drawer listener at the end of this method.
     */
    private void setupDrawerToggle()
    {
        if (destroyed || drawerLayout == null)
        {
            return;
        }

        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close)
        {
            @Override
            public void onDrawerOpened(View view)
            {
                super.onDrawerOpened(view);
                if (!destroyed && getSupportActionBar() != null)
                {
                    try
                    {
                        String appName = getSPUtil().getString("LIST_OF_LIST_APP_NAME_STRING", "");
                        String t1 = getString(R.color.lbl_revision_status_abbreviated);
                        final String appTitle = HtmlUtils.getHtmlTitle(t1, appName);
                        getSupportActionBar().setTitle(HtmlCompat.fromHtml(appTitle, HtmlCompat.FROM_HTML_MODE_LEGACY));
                        supportInvalidateOptionsMenu();
                    }
                    catch (Exception e)
                    {
                        // Erro ao atualizar título
                    }
                }
            }

            @Override
            public void onDrawerClosed(View drawerView)
            {
                super.onDrawerClosed(drawerView);
                if (!destroyed && getSupportActionBar() != null)
                {
                    try
                    {
                        if (navigationDrawers != null && selectedPosition < navigationDrawers.size())
                        {
                            String t1 = getString(R.color.lbl_revision_status_abbreviated);
                            String t2 = ((NavigationDrawer) navigationDrawers.get(selectedPosition)).getTitle();
                            final String appTitle = HtmlUtils.getHtmlTitle(t1, t2);
                            getSupportActionBar().setTitle(HtmlCompat.fromHtml(appTitle, HtmlCompat.FROM_HTML_MODE_LEGACY));
                            supportInvalidateOptionsMenu();
                        }
                    }
                    catch (Exception e)
                    {
                        // Erro
                    }
                }
            }
        };

        // Without this registration, neither the title callbacks nor the toggle icon's open/close
        // state would follow the drawer.
        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * Does nothing unless an introduction string is stored; the null default marks that it is
     * absent. It uses its own AppDialogManager built with a web link string, and resolves the
     * theme color with the same fallback as setupActionBar.
     */
    private void showIntroduction()
    {
        if (destroyed)
        {
            return;
        }

        String appIntroduction = getSPUtil().getString("LIST_OF_LIST_APP_INTRODUCTION", null);

        if (appIntroduction != null)
        {
            try
            {
                String appName = getSPUtil().getString("LIST_OF_LIST_APP_NAME_STRING", "");
                AppDialogManager dialogManager = new AppDialogManager(this, getString(R.string.link_web_bibliasagrada));

                int themeColor = getThemePreferences().getInt("THEME_COLOR", 0);
                if (themeColor == 0)
                {
                    themeColor = ContextCompat.getColor(this, LocaleUtils.isSpanish(this) ? R.color.theme_dark_es : R.color.theme_dark_en);
                }

                dialogManager.showWelcomeDialog(
                        appName,
                        this,
                        R.drawable.header_icon,
                        getString(R.string.lbl_welcome_to),
                        appIntroduction,
                        getString(R.string.title_txt),
                        themeColor
                );
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called on every resume. It collects the feedback strings and a day interval, read as an int
     * from a string resource, and passes them to showRateApp, which decides what to show.
     */
    private void showRateDialog()
    {
        if (destroyed || dialogHelper == null)
        {
            return;
        }

        try
        {
            String libFeedback = getString(R.string.lib_feedback);
            String libFeedbackForm = getString(R.string.lib_feedback_form_start);
            String libFeedbackDialog = getString(R.string.lib_feedback_dialog);
            String libFeedbackOptional = getString(R.string.lib_feedback_optional);
            String libFeedbackLink = getString(R.string.lib_feedback_link);
            int daysBeforeNextRating = ResourceUtils.getInt(this, R.string.lib_days_before_next_rating);

            dialogHelper.showRateApp(this, R.drawable.header_icon, libFeedback, libFeedbackForm, libFeedbackDialog, libFeedbackOptional, libFeedbackLink, daysBeforeNextRating);
        }
        catch (Exception e)
        {
            // Erro ao mostrar diálogo
        }
    }

    /**
     * Teardown order matters. The flag is set first so that callbacks arriving now return early.
     * Next, requests with the default tag are cancelled and the queue is stopped. Then the
     * listeners and the adapter are detached, every held reference is cleared, and super is called
     * last.
     */
    @Override
    protected void onDestroy()
    {
        destroyed = true;

        // 1. Cancelar requests
        cancelPendingRequests("ListOfListActivity");

        if (this.requestQueue != null)
        {
            this.requestQueue.cancelAll("ListOfListActivity");
            this.requestQueue.stop();
            // Cleared so that nothing keeps a handle to the stopped queue.
            this.requestQueue = null;
        }

        imageLoader = null;

        // 2. Remover listeners
        if (drawerLayout != null && drawerToggle != null)
        {
            // Detached so that drawer events after teardown do not reach the toggle's callbacks.
            drawerLayout.removeDrawerListener(drawerToggle);
        }

        if (listView != null)
        {
            listView.setOnItemClickListener(null);
            listView.setAdapter(null);
        }

        // 3. NULL todas as referências
        drawerLayout = null;
        listView = null;
        drawerToggle = null;
        navigationDrawers = null;
        drawerAdapter = null;
        dialogHelper = null;
        runTimePreferences = null;
        themePreferences = null;
        auxPreferences = null;

        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * On every resume that is not finishing, stores the current time as the last run and then
     * requests the rate dialog; an exception from either is swallowed.
     */
    @Override
    protected void onResume()
    {
            super.onResume();

            // Verificar se Activity está destruída ou terminando
            if (destroyed || isFinishing())
            {
                return;
            }

            try
            {
                recordRunTime();
                showRateDialog();
            }

            catch (Exception e)
            {
                // Erro ao mostrar diálogo
            }
    }

    /**
     * The View parameter gives this method the shape of a layout onClick handler. It stores
     * enabled as false and leaves lastRun untouched.
     */
    public void disableNotification(View ignored)
    {
        if (runTimePreferences != null)
        {
            runTimePreferences.putBoolean("enabled", false);
        }
    }

    /**
     * Stamps lastRun with the current time before setting enabled to true, so re-enabling also
     * counts as a run.
     */
    public void enableNotification(View ignored)
    {
        if (runTimePreferences != null)
        {
            runTimePreferences.putLong("lastRun", System.currentTimeMillis());
            runTimePreferences.putBoolean("enabled", true);
        }
    }

    public void recordRunTime()
    {
        if (runTimePreferences != null)
        {
            runTimePreferences.putLong("lastRun", System.currentTimeMillis());
        }
    }

    /**
     * Creates the queue lazily from the application context, so the queue itself holds no
     * reference to this activity. It returns null once the activity is destroyed, so callers must
     * check for null.
     */
    public RequestQueue getRequestQueue()
    {
        // Verificar se Activity está destruída
        if (destroyed)
        {
            return null;
        }

        if (this.requestQueue == null)
        {
            this.requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return this.requestQueue;
    }

    /**
     * Calls getRequestQueue only for its side effect of making sure the queue exists. The loader
     * is built once on that queue with a new BitmapCache, so the cache lasts as long as the
     * loader.
     */
    public ImageLoader getImageLoader()
    {
        // Verificar se Activity está destruída
        if (destroyed)
        {
            return null;
        }

        getRequestQueue();

        if (this.requestQueue != null && imageLoader == null)
        {
            this.imageLoader = new ImageLoader(this.requestQueue, new BitmapCache());
        }

        return this.imageLoader;
    }

    public void addToRequestQueue(Request<?> req, String tag)
    {
        // Verificar se Activity está destruída
        if (destroyed)
        {
            return;
        }

        // A null or empty tag falls back to the default tag that onDestroy cancels; requests with
        // a custom tag are not matched by those cancelAll calls, although the queue is stopped
        // anyway.
        req.setTag(TextUtils.isEmpty(tag) ? "ListOfListActivity" : tag);

        RequestQueue queue = getRequestQueue();
        if (queue != null)
        {
            queue.add(req);
        }
    }

    public void addToRequestQueue(Request<?> req)
    {
        // Verificar se Activity está destruída
        if (destroyed)
        {
            return;
        }

        req.setTag("ListOfListActivity");

        RequestQueue queue = getRequestQueue();
        if (queue != null)
        {
            queue.add(req);
        }
    }

    /**
     * Does nothing if no queue has been created yet.
     */
    public void cancelPendingRequests(Object tag)
    {
        if (requestQueue != null)
        {
            requestQueue.cancelAll(tag);
        }
    }

    /**
     * Inflates the action menu and, every time the menu is built, sets the title back to the app
     * name.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (destroyed)
        {
            return false;
        }

        getMenuInflater().inflate(R.menu.activity_actions, menu);

        String appName = getSPUtil().getString("LIST_OF_LIST_APP_NAME_STRING", "");
        if (appName != null && getSupportActionBar() != null)
        {
            String t1 = getString(R.color.lbl_revision_status_abbreviated);
            final String appTitle = HtmlUtils.getHtmlTitle(t1, appName);
            getSupportActionBar().setTitle(HtmlCompat.fromHtml(appTitle, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Lets the toggle consume clicks on the home icon to open or close the drawer before
        // normal menu handling runs.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null)
        {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Syncing after restore makes the toggle indicator match the drawer's restored open or closed
     * state.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null)
        {
            drawerToggle.syncState();
        }
    }

    /**
     * Goes to the dashboard through the base class interstitial helper, applies the closing
     * animation and finishes, so this activity does not stay on the back stack.
     */
    @Override
    public void onMyBackPressed()
    {
        startActivityWithInterstitial(DashboardActivity.class, getInterstitialStep(), new Intent(this, DashboardActivity.class));
        overridePendingTransition(R.anim.close_next, R.anim.close_main);
        finish();
    }
}

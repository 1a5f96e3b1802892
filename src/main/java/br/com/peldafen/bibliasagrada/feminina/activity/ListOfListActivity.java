/*
 * Hosts a one-item navigation drawer whose only entry shows ContentFragment. onCreate creates
 * appPrefs and the rate dialog helper, then calls setupDrawer, which builds the drawer list and
 * action bar and attaches an ActionBarDrawerToggle. On a fresh start it selects item 0. It then
 * shows a welcome dialog while LIST_OF_LIST_APP_INTRODUCTION is set. drawerToggle and appPrefs
 * exist only after onCreate, so the configuration, menu, post-create and notification methods
 * depend on it running first. It also offers a lazily created Volley request queue and image
 * loader with tag-based cancel, plus lastRun and enabled preferences that feed
 * RecentRunCheckService.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.adapter.DrawerAdapter;
import br.com.peldafen.bibliasagrada.feminina.async.ImageCache;
import br.com.peldafen.bibliasagrada.feminina.fragment.ContentFragment;
import br.com.peldafen.bibliasagrada.feminina.model.DrawerItem;
import br.com.peldafen.bibliasagrada.feminina.service.RecentRunCheckService;
import br.com.apps.utils.ActivityNavigator;
import br.com.apps.utils.HtmlColorUtils;
import br.com.apps.utils.LocaleSwitcher;
import br.com.apps.utils.PreferenceStore;
import br.com.apps.utils.RateAppDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

public class ListOfListActivity extends BaseActivity2 {

	/**
	 * Forwards the tapped drawer position to selectItem, which swaps the fragment and retitles the
	 * bar.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}

	private RequestQueue requestQueue;
	private ImageLoader imageLoader;

	/**
	 * instance is set only at the end of setupDrawer, so getInstance returns null before that
	 * point.
	 */
	private ListOfListActivity instance;

	private List<DrawerItem> menuItems;

	private PreferenceStore appPrefs;
	private PreferenceStore secondaryPrefs;
	private boolean showNotRelevantAds;
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	/**
	 * The last selected drawer position; onDrawerClosed uses it to choose which item's title to
	 * show.
	 */
	private int currentPosition;

	public boolean active = false;
	public final String logTag = ListOfListActivity.class
			.getSimpleName();
	private RateAppDialog dialogHelper = null;
	private ActionBarDrawerToggle drawerToggle;
	private PreferenceStore prefsHelper;

	private void selectItem(int position) {

		// The position is recorded before the switch, so it changes even when no fragment is built
		// for it.
		currentPosition = position;

		String title = getString(R.string.share_via);

		Fragment fragment = null;

		// Only position 0 maps to a fragment; any other position falls to the error log and leaves
		// the screen unchanged.
		switch (position) {
		case 0:
			fragment = new ContentFragment();
			break;
		}

		if (fragment != null) {

			// update the main content by replacing fragments
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			// commitAllowingStateLoss lets the swap go through after the state has been saved, at
			// the cost of losing this transaction if the activity is restored.
			transaction.replace(R.id.frame_container, fragment)
					.commitAllowingStateLoss();


			// update selected item and title, then close the drawer
			drawerList.setItemChecked(position, true);
			drawerList.setSelection(position);

			String actionBarColor = getString(R.color.action_bar_title_color);
			// The title comes from the drawer item at currentPosition and is colorized, then
			// parsed from HTML for the bar.
			String itemStr = menuItems.get(currentPosition).getTitle();
			itemStr = HtmlColorUtils.colorize(actionBarColor, itemStr);

			getSupportActionBar().setTitle(HtmlCompat.fromHtml(itemStr, 0));

			drawerLayout.closeDrawer(drawerList);
		} else {
			// error in creating fragment
			Log.e("HarpaActivity", "Error in creating fragment");
		}
	}

	/**
	 * Lazily builds a PreferenceStore on this activity; it is separate from appPrefs, which is
	 * built on the application context.
	 */
	private PreferenceStore getPrefsHelper() {

		if (prefsHelper == null) {
			prefsHelper = new PreferenceStore(this);
		}

		return prefsHelper;
	}

	private void setupDrawer(Bundle savedInstanceState) {

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.list_slidermenu);

		// The drawer holds a single item titled with LIST_OF_LIST_APP_NAME_STRING, or with an
		// empty string when that preference is missing.
		menuItems = new ArrayList<>();

		// load slide menu items
		String listOfListAppName = this.getAppPreferences()
				.getString("LIST_OF_LIST_APP_NAME_STRING",
						"");
		menuItems.add(new DrawerItem(listOfListAppName,
				R.drawable.home));

		drawerList.setDivider(null);
		// Removes the drawable divider and keeps the list_divider dimension as the gap between
		// rows.
		drawerList.setDividerHeight(getResources().getDimensionPixelSize(
				R.dimen.list_divider));

		drawerList.setOnItemClickListener(new DrawerItemClickListener());

		DrawerAdapter adapter = new DrawerAdapter(this, menuItems);

		drawerList.setAdapter(adapter);

		// sets the Default Color
		int defaultColor = getPrefsHelper().getInt(
				"THEME_COLOR", 0);

		if (defaultColor == 0) {
			defaultColor = ContextCompat.getColor(this,
					R.color.theme_female);
		}

		// After the fallback, the else branch runs only when theme_female itself resolves to 0.
		if (defaultColor != 0) {
			getSupportActionBar().setBackgroundDrawable(
					new ColorDrawable(defaultColor));
		} else {
			// sets the default color
			getSupportActionBar().setBackgroundDrawable(
					new ColorDrawable(ContextCompat.getColor(this, R.color.theme_female)));
		}

		// enabling action bar app icon and behaving it as toggle button
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		String title = getAppPreferences().getString(
				"dictAppName", "");

		// The toggle ties the home button to the drawer; both accessibility descriptions use the
		// yes string.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				R.string.yes, // nav drawer open - description for
								// accessibility
				R.string.yes // nav drawer close - description for
				// accessibility
		) {
			// On close, the bar shows the selected item's title again, and the options menu is
			// invalidated so it is rebuilt.
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				String actionBarColor = getString(R.color.action_bar_title_color);
				String itemStr = menuItems.get(currentPosition).getTitle();
				itemStr = HtmlColorUtils.colorize(actionBarColor, itemStr);

				getSupportActionBar().setTitle(HtmlCompat.fromHtml(itemStr, 0));
				// calling onPrepareOptionsMenu() to show action bar icons
				supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);

				// On open, the bar shows the app-name preference instead of the item title.
				String lolAppName = getAppPreferences()
						.getString(
								"LIST_OF_LIST_APP_NAME_STRING",
								"");

				String actionBarColor = getString(R.color.action_bar_title_color);
				String colorizedAppName = HtmlColorUtils.colorize(
						actionBarColor, lolAppName);

				getSupportActionBar().setTitle(HtmlCompat.fromHtml(colorizedAppName, 0));
				// calling onPrepareOptionsMenu() to hide action bar icons
				supportInvalidateOptionsMenu();
			}
		};

		drawerLayout.addDrawerListener(drawerToggle);

		// When restoring, the fragment manager brings back the previous fragment, so item 0 is
		// selected only on a fresh start.
		if (savedInstanceState == null) {
			// on first time display view for first nav item
			selectItem(0);
		}

		this.instance = this;

	}

	private void showRateAppDialog() {

		String dialogTitle = getString(R.string.rate_app_title);
		String dialogMsg = getString(R.string.rate_app_msg);
		String storeUrl = getString(R.string.url_rate_app);
		String positiveButton = getString(R.string.rate_app_now);
		String negativeButton = getString(R.string.rate_app_later);
		// The step comes from LocaleSwitcher for STEP_RATE_APP and is passed with the texts and
		// store URL to the helper built in onCreate.
		int step = LocaleSwitcher.getStep(this,
				R.string.STEP_RATE_APP);

		this.dialogHelper.showRateDialog(this, R.drawable.icon,
				dialogTitle, dialogMsg, storeUrl, positiveButton,
				negativeButton, step);
	}

	/**
	 * starts the service that checks for recent runs.
	 */
	private void startNotificationService() {

		// The first call, with no lastRun stored, turns notifications on and stamps the time.
		// Later calls only refresh lastRun, so an earlier choice to disable notifications is kept.
		if (!appPrefs.contains("lastRun")) {
			// when first enabling the notifications, sets the last run
			// to current time.
			enableNotification(null);
		} else {
			// Sets the last run to current time
			updateLastRun();
		}

		Log.v(logTag, "Starting CheckRecentRun service...");
		// The service is started after lastRun is written.
		this.startService(new Intent(this, RecentRunCheckService.class));

	}

	public <T> void addToRequestQueue(Request<T> request) {
		// Requests added here are tagged with logTag, so cancelPendingRequests(logTag) removes
		// them as a group.
		request.setTag(this.logTag);
		getRequestQueue().add(request);
	}

	public <T> void addToRequestQueueWithTag(Request<T> request, String tag) {
		// A null or empty tag falls back to logTag.
		request.setTag(TextUtils.isEmpty(tag) ? this.logTag : tag);
		getRequestQueue().add(request);
	}

	public void cancelPendingRequests(Object tag) {
		// If the queue was never created, nothing was queued, so there is nothing to cancel.
		if (this.requestQueue != null) {
			this.requestQueue.cancelAll(tag);
		}
	}

	public ImageLoader getImageLoader() {
		// Creates the queue first, since the ImageLoader below reads the field directly rather
		// than through the getter.
		getRequestQueue();

		if (this.imageLoader == null) {
			this.imageLoader = new ImageLoader(this.requestQueue,
					new ImageCache());
		}

		return this.imageLoader;
	}

	public synchronized ListOfListActivity getInstance() {
		return instance;
	}

	public RequestQueue getRequestQueue() {

		// The queue is created on first use and reused for every later request.
		if (this.requestQueue == null) {
			this.requestQueue = Volley.newRequestQueue(this);
		}

		return this.requestQueue;
	}

	public void updateLastRun() {
		// Stores the current wall-clock time in milliseconds under lastRun.
		appPrefs.putLong("lastRun",
				System.currentTimeMillis());
	}

	/**
	 * disables the notifications
	 * 
	 * @param view
	 *            the clicked view
	 */
	public void disableNotification(View view) {

		// Only the enabled flag is cleared; lastRun keeps its value.
		appPrefs.putBoolean("enabled", false);

		Log.v(logTag, "Notifications disabled");

	}

	/**
	 * enables the notifications
	 * 
	 * @param view
	 *            the clicked view
	 */
	public void enableNotification(View view) {

		// initialize the last run time to now
		appPrefs.putLong("lastRun",
				System.currentTimeMillis());
		appPrefs.putBoolean("enabled", true);
		Log.v(logTag, "Notifications enabled");

	}

	@Override
	public void onBackPressed() {
	    // After the parent's back handling, the dashboard is launched, the right-slide transition
	    // applied and this activity finished.
	    super.onBackPressed();

        ActivityNavigator.launch(this,
        		DashboardActivity.class);

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

        finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle needs configuration changes forwarded so its indicator matches the new
		// layout.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);


		Application application = this.getApplication();

		String appName = this.getAppPreferences()
				.getString("LIST_OF_LIST_APP_NAME_STRING",
						"");

		this.appPrefs = new PreferenceStore(
				application);
		this.dialogHelper = new RateAppDialog(this,
				appName);

		setupDrawer(savedInstanceState);

		// The value is read once at creation and kept for the activity's lifetime.
		this.showNotRelevantAds = this.getAppPreferences()
				.getBoolean(
						"SHOW_NOT_RELEVANTS_ADS", false);

		// show the App's introduction dialog
		String appIntroduction = this.getAppPreferences()
				.getString(
						"LIST_OF_LIST_APP_INTRODUCTION", null);

		// The welcome dialog shows on every creation while the introduction preference is set,
		// since nothing here clears it.
		if (appIntroduction != null) {

			String headerTitle = getString(R.string.welcome_title);

			// This dialog object is separate from dialogHelper and is built with the app_name
			// resource rather than the preference name.
			RateAppDialog dialog = new RateAppDialog(
					this, getString(R.string.app_name));

			String positiveButton = getString(R.string.ok);

			int defaultBackgroundColor = getPrefsHelper()
					.getInt("THEME_COLOR",
							0);

			// Uses the same THEME_COLOR, then theme_female, fallback as the action bar.
			if (defaultBackgroundColor == 0) {
				defaultBackgroundColor = ContextCompat.getColor(this,
						R.color.theme_female);
			}

			dialog.showWelcomeDialog(appName, this, R.drawable.icon,
					headerTitle, appIntroduction, positiveButton, defaultBackgroundColor);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);

		// Each time the menu is created, the bar title is reset to the app-name preference.
		String listOfListAppName = this.getAppPreferences()
				.getString("LIST_OF_LIST_APP_NAME_STRING",
						"");

		String actionBarColor = getString(R.string.action_bar_title_color);
		String itemStr = HtmlColorUtils.colorize(actionBarColor, listOfListAppName);
		getSupportActionBar().setTitle(HtmlCompat.fromHtml(itemStr, 0));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// syncState runs after restoration so the drawer indicator matches the restored open or
		// closed state.
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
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
	protected void onDestroy() {
		if (this.requestQueue != null) {
			this.requestQueue.stop();
		}
		super.onDestroy();
	}

}

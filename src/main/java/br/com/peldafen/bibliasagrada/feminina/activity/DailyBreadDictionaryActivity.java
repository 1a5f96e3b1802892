/*
 * Hosts a one-entry navigation drawer that shows a daily-bread fragment, and offers a lazily built
 * Volley request queue and image loader to the code it hosts. onCreate creates the preference
 * store and rate dialog, then builds the drawer, which on first creation selects item 0 to place
 * the fragment and set the title. The drawer toggle is kept in step with the action bar through
 * onPostCreate, onConfigurationChanged and onOptionsItemSelected, so it must exist before those
 * run. Titles come from stored preferences and pass through HtmlColorUtils.colorize and
 * HtmlCompat.fromHtml before display.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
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

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.adapter.DrawerAdapter;
import br.com.peldafen.bibliasagrada.feminina.async.ImageCache;
import br.com.peldafen.bibliasagrada.feminina.fragment.DailyBreadFragment;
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

public class DailyBreadDictionaryActivity extends BaseActivity2 {
	public boolean adsEnabled = false;
	public final String tag = DailyBreadDictionaryActivity.class.getSimpleName();
	private DailyBreadDictionaryActivity instance;
	private List<DrawerItem> drawerItems;
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Index into drawerItems of the last selected entry; onDrawerClosed reads it back to restore
	 * the title, so it must stay a valid index. After recreation it is back to 0, because
	 * selectItem is not called again.
	 */
	private int selectedPosition;
	private PreferenceStore settings;
	private PreferenceStore secondarySettings;
	private PreferenceStore tertiarySettings;
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;
	private RateAppDialog rateDialog = null;

	private class ItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			selectItem(position);
		}
	}

	/**
	 * Swaps the fragment for the chosen drawer index, checks and scrolls to that row, sets the
	 * colored title and closes the drawer. Only index 0 maps to a fragment here; any other index
	 * leaves fragment null, so nothing changes on screen and an error is logged.
	 */
	private void selectItem(int position)
	{
		Fragment fragment = null;
		selectedPosition = position;

		switch (position)
		{
			case 0:
				fragment = new DailyBreadFragment();
				break;
		}

		if (fragment != null)
		{
			FragmentManager fragmentManager = getSupportFragmentManager();

			// commitAllowingStateLoss lets the replace run even after the state has been saved, at
			// the cost that such a change can be lost if the activity is later restored.
			fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commitAllowingStateLoss();
			drawerList.setItemChecked(position, true);
			drawerList.setSelection(position);
			String titleText = drawerItems.get(selectedPosition).getTitle();
			titleText = HtmlColorUtils.colorize(getString(R.color.action_bar_title_color), titleText);
			getSupportActionBar().setTitle(HtmlCompat.fromHtml(titleText, Html.FROM_HTML_MODE_LEGACY));
			drawerLayout.closeDrawer(drawerList);
		}
		else
		{
			Log.e("HarpaActivity", "Error in creating fragment");
		}
	}

	/**
	 * Must run after setContentView because it looks up the drawer views, and before onPostCreate,
	 * which calls syncState on the toggle built here.
	 */
	private void setupDrawer(Bundle savedInstanceState)
	{
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.list_slidermenu);
		drawerItems = new ArrayList<>();
		// The single drawer entry takes its title from the stored "dictAppName" value, which
		// defaults to an empty string.
		String appTitle = getPreferenceStore().getString("dictAppName", "");
		drawerItems.add(new DrawerItem(appTitle, R.drawable.home));
		drawerList.setDivider(null);
		drawerList.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider));
		drawerList.setOnItemClickListener(new ItemClickListener());
		DrawerAdapter adapter = new DrawerAdapter(this, drawerItems);
		drawerList.setAdapter(adapter);

		// A zero from getActionBarColor is treated as unset, so the theme color resource is used
		// instead.
		int drawerBackground = this.getActionBarColor();

		if (drawerBackground != 0)
		{
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(drawerBackground));
		}
		else
		{
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.theme)));
		}

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		String appName = getPreferenceStore().getString("dictAppName", "");
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.yes, R.string.yes)
		{
			// Closing the drawer restores the selected entry's title, while opening it shows the
			// "appNameStringDictionary" value. Both are colorized and parsed as HTML so that any
			// markup in the stored text is rendered.
			public void onDrawerClosed(View view)
			{
				super.onDrawerClosed(view);
				String titleText = drawerItems.get(selectedPosition).getTitle();
				titleText = HtmlColorUtils.colorize(getString(R.color.action_bar_title_color), titleText);
				getSupportActionBar().setTitle(HtmlCompat.fromHtml(titleText, Html.FROM_HTML_MODE_LEGACY));
				supportInvalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView)
			{
				super.onDrawerOpened(drawerView);
				String appName = getPreferenceStore().getString("appNameStringDictionary", "");
				appName = HtmlColorUtils.colorize(getString(R.color.action_bar_title_color), appName);

				getSupportActionBar().setTitle(HtmlCompat.fromHtml(appName, Html.FROM_HTML_MODE_LEGACY));
				supportInvalidateOptionsMenu();
			}
		};

		drawerLayout.addDrawerListener(drawerToggle);

		// Only on first creation; on recreation the FragmentManager restores the existing
		// fragment, and selecting again would replace it with a new one.
		if (savedInstanceState == null)
		{
			selectItem(0);
		}

		// getInstance returns null until this assignment has run.
		instance = this;
	}

	/**
	 * Builds the rating prompt from string resources and the step returned by
	 * LocaleSwitcher.getStep. rateDialog must already have been created in onCreate, or this call
	 * fails.
	 */
	private void showRateDialog()
	{
		String title = getString(R.string.rate_app_title);
		String message = getString(R.string.rate_app_msg);
		String url = getString(R.string.url_rate_app);
		String remindMeLater = getString(R.string.rate_app_now);
		String noThanks = getString(R.string.rate_app_later);
		int icon = R.drawable.icon;
		int stepToSet = LocaleSwitcher.getStep(this, R.string.STEP_RATE_APP);

		rateDialog.show(this, icon, title, message, url, remindMeLater, noThanks, stepToSet);
	}

	/**
	 * On the first run, when no "lastRun" timestamp exists, enableNotification stores the
	 * timestamp and also sets the enabled flag. Later runs only refresh the timestamp. Either way,
	 * RecentRunCheckService is then started.
	 */
	private void checkNotificationSchedule()
	{
		if (!this.settings.contains("lastRun"))
		{
			this.enableNotification(null);
		}
		else
		{
			this.updateLastRun();
		}

		Log.v(tag, "Starting CheckRecentRun service...");
		startService(new Intent(this, RecentRunCheckService.class));
	}

	public <T> void addRequest(Request<T> request)
	{
		request.setTag(this.tag);
		this.getRequestQueue().add(request);
	}

	public <T> void addRequestWithTag(Request<T> request, String tag)
	{
		// TextUtils.isEmpty also covers null, so a null or empty tag falls back to the class
		// simple name, the same tag addRequest uses, which lets cancelRequests drop them together.
		request.setTag(TextUtils.isEmpty(tag) ? this.tag : tag);
		this.getRequestQueue().add(request);
	}

	public void cancelRequests(Object tag)
	{
		// Skips cancelling when no queue was ever built, so cancelling never creates a queue.
		if (this.requestQueue != null)
		{
			this.requestQueue.cancelAll(tag);
		}
	}

	public ImageLoader getImageLoader()
	{
		// Called for its side effect: it guarantees requestQueue is non-null before the image
		// loader is built on it. Each is created once and then reused.
		this.getRequestQueue();

		if (this.imageLoader == null)
		{
			this.imageLoader = new ImageLoader(this.requestQueue, new ImageCache());
		}

		return this.imageLoader;
	}

	public synchronized DailyBreadDictionaryActivity getInstance()
	{
		return this.instance;
	}

	public RequestQueue getRequestQueue()
	{
		if (this.requestQueue == null)
		{
			this.requestQueue = Volley.newRequestQueue(this);
		}

		return this.requestQueue;
	}

	public void updateLastRun()
	{
		// Stores the current time in milliseconds since the epoch, the same value
		// enableNotification writes.
		settings.putLong("lastRun", System.currentTimeMillis());
	}

	public void disableNotification(View v)
	{
		settings.putBoolean("enabled", false);
		Log.v(tag, "Notifications disabled");
	}

	public void enableNotification(View v)
	{
		settings.putLong("lastRun", System.currentTimeMillis());
		settings.putBoolean("enabled", true);
		Log.v(tag, "Notifications enabled");
	}

	@Override
	public void onBackPressed()
	{
		// super.onBackPressed runs first; then the dashboard is opened with a slide animation and
		// this activity is finished.
		super.onBackPressed();

		ActivityNavigator.navigateTo(this, DashboardActivity.class);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The toggle must see configuration changes to keep its drawer indicator in step with the
		// new configuration.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		Application application = getApplication();
		String appName = getPreferenceStore().getString("appNameStringDictionary", "");
		// settings is built from the Application context and must exist before any of the
		// notification methods write to it.
		this.settings = new PreferenceStore(application);
		this.rateDialog = new RateAppDialog(this, appName);
		setupDrawer(savedInstanceState);
		getPreferenceStore().putBooleanIfAbsent("SHOW_NOT_RELEVANTS_ADS", false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		String appName = getPreferenceStore().getString("dictAppName", "");

		// The title is replaced only when a non-empty name is stored; with the default empty
		// string, the title set by selectItem remains.
		if (!appName.equals("") && !(drawerLayout != null && drawerList != null && drawerLayout.isDrawerOpen(drawerList)))
		{
			appName = HtmlColorUtils.colorize(getString(R.string.action_bar_title_color), appName);
			getSupportActionBar().setTitle(HtmlCompat.fromHtml(appName, Html.FROM_HTML_MODE_LEGACY));
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Pass the event to ActionBarDrawerToggle, if it returns true, then it has handled the app icon touch event
		if (drawerToggle.onOptionsItemSelected(item))
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// syncState aligns the indicator with the drawer's current open state after any restore.
		// drawerToggle was built during onCreate, so it is ready here.
		drawerToggle.syncState();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		if (this.requestQueue != null)
		{
			this.requestQueue.stop();
		}

		super.onDestroy();
	}
}

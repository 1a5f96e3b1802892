/*
 * Hosts a two-entry navigation drawer: the first entry shows a dictionary fragment, and the second
 * opens DictionaryFavoritesActivity as a separate screen. onCreate only prepares the content view,
 * preference store and rate dialog, while the drawer and its toggle are built in onPostCreate.
 * Every member that touches drawerToggle, drawerList or drawerItems therefore depends on
 * onPostCreate having run. A lazily created Volley queue and image loader are offered to hosted
 * code, and requests are tagged so they can be cancelled together.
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
import br.com.peldafen.bibliasagrada.feminina.fragment.DictionaryFragment;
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

public class DictionaryActivity extends BaseActivity2 {
	public boolean adsEnabled = false;
	public final String tag = DictionaryActivity.class.getSimpleName();
	private DictionaryActivity instance;
	private List<DrawerItem> drawerItems;
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Index of the last tapped drawer row. It can become 1 when favorites is chosen, and
	 * onDrawerClosed then shows that entry's title.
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
	 * For example, tapping row 1 sets selectedPosition to 1 and starts the favorites activity but
	 * leaves fragment null. The else branch then logs, the drawer is not closed, and the previous
	 * fragment stays in the frame. Only row 0 replaces the frame with a new DictionaryFragment.
	 */
	private void selectItem(int position)
	{
		Fragment fragment = null;
		selectedPosition = position;

		switch (position)
		{
			case 0:
				fragment = new DictionaryFragment();
				break;
			case 1:
				ActivityNavigator.open(this, DictionaryFavoritesActivity.class);
				break;
		}

		if (fragment != null)
		{
			FragmentManager fragmentManager = getSupportFragmentManager();

			// commitAllowingStateLoss permits the replace after state has been saved; a change
			// made then can be lost on restore.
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
	 * Runs from onPostCreate, after setContentView in onCreate, so the view lookups succeed. The
	 * order of drawerItems must match the switch in selectItem: row 0 is home and row 1 is
	 * favorites. Adding or reordering entries means updating both places.
	 */
	private void setupDrawer(Bundle savedInstanceState)
	{
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.list_slidermenu);
		drawerItems = new ArrayList<>();
		String appTitle = getPreferenceStore().getString("dictAppName", "");
		drawerItems.add(new DrawerItem(appTitle, R.drawable.home));
		drawerItems.add(new DrawerItem(getString(R.string.favorites), R.drawable.favorites2));
		drawerList.setDivider(null);
		drawerList.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider));
		drawerList.setOnItemClickListener(new ItemClickListener());
		DrawerAdapter adapter = new DrawerAdapter(this, drawerItems);
		drawerList.setAdapter(adapter);

		int drawerBackground = this.getActionBarColor();

		// A zero color from getActionBarColor counts as unset, and the theme color is used
		// instead.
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
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.no, R.string.yes)
		{
			// On close, the title returns to the selected entry. On open, it shows the stored
			// "appNameStringDictionary" value. Both are colorized and parsed as HTML.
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

		// Only a fresh start selects row 0. Because this method runs again on every onPostCreate,
		// the drawer is rebuilt after recreation while the restored fragment is kept.
		if (savedInstanceState == null)
		{
			selectItem(0);
		}

		// getInstance returns null until onPostCreate has reached this line.
		instance = this;
	}

	/**
	 * Gathers the rating strings and the LocaleSwitcher step, then shows the dialog created in
	 * onCreate.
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
	 * With no stored "lastRun", enableNotification writes both the timestamp and the enabled flag.
	 * Otherwise only the timestamp is refreshed. The RecentRunCheckService is started in both
	 * cases.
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
		// A null or empty tag falls back to the class simple name, so cancelRequests(tag) can
		// cancel these alongside requests added with addRequest.
		request.setTag(TextUtils.isEmpty(tag) ? this.tag : tag);
		this.getRequestQueue().add(request);
	}

	public void cancelRequests(Object tag)
	{
		// Cancelling without an existing queue does nothing and does not build one.
		if (this.requestQueue != null)
		{
			this.requestQueue.cancelAll(tag);
		}
	}

	public ImageLoader getImageLoader()
	{
		// Ensures the queue exists before the image loader wraps it. Both objects are built once
		// and then shared.
		this.getRequestQueue();

		if (this.imageLoader == null)
		{
			this.imageLoader = new ImageLoader(this.requestQueue, new ImageCache());
		}

		return this.imageLoader;
	}

	public synchronized DictionaryActivity getInstance()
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
		// Milliseconds since the epoch, also written by enableNotification.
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
		// drawerToggle is only assigned in onPostCreate, so a configuration change delivered
		// before that would reach a null field.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		Application application = getApplication();
		String appName = getPreferenceStore().getString("dictAppName", "");
		// The PreferenceStore is bound to the Application and must exist before the notification
		// methods use it.
		this.settings = new PreferenceStore(application);
		this.rateDialog = new RateAppDialog(this, appName);
		getPreferenceStore().putBooleanIfAbsent("SHOW_NOT_RELEVANTS_ADS", false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		String appName = getPreferenceStore().getString("dictAppName", "");

		// Only null is excluded here, so a stored empty name still replaces the title with an
		// empty one.
		if (appName != null && !(drawerLayout != null && drawerList != null && drawerLayout.isDrawerOpen(drawerList)))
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
		// The drawer is built here, after onCreate, so the toggle exists before syncState
		setupDrawer(savedInstanceState);
		// syncState needs the toggle that setupDrawer has just built, and it aligns the indicator
		// with the restored open or closed state.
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

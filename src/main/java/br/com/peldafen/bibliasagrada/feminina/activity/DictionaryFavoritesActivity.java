/*
 * Lists the favorite entries of the dictionary table named in preferences and opens the detail
 * screen for the entry that is tapped. onResume rebuilds the list from the DAO each time, so
 * favorites changed on the detail screen show after returning. An empty result swaps in an
 * empty-state layout. A tap stores the entry id in "currentIdIntDictionary" and marks the source
 * as FAVORITES_SCREEN, which the detail screen reads for its Up navigation.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.adapter.FavoritesListAdapter;
import br.com.peldafen.bibliasagrada.feminina.model.Favorite;
import br.com.peldafen.bibliasagrada.feminina.model.FavoriteItem;
import br.com.apps.utils.HtmlColorUtils;
import br.com.apps.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class DictionaryFavoritesActivity extends BaseActivity2 implements AdapterView.OnItemClickListener {

	private DictionaryDetailActivity detailActivity = new DictionaryDetailActivity();
	private PreferenceStore prefs;
	private PreferenceStore dictionaryPrefs;
	/**
	 * Creates the store on the first call and returns the same instance afterwards.
	 */
	private PreferenceStore getDictionaryPrefs() {
		if (dictionaryPrefs == null) {
			dictionaryPrefs = new PreferenceStore(this);
		}
		return dictionaryPrefs;
	}
	ListView favoritesList;
	List<FavoriteItem> favoriteItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_favorites);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each row holds its entry id as text in the pk view; parseInt throws if that text is not
		// a number.
		TextView pkView = ((TextView) view.findViewById(R.id.pk));
		String text = pkView.getText().toString();
		int pk = Integer.parseInt(text);

		Intent intent = new Intent(this, DictionaryDetailActivity.class);
		// The id must be stored before startActivity, because the detail screen reads it in
		// onCreate.
		getAppSettings().putInt("currentIdIntDictionary", pk);
		intent.putExtra("SOURCE_SCREEN", "FAVORITES_SCREEN");
		startActivity(intent);

		// Resets the bar title to the app name after the detail screen is started.
		String htmlActionBar = HtmlColorUtils.colorize(
				getString(R.color.action_bar_title_color),
				getString(R.string.app_name));
		getSupportActionBar().setTitle(HtmlCompat.fromHtml(htmlActionBar, HtmlCompat.FROM_HTML_MODE_LEGACY));
	}

	@Override
	public void onResume() {
		super.onResume();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		final int actionBarColor = getActionBarColor();
		if (actionBarColor != 0) {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(actionBarColor));
		} else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.theme_female)));
		}

		String title = getString(R.string.favorites);
		String htmlTitle = HtmlColorUtils.colorize(
				getString(R.color.action_bar_title_color), title);
		getSupportActionBar().setTitle(HtmlCompat.fromHtml(htmlTitle, HtmlCompat.FROM_HTML_MODE_LEGACY));

		String dbTableName = getAppSettings().getString(
				"tableNameStringDictionary", "");

		List<Favorite> favorites = getDao(dbTableName).getFavorites();

		// The empty layout replaces the content view, so the list view is looked up only when
		// favorites exist.
		if (favorites.isEmpty()) {
			setContentView(R.layout.fragment_empty_favorites);
		} else {
			favoriteItems = new ArrayList<>();

			for (int index = 0; index < favorites.size(); index++) {
				String text = favorites.get(index).getTitle();
				
				// Ids come back from the DAO as strings and are parsed to ints; every row gets the
				// filled star and an empty second field.
				FavoriteItem item = new FavoriteItem(
						Integer.parseInt(favorites.get(index).getId()),
						R.drawable.staron, "", text);

				favoriteItems.add(item);
			}

			favoritesList = (ListView) findViewById(R.id.list);
			if (favoritesList == null) {
				setContentView(R.layout.fragment_favorites);
				favoritesList = (ListView) findViewById(R.id.list);
			}
			FavoritesListAdapter adapter = new FavoritesListAdapter(this,
					R.layout.favorites_list_row, favoriteItems);

			favoritesList.setAdapter(adapter);
			favoritesList.setOnItemClickListener(this);
		}
	}
}

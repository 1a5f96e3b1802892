/*
 * Lists the verses of one section and opens a tapped verse in the reader. onCreate sets a
 * colorized app-name title and an action bar color taken from THEME_COLOR or the theme_female
 * resource. It reads the section id from PrefKeys.sectionIdKey, defaulting to 1, loads that
 * section's verses through the topic DAO, removes duplicates, and binds a TopicVerseAdapter. A tap
 * on a verse with text stores its position in preferences and as last-read, and opens MainActivity
 * only when the Bible DAO confirms the verse exists. Any options item returns to
 * ListOfListActivity.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.adapter.TopicVerseAdapter;
import br.com.peldafen.bibliasagrada.feminina.model.VerseItem;
import br.com.apps.utils.ActivityNavigator;
import br.com.apps.utils.HtmlColorUtils;

import keys.PrefKeys;

import java.util.Hashtable;
import java.util.List;

public class ListOfList2Activity  extends BaseActivity2 {

	/**
	 * SHOW_ADS defaults to true, so ads count as enabled until that preference is written false.
	 */
	private boolean areAdsEnabled() {
		// whether to show ads or not.
		return getUserPreferences().getBoolean(
				"SHOW_ADS", true);
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

		// finish runs after the parent's back handling, so the activity is closed even if super
		// did not already close it.
		finish();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_list_without_edit_search);

		String appName = getAppPreferences()
				.getString(
						PrefKeys.appNameKey,
						"");

		String actionBarColor = getString(R.color.action_bar_title_color);
		String colorizedAppName = HtmlColorUtils.colorize(
				actionBarColor, appName);

		getSupportActionBar().setTitle(HtmlCompat.fromHtml(colorizedAppName, 0));
		int defaultBackgroundColor = ContextCompat.getColor(this,
				R.color.theme_female);
		int color = getUserPreferences()
				.getInt("THEME_COLOR",
						0);

		// A stored 0 means no color was chosen; the second check fails only when the theme_female
		// resource itself resolves to 0.
		if (color == 0) {
			color = defaultBackgroundColor;
		}

		if (color != 0) {
			getSupportActionBar().setBackgroundDrawable(
					new ColorDrawable(color));
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		ListView listView = (ListView) this.findViewById(R.id.SCHEDULE);

		// Section ids missing from preferences fall back to 1.
		int sectionId = getAppPreferences().getInt(PrefKeys.sectionIdKey, 1);
		List<VerseItem> verses = getTopicDao().getVersesByList(sectionId);
		List<VerseItem> uniqueVerses = getTopicDao().removeDuplicates(verses);
		listView.setAdapter(new TopicVerseAdapter(this, R.layout.topic_verse_item, R.id.topic_verse_Id, (java.util.List<VerseItem>) uniqueVerses));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// get the entity associated with the topic.
				VerseItem verseItem = (VerseItem) view.getTag();

				// Rows with null or empty text are ignored, so nothing is saved or opened for
				// them.
				if(verseItem.getText() != null && !verseItem.getText().equals("") ) {
					Hashtable<String, String> extras = new Hashtable<String, String>();

					String bookName = Integer.toString(verseItem.getBookId());
					String bookChapterNumber = Integer.toString(verseItem.getChapterNumber());
					int verseNumber = verseItem.getVerseNumber();

					extras.put("BOOK_ID", bookName);
					extras.put("CHAPTER_NUMBER", bookChapterNumber);
					extras.put("VERSE_NUMBER", Integer.toString(verseNumber));

					// Preferences and last-read are written before the existence check, so they
					// are updated even when MainActivity is not opened.
					getUserPreferences().putInt("BOOK_ID",
							verseItem.getBookId());
					getUserPreferences().putInt("CHAPTER_NUMBER",
							verseItem.getChapterNumber());
					getUserPreferences().putInt("VERSE_NUMBER",
							verseItem.getVerseNumber());

					getBibleDao()
							.saveLastRead(verseItem.getBookId(),
									verseItem.getChapterNumber(),
									verseItem.getVerseNumber()
							);

					int verseNumber2 = verseItem.getVerseNumber();

					// A verse number of 0 or less is queried as verse 1, but the VERSE_NUMBER
					// extra keeps the original value, for example a 0 checks verse 1 yet passes
					// "0".
					if (verseNumber2 <= 0) {
						verseNumber2 = 1;
					}

					int bookId = verseItem.getBookId();
					int chapterNumber = verseItem.getChapterNumber();
					int result = getBibleDao()
							.countVerses(bookId,
									chapterNumber, verseNumber2);

					// MainActivity opens only when countVerses finds at least one matching verse.
					if (result > 0) {

						ActivityNavigator.openWithExtras(
								ListOfList2Activity.this,
								MainActivity.class, extras);

					}
				}
			}

		});


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// handle navigation behavior
			ActivityNavigator.open(this,
					ListOfListActivity.class);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

			finish();

			return true;

	}

	@Override
	public void onResume() {
		super.onResume();

		LinearLayout view = (LinearLayout) findViewById(R.id.adView);
	}

	public boolean isAvailable() {
		return true;
	}
}

/*
 * Last step of the picker. It reads the stored book and chapter, lists the verse numbers of that
 * chapter, and on a tap copies the book and chapter to the "BOOK_ID" and "CHAPTER_NUMBER" keys.
 * The main reading screen then opens only if the repository reports verses for that chapter.
 * onCreate also writes "MainActivity" under "RequestFromActivityConstants" before any row can be
 * tapped.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.util.ActivityLauncher;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.util.PreferenceKeys;

import br.com.peldafen.bibliasagrada.almeida.R;

public class SelectVerseNumberAlertDialogActivity extends BaseActivity {
	public String getBOOK_DESCRIPTION() {
		return getSPUtil().getString(PreferenceKeys.BOOK_DESCRIPTION, "");
	}

	public String getCHAPTER_DESCRIPTION() {
		return getSPUtil().getString(PreferenceKeys.CHAPTER_DESCRIPTION, "");
	}

	public int getVERSE_ID() {
		return getSPUtil().getInt(PreferenceKeys.VERSE_ID, 0);
	}

	public String getVERSE_DESCRIPTION() {
		return getSPUtil().getString(PreferenceKeys.VERSE_DESCRIPTION, "");
	}

	public int getTOTAL_BOOKS() {
		return getSPUtil().getInt(PreferenceKeys.TOTAL_BOOKS, 0);
	}

	public int getTOTAL_CHAPTERS() {
		return getSPUtil().getInt(PreferenceKeys.TOTAL_CHAPTERS, 0);
	}

	public void putVERSE_ID(int value) {
		getSPUtil().putInt(PreferenceKeys.VERSE_ID, value);
	}

	public void putBOOK_DESCRIPTION(String value) {
		getSPUtil().putString(PreferenceKeys.BOOK_DESCRIPTION, value);
	}

	public void putCHAPTER_DESCRIPTION(String value) {
		getSPUtil().putString(PreferenceKeys.CHAPTER_DESCRIPTION, value);
	}

	public void putVERSE_DESCRIPTION(String value) {
		getSPUtil().putString(PreferenceKeys.VERSE_DESCRIPTION, value);
	}

	public void putTOTAL_BOOKS(int value) {
		getSPUtil().putInt(PreferenceKeys.TOTAL_BOOKS, value);
	}

	public void putTOTAL_CHAPTERS(int value) {
		getSPUtil().putInt(PreferenceKeys.TOTAL_CHAPTERS, value);
	}

	public int getBOOK_ID() {
		return getSPUtil().getInt(PreferenceKeys.BOOK_ID, 0);
	}

	public void putBOOK_ID(int value) {
		getSPUtil().putInt(PreferenceKeys.BOOK_ID, value);
	}

	public void putCHAPTER_ID(int value) {
		getSPUtil().putInt(PreferenceKeys.CHAPTER_ID, value);
	}

	public int getCHAPTER_ID() {
		return getSPUtil().getInt(PreferenceKeys.CHAPTER_ID, 0);
	}

	private void loadVerses() {
		// The row count equals the size of the list that getVerses returns for the stored book and
		// chapter; both ids fall back to 0 if they were never saved.
		int totalVerses = getBibleRepository().getChapterVerses(getBOOK_ID(), getCHAPTER_ID()).size();
		ListView listView = findViewById(R.id.simpleListView);
		List<String> data = new ArrayList<>();
		// A chapter with 5 verses gives rows "1" to "5"; an empty result gives an empty list.
		for (int i = 1; i <= totalVerses; i++) {
			String record = Integer.toString(i);
			data.add(record);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
				android.R.layout.simple_list_item_1, data);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long dbId) {
				// Every row passes on the same book and chapter; the tapped position selects the
				// verse.
				int bookId = getBOOK_ID();
				int chapterId = getCHAPTER_ID();
				// Written under literal string keys, not through the PreferenceKeys accessors used
				// above.
				getSPUtil().putInt("BOOK_ID", bookId);
				getSPUtil().putInt("CHAPTER_NUMBER", chapterId);
				getSPUtil().putInt("VERSE_NUMBER", position + 1);
				int verseCount = getBibleRepository().getVerseId(bookId, chapterId, position + 1);
				// The main screen opens only when getVerseId finds the verse; otherwise
				// the tap has no visible effect and this screen stays open.
				if (verseCount > 0) {
					ActivityLauncher.callActivity(SelectVerseNumberAlertDialogActivity.this, MainActivity.class);
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_results_alert_dialog_screen_main);
		getSPUtil().putString("RequestFromActivityConstants", "MainActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadVerses();
	}
}

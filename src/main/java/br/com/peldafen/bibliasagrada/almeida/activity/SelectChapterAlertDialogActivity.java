/*
 * Second step of the book, chapter and verse picker. It reads the book id saved by the book
 * picker, asks the repository how many chapters that book has and lists the numbers 1 to n.
 * Tapping a row saves that chapter and opens the verse picker. The chapter count goes through the
 * TOTAL_CHAPTERS preference before it is used as the loop bound. The list is rebuilt in onResume
 * so it follows whichever book was chosen last.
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

public class SelectChapterAlertDialogActivity extends BaseActivity {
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

	/**
	 * A count of 3 yields rows "1", "2" and "3"; a count of 0 or less leaves the list empty, so no
	 * tap can follow.
	 */
	private void loadChapters() {
		int totalChapter;
		totalChapter = getBibleRepository().getLastChapter(getBOOK_ID());
		// The count is written first and then read back through getTOTAL_CHAPTERS, so the loop
		// bound is the stored value and later screens can read the same total.
		putTOTAL_CHAPTERS(totalChapter);
		ListView listView = findViewById(R.id.simpleListView);
		List<String> data = new ArrayList<>();
		for (int i = 1; i <= getTOTAL_CHAPTERS(); i++) {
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
				// Positions start at 0 and chapters at 1, so tapping the first row (position 0)
				// stores chapter 1.
				int cid = position + 1;
				putCHAPTER_ID(cid);
				// The description is the just-stored chapter id read back as text, for example "1"
				// for the first row.
				putCHAPTER_DESCRIPTION(Integer.toString(getCHAPTER_ID()));
				// The chapter id and description are stored before the launch, so the verse picker
				// reads them in its own onResume.
				ActivityLauncher.callActivity(SelectChapterAlertDialogActivity.this, SelectVerseNumberAlertDialogActivity.class);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_results_alert_dialog_screen_main);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadChapters();
	}
}

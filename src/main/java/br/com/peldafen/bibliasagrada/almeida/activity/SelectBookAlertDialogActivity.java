/*
 * Shows the list of Bible books and, when one is tapped, saves that book's id and name in shared
 * preferences, then opens the chapter picker. The list is rebuilt in onResume instead of onCreate,
 * so it is read again from the repository each time the screen comes back to the foreground. The
 * paired get/put methods read and write the same PreferenceKeys entries as the chapter and verse
 * pickers, and those shared preferences, not intent extras, carry the selection from one step to
 * the next.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import app.adapters.BookListAdapter;

import app.util.LocaleUtils;

import app.util.PreferenceKeys;

import app.util.ActivityLauncher;

import br.com.peldafen.bibliasagrada.almeida.R;

public class SelectBookAlertDialogActivity extends BaseActivity {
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

	/**
	 * Returns 0 when no book has been stored yet, so an unset id looks the same as id 0; the
	 * chapter picker reads this key to know which book was chosen.
	 */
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
	 * Picks one of two repository book lists depending on LocaleUtils.isCatholicEdition and passes
	 * it to BookListAdapter, which fills each row's Book_ID and Chapter_NAME views.
	 */
	private void loadBooks() {
		ListView listView = findViewById(R.id.simpleListView);
		List books;
		if (LocaleUtils.isCatholicEdition(this)) {
            books = getBibleRepository().getCatholicBooks();
		} else {
            books = getBibleRepository().getBooks();
		}
		BookListAdapter bookListAdapter = new BookListAdapter(this, R.id.Book_ID,
				R.layout.book_adapter_view_layout, books);
		listView.setAdapter(bookListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long dbId) {
				// The id comes from the text of the row's Book_ID view, not from position or dbId,
				// so that view must hold a plain integer; other text makes Integer.parseInt throw
				// NumberFormatException.
				TextView bidTextView = view.findViewById(R.id.Book_ID);
				int book_id = Integer
						.parseInt(bidTextView.getText().toString());
				putBOOK_ID(book_id);
				String CHAPTER_DESCRIPTION;
				// The Chapter_NAME view holds the book's display name here, and it is stored under
				// the book description key despite the local variable's name.
				TextView descriptionTextView = view
						.findViewById(R.id.Chapter_NAME);
				CHAPTER_DESCRIPTION = descriptionTextView.getText().toString();
				putBOOK_DESCRIPTION(CHAPTER_DESCRIPTION);
				// Both values are saved before the launch, so the chapter picker finds the new
				// book id when its onResume runs.
				ActivityLauncher.callActivity(SelectBookAlertDialogActivity.this, SelectChapterAlertDialogActivity.class);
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
		loadBooks();
	}
}

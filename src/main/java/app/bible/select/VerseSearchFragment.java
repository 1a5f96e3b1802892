/*
 * Lists Bible book rows from BibleDatabase and filters them live by book name as the user types.
 * The rows come from the Catholic or the standard set depending on locale, and are optionally
 * sorted with BookOrderComparator. Filtering refills filteredVerses in place, and that is the same
 * list the BookListAdapter wraps, so notifyDataSetChanged is enough to redraw. Tapping a row
 * stores its number and text in preferences, rebuilds the activity's ViewPager with new search,
 * chapter and verse tabs, and moves to the chapter tab.
 */
package app.bible.select;

import app.util.LocaleUtils;
import app.adapters.BookListAdapter;
import comparators.BookOrderComparator;
import app.util.PreferenceKeys;
import app.content.BibleDatabase;
import app.util.PreferenceStore;
import app.util.ResourceUtils;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.SelectBookChapterVerseTabActivity;
import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;

import java.util.List;

public class VerseSearchFragment extends Fragment {

	private ListView rootView;
	private BibleDatabase db;
	private PreferenceStore settings;
	private EditText searchField;
	private ImageView clearButton;

	/**
	 * allVerses is the full load. filteredVerses is a separate list that the adapter displays and
	 * applyFilter refills.
	 */
	private List<BibleVerse> allVerses;
	private List<BibleVerse> filteredVerses;
	private BookListAdapter verseAdapter;
	private AdapterView.OnItemClickListener itemClickListener;

	static PreferenceStore getOuterSettings(VerseSearchFragment fragment) {
		return fragment.getSettings();
	}

	/**
	 * Created lazily; onDetach nulls it, so a reattached fragment builds a new one.
	 */
	private BibleDatabase getDatabase() {
		if(db == null) {
			db = new BibleDatabase(getActivity());
		}
		return db;
	}

	/**
	 * Returns "" for a null verse, a null name, or a getter that throws, so callers never get
	 * null.
	 */
	private String getVerseBookName(BibleVerse verse) {
		if (verse == null) {
			return "";
		}
		try {
			if (verse.getBookName() != null) {
				return verse.getBookName();
			}
		} catch (Exception ignore) { }
		try {
			if (verse.getBookName() != null) {
				return verse.getBookName();
			}
		} catch (Exception ignore) { }
		return "";
	}

	private PreferenceStore getSettings() {
		if(settings == null) {
			settings = new PreferenceStore(getActivity());
		}
		return settings;
	}

	/**
	 * Any view missing from the layout leaves its field null; the later setup methods check for
	 * that.
	 */
	private void bindViews(View view) {
		rootView = (ListView) view.findViewById(R.id.selectTranslationFragmentListViewId);
		searchField = (EditText) view.findViewById(R.id.searchVerseFragmentEditTextFieldId);
		clearButton = (ImageView) view.findViewById(R.id.searchVerseFragmentClearButtonId);
		if (rootView != null) {
			rootView.setDivider(null);
		}
	}

	/**
	 * Setting empty text fires onTextChanged, which restores the full list and hides this button.
	 */
	private void clearSearch(View ignored) {
		searchField.setText("");
		searchField.clearFocus();
	}

	/**
	 * A null result from the database becomes an empty list. The optional sort runs on that list
	 * before filteredVerses copies it, so both share the sorted order.
	 */
	private void loadVerses() {
		if (LocaleUtils.isCatholicLocale(getActivity())) {
			allVerses = getDatabase().getCatholicBooks();
		} else {
			allVerses = getDatabase().getBooks();
		}
		if (allVerses == null) {
			allVerses = new java.util.ArrayList<>();
		}
		if (getSettings().getBoolean("SORT_BOOK_ORDER", false) && !allVerses.isEmpty()) {
			java.util.Collections.sort(allVerses, new BookOrderComparator());
		}
		filteredVerses = new java.util.ArrayList<>(allVerses);
	}

	/**
	 * NFD splits accented letters into a base letter plus combining marks, \p{M} removes the
	 * marks, and the result is lowercased. For example, "Gênesis" becomes "genesis".
	 */
	private String normalize(String value) {
		if (value == null || value.isEmpty()) {
			return "";
		}
		return java.text.Normalizer.normalize(value, java.text.Normalizer.Form.NFD)
				.replaceAll("\\p{M}", "")
				.toLowerCase();
	}

	/**
	 * Returns early once onDestroyView has nulled the lists. An empty or all-blank query restores
	 * every row in loaded order. Otherwise the match is a substring test on normalized names: "
	 * GEN " is trimmed and normalized to "gen", which matches "Gênesis".
	 */
	private void applyFilter(String query) {
		if (filteredVerses == null || allVerses == null) {
			return;
		}
		filteredVerses.clear();
		if (query == null || query.trim().isEmpty()) {
			filteredVerses.addAll(allVerses);
		} else {
			String normalizedQuery = normalize(query.trim());
			for (BibleVerse b : allVerses) {
				String bookName = getVerseBookName(b);
				if (bookName != null && normalize(bookName).contains(normalizedQuery)) {
					filteredVerses.add(b);
				}
			}
		}
		if (verseAdapter != null) {
			verseAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The adapter wraps filteredVerses itself rather than a copy. This must run after loadVerses,
	 * or it returns without an adapter.
	 */
	private void setupResultList() {
		if (rootView == null || filteredVerses == null) {
			return;
		}
		verseAdapter = new BookListAdapter(getActivity(), R.id.listCellBibleVerseListCellNumber, R.layout.list_cell_bible_verse,
				filteredVerses);
		rootView.setAdapter(verseAdapter);
		itemClickListener = new VerseItemClickListener();
		rootView.setOnItemClickListener(itemClickListener);
	}

	private void setupSearchListeners() {
		if (searchField == null) {
			return;
		}
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters on every text change; the adapter stays null until setupResultList, and
				// applyFilter then skips the redraw.
				applyFilter(s.toString());
				if (clearButton != null) {
					if (s.length() > 0) {
						clearButton.setVisibility(View.VISIBLE);
					} else {
						clearButton.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		if (clearButton != null) {
			clearButton.setOnClickListener(this::clearSearch);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stores a fixed marker under this key each time the fragment is created.
		getSettings().putString("RequestFromActivityConstants", "MainActivity");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order matters: views must be bound first, and the lists must be loaded before
		// setupResultList, which returns early when filteredVerses is null.
		View view = inflater.inflate(R.layout.fragment_bibleverse_search, container, false);
		bindViews(view);
		loadVerses();
		setupSearchListeners();
		setupResultList();
		return view;
	}

	@Override
	public void onDestroyView() {
		if (rootView != null) {
			rootView.setOnItemClickListener(null);
			rootView.setAdapter(null);
			rootView = null;
		}
		if (searchField != null) {
			searchField.clearFocus();
			searchField = null;
		}
		if (clearButton != null) {
			clearButton.setOnClickListener(null);
			clearButton = null;
		}
		verseAdapter = null;
		itemClickListener = null;
		allVerses = null;
		filteredVerses = null;
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		db = null;
		settings = null;
		super.onDetach();
	}

	public String getLocaleCode() {
		return getSettings().getString("TRANSLATION_LOCALE_CODE", LocaleUtils.getDefaultLocaleCode(getActivity()));
	}

	private class VerseItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View listCell, int position, long id) {

			// position indexes the filtered list, not allVerses.
			if (position < 0 || position >= filteredVerses.size()) {
				return;
			}

			BibleVerse bibleVerse = filteredVerses.get(position);
			TextView verseNumberView = listCell.findViewById(R.id.Book_ID);
			if (verseNumberView != null) {
				// The number comes from the row's Book_ID text and is stored under
				// SELECTED_BOOK_ID; non-numeric text would throw NumberFormatException.
				int verseNumber = Integer.parseInt(verseNumberView.getText().toString());
				setSelectedVerseNumber(verseNumber);
			}

			// If the row lacks this view, the previously stored text is kept and read below.
			TextView verseTextView = listCell.findViewById(R.id.listCellBibleVerseListCellText);
			if (verseTextView != null) {
				String verseText = verseTextView.getText().toString();
				setSearchText(verseText);
			}
			String authorSourceSelectedVerse = getSearchText();
			if (authorSourceSelectedVerse.contains(" - ")) {
				int posAuthor = authorSourceSelectedVerse.indexOf(" - ");
				if (posAuthor > -1) {
					int startPositionAuthor = posAuthor + 3;
					if (startPositionAuthor < authorSourceSelectedVerse.length()) {
						authorSourceSelectedVerse.substring(startPositionAuthor);
					}
				}
			}
			if (getActivity() != null) {
				// The old pager adapter is removed before a new one with three new fragments is
				// attached.
				ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.viewpager);
				if (viewPager != null) {
					if (viewPager.getAdapter() != null) {
						viewPager.setAdapter(null);
					}
					// Tab titles use the "userlanguage" preference and fall back to the
					// translation locale.
					String currentLocaleCode = getOuterSettings(VerseSearchFragment.this).getString("userlanguage", getLocaleCode());
					FragmentManager fragmentManager = getParentFragmentManager();
					if (fragmentManager == null) {
						fragmentManager = getFragmentManager();
					}
					if (fragmentManager != null) {
						SelectBookChapterVerseTabActivity.TabPagerAdapter adapter = new SelectBookChapterVerseTabActivity.TabPagerAdapter(fragmentManager);
						adapter.addFragment(new VerseSearchFragment(), ResourceUtils.getStringFromResourceName(getActivity(), R.string.searchVerseLabel, currentLocaleCode));
						adapter.addFragment(new ChapterSelectFragment(), ResourceUtils.getStringFromResourceName(getActivity(), R.string.headerChapterLabel, currentLocaleCode));
						adapter.addFragment(new VerseSelectFragment(), ResourceUtils.getStringFromResourceName(getActivity(), R.string.headerVerseLabel, currentLocaleCode));
						viewPager.setAdapter(adapter);
					}
					// Index 1 is the chapter tab, the second one added.
					viewPager.setCurrentItem(1);
				}
			}
		}
	}

	/**
	 * Defaults to "", so the click handler can call contains without a null check.
	 */
	public String getSearchText() {
		return getSettings().getString(PreferenceKeys.SELECTED_VERSE_TEXT,"");
	}

	public void setSearchText(String searchText) {
		getSettings().putString(PreferenceKeys.SELECTED_VERSE_TEXT, searchText);
	}

	/**
	 * The number is stored under SELECTED_BOOK_ID.
	 */
	public void setSelectedVerseNumber(int number) {
		getSettings().putInt(PreferenceKeys.SELECTED_BOOK_ID,number);
	}

}

/*
 * Runs the chapter reading screen of a Bible app: one chapter's verses in a list, moves to the
 * previous or next chapter or book, offers actions on selected verses (favorite, note, copy,
 * share, colored marks), controls font and screen mode, and reads verses aloud with TextToSpeech.
 * Each onResume rebuilds the screen, calling initViews to inflate the layout and wire listeners,
 * then loadTitles, loadBibleVerses and loadChapter to fill the list for the saved book and
 * chapter. Most state lives in preferences rather than fields: book and chapter ids, TOTAL_BOOKS,
 * the testament flags, IS_SPEAKING and the reading index under "XXX". Playback posts a
 * SelectVerseThread to a main-looper Handler, which speaks the verse at currentVerseIndex, and
 * stopTts tears the engine down and builds a fresh one.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import prompts.HintPrompt;

import app.ui.MarkVerseClickListener;
import app.ui.VerseHighlightClickListener;

import app.util.ActivityLauncher;
import app.util.AppStoreLauncher;
import app.util.AssetUtils;
import app.util.ClipboardHelper;
import app.util.DisplayUtil;
import app.util.DrawableTinter;
import app.util.ListViewUtils;
import app.util.PreferenceStore;
import app.util.ResourceUtils;
import app.util.ShareHelper;
import app.util.ToastUtils;

import app.adapters.VerseListAdapter;

import ads.ActivityBootstrap;
import ads.AdPreloadManager;

import comparators.BookOrderComparator;

import app.util.LocaleUtils;

import app.util.PreferenceKeys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteException;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;
import br.com.peldafen.bibliasagrada.almeida.util.DialogHelper;
import br.com.peldafen.bibliasagrada.almeida.util.SqliteSchemaHelper;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.safedk.android.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Main reading screen: shows the verses of a chapter, the verse selection actions and the audio Bible.
 */
public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener,
		ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * The screen-mode and font-size buttons are found in bindScreenButtons, which initViews calls
	 * after setContentView, so they are null until the first onResume.
	 */
	private Button screenModeButton;
	private ImageButton fontIncreaseButton;
	private ImageButton fontDecreaseButton;
	private ViewGroup footerView;
	private LinearLayout audioBarLayout;
	private Button playButton;
	/**
	 * Main speech engine. initViews creates it unless the audio button is removed, stopTts
	 * replaces it through getTtsInstance, and the shutdown helpers set it to null.
	 */
	public TextToSpeech tts;
	/**
	 * Second engine, built only by checkTtsSupportForLocale; its init callback is the only place
	 * that sets ttsReady.
	 */
	private TextToSpeech backupTts;
	int verseOffset = 0;
	/**
	 * The play button reads this together with ttsLanguageStatus; only the backup engine's init
	 * callback assigns it.
	 */
	boolean ttsReady = false;
	/**
	 * Position of the verse being read aloud. It is atomic because runnables and the speech
	 * listener read it, and it is mirrored in the preference "XXX", which SelectVerseThread
	 * reloads before speaking.
	 */
	private final AtomicInteger currentVerseIndex = new AtomicInteger(0);
	public boolean showInterstitial = false;
	public double startTime = (double) 0;
	public int tabIndex = 0;
	public boolean isMediaPlayerWorking = false;
	protected Button bookButton;
	public Button chapterBtn;
	private Button translationButton;

	public int currentPositivon;
	public Button playPauseButton;
	public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 77;
	/**
	 * Result of the language check in onInit; the play button speaks only when this equals
	 * TextToSpeech.LANG_AVAILABLE.
	 */
	private int ttsLanguageStatus;
	/**
	 * Time of the last accepted chapter change; the previous and next buttons ignore clicks that
	 * come within 200 ms of it.
	 */
	private long lastClickTime;
	/**
	 * Cycles 0 → 1 → 2 → 0 on the screen mode button and is saved as SCREEN_MODE; every background
	 * switch in this class branches on it.
	 */
	public int screenMode = 1;// 0-Dark, 1-Light, 2-Sepia
	public boolean isKeepScreenActive = false;
	public boolean removeMp3Button = false;
	/**
	 * Section titles keyed by the text before "@" in each title line. Several titles under one key
	 * are joined with "#", and the map is passed to each VerseListAdapter.
	 */
	public HashMap<String, String> TITLES_MAP = new HashMap<>();
	public SelectVerseThread selectVerseThread;
	/**
	 * Holds the book list after loadBibleVerses and the current chapter's verses after
	 * loadChapter; speech indexes into it with currentVerseIndex.
	 */
	public List<BibleVerse> bibleVerses;
	/**
	 * Number of Old Testament books: 46 for the Catholic canon, 39 otherwise. Navigation and
	 * onResume compare book ids against it to tell the testaments apart.
	 */
	private int otBookCount;
	private ListView verseListView;
	/**
	 * Main-looper handler that runs SelectVerseThread; each play press creates it, and stopTts and
	 * onDestroy clear it.
	 */
	private Handler ttsHandler;
	public boolean isSpeaking = false;
	private ImageButton cancelSelectionButton;
	private ImageButton copyVersesButton;
	private ImageButton verseNoteButton;
	private ImageButton favoriteButton;
	private ImageButton shareVersesButton;
	/**
	 * Text built by sharesTexts; the storage permission result reuses it.
	 */
	private String shareText;

	/**
	 * Saved theme color. onResume sets it before loadChapter paints the mark-read button with it.
	 */
	private int themeColor;
	public PreferenceStore sharedPreferencesUtil;

	private void bindScreenButtons() {
		screenModeButton = findViewById(R.id.screenModeButton);
		fontIncreaseButton = findViewById(R.id.fontIncreaseButton);
		fontDecreaseButton = findViewById(R.id.fontDecreaseButton);
	}

	/**
	 * Stops and shuts down both engines and resets the reading state: IS_SPEAKING becomes false
	 * and the index and "XXX" go back to 0. When tts is null it returns at once, leaving the
	 * backup engine as it is. Any exception from the engine calls is swallowed.
	 */
	private void shutdownTtsAndReset() {
		try {

			if (tts == null) {
				return;
			}

			isSpeaking = false;
			getSPUtil().putBoolean("IS_SPEAKING", isSpeaking);
			tts.stop();
			tts.shutdown();
			tts = null;
			currentVerseIndex.set(0);
			getSPUtil().putInt("XXX", 0);
			if (backupTts != null) {
				backupTts.stop();
				backupTts.shutdown();
				backupTts = null;
			}

		} catch (Exception ignored) {
		}

	}

	/**
	 * Builds a "book:chapter," token; for example, book 1 chapter 3 gives "1:3,". This is the same
	 * shape the chapters-read preference holds and loadChapter parses.
	 */
	private String getBookChapterKey() {
		return this.getBOOK_ID() + ":" + this.getCHAPTER_ID() + ",";
	}

	/**
	 * Stores the given code under BACKUP_TRANSLATION_LOCALE_CODE, which getBackupLocaleCode reads
	 * when the current translation database fails.
	 */
	public void setBackupLocaleCode(String newFirebaseNotifications) {
		getSPUtil().putString("BACKUP_TRANSLATION_LOCALE_CODE", newFirebaseNotifications);
	}


	/**
	 * Only delegates. The layout, listeners and chapter are built in onResume through initViews,
	 * so they are rebuilt on every resume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * addFooterView makes the ListView wrap its adapter in a HeaderViewListAdapter, so this
	 * unwraps it to reach the VerseListAdapter. Every selection and font action goes through here.
	 */
	private VerseListAdapter getVerseAdapter() {
		return (VerseListAdapter) (verseListView.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) verseListView.getAdapter()).getWrappedAdapter()
				: verseListView.getAdapter());
	}

	/**
	 * Creates the PreferenceStore on first use and reuses it afterwards.
	 */
	private PreferenceStore getPrefs() {
		if (sharedPreferencesUtil == null) {
			sharedPreferencesUtil = new PreferenceStore(this);
		}
		return sharedPreferencesUtil;
	}

	/**
	 * Adds 2 to the adapter's text size on each visible verse row, for example 18 to 20. The
	 * result is stored in the adapter for rows built later and in FONT_SIZE for the next chapter
	 * load. Growth stops once the size is above otBookCount + 1, that is 40 or 47, so the largest
	 * reachable size is two more than that.
	 */
	private void increaseFontSize() {
		VerseListAdapter adapter = getVerseAdapter();
		float textoDinamicoInitial = adapter.getTextSize();
		if (!(textoDinamicoInitial > otBookCount + 1)) {
			float textoDinamico = 0;
			for (int i = 0; i < verseListView.getChildCount(); i++) {
				LinearLayout layout = (LinearLayout) verseListView.getChildAt(i);
				TextView tv = layout.findViewById(R.id.versiculo);
				textoDinamico = textoDinamicoInitial + 2;
				if (tv != null) {
					tv.setTextSize(textoDinamico);
				}
			}
			adapter.setTextSize(textoDinamico);
			getPrefs().putFloat("FONT_SIZE", textoDinamico);
		}
	}

	/**
	 * Interrupts the thread and waits up to a second. SelectVerseThread objects are posted to a
	 * Handler rather than started, and join returns at once for a thread that is not alive. The
	 * caller's interrupt flag is restored if this wait is interrupted.
	 */
	private void stopSelectVerseThread() {
		if (selectVerseThread != null) {
			selectVerseThread.interrupt();
			try {
				selectVerseThread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			selectVerseThread = null;
		}
	}

	/**
	 * Loads the book list for the active canon, sorts it when SORT_BOOK_ORDER is set, and stores
	 * TOTAL_BOOKS, which the next-chapter button compares book ids against. A repository failure
	 * returns early and leaves the previous list and total unchanged.
	 */
	private void loadBibleVerses() {
		try {
			if (LocaleUtils.isCatholicBible(this)) {
				this.bibleVerses = getBibleRepository().getCatholicBooks();
			} else {
				this.bibleVerses = getBibleRepository().getBooks();
			}

		} catch (Exception e) {
			return;
		}

		if (getPrefs().getBoolean("SORT_BOOK_ORDER", false)) {
			Collections.sort(this.bibleVerses, new BookOrderComparator());
		}

		// The NT-only total adds otBookCount so it can be compared with absolute book ids; for
		// example, a list of 27 books plus 39 gives 66.
		if (isOnlyNT()) {
			putTOTAL_BOOKS(bibleVerses.size() + otBookCount);
		} else {
			putTOTAL_BOOKS(bibleVerses.size());
		}

	}

	/**
	 * Reads the title lines for the translation's locale into TITLES_MAP. The asset name replaces
	 * "?locale?" with TRANSLATION_LOCALE_CODE (default "pt"), so "pt" gives
	 * "fonts/OpenSans-Regularpt.ttf". When that asset is missing, the "en" file is read instead.
	 */
	private void loadTitles() {
		BufferedReader br = null;
		String line = null;
		try {

			String strFontType = "fonts/OpenSans-Regular?locale?.ttf";
			String DB_DICTIONARY_LANG = getSPUtil().getString("TRANSLATION_LOCALE_CODE", "pt");
			strFontType = strFontType.replace("?locale?", DB_DICTIONARY_LANG);

			// Takes the first non-null AssetManager found, checking the application context, then
			// the activity, then its resources.
			AssetManager assets = null;
			if (getApplicationContext() != null && getApplicationContext().getAssets() != null) {
				assets = getApplicationContext().getAssets();
			}
			if (assets == null && getAssets() != null) {
				assets = getAssets();
			}
			if (assets == null && getResources() != null && getResources().getAssets() != null) {
				assets = getResources().getAssets();
			}

			if (assets != null && AssetUtils.isAssetExists(this, strFontType)) {
				InputStream sIn = assets.open(strFontType);
				br = new BufferedReader(new InputStreamReader(sIn));
			} else if (AssetUtils.isAssetExists(this, "fonts/OpenSans-Regularen.ttf")) {
				InputStream sIn = assets.open("fonts/OpenSans-Regularen.ttf");
				br = new BufferedReader(new InputStreamReader(sIn));
			}

			// The map is cleared before reading. If neither asset existed, br is null, the first
			// readLine throws into the generic catch, and the map stays empty.
			TITLES_MAP.clear();
			// each line is "<chapter>@<title>"; several titles of a chapter are joined with "#"
			while ((line = br.readLine()) != null) {
				// Lines without "@" are skipped.
				int i = line.indexOf("@");
				if (i > -1) {
					String chapter = line.substring(0, i);
					String verse = line.substring(i + 1);
					if (TITLES_MAP.containsKey(chapter)) {
						String old = TITLES_MAP.get(chapter);
						TITLES_MAP.remove(chapter);
						// Merge example: the lines "5@Intro" and then "5@Part#Two" leave key "5"
						// as "Intro#Part Two". A "#" inside one title becomes a space, so "#" only
						// ever separates titles.
						verse = old + "#" + (verse.contains("#") ? verse.replace("#", " ") : verse);
						TITLES_MAP.put(chapter, verse);

					} else {
						verse = (verse.contains("#") ? verse.replace("#", " ") : verse);
						TITLES_MAP.put(chapter, verse);

					}

				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(line);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(line);
		} finally {

			// The reader is closed whether or not reading succeeded; a failure on close is
			// ignored.
			if (br != null) {
				try {
					br.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Loads one chapter. It stores the book and chapter ids, shows the localized book name, reads
	 * the verses, wires the mark-read button, moves old read marks into the database, sets the
	 * adapter and scrolls to VERSE_NUMBER, and finally records the chapter in history.
	 */
	private void loadChapter(int bookId, int chapterNumber) {
		putBOOK_ID(bookId);
		putCHAPTER_ID(chapterNumber);
		String chapter = Integer.toString(chapterNumber);
		// The repository's book title is treated as a resource name and resolved in the
		// "userlanguage" preference language, which defaults to the translation locale.
		String res = getSPUtil().getString("userlanguage", this.getLocaleCode());
		String bookDesc = getBibleRepository().getBookTitle(bookId);
		bookDesc = ResourceUtils.getStringFromResourceName(this, bookDesc, res);
		putBOOK_DESCRIPTION(bookDesc);

		bookButton.setText(getBOOK_DESCRIPTION());
		chapterBtn.setText(chapter);

		try {
			bibleVerses = getBibleRepository().getChapterVerses(bookId, chapterNumber);
		}
		// if the current translation database is not valid, switches to the backup translation
		// (or to the default one) and shows the dashboard to download a translation database
		catch (SQLiteException sqliteException) {
			// When the current database can't be read, the translation preferences are pointed at
			// the backup translation. If the backup locale, initials or verse path is missing,
			// they are pointed at the defaults under the app's mp3 directory instead. The
			// dashboard then opens with its download list and this activity finishes.
			String backupTranslationLocaleCode = getBackupLocaleCode();
			String backupTranslationInitials = getBackupTranslationInitials();
			String backupDbVerseFilePath = getBackupDbVerseFilePath();
			String backupDbDictionaryPath = getBackupDbDictionaryPath();

			boolean isBackupOnlyOT = isBackupOnlyOT();
			boolean isBackupOnlyNT = isBackupOnlyNT();

			if (backupTranslationLocaleCode == null || backupTranslationInitials == null || backupDbVerseFilePath == null) {

				getSPUtil().putString("TRANSLATION_DB_VERSE_ALIAS", "versiculo");
				getSPUtil().putString("TRANSLATION_DB_DICTIONARY_ALIAS", "dicionario");

				getSPUtil().putString("TRANSLATION_LOCALE_CODE", LocaleUtils.getDefaultLocaleCode(this));
				getSPUtil().putString("TRANSLATION_INITIALS", LocaleUtils.getDefaultInitials(this));
				// Default files sit under dataDir + "/mp3/"; the default verse file name and the
				// name from getMp3DictionaryFileName are appended to it.
				String mp3Dir = getApplicationInfo().dataDir + "/mp3/";
				getSPUtil().putString("TRANSLATION_DB_VERSE_FILE_PATH", mp3Dir.concat(LocaleUtils.getDefaultVerseFileName(this)));
				getSPUtil().putString("TRANSLATION_DB_DICTIONARY_PATH", mp3Dir.concat(getMp3DictionaryFileName()));

				getSPUtil().putBoolean("TRANSLATION_ONLY_OT", isOnlyOT());
				getSPUtil().putBoolean("TRANSLATION_ONLY_NT", isOnlyNT());

			} else {

				getSPUtil().putString("TRANSLATION_DB_VERSE_ALIAS", "versiculo");
				getSPUtil().putString("TRANSLATION_DB_DICTIONARY_ALIAS", "dicionario");

				getSPUtil().putString("TRANSLATION_LOCALE_CODE", backupTranslationLocaleCode);
				getSPUtil().putString("TRANSLATION_INITIALS", backupTranslationInitials);
				getSPUtil().putString("TRANSLATION_DB_VERSE_FILE_PATH", backupDbVerseFilePath);
				getSPUtil().putString("TRANSLATION_DB_DICTIONARY_PATH", backupDbDictionaryPath);
				getSPUtil().putBoolean("TRANSLATION_ONLY_OT", isBackupOnlyOT);
				getSPUtil().putBoolean("TRANSLATION_ONLY_NT", isBackupOnlyNT);
			}
			// Clears the in-progress download flag and asks the dashboard to show the translations
			// available for download.
			getSPUtil().putBoolean("TRANSLATION_IS_PROCESSING_DOWNLOAD", false);
			getSPUtil().putBoolean("DashboardActivity.showAvailableLanguagesToDownload", true);

			// finish() follows so this activity does not remain behind the dashboard.
			ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, DashboardActivity.class);
			this.overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
			finish();

		} catch (IllegalStateException illegalStateException) {
			// An IllegalStateException gets one retry; if that also fails, the chapter shows
			// empty.
			try {
				bibleVerses = getBibleRepository().getChapterVerses(bookId, chapterNumber);
			} catch (Exception e) {
				bibleVerses = new ArrayList<>();
			}
		}

		VerseListAdapter myAdapter = new VerseListAdapter(this, R.layout.verses_list, R.id.versiculo, bibleVerses, TITLES_MAP);
		// the font buttons step from the size that the list shows
		myAdapter.setTextSize(getPrefs().getFloat("FONT_SIZE", myAdapter.getTextSize()));

		// marks a chapter read
		final Button markReadButton = (Button) footerView.findViewById(R.id.markReadButton);

		// The button's Boolean tag is its read state. A click flips it, swaps the label and toast,
		// paints the button gray when read or themeColor when not, and stores the new tag with
		// setChapterRead.
		markReadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String txtMessage = "";
				if (v.getTag() == Boolean.TRUE) {
					v.setTag(Boolean.FALSE);
					String label = getString(R.string.lbl_markReadButton);
					txtMessage = getString(R.string.msg_read_empty);
					ToastUtils.showShortBottom(MainActivity.this, txtMessage);
					if (markReadButton != null) {
						markReadButton.setText(label);
						markReadButton.setBackgroundColor(themeColor);
					}
				} else {
					v.setTag(Boolean.TRUE);
					txtMessage = getString(R.string.lbl_marked_read);
					markReadButton.setText(txtMessage);
					txtMessage = getString(R.string.msg_read_filled);
					ToastUtils.showShortBottom(MainActivity.this, txtMessage);
					if (markReadButton != null) {
						markReadButton.setBackgroundColor(Color.GRAY);
					}
				}

				// The chapter marked is the one in getBOOK_ID and getCHAPTER_ID at click time, not
				// the arguments of this load.
				getBibleRepository().setChapterRead(getBOOK_ID(), getCHAPTER_ID(), (Boolean) v.getTag());
			}
		});

		/*
		 * marked chapters were saved on a special preference named "chapters-read"
		 * now flag "lido" was added to database and saved into the database on table versiculo_compl
		 */
		String key = getBookChapterKey();
		String table = "versiculo_compl";
		String newColumn = "lido";

		// Adds a boolean "lido" column with default false when an older database lacks it, before
		// any read flag below is written or read.
		if (!SqliteSchemaHelper.hasColumn(getBibleRepository().getWritableDatabase(), table, newColumn)) {
			SqliteSchemaHelper.addColumn(getBibleRepository().getWritableDatabase(), table, newColumn, "boolean", "false");
		}
		// Old marks are a comma list of "book:chapter" tokens; for example, "1:3,2:5," marks book
		// 1 chapter 3 and book 2 chapter 5 as read. A malformed token is skipped, and the
		// preference is emptied afterwards so the move runs once.
		String chaptersSaved = getSPUtil().getString("chapters-read", "");
		if (!chaptersSaved.equals("")) {
			// reads the chapters marked and updates into new boolean field on database
			StringTokenizer st = new StringTokenizer(chaptersSaved, ",");
			while (st.hasMoreElements()) {
				try {
					String chapterNumberWithBook = st.nextToken();
					Integer idx = Integer.valueOf(chapterNumberWithBook.substring(0, chapterNumberWithBook.indexOf(":")));
					Integer idx3 = Integer.valueOf(chapterNumberWithBook.substring(chapterNumberWithBook.indexOf(":") + 1));

					getBibleRepository().setChapterRead(idx, idx3, (Boolean) true);
				} catch (Exception ex) {
				}
			}
			getSPUtil().putString("chapters-read", "");
		}
		// The button state comes from the database, so it reflects both migrated and new marks.
		if (getBibleRepository().isChapterRead(getBOOK_ID(), getCHAPTER_ID())) {
			markReadButton.setText(getString(R.string.lbl_marked_read));
			markReadButton.setTag(Boolean.TRUE);
			markReadButton.setBackgroundColor(Color.GRAY);

		} else {
			markReadButton.setText(getString(R.string.lbl_markReadButton));
			markReadButton.setTag(Boolean.FALSE);
			markReadButton.setBackgroundColor(themeColor);
		}

		// refreshes the list with current verses

		verseListView.setAdapter(myAdapter);

		// VERSE_NUMBER is 1-based; adjustListViewScroller turns it into a list position.
		adjustListViewScroller(getSPUtil().getInt("VERSE_NUMBER", 1));
		putCHAPTER_DESCRIPTION(chapter);
		getBibleRepository().saveHistory(bookId, chapterNumber, 1);
	}

	/**
	 * Stores tab index 0 in current_tab_index before opening the selection screen;
	 * openSelectChapter below stores 1 instead.
	 */
	private void openSelectBook() {
		getSpUtil().putInt("current_tab_index", 0);
		ActivityLauncher.callActivity(this, SelectBookChapterVerseTabActivity.class);
	}

	private void openSelectChapter() {
		getSpUtil().putInt("current_tab_index", 1);
		ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, SelectBookChapterVerseTabActivity.class);
	}

	/**
	 * Swaps the main bar for the bar of selected-verse actions.
	 */
	private void showVerseSelectedLayout() {

		LinearLayout selectBar = findViewById(R.id.mainBarLayout);
		selectBar.setVisibility(View.GONE);
		LinearLayout selectVerseBar = findViewById(R.id.verseSelectedBar);
		selectVerseBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Unselects each selected verse and repaints its row. A marked verse gets the border color for
	 * its mark code (2 red, 3 green, up to 20 seagreen2), while code 1 and unknown codes keep the
	 * default border. An unmarked verse gets the screen-mode color (black, white or #CCA17F),
	 * which is also applied to the footer.
	 */
	private void clearVerseSelection() {

		List<Integer> selected = getVerseAdapter().getSortedSelection();

		for (Integer position : selected) {
			BibleVerse verse = (BibleVerse) getVerseAdapter().getItem(position);
			verse.setSelected(false);

			// For a position that is not on screen, the lookup returns a new view that is not
			// attached to the list.
			View verseView = ListViewUtils.getViewByPosition(position, verseListView);
			if (verse.isMarked()) {
				int markColor = verse.getMarkColor();
				int selectedColor = R.color.border_verse_default;
				switch (markColor) {
					case 1:
						break;
					case 2:
						selectedColor = R.color.border_verse_red;
						break;
					case 3:
						selectedColor = R.color.border_verse_green;
						break;
					case 4:
						selectedColor = R.color.border_verse_blue;
						break;
					case 5:
						selectedColor = R.color.border_verse_yellow;
						break;
					case 6:
						selectedColor = R.color.border_verse_black;
						break;
					case 7:
						selectedColor = R.color.border_verse_purple;
						break;
					case 8:
						selectedColor = R.color.border_verse_cyan;
						break;
					case 9:
						selectedColor = R.color.border_verse_darkgreen;
						break;
					case 10:
						selectedColor = R.color.border_verse_translucent;
						break;
					case 11:
						selectedColor = R.color.border_verse_barnred;
						break;
					case 12:
						selectedColor = R.color.border_verse_seagreen;
						break;
					case 13:
						selectedColor = R.color.border_verse_burntsienna;
						break;
					case 14:
						selectedColor = R.color.border_verse_deeppink;
						break;
					case 15:
						selectedColor = R.color.border_verse_deepskyblue;
						break;
					case 16:
						selectedColor = R.color.border_verse_dimgrey;
						break;
					case 17:
						selectedColor = R.color.border_verse_darkmagenta;
						break;
					case 18:
						selectedColor = R.color.border_verse_chocolate;
						break;
					case 19:
						selectedColor = R.color.border_verse_darkslate;
						break;
					case 20:
						selectedColor = R.color.border_verse_seagreen2;
						break;

					default:
						break;
				}

				if (verseView != null)
					verseView.setBackgroundResource(selectedColor);
			} else {
				if (verseView != null) {
					switch (screenMode) {
						case 0:
							verseView.setBackgroundColor(Color.BLACK);
							if (footerView != null)
								footerView.setBackgroundColor(Color.BLACK);
							break;
						case 1:
							verseView.setBackgroundColor(Color.WHITE);
							if (footerView != null)
								footerView.setBackgroundColor(Color.WHITE);
							break;
						case 2:
							verseView.setBackgroundColor(Color.parseColor("#CCA17F"));
							if (footerView != null)
								footerView.setBackgroundColor(Color.parseColor("#CCA17F"));
							break;

					}
				}

			}
		}
		// Empties the list that getSortedSelection returned once all rows are repainted.
		selected.clear();

	}

	/**
	 * Builds the whole screen: it inflates the layout, finds the views, creates the speech engine,
	 * and wires every button and the list. onResume calls it each time, so views and listeners are
	 * replaced on every resume.
	 */
	private void initViews() {
		setContentView(R.layout.activity_main);
		playButton = findViewById(R.id.playButton);
		shareVersesButton = findViewById(R.id.shareVersesButton);
		translationButton = findViewById(R.id.translationButton);
		bookButton = findViewById(R.id.bookButton);
		chapterBtn = findViewById(R.id.chapterBtn);
		playPauseButton = findViewById(R.id.playPauseButton);
		verseListView = findViewById(R.id.verseListView);
		audioBarLayout = findViewById(R.id.audioBarLayout);
		ImageButton fontButton = findViewById(R.id.fontButton);
		cancelSelectionButton = findViewById(R.id.cancelSelectionButton);
		FloatingActionButton previousChapterBtn = findViewById(R.id.previousChapterBtn);
		FloatingActionButton nextChapterBtn = findViewById(R.id.nextChapterBtn);
		favoriteButton = findViewById(R.id.favoriteButton);
		verseNoteButton = findViewById(R.id.verseNoteButton);
		copyVersesButton = findViewById(R.id.copyVersesButton);
		// Starting the debounce clock here means chapter clicks in the first 200 ms after a
		// rebuild are ignored.
		lastClickTime = System.currentTimeMillis();

		getSPUtil().putBoolean("IS_SPEAKING", false);

		if (LocaleUtils.isCatholicBible(this))
			otBookCount = 46;
		else
			otBookCount = 39;

		// Reading restarts from verse index 0 after each rebuild.
		getSPUtil().putInt("XXX", 0);

		removeMp3Button = getPrefs().getBoolean("REMOVE_AUDIO_BIBLE_BUTTON", false);
		// Any earlier engine is shut down before a new one is made, so repeated resumes do not
		// pile up engines.
		shutdownTts();
		if (!removeMp3Button)
			tts = new TextToSpeech(this, this);

		TranslationButtonListener translationButtonActListener = new TranslationButtonListener(this, playButton, getSPUtil());
		float scaledSize = spToPxIgnoreFontScale(18);
		translationButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize);
		translationButton.setOnClickListener(translationButtonActListener);

		// The translation hint appears once, because the flag is cleared right after it is shown.
		if (getSPUtil().getBoolean("SHOW_DOWNLOAD_TRANSLATIONS", true)) {
			// hint pointing to the translation button
			HintPrompt.Builder builder = new HintPrompt.Builder(this).setTarget(translationButton).setBackgroundColor(getSavedThemeColor())
					.setPrimaryText(getString(R.string.title_dialog_translations)).setSecondaryText(getString(R.string.tap_translation_to_download)).setCircleRadius(65)
					.setStateListener(new HintPrompt.StateListener() {
						@Override
						public void onStateChanged(HintPrompt prompt, int state) {

						}
					});
			builder.show();
			getSPUtil().putBoolean("SHOW_DOWNLOAD_TRANSLATIONS", false);
		}

		bookButton.setMaxLines(1);
		bookButton.setSingleLine(true);

		scaledSize = spToPxIgnoreFontScale(18);
		bookButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize);

		chapterBtn.setMaxLines(1);
		chapterBtn.setSingleLine(true);
		chapterBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize);
		// opens the book selection
		bookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Speech is stopped and the play icon reset before the selection screen opens.
				stopTts();
				openSelectBook();
				playButton.setBackgroundResource(R.drawable.ic_play_circle_filled_40dp_nightmode);

			}
		});

		chapterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Same as the book button, but the selection screen opens on tab 1.
				stopTts();
				playButton.setBackgroundResource(R.drawable.ic_play_circle_filled_40dp_nightmode);
				openSelectChapter();
			}
		});

		// A click on the pause button does nothing.
		playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		if (!removeMp3Button) {
			audioBarLayout.setVisibility(View.VISIBLE);
		} else {
			audioBarLayout.setVisibility(View.GONE);
		}

		fontButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showFontDialog();
			}
		});

		previousChapterBtn.setAlpha(.4f);
		previousChapterBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Will avoid two clicks at same time
				if ((System.currentTimeMillis() - lastClickTime) > 200) {
					// Previous chapter: within a book the chapter drops by one, except in an
					// NT-only translation while the book id is still an Old Testament id. From
					// chapter 1 the previous book's last chapter opens: from book 2 on in OT-only
					// and full Bibles, and only above the first NT book (otBookCount + 1) in
					// NT-only mode. The final ids are saved under BOOK_ID and CHAPTER_NUMBER and
					// through the put helpers.
					String inChapterDescription = getCHAPTER_DESCRIPTION();
					int inChapterId = getCHAPTER_ID();
					int bookId = 0;

					playButton.setBackgroundResource(R.drawable.ic_play_circle_filled_40dp_nightmode);

					int bookCount;
					bookId = getBOOK_ID();
					bookCount = getBibleRepository().getLastChapter(bookId);

					if (inChapterId > 1) {
						if (!isOnlyNT() || bookId > otBookCount) {
							inChapterId = inChapterId - 1;
						}

						inChapterDescription = Integer.toString(inChapterId);
						chapterBtn.setText(inChapterDescription);

						putVERSE_ID(1);

						getPrefs().putInt("VERSE_NUMBER", getVERSE_ID());
						loadChapter(bookId, inChapterId);

					} else {
						if (bookId > 1) {
							if (isOnlyOT()) {


								bookId = bookId - 1;
								inChapterId = getBibleRepository().getLastChapter(bookId);
								bookCount = inChapterId;
								putBOOK_DESCRIPTION(getBibleRepository().getBookTitle(bookId));

								inChapterDescription = Integer.toString(inChapterId);
								chapterBtn.setText(inChapterDescription);

								putVERSE_ID(1);
								getPrefs().putInt("VERSE_NUMBER", getVERSE_ID());
								loadChapter(bookId, inChapterId);

							}

							// Example with 39 OT books: from book 41 chapter 1, the last chapter
							// of book 40 opens, while book 40 chapter 1 stays where it is.
							if (isOnlyNT() && bookId > otBookCount + 1) {


								bookId = bookId - 1;
								bookCount = getBibleRepository().getLastChapter(bookId);
								putBOOK_DESCRIPTION(getBibleRepository().getBookTitle(bookId));

								inChapterDescription = Integer.toString(bookCount);
								chapterBtn.setText(inChapterDescription);

								putVERSE_ID(1);
								getPrefs().putInt("VERSE_NUMBER", getVERSE_ID());
								loadChapter(bookId, bookCount);

								inChapterId = bookCount;


							}

							if (!isOnlyOT() && !isOnlyNT()) {

								bookId = bookId - 1;
								inChapterId = getBibleRepository().getLastChapter(bookId);
								bookCount = inChapterId;
								putBOOK_DESCRIPTION(getBibleRepository().getBookTitle(bookId));

								inChapterDescription = Integer.toString(inChapterId);
								chapterBtn.setText(inChapterDescription);

								putVERSE_ID(1);
								getPrefs().putInt("VERSE_NUMBER", getVERSE_ID());
								loadChapter(bookId, inChapterId);

							}


						}


					}

					// These writes and the put calls below run on every accepted click, even when
					// no branch changed the chapter.
					getPrefs().putInt("BOOK_ID", bookId);
					getPrefs().putInt("CHAPTER_NUMBER", inChapterId);

					// Speech stops on every accepted click, after the new chapter is loaded.
					stopTts();

					lastClickTime = System.currentTimeMillis();

					putBOOK_ID(bookId);
					putCHAPTER_ID(inChapterId);
					putTOTAL_CHAPTERS(bookCount);
					putCHAPTER_DESCRIPTION(inChapterDescription);

				}
				// The bars are reset, which clears any verse selection, even for clicks that the
				// 200 ms guard ignored.
				showSelectBarLayout();
				showMainBarLayout();
			}
		});

		nextChapterBtn.setAlpha(.4f);
		nextChapterBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Next chapter: within a book the chapter rises by one up to getLastChapter. At
				// the last chapter, while the book id is below TOTAL_BOOKS, the book advances:
				// only below otBookCount in OT-only mode, only above it in NT-only mode, and in
				// every case for full Bibles. Chapter 1 of the resulting book is then loaded.
				if ((System.currentTimeMillis() - lastClickTime) > 200) {
					int inChapterId = 0, bookId = 0, totalBooks, bookCount;
					String inChapterDescription = null;

					inChapterId = getCHAPTER_ID();

					playButton.setBackgroundResource(R.drawable.ic_play_circle_filled_40dp_nightmode);

					bookId = getBOOK_ID();
					bookCount = getBibleRepository().getLastChapter(bookId);

					if (inChapterId < bookCount) {
						inChapterId = inChapterId + 1;
						inChapterDescription = Integer.toString(inChapterId);

						chapterBtn.setText(inChapterDescription);

						putVERSE_ID(1);

						getPrefs().putInt("VERSE_NUMBER", getVERSE_ID());
						loadChapter(bookId, inChapterId);

					} else {
						totalBooks = getTOTAL_BOOKS();

						if (bookId < totalBooks) {
							// With 39 OT books, an OT-only reader at the end of book 38 moves to
							// book 39, but at the end of book 39 no branch advances the id.
							if (isOnlyOT() && bookId < otBookCount) {
								bookId = bookId + 1;
							}

							if (isOnlyNT() && bookId > otBookCount) {
								bookId = bookId + 1;
							}

							if (!isOnlyOT() && !isOnlyNT()) {
								bookId = bookId + 1;
							}
							// If the new book's chapter count can't be read, bookCount keeps the
							// old book's value for TOTAL_CHAPTERS.
							try {
								bookCount = getBibleRepository().getLastChapter(bookId);
							} catch (Exception e) {
							}
							inChapterId = 1;

							putBOOK_DESCRIPTION(getBibleRepository().getBookTitle(bookId));
							bookButton.setText(getBOOK_DESCRIPTION());

							inChapterDescription = Integer.toString(inChapterId);
							chapterBtn.setText(inChapterDescription);

							putVERSE_ID(1);

							getPrefs().putInt("VERSE_NUMBER", getVERSE_ID());
							loadChapter(bookId, inChapterId);
						}
					}

					// BOOK_ID and CHAPTER_NUMBER are what onResume reads to reopen this place.
					getPrefs().putInt("BOOK_ID", bookId);
					getPrefs().putInt("CHAPTER_NUMBER", inChapterId);

					stopTts();

					lastClickTime = System.currentTimeMillis();

					putBOOK_ID(bookId);
					putCHAPTER_ID(inChapterId);
					putTOTAL_CHAPTERS(bookCount);
					putCHAPTER_DESCRIPTION(inChapterDescription);

				}

				showSelectBarLayout();
				showMainBarLayout();
			}
		});
		// --------------SELECT BAR BUTTONS ACTIONS----------------//
		cancelSelectionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectBarLayout();
				showMainBarLayout();
			}
		});

		cancelSelectionButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ToastUtils.showShortTop(MainActivity.this, getString(R.string.tooltip_exit_selection_mode));
				return true;
			}
		});

		fontButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ToastUtils.showShortBottom(MainActivity.this, getString(R.string.msg_font_type_size));
				return true;
			}
		});

		shareVersesButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ToastUtils.showShortTop(MainActivity.this, getString(R.string.tip_share_verses));
				return true;
			}
		});

		// Each selected verse is flagged as a favorite both in the database and in its model
		// object, so the list shows the change without reloading. Resetting the bars afterwards
		// clears the selection.
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				List<Integer> selected = getVerseAdapter().getSortedSelection();

				for (Integer position : selected) {
					BibleVerse verse = (BibleVerse) getVerseAdapter().getItem(position);

					getBibleRepository().updateFavorite(verse.getBookId(), verse.getChapterNumber(), verse.getVerseNumber(), true);
					verse.setFavorited(true);
					getVerseAdapter().notifyDataSetChanged();
				}

				showSelectBarLayout();
				showMainBarLayout();

				String msgToast = getString(R.string.lbl_save_favorites);
				ToastUtils.showShortTop(MainActivity.this, msgToast);
			}
		});

		favoriteButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ToastUtils.showShortTop(MainActivity.this, getString(R.string.tooltip_add_note_favorites));
				return true;
			}
		});

		verseNoteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Works on the last entry of getSortedSelection. With nothing selected it returns
				// and leaves the bars as they are. Otherwise the row's note button is relabeled to
				// "edit note" and the edit dialog opens on that verse.
				VerseListAdapter adapter = getVerseAdapter();
				List<Integer> selected = adapter.getSortedSelection();

				int lastIndex = selected.size() - 1;
				if (lastIndex >= 0) {
					Integer position = selected.get(lastIndex);
					BibleVerse verse = (BibleVerse) adapter.getItem(position);
					View verseView = ListViewUtils.getViewByPosition(position, verseListView);
					Button noteButton = verseView.findViewById(R.id.btnEditVerse);
					noteButton.setText(getString(R.string.edit_note));
					TextView verseTextView = verseView.findViewById(R.id.versoEditavel);
					DialogHelper.showVerseEditDialog(MainActivity.this, verse, noteButton, verseTextView);
				} else {
					return;
				}

				showSelectBarLayout();
				showMainBarLayout();
			}
		});

		verseNoteButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ToastUtils.showShortTop(MainActivity.this, getString(R.string.tooltip_add_edit_my_notes));
				return true;
			}
		});

		copyVersesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The copied text starts with the book name and chapter number of the list's first
				// item and a blank line, followed by one line per selected verse in selection
				// order.
				VerseListAdapter adapter = getVerseAdapter();

				List<Integer> selected = adapter.getSortedSelection();

				StringBuilder shareText = new StringBuilder();
				BibleVerse verse = null;

				verse = (BibleVerse) verseListView.getItemAtPosition(0);

				shareText.append(verse.getBookName()).append(" ").append(verse.getChapterNumber()).append("\n\n");
				for (Integer position : selected) {
					verse = (BibleVerse) adapter.getItem(position);
					shareText.append(verse.getVerse()).append("\n");
				}
				String copiedText = shareText.toString();
				String sharedTitle = getString(R.string.label_copied);
				ClipboardHelper.onClickCopy(MainActivity.this, copiedText, sharedTitle);
				showSelectBarLayout();
				showMainBarLayout();
			}
		});

		copyVersesButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ToastUtils.showShortTop(MainActivity.this, getString(R.string.share_share_others_apps));
				return true;
			}
		});

		// Code 1 goes to the outline listener and codes 2 to 20 to the mark listeners; these are
		// the same codes the mark-color switches map to border colors.
		ImageButton verseOutlineButton = findViewById(R.id.verseOutlineButton);
		verseOutlineButton.setOnClickListener(new VerseHighlightClickListener(this, verseListView, 1));

		Button pinkTextColorButton = findViewById(R.id.pinkTextColorButton);
		pinkTextColorButton.setOnClickListener(new MarkVerseClickListener(this, verseListView, 2));
		roundColorButtom(pinkTextColorButton);

		Button greenTextColorButton = findViewById(R.id.greenTextColorButton);
		roundColorButtom(greenTextColorButton);
		greenTextColorButton.setOnClickListener(new MarkVerseClickListener(this, verseListView, 3));

		Button blueTextColorButton = findViewById(R.id.blueTextColorButton);
		blueTextColorButton.setOnClickListener(new MarkVerseClickListener(this, verseListView, 4));
		roundColorButtom(blueTextColorButton);

		Button yellowTextColorButton = findViewById(R.id.yellowTextColorButton);
		yellowTextColorButton.setOnClickListener(new MarkVerseClickListener(this, verseListView, 5));
		roundColorButtom(yellowTextColorButton);

		Button blackTextColorButton = findViewById(R.id.blackTextColorButton);
		blackTextColorButton.setOnClickListener(new MarkVerseClickListener(this, verseListView, 6));
		roundColorButtom(blackTextColorButton);

		Button purpleTextColorButton = findViewById(R.id.purpleTextColorButton);
		purpleTextColorButton.setOnClickListener(new MarkVerseClickListener(this, verseListView, 7));
		roundColorButtom(purpleTextColorButton);

		Button cyanTextColorButton = findViewById(R.id.cyanTextColorButton);
		cyanTextColorButton.setOnClickListener(new MarkVerseClickListener(this, verseListView, 8));
		roundColorButtom(cyanTextColorButton);

		Button darkGreenTextColorButton = findViewById(R.id.darkGreenTextColorButton);
		darkGreenTextColorButton.setOnClickListener(new MarkVerseClickListener(this, verseListView, 9));
		roundColorButtom(darkGreenTextColorButton);

		Button barnredTextColorButton = findViewById(R.id.barnredTextColorButton);
		barnredTextColorButton.setOnClickListener(new MarkVerseClickListener(this, verseListView, 10));
		roundColorButtom(barnredTextColorButton);

		Button brownTextColorButton = findViewById(R.id.brownTextColorButton);
		brownTextColorButton.setOnClickListener(new MarkVerseClickListener(this, verseListView, 11));
		roundColorButtom(brownTextColorButton);

		Button seagreenTextColorButton = findViewById(R.id.seagreenTextColorButton);
		seagreenTextColorButton.setOnClickListener(new MarkVerseClickListener(this, verseListView, 12));
		roundColorButtom(seagreenTextColorButton);

		Button tealTextColorButton = findViewById(R.id.tealTextColorButton);
		tealTextColorButton.setOnClickListener(new MarkVerseClickListener(this, verseListView, 13));
		roundColorButtom(tealTextColorButton);

		Button darkbluedTextColorButton = findViewById(R.id.darkbluedTextColorButton);
		darkbluedTextColorButton.setOnClickListener(new MarkVerseClickListener(this, verseListView, 14));
		roundColorButtom(darkbluedTextColorButton);

		Button bluekTextColorButton = findViewById(R.id.bluekTextColorButton);
		bluekTextColorButton.setOnClickListener(new MarkVerseClickListener(this, verseListView, 15));
		roundColorButtom(bluekTextColorButton);

		Button mediumDarkTextColorButton = findViewById(R.id.mediumDarkTextColorButton);
		mediumDarkTextColorButton.setOnClickListener(new MarkVerseClickListener(this, verseListView, 16));
		roundColorButtom(mediumDarkTextColorButton);

		Button purpleDarkTextColorButton = findViewById(R.id.purpleDarkTextColorButton);
		purpleDarkTextColorButton.setOnClickListener(new MarkVerseClickListener(this, verseListView, 17));
		roundColorButtom(purpleDarkTextColorButton);

		Button chocolateTextColorButton = findViewById(R.id.chocolateTextColorButton);
		chocolateTextColorButton.setOnClickListener(new MarkVerseClickListener(this, verseListView, 18));
		roundColorButtom(chocolateTextColorButton);

		Button greyTextColorButton = findViewById(R.id.greyTextColorButton);
		greyTextColorButton.setOnClickListener(new MarkVerseClickListener(this, verseListView, 19));
		roundColorButtom(greyTextColorButton);

		Button seagreenTextColorButton2 = findViewById(R.id.seagreenTextColorButton2);
		seagreenTextColorButton2.setOnClickListener(new MarkVerseClickListener(this, verseListView, 20));
		roundColorButtom(seagreenTextColorButton2);

		bindScreenButtons();

		// Advances the mode 0 → 1 → 2 → 0 and paints the footer dark gray, white or #CCA17F. It
		// then updates the mode icon and list through setScreenMode and saves SCREEN_MODE.
		screenModeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (screenMode) {
					case 0:
						screenMode = 1;
						break;
					case 1:
						screenMode = 2;
						break;
					case 2:
						screenMode = 0;
						break;
				}

				if (footerView != null) {
					switch (screenMode) {
						case 0:
							footerView.setBackgroundColor(Color.DKGRAY);
							break;
						case 1:
							footerView.setBackgroundColor(Color.WHITE);
							break;
						case 2:
							footerView.setBackgroundColor(Color.parseColor("#CCA17F"));
							break;

					}
				}

				setScreenMode(screenMode);
				getPrefs().putInt("SCREEN_MODE", screenMode);

			}
		});
		screenModeButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				ToastUtils.showShortBottom(MainActivity.this, getString(R.string.tip_press_to_change_screen_mode));
				return true;
			}
		});

		fontIncreaseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				increaseFontSize();
			}
		});
		fontIncreaseButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				ToastUtils.showShortBottom(MainActivity.this, getString(R.string.tip_bigger));
				return true;
			}
		});

		fontDecreaseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				decreaseFontSize();
			}
		});
		fontDecreaseButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				ToastUtils.showShortBottom(MainActivity.this, getString(R.string.tip_fontuse_smaller));
				return true;
			}
		});
		playButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				ToastUtils.showShortBottom(MainActivity.this, getString(R.string.tip_play_mp3_audio));
				return true;
			}
		});

		// The mode from ThemeColors paints the root layout; the field is overwritten from
		// SCREEN_MODE further down, and that value is the one the listeners use.
		screenMode = ThemeColors.getScreenMode(getSPUtil());
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.rootView);
		ThemeColors.applyLayoutBackground(screenMode, rootLayout);
		// Tapping a verse flips its selected flag and updates the adapter's selection. A selected
		// verse shows the action buttons, hides the color buttons, turns its row gray and returns
		// early. An unselected verse gets its mark border or the screen-mode color, and the verse
		// text color is set for the mode.
		verseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

				showVerseSelectedLayout();

				BibleVerse verse = null;

				if (parent != null) {
					verse = (BibleVerse) parent.getItemAtPosition(position);
				}
				if (verse != null) {
					verse.setSelected(!verse.isSelected());
				}
				TextView tv = view.findViewById(R.id.versiculo);
				LinearLayout selectVerseButtonsLayout = (LinearLayout) findViewById(R.id.layoutSelectVerseButtons);
				VerseListAdapter adapter = getVerseAdapter();

				if (verse != null && verse.isSelected()) {
					selectVerseButtonsLayout.setVisibility(View.VISIBLE);
					LinearLayout colorButtonsLayout = (LinearLayout) findViewById(R.id.layoutColorButtons);
					colorButtonsLayout.setVisibility(View.GONE);
					adapter.addSelected(position);
				} else {
					// Removing the last selection brings back the normal bars, which also runs
					// clearVerseSelection.
					adapter.removeSelected(position);
					if (adapter.getSelectedCount() == 0) {
						showSelectBarLayout();
						showMainBarLayout();
					}
				}

				if (verse != null && verse.isSelected()) {
					view.setBackgroundColor(Color.GRAY);
					return;
				}
				if (verse != null && verse.isMarked()) {
					int markColor = verse.getMarkColor();
					int selectedColor = R.color.border_verse_default;
					switch (markColor) {
						case 1:
							break;
						case 2:
							selectedColor = R.color.border_verse_red;
							break;
						case 3:
							selectedColor = R.color.border_verse_green;
							break;
						case 4:
							selectedColor = R.color.border_verse_blue;
							break;
						case 5:
							selectedColor = R.color.border_verse_yellow;
							break;
						case 6:
							selectedColor = R.color.border_verse_black;
							break;
						case 7:
							selectedColor = R.color.border_verse_purple;
							break;
						case 8:
							selectedColor = R.color.border_verse_cyan;
							break;
						case 9:
							selectedColor = R.color.border_verse_darkgreen;
							break;
						case 10:
							selectedColor = R.color.border_verse_translucent;
							break;
						case 11:
							selectedColor = R.color.border_verse_barnred;
							break;
						case 12:
							selectedColor = R.color.border_verse_seagreen;
							break;
						case 13:
							selectedColor = R.color.border_verse_burntsienna;
							break;
						case 14:
							selectedColor = R.color.border_verse_deeppink;
							break;
						case 15:
							selectedColor = R.color.border_verse_deepskyblue;
							break;
						case 16:
							selectedColor = R.color.border_verse_dimgrey;
							break;
						case 17:
							selectedColor = R.color.border_verse_darkmagenta;
							break;
						case 18:
							selectedColor = R.color.border_verse_chocolate;
							break;
						case 19:
							selectedColor = R.color.border_verse_darkslate;
							break;
						case 20:
							selectedColor = R.color.border_verse_seagreen2;
							break;
						default:
							break;
					}

					view.setBackgroundResource(selectedColor);
				} else {
					// restores original screenMode
					switch (screenMode) {
						case 0:
							view.setBackgroundColor(Color.DKGRAY);
							break;
						case 1:
							view.setBackgroundColor(Color.WHITE);
							break;
						case 2:
							view.setBackgroundColor(Color.parseColor("#CCA17F"));
							break;
					}
				}

				// Dark mode gets white text; the other two modes get black.
				switch (screenMode) {
					case 0:
						tv.setTextColor(Color.WHITE);
						break;
					case 1:
						tv.setTextColor(Color.BLACK);
						break;
					case 2:
						tv.setTextColor(Color.BLACK);
						break;
				}

				// The row's isSelected text view receives "true" or "false".
				TextView tvSelected = view.findViewById(R.id.isSelected);
				String isSelected = Boolean.toString(verse.isSelected());
				tvSelected.setText(isSelected);
			}
		});

		// A translation limited to one testament says so in a dialog, which appears again on every
		// resume because initViews runs each time.
		if (isOnlyNT()) {
			DialogHelper.showInfoDialog(this, getString(R.string.show_new_testament_books));
		}

		if (isOnlyOT()) {
			DialogHelper.showInfoDialog(this, getString(R.string.show_old_testament_books));
		}

		// The footer is added as not selectable; it still counts as one more adapter item, which
		// getViewByPosition's range check includes.
		footerView = (ViewGroup) getLayoutInflater().inflate(R.layout.list_footer_interstitial, verseListView, false);
		verseListView.addFooterView(footerView, null, false);

		try {
			// Ads are initialized unless idioms_not_supported_by_admob contains the locale code.
			// contains is a plain substring test on the whole list string.
			String idiomsNoSupportByAdMob = getSPUtil(this).getString("idioms_not_supported_by_admob", "ar, af, da, fi, iw, no, sv, hi, ro, uk, cs,hr");

			if (idiomsNoSupportByAdMob != null && !idiomsNoSupportByAdMob.contains(this.getLocaleCode())) {
				new ActivityBootstrap(this).initialize(this);
			}
			screenMode = getPrefs().getInt("SCREEN_MODE", 1);

			if (footerView != null) {
				switch (screenMode) {
					case 0:
						footerView.setBackgroundColor(Color.DKGRAY);
						break;
					case 1:
						footerView.setBackgroundColor(Color.WHITE);
						break;
					case 2:
						footerView.setBackgroundColor(Color.parseColor("#CCA17F"));
						break;

				}
			}

		} catch (Exception e) {
			e.getMessage();
		}

		// Read again outside the try, so the field is set even when ad setup throws.
		screenMode = getPrefs().getInt("SCREEN_MODE", 1);

		// Play button: starts reading from the first verse, or stops reading when the engine is
		// already speaking.
		playButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						View currentView = null;

						// Playback needs ttsReady from the backup engine and LANG_AVAILABLE from
						// onInit. Without them, the TTS data installer opens, and if that fails,
						// the store page for the engine package named below opens instead.
						if (ttsReady && ttsLanguageStatus == TextToSpeech.LANG_AVAILABLE) {
							// A press while speaking repaints the current row, scrolls back to
							// verse 1 and stops speech through stopTts.
							if (tts != null && tts.isSpeaking()) {
								currentView = getViewByPosition(currentVerseIndex.get());
								if (currentView != null && currentView != null) {
									switch (screenMode) {
										case 0:
											currentView.setBackgroundColor(Color.WHITE);
											break;
										case 1:
											currentView.setBackgroundColor(Color.BLACK);
											break;
										case 2:
											currentView.setBackgroundColor(Color.parseColor("#CCA17F"));
											break;
									}
								}
								adjustListViewScroller(1);
								isSpeaking = true;
								getSPUtil().putBoolean("IS_SPEAKING", isSpeaking);
								stopTts();
								return;
							}

							isSpeaking = false;
							getSPUtil().putBoolean("IS_SPEAKING", isSpeaking);

							// Handler.post runs SelectVerseThread's run() on the UI thread rather
							// than as a separate thread; index 0 and "XXX" = 0 make it begin at
							// the first verse.
							ttsHandler = new Handler(Looper.getMainLooper());

							currentVerseIndex.set(0);
							getSPUtil().putInt("XXX", 0);
							selectVerseThread = new SelectVerseThread();
							ttsHandler.post(selectVerseThread);

						} else {
							try {
								Intent checkTTSIntent = new Intent();
								checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
								startActivityLogged(MainActivity.this, checkTTSIntent);
							} catch (Exception ignored) {
								try {
									String packageName = "com.google.android.tts";
									String marketUrl = AppStoreLauncher.getGooglePlayUrl(packageName);
									ActivityLauncher.callUrl(MainActivity.this, marketUrl);
								} catch (Exception ignore) {
								}
							}
						}
					}

					// Writes a fixed debug line through the imported Logger and then starts the
					// intent; a null intent is ignored.
					public static void startActivityLogged(Context context, Intent intent) {
						Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
						if (intent == null) {
							return;
						}
						context.startActivity(intent);
					}
				});

		// set onClickListener to shareVersesButton
		shareVersesButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sharesTexts();
					}
				});
	}

	/**
	 * VERSE_NUMBER is 1-based, so verse 5 goes to list position 4. That position is placed at the
	 * first child's current distance below the top padding, or at 0 when the list has no children.
	 */
	private void adjustListViewScroller(int currentVerseNumber) {
		int offset = 0;
		int pos = currentVerseNumber;
		pos = pos - 1;
		View v = verseListView.getChildAt(0);
		offset = (v == null) ? 0 : (v.getTop() - verseListView.getPaddingTop());
		verseListView.setSelectionFromTop(pos, offset);
	}

	/**
	 * Shows ten font names, each previewed in its own typeface at 22 sp. Picking one dismisses the
	 * dialog, applies the typeface to the verse text of each visible row, and stores a name under
	 * FONT_TYPE.
	 */
	private void showFontDialog() {
		View dialogView = View.inflate(this, R.layout.font_dialog, null);
		ListView listView = dialogView.findViewById(R.id.fontDialog);

		// Create a dialog to show the font choices
		AlertDialog.Builder builder0 = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.title_dialog, null);
		LinearLayout titleBack = view.findViewById(R.id.llTitle);
		titleBack.setBackgroundColor(themeColor);

		TextView title = view.findViewById(R.id.title);
		title.setText(getString(R.string.title_dialog_about));
		builder0.setCustomTitle(view);
		final AlertDialog dialog0 = builder0.create();
		dialog0.setView(dialogView, 0, 0, 0, 0);

		// Set up the font list
		final String[] fonts = {"MONOSPACE", "SAN-SERIF", "SERIF", "NORMAL", "Book Antiqua", "Bookman Old Style", "Century Schoolbook", "Georgia", "Goudy Old Style", "Palatino Linotype"};
		// The preview switch here and the click switch below map positions 0 to 9 to the same
		// typefaces and asset files, so the array order must stay in step with both.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, fonts) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);
				TextView listItem = (TextView) view;
				listItem.setGravity(Gravity.CENTER);
				return view;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Get the View for the current row
				View listItem = super.getView(position, convertView, parent);
				switch (position) {
					case 0:
						((TextView) listItem).setTypeface(Typeface.MONOSPACE);
						break;
					case 1:
						((TextView) listItem).setTypeface(Typeface.SANS_SERIF);
						break;
					case 2:
						((TextView) listItem).setTypeface(Typeface.SERIF);
						break;
					case 3:
						((TextView) listItem).setTypeface(Typeface.DEFAULT);
						break;
					case 4:
						((TextView) listItem).setTypeface(Typeface.createFromAsset(AssetUtils.getAssetManager(MainActivity.this), "fonts/BookAntiqua.ttf"));
						break;
					case 5:
						((TextView) listItem).setTypeface(Typeface.createFromAsset(AssetUtils.getAssetManager(MainActivity.this), "fonts/BookmanOldStyle.ttf"));
						break;
					case 6:
						((TextView) listItem).setTypeface(Typeface.createFromAsset(AssetUtils.getAssetManager(MainActivity.this), "fonts/CenturySchoolbook.ttf"));
						break;
					case 7:
						((TextView) listItem).setTypeface(Typeface.createFromAsset(AssetUtils.getAssetManager(MainActivity.this), "fonts/Georgia.ttf"));
						break;
					case 8:
						((TextView) listItem).setTypeface(Typeface.createFromAsset(AssetUtils.getAssetManager(MainActivity.this), "fonts/GoudyOldStyle.ttf"));
						break;
					case 9:
						((TextView) listItem).setTypeface(Typeface.createFromAsset(AssetUtils.getAssetManager(MainActivity.this), "fonts/PalatinoLinotype.ttf"));
						break;

				}
				TextView text = (TextView) listItem;
				text.setTextSize(22);
				text.setGravity(Gravity.CENTER);
				return listItem;
			}
		};
		listView.setAdapter(adapter);

		// Set up the click listener for the font list
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The dialog is dismissed before applying the font, so a null or already closed
				// dialog is skipped.
				if (dialog0 != null && dialog0.isShowing()) {
					dialog0.dismiss();
				}
				// FONT_TYPE is written once per visible row with the same value; when no row is
				// visible, nothing is applied or stored.
				for (int j = 0; j < verseListView.getChildCount(); j++) {
					LinearLayout layout = (LinearLayout) verseListView.getChildAt(j);
					TextView tv = (TextView) layout.findViewById(R.id.versiculo);
					if (tv != null) {
						switch (i) {
							case 0:
								tv.setTypeface(Typeface.MONOSPACE);
								getPrefs().putString("FONT_TYPE", "Typeface.MONOSPACE");
								break;
							case 1:
								tv.setTypeface(Typeface.SANS_SERIF);
								getPrefs().putString("FONT_TYPE", "Typeface.SANS_SERIF");
								break;
							case 2:
								tv.setTypeface(Typeface.SERIF);
								getPrefs().putString("FONT_TYPE", "Typeface.SERIF");
								break;
							case 3:
								tv.setTypeface(Typeface.DEFAULT);
								getPrefs().putString("FONT_TYPE", "Typeface.DEFAULT");
								break;
							case 4:
								tv.setTypeface(Typeface.createFromAsset(AssetUtils.getAssetManager(MainActivity.this), "fonts/BookAntiqua.ttf"));
								getPrefs().putString("FONT_TYPE", "Book Antiqua");
								break;
							case 5:
								tv.setTypeface(Typeface.createFromAsset(AssetUtils.getAssetManager(MainActivity.this), "fonts/BookmanOldStyle.ttf"));
								getPrefs().putString("FONT_TYPE", "Bookman Old Style");
								break;
							case 6:
								tv.setTypeface(Typeface.createFromAsset(AssetUtils.getAssetManager(MainActivity.this), "fonts/CenturySchoolbook.ttf"));
								getPrefs().putString("FONT_TYPE", "Century Schoolbook");
								break;
							case 7:
								tv.setTypeface(Typeface.createFromAsset(AssetUtils.getAssetManager(MainActivity.this), "fonts/Georgia.ttf"));
								getPrefs().putString("FONT_TYPE", "Georgia");
								break;
							case 8:
								tv.setTypeface(Typeface.createFromAsset(AssetUtils.getAssetManager(MainActivity.this), "fonts/GoudyOldStyle.ttf"));
								getPrefs().putString("FONT_TYPE", "Goudy Old Style");
								break;
							case 9:
								tv.setTypeface(Typeface.createFromAsset(AssetUtils.getAssetManager(MainActivity.this), "fonts/PalatinoLinotype.ttf"));
								getPrefs().putString("FONT_TYPE", "Palatino Linotype");
								break;
							default:
								tv.setTypeface(Typeface.DEFAULT);
								getPrefs().putString("FONT_TYPE", "Typeface.DEFAULT");
								break;
						}
					}
				}
			}
		});

		// Set up the dialog
		if (!isFinishing()) {
			// Showing a dialog on a finishing activity can fail with a window error, so the show
			// is skipped in that case.
			dialog0.show();
		}
	}

	/**
	 * Shutdown the TTS speaker.
	 */
	private void shutdownTts() {
		// Check if the TTS instance is initialized
		if (tts != null) {
			// Remove the utterance progress listener to release the reference held by the
			// TTS service
			tts.setOnUtteranceProgressListener(null);

			// Stop any ongoing speech and shut down the TTS service
			tts.stop();

			tts.shutdown();

			// Nullify the reference to ensure it can be garbage collected
			tts = null;
		}
	}

	/**
	 * Shutdown the backup TTS speaker.
	 */
	private void shutdownBackupTts() {
		// Check if the backup TTS instance is initialized
		if (backupTts != null) {
			// Remove the utterance progress listener to release the reference held by the
			// TTS service
			backupTts.setOnUtteranceProgressListener(null);

			// Stop any ongoing speech and shut down the TTS service
			backupTts.stop();

			backupTts.shutdown();

			// Nullify the reference to ensure it can be garbage collected
			backupTts = null;
		}
	}

	/**
	 * THEME_COLOR 0 means no saved color, so the toolbar uses the dark or light resource color
	 * chosen by LocaleUtils.isDarkTheme; any other value is used directly. The selection bar icons
	 * are tinted white.
	 */
	private void applyTheme() {
		int colorTheme = getPrefs().getInt("THEME_COLOR", 0);

		View view = (LinearLayout) findViewById(R.id.versesToolbar);
		if (colorTheme == 0)
			view.setBackgroundColor(ContextCompat.getColor(this, LocaleUtils.isDarkTheme(this) ? R.color.tab_selected_color_dark : R.color.light_theme_color));
		else
			view.setBackgroundColor(colorTheme);

		DrawableTinter.paintImageWithColor(this, cancelSelectionButton, Color.WHITE);
		DrawableTinter.paintImageWithColor(this, copyVersesButton, Color.WHITE);
		DrawableTinter.paintImageWithColor(this, verseNoteButton, Color.WHITE);
		DrawableTinter.paintImageWithColor(this, favoriteButton, Color.WHITE);
		DrawableTinter.paintImageWithColor(this, shareVersesButton, Color.WHITE);

		// BlendModeColorFilter exists from API 29 (Q); older versions take the PorterDuff overload
		// with the same SRC_ATOP effect.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
			shareVersesButton.setColorFilter(new BlendModeColorFilter(Color.WHITE, BlendMode.SRC_ATOP));
		} else {
			shareVersesButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
		}
	}

	/**
	 * Subtracts 2 from the size on each visible row while the size is above 16; for example, 18
	 * becomes 16 and further presses do nothing. The new size goes to the adapter and FONT_SIZE.
	 */
	private void decreaseFontSize() {
		final VerseListAdapter adapter = getVerseAdapter();
		float textoDinamicoInitial = adapter.getTextSize();
		if (textoDinamicoInitial > 16.0f) {
			float textoDinamico = 0;
			for (int i = 0; i < verseListView.getChildCount(); i++) {
				LinearLayout layout = (LinearLayout) verseListView.getChildAt(i);
				TextView tv = (TextView) layout.findViewById(R.id.versiculo);

				textoDinamico = textoDinamicoInitial - 2;
				if (tv != null) {
					tv.setTextSize(textoDinamico);
				}
			}
			adapter.setTextSize(textoDinamico);
			getPrefs().putFloat("FONT_SIZE", textoDinamico);
		}
	}

	/**
	 * Replaces a plain color background with an oval of the same color. A background that is not a
	 * ColorDrawable throws in the cast, and the button is left unchanged.
	 */
	public void roundColorButtom(final Button button) {
		try {
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(((ColorDrawable) button.getBackground()).getColor());
			button.setBackground(shape);
		} catch (Exception e) {
		}
	}

	private void showMainBarLayout() {
		// hides the selection bar and shows the main one
		LinearLayout selectVerseBar = findViewById(R.id.verseSelectedBar);
		selectVerseBar.setVisibility(View.GONE);

		// In full-screen mode the main bar stays hidden.
		if (!getPrefs().getBoolean("IS_FULL_SCREEN_MODE", false)) {
			LinearLayout mainBar = findViewById(R.id.mainBarLayout);
			mainBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the selection action buttons, shows the color buttons again and, outside full-screen
	 * mode, the main bar, then clears the selection. Every action that ends selection mode runs
	 * this followed by showMainBarLayout.
	 */
	private void showSelectBarLayout() {
		LinearLayout selectVerseButtonsLayout = findViewById(R.id.layoutSelectVerseButtons);
		selectVerseButtonsLayout.setVisibility(View.GONE);
		LinearLayout readButtonsLayout = findViewById(R.id.layoutColorButtons);
		readButtonsLayout.setVisibility(View.VISIBLE);
		if (!getPrefs().getBoolean("IS_FULL_SCREEN_MODE", false)) {
			LinearLayout footerButtonsLayout = findViewById(R.id.mainBarLayout);
			footerButtonsLayout.setVisibility(View.VISIBLE);
		}

		clearVerseSelection();
	}

	/**
	 * Runnable posted by the play button. It repaints the row at the old index for the screen
	 * mode, reloads the index from "XXX", gives a marked verse its border color, and speaks the
	 * verse when the index is inside the chapter.
	 */
	public class SelectVerseThread extends Thread {
		final MainActivity mainActivity = MainActivity.this;

		@Override
		public void run() {
			if (playButton != null) {
				playButton.setBackgroundResource(R.drawable.ic_play_circle_filled_40dp_nightmode);
			}

			View currentView = getViewByPosition(currentVerseIndex.get());
			if (currentView != null) {
				switch (screenMode) {
					case 0:
						currentView.setBackgroundColor(Color.BLACK);
						break;
					case 1:
						currentView.setBackgroundColor(Color.WHITE);
						break;
					case 2:
						currentView.setBackgroundColor(Color.parseColor("#CCA17F"));
						break;
				}
			}
			// The index stored in "XXX" replaces the in-memory value, so the verse spoken follows
			// what the highlight runnables last saved.
			currentVerseIndex.set(getSPUtil().getInt("XXX", 0));

			BibleVerse verse = null;

			// An index outside the list uses an empty BibleVerse, so the mark check below has an
			// object to test.
			if (currentVerseIndex.get() > -1 && bibleVerses != null && currentVerseIndex.get() < bibleVerses.size()) {
				verse = bibleVerses.get(currentVerseIndex.get());
			} else {
				verse = new BibleVerse();
			}
			if (verse != null && verse.isMarked()) {
				int markColor = verse.getMarkColor();
				int selectedColor = R.color.border_verse_default;
				switch (markColor) {
					case 1:
						break;
					case 2:
						selectedColor = R.color.border_verse_red;
						break;
					case 3:
						selectedColor = R.color.border_verse_green;
						break;
					case 4:
						selectedColor = R.color.border_verse_blue;
						break;
					case 5:
						selectedColor = R.color.border_verse_yellow;
						break;
					case 6:
						selectedColor = R.color.border_verse_black;
						break;
					case 7:
						selectedColor = R.color.border_verse_purple;
						break;
					case 8:
						selectedColor = R.color.border_verse_cyan;
						break;
					case 9:
						selectedColor = R.color.border_verse_darkgreen;
						break;
					case 10:
						selectedColor = R.color.border_verse_translucent;
						break;
					case 11:
						selectedColor = R.color.border_verse_barnred;
						break;
					case 12:
						selectedColor = R.color.border_verse_seagreen;
						break;
					case 13:
						selectedColor = R.color.border_verse_burntsienna;
						break;
					case 14:
						selectedColor = R.color.border_verse_deeppink;
						break;
					case 15:
						selectedColor = R.color.border_verse_deepskyblue;
						break;
					case 16:
						selectedColor = R.color.border_verse_dimgrey;
						break;
					case 17:
						selectedColor = R.color.border_verse_darkmagenta;
						break;
					case 18:
						selectedColor = R.color.border_verse_chocolate;
						break;
					case 19:
						selectedColor = R.color.border_verse_darkslate;
						break;
					case 20:
						selectedColor = R.color.border_verse_seagreen2;
						break;
					default:
						break;
				}

				if (currentView != null)
					currentView.setBackgroundResource(selectedColor);
			}

			// Nothing is spoken when bibleVerses is null or the index is at or past its size.
			int totalVerses = 0;
			if (bibleVerses != null) {
				totalVerses = bibleVerses.size();
				if (currentVerseIndex.get() < totalVerses) {
					speakCurrentVerse();
				}
			}
		}

		/**
		 * Waits 250 ms, and because this runs on the main looper, that wait blocks the UI. It then
		 * applies AUDIO_BIBLE_SPEECH_RATE (default 1.0) and the translation locale, installs a
		 * SpeechProgressListener with the verse count, and queues the text with QUEUE_ADD.
		 */
		public void speakCurrentVerse() {
			long sleepMillis = 250;
			SystemClock.sleep(sleepMillis);
			// Nothing is queued while the engine is already speaking.
			if (tts != null && !tts.isSpeaking()) {
				isSpeaking = true;
				getSPUtil().putBoolean("IS_SPEAKING", isSpeaking);
				float speechRate = getSPUtil().getFloat("AUDIO_BIBLE_SPEECH_RATE", 1.0f);
				tts.setSpeechRate(speechRate);

				BibleVerse verse = null;
				if (currentVerseIndex.get() > -1 && bibleVerses != null && currentVerseIndex.get() < bibleVerses.size()) {
					verse = bibleVerses.get(currentVerseIndex.get());
				} else {
					verse = new BibleVerse();
				}
				String toSpeak = verse.getVerse();

				// Get the total number of verses
				int totalVerses = bibleVerses.size();

				// Set the language of the TTS engine to the translation's locale
				Locale userLocale = new Locale(getLocaleCode());
				tts.setLanguage(userLocale);

				HashMap<String, String> params = new HashMap<String, String>();
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "UniqueID");
				tts.setOnUtteranceProgressListener(new SpeechProgressListener(this, totalVerses));

				// skips the verse number, which ends at the first "."
				int startPoint = 0;
				if (toSpeak != null) {
					startPoint = toSpeak.indexOf(".");
					// Example: "3. In the beginning" is spoken as " In the beginning". A text with
					// no ".", or whose only "." is its last character, is spoken whole.
					if ((startPoint > -1) && ((startPoint + 1) < toSpeak.length())) {
						toSpeak = toSpeak.substring(startPoint + 1, toSpeak.length());
					}
				}
				if (toSpeak != null) {
					tts.speak(toSpeak, TextToSpeech.QUEUE_ADD, null, TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID);
				}
			}
		}
	}

	public void setProcessingDownload(boolean isDownPro) {
		getSPUtil().putBoolean("TRANSLATION_IS_PROCESSING_DOWNLOAD", isDownPro);
	}

	// opens the translation selection
	private static class TranslationButtonListener implements View.OnClickListener {
		/**
		 * Static nested listener that holds the activity, its play button and the preference store
		 * passed in.
		 */
		protected TranslationButtonListener(MainActivity activity, Button playButton, PreferenceStore sharedPreferencesUtil) {
			this.activity = activity;
			this.playButton = playButton;
			this.prefs = sharedPreferencesUtil;
		}

		private MainActivity activity;
		private PreferenceStore prefs;
		private Button playButton;

		/**
		 * Stops speech and records "MainActivity" under RequestFromActivityConstants before
		 * opening the translation screen; the play icon is reset afterwards.
		 */
		@Override
		public void onClick(View view) {
			activity.stopTts();
			prefs.putString("RequestFromActivityConstants", "MainActivity");
			ActivityLauncher.callStartActivityFromOutsideOfAnActivity(activity, SelectBibleTranslationTabActivity.class);
			playButton.setBackgroundResource(R.drawable.ic_play_circle_filled_40dp_nightmode);
		}
	}

	/**
	 * Shuts any earlier backup engine and builds a new one. On success it sets ttsReady and, when
	 * the translation locale is available, sets that language and shows the audio bar. On failure
	 * it clears ttsReady and still shows the audio bar.
	 */
	public void checkTtsSupportForLocale(String languageCode) {
		shutdownBackupTts();
		backupTts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					ttsReady = true;
					// The availability check uses getLocaleCode(), the translation's locale.
					if (backupTts != null && backupTts.isLanguageAvailable(new Locale(getLocaleCode())) == TextToSpeech.LANG_AVAILABLE) {
						try {
							backupTts.setLanguage(new Locale(getLocaleCode()));
							if (audioBarLayout != null) {
								audioBarLayout.setVisibility(View.VISIBLE);
							}
						} catch (Exception ignored) {
						}
					}
				} else {
					ttsReady = false;
					if (audioBarLayout != null) {
						audioBarLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Marks the verse at currentVerseIndex as being read: it saves the index to "XXX", scrolls so
	 * that verse is at the top, paints its row light gray and switches the button to the refresh
	 * icon. Any failure, such as a null row, is ignored.
	 */
	class ReadingHighlightRunnable implements Runnable {
		public Button button;
		public ListView listView;
		public Context context;
		private PreferenceStore preferences;

		public ReadingHighlightRunnable(Button btn, ListView listTheVerses, Context context) {
			button = btn;
			listView = listTheVerses;
			this.context = context;
		}

		private PreferenceStore getPrefs() {
			if (preferences == null)
				preferences = new PreferenceStore(this.context);
			return preferences;
		}

		private void adjustListViewScroller(int currentVerseNumber) {

			int offset = 0;
			int pos = currentVerseNumber;
			pos = pos - 1;
			try {
				View v = listView.getChildAt(0);
				offset = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
				listView.setSelectionFromTop(pos, offset);
			} catch (Exception ignore) {
			}
		}

		/**
		 * Same lookup as getViewByPosition, but on the list passed to this runnable.
		 */
		public View getListViewChild(int pos) {
			if (pos < 0) {
				return null;
			}

			try {
				if (listView == null || listView.getAdapter() == null) {
					return null;
				}

				// Checks if pos is out of range for the adapter
				if (pos >= listView.getAdapter().getCount()) {
					return null;
				}

				final int firstListItemPosition = listView.getFirstVisiblePosition();
				final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

				// Off-screen positions get a new view from the adapter that is not attached to the
				// list.
				if (pos < firstListItemPosition || pos > lastListItemPosition) {
					return listView.getAdapter().getView(pos, null, listView);
				} else {
					final int childIndex = pos - firstListItemPosition;
					return listView.getChildAt(childIndex);
				}
			} catch (IndexOutOfBoundsException e) {
				return null;
			}
		}

		public void run() {
			try {
				button.setBackgroundResource(R.drawable.ic_refresh_nightmode_40dp);
				getPrefs().putInt("XXX", currentVerseIndex.get());
				// The scroller takes a 1-based number, so index + 1 lands on list position index.
				adjustListViewScroller(currentVerseIndex.get() + 1);
				View viewToSetColor = getListViewChild(currentVerseIndex.get());
				viewToSetColor.setBackgroundColor(Color.LTGRAY);
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * When an engine exists, this stops and shuts it, repaints the current row for the screen
	 * mode, resets the index and "XXX" to 0, resets the play icon and builds a new engine through
	 * getTtsInstance so the next play has one. It then interrupts and drops the posted
	 * SelectVerseThread and clears the handler's pending callbacks.
	 */
	public void stopTts() {
		if (tts != null) {
			isSpeaking = false;
			getSPUtil().putBoolean("IS_SPEAKING", isSpeaking);
			if (tts.isSpeaking()) {
				tts.stop();
			}
			// shutdown releases the engine, which is why tts is set to null and replaced at the
			// end of this block.
			tts.shutdown();
			View currentView = getViewByPosition(currentVerseIndex.get());
			if (currentView != null) {
				switch (screenMode) {
					case 0:
						currentView.setBackgroundColor(Color.BLACK);
						break;
					case 1:
						currentView.setBackgroundColor(Color.WHITE);
						break;
					case 2:
						currentView.setBackgroundColor(Color.parseColor("#CCA17F"));
						break;
				}
			}

			currentVerseIndex.set(0);
			getSPUtil().putInt("XXX", 0);
			BibleVerse verse = null;
			if (currentVerseIndex.get() > -1 && bibleVerses != null && currentVerseIndex.get() < bibleVerses.size()) {
				verse = bibleVerses.get(currentVerseIndex.get());
			} else {
				verse = new BibleVerse();
			}
			if (verse.isMarked()) {
				int markColor = verse.getMarkColor();
				int selectedColor = R.color.border_verse_default;
				switch (markColor) {
					case 1:
						break;
					case 2:
						selectedColor = R.color.border_verse_red;
						break;
					case 3:
						selectedColor = R.color.border_verse_green;
						break;
					case 4:
						selectedColor = R.color.border_verse_blue;
						break;
					case 5:
						selectedColor = R.color.border_verse_yellow;
						break;
					case 6:
						selectedColor = R.color.border_verse_black;
						break;
					case 7:
						selectedColor = R.color.border_verse_purple;
						break;
					case 8:
						selectedColor = R.color.border_verse_cyan;
						break;
					case 9:
						selectedColor = R.color.border_verse_darkgreen;
						break;
					case 10:
						selectedColor = R.color.border_verse_translucent;
						break;
					case 11:
						selectedColor = R.color.border_verse_barnred;
						break;
					case 12:
						selectedColor = R.color.border_verse_seagreen;
						break;
					case 13:
						selectedColor = R.color.border_verse_burntsienna;
						break;
					case 14:
						selectedColor = R.color.border_verse_deeppink;
						break;
					case 15:
						selectedColor = R.color.border_verse_deepskyblue;
						break;
					case 16:
						selectedColor = R.color.border_verse_dimgrey;
						break;
					case 17:
						selectedColor = R.color.border_verse_darkmagenta;
						break;
					case 18:
						selectedColor = R.color.border_verse_chocolate;
						break;
					case 19:
						selectedColor = R.color.border_verse_darkslate;
						break;
					case 20:
						selectedColor = R.color.border_verse_seagreen2;
						break;

					default:
						break;
				}

				if (currentView != null)
					currentView.setBackgroundResource(selectedColor);
			}

			playButton.setBackgroundResource(R.drawable.ic_play_circle_filled_40dp_nightmode);
			tts = null;
			currentVerseIndex.set(0);
			getSPUtil().putInt("XXX", 0);
			getTtsInstance();

		}
		currentVerseIndex.set(0);
		getSPUtil().putInt("XXX", currentVerseIndex.get());

		// With no SelectVerseThread, the null access throws into the catch, and the handler
		// cleanup below is skipped as well.
		try {
			selectVerseThread.interrupt();

			try {
				selectVerseThread.join(1000); // Wait for 1000 ms for the thread to finish
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			selectVerseThread = null;

			if (ttsHandler != null) {
				ttsHandler.removeCallbacksAndMessages(null);
				ttsHandler = null;
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Stops ongoing speech and creates the engine only when tts is null, with this activity as the
	 * init listener, so onInit runs for each new instance.
	 */
	public TextToSpeech getTtsInstance() {
		try {
			if (tts != null && tts.isSpeaking()) {
				tts.stop();
			}
		} catch (Exception e) {
		}
		if (tts == null) {
			tts = new TextToSpeech(this, this);
		}

		return tts;
	}

	/**
	 * Shuts both engines, drops pending handler work and the reading thread, and finally calls
	 * shutdownTtsAndReset, whose failures are ignored.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		shutdownTts();
		shutdownBackupTts();

		if (ttsHandler != null) {
			ttsHandler.removeCallbacksAndMessages(null);
			ttsHandler = null;
		}

		stopSelectVerseThread();

		if (ttsHandler != null) {
			ttsHandler.removeCallbacksAndMessages(null);
			ttsHandler = null;
		}

		try {
			shutdownTtsAndReset();

		} catch (Exception ignored) {
		}
	}

	/**
	 * Makes sure an engine exists again after the activity was stopped.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		getTtsInstance();
	}

	/**
	 * Rebuilds the screen on every resume, and the order matters. initViews creates the views used
	 * below, loadBibleVerses sets TOTAL_BOOKS for chapter navigation, and themeColor is read
	 * before loadChapter paints the mark-read button. The saved BOOK_ID and CHAPTER_NUMBER are
	 * then moved into the translation's testament and loaded.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initViews();
		if (!getPrefs().getBoolean("REMOVE_TITLES", false)) {
			loadTitles();
		}
		setScreenMode(screenMode);
		if (!removeMp3Button) {
			checkTtsSupportForLocale(getLocaleCode());
		}
		translationButton.setText(getTranslationInitials());
		loadBibleVerses();
		applyTheme();
		themeColor = getSavedThemeColor();
		bookButton.setTextColor(themeColor);
		bookButton.setBackgroundColor(Color.WHITE);
		chapterBtn.setTextColor(themeColor);
		chapterBtn.setBackgroundColor(Color.WHITE);
		translationButton.setTextColor(themeColor);
		translationButton.setBackgroundColor(Color.WHITE);

		// Full-screen mode hides the main bar.
		boolean isFullScreen = getPrefs().getBoolean("IS_FULL_SCREEN_MODE", false);
		LinearLayout mainBar = (LinearLayout) findViewById(R.id.mainBarLayout);
		if (isFullScreen) {
			mainBar.setVisibility(View.GONE);
		}

		int savedBookId = 1;
		screenMode = getPrefs().getInt("SCREEN_MODE", 1);
		// KEEP_SCREEN_ACTIVE defaults to true; onPause releases what is set here.
		isKeepScreenActive = getPrefs().getBoolean("KEEP_SCREEN_ACTIVE", true);
		removeMp3Button = getPrefs().getBoolean("REMOVE_AUDIO_BIBLE_BUTTON", false);
		if (isKeepScreenActive) {
			DisplayUtil.keepScreenLightOn(this);
		}
		getSPUtil().getBoolean("SHOW_NOT_RELEVANTS_ADS", false);
		boolean onlyOT = getSPUtil().getBoolean("TRANSLATION_ONLY_OT", false);
		boolean onlyNT = getSPUtil().getBoolean("TRANSLATION_ONLY_NT", false);
		int bookId = getSPUtil().getInt("BOOK_ID", 1);
		int chapterNumber = getSPUtil().getInt("CHAPTER_NUMBER", 1);

		// keeps the saved position inside the testament of the translation
		if (onlyOT && bookId > otBookCount) {
			bookId = 1;
			chapterNumber = 1;
		}
		// Example with 39 OT books: an NT-only translation with saved book 5 opens book 40 chapter
		// 1, and an OT-only one with saved book 45 opens book 1 chapter 1.
		if (onlyNT && bookId < otBookCount + 1) {
			bookId = otBookCount + 1;
			chapterNumber = 1;
		}

		// Saved ids of zero or below fall back to book 1 chapter 1.
		if (bookId > 0 && chapterNumber > 0) {
			loadChapter(bookId, chapterNumber);
			savedBookId = bookId;
		} else {
			putBOOK_DESCRIPTION(getBibleRepository().getBookTitle(1));
			putCHAPTER_DESCRIPTION(Integer.toString(1));
			loadChapter(1, 1);
			chapterNumber = 1;
		}
		putBOOK_ID(savedBookId);
		putCHAPTER_ID(chapterNumber);
	}

	/**
	 * Handles the main engine only. On success it checks the translation locale and sets it when
	 * available. If those calls throw, it falls back to the device locale and then to English.
	 */
	@Override
	public void onInit(int status) {
		// If the initialization is successful
		if (status == TextToSpeech.SUCCESS && tts != null) {
			int result;
			try {
				// Set the language of the TTS engine to the translation's locale
				Locale userLocale = new Locale(getLocaleCode());
				// setLanguage is called only after isLanguageAvailable reports LANG_AVAILABLE;
				// otherwise the check result itself is kept.
				result = tts.isLanguageAvailable(userLocale);
				if (result == TextToSpeech.LANG_AVAILABLE) {
					result = tts.setLanguage(userLocale);
				}
			} catch (Exception notUsed) {
				// The fallbacks keep the result of their own availability check, not of
				// setLanguage.
				try {
					// falls back to the device locale
					Locale userLocale = Locale.getDefault();
					result = tts.isLanguageAvailable(userLocale);
					if (result == TextToSpeech.LANG_AVAILABLE) {
						tts.setLanguage(userLocale);
					}
				} catch (Exception ignored) {
					// falls back to English
					Locale userLocale = Locale.ENGLISH;
					result = tts.isLanguageAvailable(userLocale);
					if (result == TextToSpeech.LANG_AVAILABLE) {
						tts.setLanguage(userLocale);
					}
				}
			}

			// The result may be LANG_MISSING_DATA, LANG_NOT_SUPPORTED or a country-level code; the
			// play button starts only on LANG_AVAILABLE.
			ttsLanguageStatus = result;
			if (audioBarLayout == null) {
				audioBarLayout = findViewById(R.id.audioBarLayout);
			}
			audioBarLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Preloads an ad, fully shuts speech and returns to the dashboard through
	 * startActivityWithInterstitial with the current interstitial step, then finishes this
	 * activity.
	 */
	@Override
	public void onMyBackPressed() {

		try {
			AdPreloadManager.getInstance(getApplicationContext()).preloadMrect();
		} catch (Exception ignore) {
		}

		/*
		 * Perform a complete shutdown of the TextToSpeech engine
		 */
		shutdownTtsAndReset();


		/*
		 * Start the DashboardActivity class
		 */

		Class<DashboardActivity> clazz = DashboardActivity.class;

		Intent i = new Intent(MainActivity.this, DashboardActivity.class);
		// The Intent passed here also names DashboardActivity.
		this.startActivityWithInterstitial(clazz, getInterstitialStep(), i);
		this.overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
		finish();
	}

	/**
	 * Releases the keep-screen-on setting that onResume applies when KEEP_SCREEN_ACTIVE is set.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		DisplayUtil.disableScreenLightOn(this);

	}

	/**
	 * For request 77, a grant shares the shareText saved by the last sharesTexts call. Selected
	 * positions are joined into a string that ends with a comma (0 and 2 give "0,2,") and passed
	 * as the file name.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
				// A denied, cancelled or empty result does nothing.
				if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					String copyright = getString(R.string.copyright);

					float speechRate = getSPUtil().getFloat("AUDIO_BIBLE_SPEECH_RATE", 1.0f);

					// get selected item
					List<Integer> selected = getVerseAdapter().getSortedSelection();

					StringBuilder positions = new StringBuilder();
					for (Integer position : selected) {
						positions.append(position).append(",");
					}
					String fileName = positions.toString();

					ShareHelper.shareEverything(this, shareText, R.drawable.backbutton, getAppInfo(), copyright, getLocaleCode(), speechRate, themeColor, PictureGalleryActivity.class, ShareImageWithTextActivity.class, fileName);

				}
				return;
			}
		}
	}

	/**
	 * Only stops speech; the engine itself is kept for onRestart.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (tts != null && tts.isSpeaking()) {
			tts.stop();
		}
	}

	private void sharesTexts() {

		stopTts();

		List<Integer> selected = getVerseAdapter().getSortedSelection();

		StringBuilder shareTextBuilder = new StringBuilder();
		BibleVerse verse = null;
		// The heading comes from list item 0, so it names the chapter even when verse 1 isn't
		// selected.
		verse = (BibleVerse) verseListView.getItemAtPosition(0);

		shareTextBuilder.append(verse.getBookName()).append(" ").append(verse.getChapterNumber()).append("\n\n");

		for (Integer position : selected) {

			verse = (BibleVerse) getVerseAdapter().getItem(position);
			if (verse != null) {
				shareTextBuilder.append(verse.getVerse()).append("\n");
			}
		}
		shareText = shareTextBuilder.toString();
		if (shareText == null) {
			shareText = "";
		}

		String copyright = getString(R.string.copyright);

		float speechRate = getSPUtil().getFloat("AUDIO_BIBLE_SPEECH_RATE", 1.0f);
		themeColor = getSavedThemeColor();
		List<Integer> selected2 = getVerseAdapter().getSortedSelection();

		StringBuilder positions = new StringBuilder();
		for (Integer position : selected2) {
			positions.append(position).append(",");
		}
		String fileName = positions.toString();

		ShareHelper.shareEverything(this, shareText, R.drawable.backbutton, getAppInfo(), copyright, getLocaleCode(), speechRate, themeColor, PictureGalleryActivity.class, ShareImageWithTextActivity.class, fileName);

		showSelectBarLayout();
		showMainBarLayout();
		showSelectBarLayout();
		showMainBarLayout();
	}

	/**
	 * Getters for translation settings in the activity's preference store; the path and initials
	 * getters return null when nothing was saved.
	 */
	public String getDbDictionaryPath() {
		return getSPUtil().getString("TRANSLATION_DB_DICTIONARY_PATH", null);
	}

	public String getDbVerseFilePath() {
		return getSPUtil().getString("TRANSLATION_DB_VERSE_FILE_PATH", null);
	}

	/**
	 * Backup values are what loadChapter switches to when the current database can't be read.
	 */
	public String getBackupDbVerseFilePath() {
		return getSPUtil().getString("BACKUP_TRANSLATION_DB_VERSE_FILE_PATH", null);
	}

	public String getBackupDbDictionaryPath() {
		return getSPUtil().getString("BACKUP_TRANSLATION_DB_DICTIONARY_PATH", null);
	}

	public String getTranslationInitials() {
		return getSPUtil().getString("TRANSLATION_INITIALS", null);
	}

	public String getBackupTranslationInitials() {
		return getSPUtil().getString("BACKUP_TRANSLATION_INITIALS", null);
	}

	/**
	 * Builds "<locale>_<initials>.jpg" in lower case; locale "pt" and initials "XY" give
	 * "pt_xy.jpg". A null locale drops the prefix.
	 */
	public String getJpgVerseFileName() {
		String languageCode = getLocaleCode();
		StringBuilder file = new StringBuilder();
		if (languageCode != null) {
			file.append(languageCode.toLowerCase()).append("_");
		}

		return file.append(getTranslationInitials().toLowerCase()).append(".jpg").toString();
	}

	/**
	 * Locale "pt" gives "dicionario_pt.mp3"; loadChapter appends this to the mp3 directory for the
	 * default translation.
	 */
	public String getMp3DictionaryFileName() {
		return "dicionario_" + getLocaleCode() + ".mp3";
	}

	/**
	 * Falls back to the current locale code when no backup was stored.
	 */
	public String getBackupLocaleCode() {
		return getSPUtil().getString("BACKUP_TRANSLATION_LOCALE_CODE", getLocaleCode());
	}

	public String getLocaleCode(Activity activity) {
		return getSPUtil().getString("TRANSLATION_LOCALE_CODE", LocaleUtils.getDefaultLocaleCode(this));
	}

	public boolean isProcessingDownload() {
		return getSPUtil().getBoolean("TRANSLATION_IS_PROCESSING_DOWNLOAD", false);
	}

	/**
	 * The NT-only and OT-only flags set the book-id limits used in navigation, loadBibleVerses and
	 * onResume.
	 */
	public boolean isOnlyNT() {
		return getSPUtil().getBoolean("TRANSLATION_ONLY_NT", false);
	}

	public boolean isOnlyOT() {
		return getSPUtil().getBoolean("TRANSLATION_ONLY_OT", false);
	}

	public boolean isBackupOnlyOT() {
		return getSPUtil().getBoolean("BACKUP_TRANSLATION_ONLY_OT", false);
	}

	public boolean isBackupOnlyNT() {
		return getSPUtil().getBoolean("BACKUP_TRANSLATION_ONLY_NT", false);
	}

	/**
	 * Position getters read PreferenceKeys entries; 0 or an empty string means nothing has been
	 * stored yet.
	 */
	public int getBOOK_ID() {
		return getSPUtil().getInt(PreferenceKeys.BOOK_ID, 0);
	}

	public int getTOTAL_BOOKS() {
		return getSPUtil().getInt(PreferenceKeys.TOTAL_BOOKS, 0);
	}

	public int getTOTAL_CHAPTERS() {
		return getSPUtil().getInt(PreferenceKeys.TOTAL_CHAPTERS, 0);
	}

	public int getCHAPTER_ID() {
		return getSPUtil().getInt(PreferenceKeys.CHAPTER_ID, 0);
	}

	public int getVERSE_ID() {
		return getSPUtil().getInt(PreferenceKeys.VERSE_ID, 0);
	}

	public String getBOOK_DESCRIPTION() {
		return getSPUtil().getString(PreferenceKeys.BOOK_DESCRIPTION, "");
	}

	public String getCHAPTER_DESCRIPTION() {
		return getSPUtil().getString(PreferenceKeys.CHAPTER_DESCRIPTION, "");
	}

	public String getVERSE_DESCRIPTION() {
		return getSPUtil().getString(PreferenceKeys.VERSE_DESCRIPTION, "");
	}

	/**
	 * Setters write the same keys, so later getter calls and resumes see the current place.
	 */
	public void putBOOK_ID(int bookId) {
		getSPUtil().putInt(PreferenceKeys.BOOK_ID, bookId);
	}

	public void putTOTAL_BOOKS(int totalBooks) {
		getSPUtil().putInt(PreferenceKeys.TOTAL_BOOKS, totalBooks);
	}

	public void putTOTAL_CHAPTERS(int totalChapters) {
		getSPUtil().putInt(PreferenceKeys.TOTAL_CHAPTERS, totalChapters);
	}

	public void putCHAPTER_ID(int chapterId) {
		getSPUtil().putInt(PreferenceKeys.CHAPTER_ID, chapterId);
	}

	public void putVERSE_ID(int verseId) {
		getSPUtil().putInt(PreferenceKeys.VERSE_ID, verseId);
	}

	public void putBOOK_DESCRIPTION(String bookDescription) {
		getSPUtil().putString(PreferenceKeys.BOOK_DESCRIPTION, bookDescription);
	}

	public void putCHAPTER_DESCRIPTION(String chapterDescription) {
		getSPUtil().putString(PreferenceKeys.CHAPTER_DESCRIPTION, chapterDescription);
	}

	public void putVERSE_DESCRIPTION(String verseDescription) {
		getSPUtil().putString(PreferenceKeys.VERSE_DESCRIPTION, verseDescription);
	}

	/**
	 * Picks the icon for modes 0, 1 and 2 and tints the button background white.
	 */
	public void setScreenMode(int screenMode) {
		switch (screenMode) {
			case 0:
				screenModeButton.setBackgroundResource(R.drawable.dark_mode);
				break;
			case 1:
				screenModeButton.setBackgroundResource(R.drawable.yellow_mode);
				break;
			case 2:
				screenModeButton.setBackgroundResource(R.drawable.white_mode);
				break;
		}
		DrawableTinter.paintBackgroundResource(this, screenModeButton, R.color.white);
		VerseListAdapter adapter = getVerseAdapter();
		// Setting the same adapter again makes the list rebuild its rows.
		this.verseListView.setAdapter(adapter);
	}

	/**
	 * These static accessors give other code in the package access to private speech and list
	 * state.
	 */
	static AtomicInteger getCurrentVerseIndex(MainActivity activity) {
		return activity.currentVerseIndex;
	}

	static Handler getTtsHandler(MainActivity activity) {
		return activity.ttsHandler;
	}

	static void setTtsHandler(MainActivity activity, Handler handler) {
		activity.ttsHandler = handler;
	}

	static ListView getVerseListView(MainActivity activity) {
		return activity.verseListView;
	}

	static Button getTtsButton(MainActivity activity) {
		return activity.playButton;
	}

	// marks the verse that starts being read aloud and scrolls to it
	class TtsStartRunnable implements Runnable {
		private final Button button;
		private final ListView listView;
		private final Context context;

		TtsStartRunnable(Button button, ListView listView, Context context) {
			this.button = button;
			this.listView = listView;
			this.context = context;
		}

		@Override
		public void run() {
			try {
				// Same steps as ReadingHighlightRunnable.run, but with the purple background and a
				// new PreferenceStore; the index is read once, so every step uses the same value.
				int index = currentVerseIndex.get();
				button.setBackgroundResource(R.drawable.purple);
				new PreferenceStore(context).putInt("XXX", index);
				View first = listView.getChildAt(0);
				listView.setSelectionFromTop(index, first == null ? 0 : first.getTop() - listView.getPaddingTop());
				getViewByPosition(index).setBackgroundColor(Color.LTGRAY);
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Returns the row view at an adapter position: the attached child when it is visible,
	 * otherwise a new view from the adapter that is not in the list. Negative positions, positions
	 * at or past the count (which includes the footer), and a missing list or adapter give null.
	 */
	public View getViewByPosition(int pos) {
		if (pos < 0) {
			return null;
		}

		try {
			if (verseListView == null || verseListView.getAdapter() == null) {
				return null;
			}

			// Checks if pos is out of range for the adapter
			if (pos >= verseListView.getAdapter().getCount()) {
				return null;
			}

			final int firstListItemPosition = verseListView.getFirstVisiblePosition();
			final int lastListItemPosition = firstListItemPosition + verseListView.getChildCount() - 1;

			// Example: with first visible position 10 and 5 children, positions 10 to 14 are on
			// screen, and position 12 is child 2.
			if (pos < firstListItemPosition || pos > lastListItemPosition) {
				return verseListView.getAdapter().getView(pos, null, verseListView);
			} else {
				final int childIndex = pos - firstListItemPosition;
				return verseListView.getChildAt(childIndex);
			}
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

}

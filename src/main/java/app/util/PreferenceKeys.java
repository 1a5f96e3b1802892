package app.util;

/**
 * Names of the preferences that several screens share (the book, chapter and verse being read or
 * picked) and the testament codes of the Livro table (column testamento).
 */
public final class PreferenceKeys {

    public static final String BOOK_ID = "BOOK_ID";
    /** The chapter being read, as the reader saves it (BIBLE_CHAPTER_ID). */
    public static final String CHAPTER_ID = "CHAPTER_NUMBER";
    public static final String VERSE_ID = "VERSE_ID";
    public static final String BOOK_DESCRIPTION = "BOOK_DESCRIPTION";
    public static final String CHAPTER_DESCRIPTION = "CHAPTER_DESCRIPTION";
    public static final String VERSE_DESCRIPTION = "VERSE_DESCRIPTION";
    public static final String TOTAL_BOOKS = "TOTAL_BOOKS";
    public static final String TOTAL_CHAPTERS = "TOTAL_CHAPTERS";

    /** The chapter being read: the keys that the reading screen writes. */
    public static final String BIBLE_BOOK_ID = "BOOK_ID";
    public static final String BIBLE_CHAPTER_ID = "CHAPTER_NUMBER";
    public static final String LAST_VERSE_KEY = "LAST_VERSE";

    /** The book whose chapters the chapter tab shows: the book being read, or the one found in the book tab. */
    public static final String SELECTED_BOOK_ID = "BOOK_ID";
    public static final String SELECTED_CHAPTER_COUNT = "SELECTED_CHAPTER_COUNT";
    public static final String SELECTED_CHAPTER_NUMBER = "SELECTED_CHAPTER_NUMBER";
    public static final String SELECTED_VERSE_NUMBER = "SELECTED_VERSE_NUMBER";
    public static final String SELECTED_VERSE_TEXT = "SELECTED_VERSE_TEXT";

    /** The book tapped in the reading progress: the chapter tab opens on it, so it is the picked book. */
    public static final String READING_PROGRESS_BOOK_ID = SELECTED_BOOK_ID;

    /** The reading-plan screens' own state: the plan's day, length, title, name and label, and the chapters read. */
    public static final String START_DAY = "START_DAY";
    public static final String DAY_COUNT = "DAY_COUNT";
    public static final String TITLE = "TITLE";
    public static final String PLAN_NAME = "PLAN_NAME";
    public static final String PLAN_LABEL = "PLAN_LABEL";
    public static final String READ_COUNT = "READ_COUNT";

    public static final String OLD_TESTAMENT = "AT";
    public static final String NEW_TESTAMENT = "NT";

    private PreferenceKeys() {
    }
}

package br.com.peldafen.bibliasagrada.almeida.model;

import java.io.Serializable;

/**
 * A bible verse.
 *
 */
public class BibleVerse implements Serializable {

	public static final String CHAPTER_NUMBER = "CHAPTER_NUMBER";
	public static final String VERSE_NUMBER = "VERSE_NUMBER";
	public static final String BOOK_ID = "BOOK_ID";

	private static final long serialVersionUID = 3314171231701790074L;

	private int id;
	private String verse;
	private int verseNumber;
	private String title;
	private int bookId;
	private String bookName;
	private String bookInitials;
	private int chapterNumber;
	private String annotation;
	private boolean selected;
	private boolean marked;
	private boolean favorited;
	private int markColor;

	/**
	 * Gets the annotation.
	 *
	 * @return the annotation
	 */
	public String getAnnotation() {
		return annotation;
	}

	/**
	 * Gets the book id.
	 *
	 * @return the book id
	 */
	public int getBookId() {
		return bookId;
	}

	/**
	 * Gets the book initials.
	 *
	 * @return the book initials
	 */
	public String getBookInitials() {
		return bookInitials;
	}

	/**
	 * Gets the book name.
	 *
	 * @return the book name
	 */
	public String getBookName() {
		return bookName;
	}

	/**
	 * Gets the chapter number.
	 *
	 * @return the chapter number
	 */
	public int getChapterNumber() {
		return chapterNumber;
	}

	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * Gets the mark color.
	 *
	 * @return the mark color
	 */
	public int getMarkColor() {
		return markColor;
	}

	/**
	 * Gets the title.
	 *
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Gets the verse.
	 *
	 * @return the verse
	 */
	public String getVerse() {
		return verse;
	}

	/**
	 * Gets the verse number.
	 *
	 * @return the verse number
	 */
	public int getVerseNumber() {
		return verseNumber;
	}

	/**
	 * Checks for annotation.
	 *
	 * @return true, if successful
	 */
	public boolean hasAnnotation() {
		return this.annotation != null && !this.annotation.isEmpty();
	}

	/**
	 * Checks if is favorited.
	 *
	 * @return true, if is favorited
	 */
	public boolean isFavorited() {
		return favorited;
	}

	/**
	 * Checks if is marked.
	 *
	 * @return true, if is marked
	 */
	public boolean isMarked() {
		return marked;
	}

	/**
	 * Checks if is selected.
	 *
	 * @return true, if is selected
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Sets the annotation.
	 *
	 * @param annotation
	 *            the new annotation
	 */
	public void setAnnotation(String annotation) {
		this.annotation = annotation;
	}

	/**
	 * Sets the book id.
	 *
	 * @param bookId
	 *            the new book id
	 */
	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	/**
	 * Sets the book initials.
	 *
	 * @param bookInitials
	 *            the new book initials
	 */
	public void setBookInitials(String bookInitials) {
		this.bookInitials = bookInitials;
	}

	/**
	 * Sets the book name.
	 *
	 * @param bookName
	 *            the new book name
	 */
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	/**
	 * Sets the chapter number.
	 *
	 * @param chapterNumber
	 *            the new chapter number
	 */
	public void setChapterNumber(int chapterNumber) {
		this.chapterNumber = chapterNumber;
	}

	/**
	 * Sets the favorited.
	 *
	 * @param favorited
	 *            the new favorited
	 */
	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	public void setFavorited(String favorited) {
		if (favorited == null)
			favorited = "false";
		this.favorited = favorited.equals("true");
	}

	/**
	 * Sets the id.
	 *
	 * @param id
	 *            the new id
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Sets the mark color.
	 *
	 * @param markColor
	 *            the new mark color
	 */
	public void setMarkColor(int markColor) {
		this.markColor = markColor;
	}

	/**
	 * Sets the marked.
	 *
	 * @param marked
	 *            the new marked
	 */
	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	public void setMarked(String marked) {
		if (marked == null)
			marked = "false";
		this.marked = marked.equals("true");
	}

	/**
	 * Sets the selected.
	 *
	 * @param selected
	 *            the new selected
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Sets the title.
	 *
	 * @param title
	 *            the new title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Sets the verse.
	 *
	 * @param verse
	 *            the new verse
	 */
	public void setVerse(String verse) {
		this.verse = verse;
	}

	/**
	 * Sets the verse number.
	 *
	 * @param verseNumber
	 *            the new verse number
	 */
	public void setVerseNumber(int verseNumber) {
		this.verseNumber = verseNumber;
	}
}

/*
 * One plan entry with public fields for day, book, chapter and read state. Getters cover book
 * description, book id and chapter.
 */
package br.com.peldafen.bibliasagrada.almeida.model;

public class Plan {

	public int id;
	public int bookId;
	public String BookDescription;
	public int chapter;
	public boolean isRead;
	public int day;
	public int planId;

	public String getBookDescription() {
		return BookDescription;
	}

	public int getBookId() {
		return bookId;
	}

	public int getChapter() {
		return chapter;
	}
}

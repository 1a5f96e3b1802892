/*
 * Serializable record of one book's reading progress, filled and read through plain setters and
 * getters. Nothing here computes or checks values, so keeping chapterRead, totalChapters and
 * percentageRead consistent rests with whoever sets them.
 */
package br.com.peldafen.bibliasagrada.almeida.model;

import java.io.Serializable;

public class BookReadingProgress implements Serializable {

	private static final long serialVersionUID = 6337414109398580820L;

	private int bookId;
	private String bookName;
	private String testment;
	private int totalChapters;
	private int chapterRead;
	/**
	 * Kept as preformatted text, not derived from the chapter counts.
	 */
	private String percentageRead;

	/**
	 * A second name separate from bookName; each is set and read on its own.
	 */
	private String bookNameResource;

	public int getBookId() {
		return bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public String getBookNameResource() {
		return bookNameResource;
	}

	public int getChapterRead() {
		return chapterRead;
	}

	public String getPercentageRead() {
		return percentageRead;
	}

	public String getTestment() {
		return testment;
	}

	public int getTotalChapters() {
		return totalChapters;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public void setBookNameResource(String bookNameResource) {
		this.bookNameResource = bookNameResource;
	}

	public void setChapterRead(int chapterRead) {
		this.chapterRead = chapterRead;
	}

	public void setPercentageRead(String percentageRead) {
		this.percentageRead = percentageRead;
	}

	public void setTestment(String testment) {
		this.testment = testment;
	}

	public void setTotalChapters(int totalChapters) {
		this.totalChapters = totalChapters;
	}

}

/*
 * Holds a snapshot of reading progress split between the Old and New Testaments: chapters read and
 * total chapters for each, a percentage already formatted as text, and a per-book list of
 * BookReadingProgress. Nothing here computes values: callers fill every field through the setters,
 * and the counts, percentage strings and lists are never checked against one another. Because it
 * is Serializable, the fixed serialVersionUID lets a stored instance be read back while the fields
 * stay compatible.
 */
package br.com.peldafen.bibliasagrada.almeida.model;

import java.io.Serializable;
import java.util.List;

/**
 * Class representing the progress in each book of the Bible.
 * This class uses the {@link BookReadingProgress} model.
 * @see BookReadingProgress
 */
public class ReadingProgress implements Serializable{

	private static final long serialVersionUID = 8351186092838357416L;

	private int totalOldChaptersRead;
	
	private int totalOldChapters;
	
	private int totalNewChaptersRead;
	
	private int totalNewChapters;
	
	/**
	 * Kept as text, so the format (decimals, percent sign) is whatever the caller set; it is null
	 * until set.
	 */
	private String otPercentage;
	
	private String ntPercentage;
	
	/**
	 * Null until setOtList is called; the getters hand out this same list reference, so changes
	 * made through them affect this object.
	 */
	private List<BookReadingProgress> otList;
	
	private List<BookReadingProgress> ntList;

	public List<BookReadingProgress> getNtList() {
		return ntList;
	}

	public String getNtPercentage() {
		return ntPercentage;
	}

	public List<BookReadingProgress> getOtList() {
		return otList;
	}

	public String getOtPercentage() {
		return otPercentage;
	}

	public int getTotalNewChapters() {
		return totalNewChapters;
	}

	public int getTotalNewChaptersRead() {
		return totalNewChaptersRead;
	}

	public int getTotalOldChapters() {
		return totalOldChapters;
	}

	public int getTotalOldChaptersRead() {
		return totalOldChaptersRead;
	}

	public void setNtList(List<BookReadingProgress> ntList) {
		this.ntList = ntList;
	}

	public void setNtPercentage(String ntPercentage) {
		this.ntPercentage = ntPercentage;
	}

	public void setOtList(List<BookReadingProgress> otList) {
		this.otList = otList;
	}

	public void setOtPercentage(String otPercentage) {
		this.otPercentage = otPercentage;
	}

	public void setTotalNewChapters(int totalNewChapters) {
		this.totalNewChapters = totalNewChapters;
	}

	public void setTotalNewChaptersRead(int totalNewChaptersRead) {
		this.totalNewChaptersRead = totalNewChaptersRead;
	}

	public void setTotalOldChapters(int totalOldChapters) {
		this.totalOldChapters = totalOldChapters;
	}

	public void setTotalOldChaptersRead(int totalOldChaptersRead) {
		this.totalOldChaptersRead = totalOldChaptersRead;
	}
}

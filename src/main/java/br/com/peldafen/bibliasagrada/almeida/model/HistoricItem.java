/*
 * A BibleVerse with a date string and a long timestamp added.
 */
package br.com.peldafen.bibliasagrada.almeida.model;

public class HistoricItem extends BibleVerse {

	private static final long serialVersionUID = -656703060610217470L;

	/**
	 * Shadows BibleVerse's id; the overriding getId and setId use this field, so the parent's id
	 * is never written through them.
	 */
	private int id;
	private String date;
	private long timelong;

	public String getDate() {
		return date;
	}

	@Override
	public int getId() {
		return id;
	}

	public long getTimelong() {
		return timelong;
	}

	public void setDate(String date) {
		this.date = date;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public void setTimelong(long timelong) {
		this.timelong = timelong;
	}
}

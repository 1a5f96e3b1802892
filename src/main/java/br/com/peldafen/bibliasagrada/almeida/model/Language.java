/*
 * Exposes only toString, which joins title and description with a newline.
 */
package br.com.peldafen.bibliasagrada.almeida.model;

public class Language {

	private String title;
	private String description;
	private int imageId;
	private int listItemIndex;

	@Override
	public String toString() {
		return title + "\n" + description;
	}
}

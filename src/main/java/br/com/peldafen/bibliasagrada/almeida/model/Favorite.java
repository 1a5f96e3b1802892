/*
 * Favorite entry of id, image id, title and description, all fixed by the constructor. toString
 * joins title and description with a newline, and it is the only way the title is exposed.
 */
package br.com.peldafen.bibliasagrada.almeida.model;

public class Favorite {

	private int id;
	private int imageId;
	private String title;
	private String description;

	public Favorite(int id, int imageId, String title, String description) {
		this.id = id;
		this.imageId = imageId;
		this.title = title;
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public int getId() {
		return id;
	}

	public int getImageId() {
		return imageId;
	}

	@Override
	public String toString() {
		return title + "\n" + description;
	}
}

package br.com.peldafen.bibliasagrada.almeida.model;

/**
 * An entry of a dictionary, hymn book or study (a row of its table: id, palavra, descricao,
 * imagem, fav).
 */
public class Dictionary {

	private String id;
	private String title;
	private String description;
	private String pictureUrl;
	private boolean favorite = false;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
}

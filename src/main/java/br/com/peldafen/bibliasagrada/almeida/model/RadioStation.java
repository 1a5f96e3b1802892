/*
 * A station gets its name and URL at construction. The other private fields have no setters, so
 * they stay null. toString returns just the name.
 */
package br.com.peldafen.bibliasagrada.almeida.model;

public class RadioStation {

	private String name;
	private String url;
	private String description;
	private String pictureUrl;
	private String category;
	private String language;
	private String contact;
	private String country;
	private String city;

	public RadioStation(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return name;
	}
}

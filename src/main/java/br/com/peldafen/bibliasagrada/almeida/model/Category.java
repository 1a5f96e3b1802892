package br.com.peldafen.bibliasagrada.almeida.model;

/** A topic of the topics database (temas.tema: id, descricao). */
public class Category {

	private int id;
	private String name;

	public Category(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

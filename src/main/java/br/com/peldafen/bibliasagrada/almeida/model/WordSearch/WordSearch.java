/*
 * Describes one word-search puzzle: an image URL, the puzzle data as a JSON string, a description
 * and the grid size in columns and rows. The constructor sets every field and there are no
 * setters, so an instance never changes after it is built.
 */
package br.com.peldafen.bibliasagrada.almeida.model.WordSearch;

public class WordSearch {

    private String urlImage;
    private String json;
    private String description;
    private int cols;
    private int rows;

    public WordSearch(String urlImage, String json, String description, int cols, int rows) {
        this.urlImage = urlImage;
        this.json = json;
        this.description = description;
        this.cols = cols;
        this.rows = rows;
    }

    public int getCols() {
        return cols;
    }

    public String getDescription() {
        return description;
    }

    public String getJson() {
        return json;
    }

    public int getRows() {
        return rows;
    }

    public String getUrlImage() {
        return urlImage;
    }
}

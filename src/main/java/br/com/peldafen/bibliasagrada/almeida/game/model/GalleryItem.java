/*
 * Serializable bean that describes one gallery entry. It carries text fields for category, name,
 * description, two colours, game, image references, tag and raw json, plus a question count. It
 * has no logic: every value is set through setters, and any field never set stays null, or 0 for
 * the count.
 */
package br.com.peldafen.bibliasagrada.almeida.game.model;

import java.io.Serializable;

public class GalleryItem implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after compatible
     * field changes. Changing this value makes those instances fail to deserialize.
     */
    private static final long serialVersionUID = 1467920042335444801L;

    private String category;
    private String description;
    private String firstColor;
    private String game;
    /**
     * The field name keeps its spelling as written; the getter and setter below use the same
     * spelling.
     */
    private String imageResourcString;
    /**
     * Stored as an unparsed string; nothing in this class reads or validates its contents.
     */
    private String json;
    private String lastColor;
    private String name;
    /**
     * Stays 0 until setNumberQuestions is called, and no range is enforced on the value.
     */
    private int numberQuestions;
    private String tag;
    private String urlImage;

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getFirstColor() {
        return firstColor;
    }

    public String getGame() {
        return game;
    }

    public String getImageResourcString() {
        return imageResourcString;
    }

    public String getJson() {
        return json;
    }

    public String getLastColor() {
        return lastColor;
    }

    public String getName() {
        return name;
    }

    public int getNumberQuestions() {
        return numberQuestions;
    }

    public String getTag() {
        return tag;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFirstColor(String firstColor) {
        this.firstColor = firstColor;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public void setImageResourcString(String imageResourcString) {
        this.imageResourcString = imageResourcString;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setLastColor(String lastColor) {
        this.lastColor = lastColor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumberQuestions(int numberQuestions) {
        this.numberQuestions = numberQuestions;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }
}

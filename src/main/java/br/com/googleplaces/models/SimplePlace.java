package br.com.googleplaces.models;

/**
 * A place of a map: its position, its number on the route, its texts and the verse that names it.
 */
public class SimplePlace {

    public double lat;
    public double lng;
    public int id;
    public String title;
    public String description;
    public String verseDescription;
    public int bookId;
    public int chapterNumber;
    public int verseNumber;

    public SimplePlace(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}

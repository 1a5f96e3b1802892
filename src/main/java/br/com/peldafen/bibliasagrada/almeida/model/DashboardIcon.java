/*
 * Data for one dashboard tile: id, image resource, label and badge state. There are no setters, so
 * the constructor fixes every value.
 */
package br.com.peldafen.bibliasagrada.almeida.model;

public class DashboardIcon {

	private int id;
	private int imageResource;
	private String label;
	private boolean hasBadge = false;
	private int badgeCounter = 0;

	/**
	 * Arguments map in order to id, imageResource, label, hasBadge and badgeCounter.
	 */
	public DashboardIcon(int id, int image, String labelText, boolean badge,	int counter) {
		this.id = id;
		this.imageResource = image;
		this.label = labelText;
		this.hasBadge = badge;
		this.badgeCounter = counter;
	}

	public int getBadgeCounter() {
		return badgeCounter;
	}

	public int getId() {
		return id;
	}

	public int getImageResource() {
		return imageResource;
	}

	public String getLabel() {
		return label;
	}

	public boolean hasBadge() {
		return hasBadge;
	}

}

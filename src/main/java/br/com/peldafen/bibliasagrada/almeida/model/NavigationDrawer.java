/*
 * Drawer entry of title and icon. count starts as the text "0" and counter visibility as false,
 * with no accessors for either.
 */
package br.com.peldafen.bibliasagrada.almeida.model;

public class NavigationDrawer {

	private String title;
	private int icon;
	private String count = "0";

	// boolean to set visiblity of the counter
	private boolean isCounterVisible = false;

	public int getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public NavigationDrawer() {
	}

	public NavigationDrawer(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}

}

/*
 * Plain holder for a promotion's display text, target link, app details and button labels, with
 * public fields and no logic.
 */
package br.com.peldafen.bibliasagrada.almeida.model;

public class ResolvedPromotion {
	public String title;

	public String date;

	public String url;

	public String packageName;

	public String appName;

	public String appImageUrl;

	public String appDescription;

	public String buttonLabel;

	public String buttonOpenLabel;

	public String buttonNegativeLabel;

	public String whenInstalledAction;
}

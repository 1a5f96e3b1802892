/*
 * String keys for a campaign's id and URL, and for per-language (pt, en, es) name, description and
 * icon values, plus SHOW_CAMPAIGN. The private instance fields have no accessors.
 */
package br.com.peldafen.bibliasagrada.almeida.model;

public class FirebaseCampaign {

	private String appName;
	private String appId;
	private String description;
	private String url;
	private String iconUrl;

	public static final String app_id = "id";

	public static final String app_name_pt = "app_name_pt";
	public static final String app_name_en = "app_name_en";
	public static final String app_name_es = "app_name_es";
	public static final String desc_pt = "desc_pt";
	public static final String desc_en = "desc_en";
	public static final String desc_es = "desc_es";
	public static final String app_url = "url";

	public static final String icon_en = "icon_en";
	public static final String icon_pt = "icon_pt";
	public static final String icon_es = "icon_es";

	public static final String SHOW_CAMPAIGN = "SHOW_CAMPAIGN";

}

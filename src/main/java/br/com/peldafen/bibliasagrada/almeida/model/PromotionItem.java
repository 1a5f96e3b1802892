/*
 * Gson target for one promoted app. @SerializedName sets each field's JSON key, so names, titles,
 * image URLs, descriptions and three button labels come in -pt, -en and -es variants, plus action,
 * date, package and url. Keys missing from the JSON leave their fields null.
 */
package br.com.peldafen.bibliasagrada.almeida.model;

import com.google.gson.annotations.SerializedName;

public class PromotionItem {

	/**
	 * Hyphenated keys can't be Java identifiers, hence the annotation.
	 */
	@SerializedName("appName-pt")
	public String appNamePt;
	@SerializedName("appName-en")
	public String appNameEn;
	@SerializedName("appName-es")
	public String appNameEs;

	@SerializedName("title-pt")
	public String titlePt;
	@SerializedName("title-en")
	public String titleEn;
	@SerializedName("title-es")
	public String titleEs;

	@SerializedName("appImageUrl-pt")
	public String appImageUrlPt;
	@SerializedName("appImageUrl-en")
	public String appImageUrlEn;
	@SerializedName("appImageUrl-es")
	public String appImageUrlEs;

	@SerializedName("appDescription-pt")
	public String appDescriptionPt;
	@SerializedName("appDescription-en")
	public String appDescriptionEn;
	@SerializedName("appDescription-es")
	public String appDescriptionEs;

	@SerializedName("buttonLabel-pt")
	public String buttonLabelPt;
	@SerializedName("buttonLabel-en")
	public String buttonLabelEn;
	@SerializedName("buttonLabel-es")
	public String buttonLabelEs;

	@SerializedName("buttonOpenLabel-pt")
	public String buttonOpenLabelPt;
	@SerializedName("buttonOpenLabel-en")
	public String buttonOpenLabelEn;
	@SerializedName("buttonOpenLabel-es")
	public String buttonOpenLabelEs;

	@SerializedName("buttonNegativeLabel-pt")
	public String buttonNegativeLabelPt;
	@SerializedName("buttonNegativeLabel-en")
	public String buttonNegativeLabelEn;
	@SerializedName("buttonNegativeLabel-es")
	public String buttonNegativeLabelEs;

	@SerializedName("whenInstalledAction")
	public String whenInstalledAction;

	@SerializedName("date")
	public String date;

	/**
	 * The JSON key is "package", a Java keyword, so the field needs another name and this
	 * annotation.
	 */
	@SerializedName("package")
	public String packageName;

	@SerializedName("url")
	public String url;

}

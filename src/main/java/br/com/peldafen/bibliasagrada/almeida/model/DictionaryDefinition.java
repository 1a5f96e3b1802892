/*
 * Serializable display settings for one dictionary. Booleans cover title, numbering, favorites,
 * multi-level navigation, directional buttons, centering, pagination and sharing. Strings hold the
 * app and table names, an optional replacement title and an icon key. Every getter returns its
 * field as stored, except getIconResourceId, which turns the key into a drawable id.
 */
package br.com.peldafen.bibliasagrada.almeida.model;

import java.io.Serializable;

import br.com.peldafen.bibliasagrada.almeida.R;

public class DictionaryDefinition implements Serializable {

	private static final long serialVersionUID = -847838550163918380L;
	/**
	 * Defaults: every flag starts true except hideDirectionalButtons and replaceTitle, so a fresh
	 * object shows everything and keeps its title.
	 */
	private boolean showTitleNumbers = true;
	private boolean showTitle = true;
	private boolean enableAddToFavorites = true;
	private boolean allowMultiLevel = true;
	private boolean hideDirectionalButtons = false;
	private String dictAppName;
	/**
	 * Stored as a text key rather than a resource id; getIconResourceId resolves it.
	 */
	private String iconResourceId;
	private boolean centerTextHorizontal = true;
	private String tableName;
	private boolean replaceTitle = false;
	/**
	 * Starts null; whether it is used is left to callers reading isReplaceTitle.
	 */
	private String newTitle = null;
	private boolean showPagination = true;
	private boolean shareable = true;

	public String getDictAppName() {
		return dictAppName;
	}

	/**
	 * Only "icon-object" maps to R.drawable.ic_object; any other key yields 0. The key must be set
	 * first: equals is called on the field, so a null key throws NullPointerException.
	 */
	public int getIconResourceId() {

		if (iconResourceId.equals("icon-object"))
			return R.drawable.ic_object;

		return 0;
	}

	public String getNewTitle() {
		return newTitle;
	}

	public String getTableName() {
		return tableName;
	}

	public boolean isAllowMultiLevel() {
		return allowMultiLevel;
	}

	public boolean isCenterTextHorizontal() {
		return centerTextHorizontal;
	}

	public boolean isEnableAddToFavorites() {
		return enableAddToFavorites;
	}

	public boolean isHideDirectionalButtons() {
		return hideDirectionalButtons;
	}

	public boolean isReplaceTitle() {
		return replaceTitle;
	}

	public boolean isShareable() {
		return shareable;
	}

	public boolean isShowPagination() {
		return showPagination;
	}

	public boolean isShowTitle() {
		return showTitle;
	}

	public boolean isShowTitleNumbers() {
		return showTitleNumbers;
	}

	public void setAllowMultiLevel(boolean allowMultiLevel) {
		this.allowMultiLevel = allowMultiLevel;
	}

	public void setCenterTextHorizontal(boolean centerTextHorizontal) {
		this.centerTextHorizontal = centerTextHorizontal;
	}

	public void setDictAppName(String dictAppName) {
		this.dictAppName = dictAppName;
	}

	public void setEnableAddToFavorites(boolean enableAddToFavorites) {
		this.enableAddToFavorites = enableAddToFavorites;
	}

	public void setHideDirectionalButtons(boolean hideDirectionalButtons) {
		this.hideDirectionalButtons = hideDirectionalButtons;
	}

	public void setIconResourceId(String iconResourceId) {
		this.iconResourceId = iconResourceId;
	}

	public void setNewTitle(String newTitle) {
		this.newTitle = newTitle;
	}

	public void setReplaceTitle(boolean replaceTitle) {
		this.replaceTitle = replaceTitle;
	}

	public void setShareable(boolean shareable) {
		this.shareable = shareable;
	}

	public void setShowPagination(boolean showPagination) {
		this.showPagination = showPagination;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	public void setShowTitleNumbers(boolean showTitleNumbers) {
		this.showTitleNumbers = showTitleNumbers;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Static accessor for the serialization version constant.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

}

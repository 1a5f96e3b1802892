package br.com.peldafen.bibliasagrada.almeida.model;

public class BibleTranslation {

	private int id;
	private String locale;
	private String translation;
	private boolean header = false;
	private String headerDescription;
	private boolean active = false;
	private boolean onlyNewTestment = false;
	private boolean onlyOldTestment = false;
	private String translationAbbreviation;
	private String language;
	private boolean mostReaded = false;
	private boolean isEmbbeded = false;
	private String url;
	private String filePath;
	private boolean requiresLogin = false;
	private boolean defaultTranslation = false;

	/**
	 * Gets the code: locale and abbreviation, as in the name of the verse file.
	 *
	 * @return the code, e.g. pt_alm
	 */
	public String getCode() {
		return locale + "_" + (translationAbbreviation == null ? "" : translationAbbreviation.toLowerCase());
	}

	/**
	 * Checks if is disabled: a language header, which opens no translation.
	 *
	 * @return true, if is header
	 */
	public boolean isDisabled() {
		return header;
	}

	/**
	 * Sets the selected: the translation being read.
	 *
	 * @param selected
	 *            the new selected
	 */
	public void setSelected(boolean selected) {
		this.active = selected;
	}

	/**
	 * Gets the dictionary audio path.
	 *
	 * @return the dictionary audio path
	 */
	public String getDictionaryAudioPath() {
		return filePath + "dicionario_" + locale + ".mp3";
	}

	/**
	 * Gets the header description.
	 *
	 * @return the header description
	 */
	public String getHeaderDescription() {
		return headerDescription;
	}

	/**
	 * Gets the language.
	 *
	 * @return the language
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * Gets the locale.
	 *
	 * @return the locale
	 */
	public String getLocale() {
		return locale;
	}

	/**
	 * Gets the mp3 path.
	 *
	 * @return the mp3 path
	 */
	public String getMp3Path() {

		StringBuilder builder = new StringBuilder();
		builder.append(filePath);
		builder.append(locale);
		builder.append("_");

		if (this.translationAbbreviation != null)
			builder.append(this.translationAbbreviation.toLowerCase());
		builder.append(".mp3");

		return builder.toString();
	}

	/**
	 * Gets the translation.
	 *
	 * @return the translation
	 */
	public String getTranslation() {
		return translation;
	}

	/**
	 * Gets the translation abbreviation.
	 *
	 * @return the translation abbreviation
	 */
	public String getTranslationAbbreviation() {
		return translationAbbreviation;
	}

	/**
	 * Gets the url.
	 *
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Checks if is header.
	 *
	 * @return true, if is header
	 */
	public boolean isHeader() {
		return header;
	}

	/**
	 * Checks if is most readed.
	 *
	 * @return true, if is most readed
	 */
	public boolean isMostReaded() {
		return mostReaded;
	}

	/**
	 * Checks if is only new testment.
	 *
	 * @return true, if is only new testment
	 */
	public boolean isOnlyNewTestment() {
		return onlyNewTestment;
	}

	/**
	 * Checks if is only old testment.
	 *
	 * @return true, if is only old testment
	 */
	public boolean isOnlyOldTestment() {
		return onlyOldTestment;
	}

	/**
	 * Sets the embedded.
	 *
	 * @param isEmbbeded
	 *            the new embedded
	 */
	public void setEmbedded(boolean isEmbbeded) {
		this.isEmbbeded = isEmbbeded;
	}

	/**
	 * Sets the file path.
	 *
	 * @param filePath
	 *            the new file path
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Sets the header.
	 *
	 * @param header
	 *            the new header
	 */
	public void setHeader(boolean header) {
		this.header = header;
	}

	/**
	 * Sets the header description.
	 *
	 * @param headerDescription
	 *            the new header description
	 */
	public void setHeaderDescription(String headerDescription) {
		this.headerDescription = headerDescription;
	}

	/**
	 * Sets the language.
	 *
	 * @param language
	 *            the new language
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Sets the locale.
	 *
	 * @param locale
	 *            the new locale
	 */
	public void setLocale(String locale) {
		this.locale = locale;
	}

	/**
	 * Sets the only new testment.
	 *
	 * @param onlyNewTestment
	 *            the new only new testment
	 */
	public void setOnlyNewTestment(boolean onlyNewTestment) {
		this.onlyNewTestment = onlyNewTestment;
	}

	/**
	 * Sets the only old testment.
	 *
	 * @param onlyOldTestment
	 *            the new only old testment
	 */
	public void setOnlyOldTestment(boolean onlyOldTestment) {
		this.onlyOldTestment = onlyOldTestment;
	}

	/**
	 * Sets the translation.
	 *
	 * @param translation
	 *            the new translation
	 */
	public void setTranslation(String translation) {
		this.translation = translation;
	}

	/**
	 * Sets the translation abbreviation.
	 *
	 * @param translationAbbreviation
	 *            the new translation abbreviation
	 */
	public void setTranslationAbbreviation(String translationAbbreviation) {
		this.translationAbbreviation = translationAbbreviation;
	}
}

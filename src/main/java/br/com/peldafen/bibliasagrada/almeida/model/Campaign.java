/*
 * A Suggestion subtype adding package-private category, date and redirect-package fields.
 */
package br.com.peldafen.bibliasagrada.almeida.model;

public class Campaign extends Suggestion {

	String category;
	String date;
	String redirectToPackage;

}

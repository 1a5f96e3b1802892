/*
 * A Suggestion subtype carrying a private class name with no accessor.
 */
package br.com.peldafen.bibliasagrada.almeida.model;

public class GameSuggestion extends Suggestion {
	private String clazzName;
}

package br.com.peldafen.bibliasagrada.almeida.model;

/**
 * The id of the user's answer to the consent form, which GdprActivity waits for. No part of the
 * app records such an id (the consent platform's stand-in in stubs/ gives none), so none is known
 * and GdprActivity opens the privacy screen when its wait runs out.
 */
public final class ConsentStatus {

	private ConsentStatus() {
	}

	public static String getConsentId() {
		return null;
	}
}

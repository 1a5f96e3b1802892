package br.com.peldafen.bibliasagrada.almeida.ads;

/**
 * Thrown when a user closes an ad.
 */
public class AdDismissedException extends RuntimeException {
}

package br.com.peldafen.bibliasagrada.almeida.ads;

/**
 * Thrown when an ad fails with an unexpected error.
 */
public class AdException extends RuntimeException {
}

package br.com.peldafen.bibliasagrada.almeida.ads;

/**
 * Thrown when a network error occurs while a network related ad is running.
 */
public class AdNetworkError extends RuntimeException {
}

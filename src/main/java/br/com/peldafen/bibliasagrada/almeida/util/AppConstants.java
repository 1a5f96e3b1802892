/*
 * Empty abstract class with no members, so it cannot be instantiated directly.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

public abstract class AppConstants {
}

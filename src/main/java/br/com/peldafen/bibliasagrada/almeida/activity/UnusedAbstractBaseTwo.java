/*
 * Declares a second empty abstract class with no members.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

public abstract class UnusedAbstractBaseTwo {}

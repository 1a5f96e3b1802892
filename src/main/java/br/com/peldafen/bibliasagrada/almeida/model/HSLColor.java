/*
 * Mutable holder of hue, lightness and saturation as public floats.
 */
package br.com.peldafen.bibliasagrada.almeida.model;

public class HSLColor {
	public float hue;
	public float lightness;
	public float saturation;

}

/*
 * Static, process-wide slots for the user's country, city and timezone.
 */
package br.com.peldafen.bibliasagrada.almeida.model;

public class AppUserInfo {

	  public static  String country;
	  public static  String city;
	  public static  String timezone;

}

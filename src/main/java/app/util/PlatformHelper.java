/*
 * Empty static init hook, called by LocaleContextWrapper.wrap on newer APIs.
 */
package app.util;

public abstract class PlatformHelper {
  public static void init() {
  }
}

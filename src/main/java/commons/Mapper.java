/*
 * Base of the classes that copy a value between its model and its view form.
 */
package commons;

public abstract class Mapper {
}

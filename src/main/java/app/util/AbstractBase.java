package app.util;

/**
 * Abstract class base skeleton for subclass.
 */
public abstract class AbstractBase {

}

/*
 * Declares an empty interface with no methods, so implementing it adds no behaviour.
 */
package functional;

public interface Marker2 {
}

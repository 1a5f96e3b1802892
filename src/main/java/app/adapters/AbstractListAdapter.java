/*
 * Declares an empty abstract base with only a no-argument constructor.
 */
package app.adapters;

public abstract class AbstractListAdapter {

	//  constructors

	public AbstractListAdapter() {
	}


}

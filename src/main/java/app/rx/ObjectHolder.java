/*
 * Source base holding one value, fixed at construction, readable within this package.
 */
package app.rx;

import reactive.SourceBase;

public abstract class ObjectHolder extends SourceBase {
    final Object value;

    protected ObjectHolder (Object value) {
        this.value = value;
    }
}

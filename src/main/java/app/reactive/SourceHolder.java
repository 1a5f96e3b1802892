/*
 * Lets an implementer expose its SourceBase through one getter.
 */
package app.reactive;

import core.SourceBase;

public interface SourceHolder {
    SourceBase getSource();
}

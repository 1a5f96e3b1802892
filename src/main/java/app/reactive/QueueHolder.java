/*
 * Lets an implementer expose its QueueSource through one getter.
 */
package app.reactive;

import core.QueueSource;

public interface QueueHolder {
    QueueSource getQueue();
}

/*
 * Lets an implementer expose its SubscriptionSource through one getter.
 */
package app.reactive;

import core.SubscriptionSource;

public interface SubscriptionHolder {
    SubscriptionSource getSubscription();
}

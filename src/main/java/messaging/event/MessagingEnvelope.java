package messaging.event;

import com.google.firebase.messaging.J_2;
import com.google.firebase.messaging.reporting.MessagingClientEvent;

/**
 * Container for a {@link MessagingClientEvent}.
 *
 */
public final class MessagingEnvelope {
    private final MessagingClientEvent messagingEvent;

    /** Constructs a MessagingEnvelope holding the given event. */
    MessagingEnvelope(MessagingClientEvent messagingEvent) {
        this.messagingEvent = messagingEvent;
    }

    /** Returns a new {@link Builder} to construct a {@link MessagingEnvelope}. */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns the wrapped {@link MessagingClientEvent}.
     *
     * @return value or {@code null} if none was set.
     */
    public MessagingClientEvent getMessagingEvent() {
        return messagingEvent;
    }

    /**
     * Encodes this envelope, returning a byte array.
     *
     * @return the encoded message as an array.
     */
    public byte[] toProtoBytes() {
        return J_2.a(this);
    }

    private static final MessagingEnvelope DEFAULT = MessagingEnvelope.builder().build();

    /** Builder for {@link MessagingEnvelope}. */
    public static final class Builder {

        private MessagingClientEvent messagingEvent = null;

        Builder() {}

        /** Creates an instance of MessagingEnvelope. */
        public MessagingEnvelope build() {
            MessagingEnvelope result = new MessagingEnvelope(this.messagingEvent);
            return result;
        }

        /**
         * Sets the {@link MessagingClientEvent}. If this method has already been called,
         * overwrites the previous value.
         *
         */
        public Builder setMessagingEvent(MessagingClientEvent x) {
            this.messagingEvent = x;
            return this;
        }
    }
}

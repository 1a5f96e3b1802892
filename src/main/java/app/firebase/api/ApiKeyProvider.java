/*
 * Supplies an API key on demand: get() hands the stored EmailSender to extractApiKey, which reads
 * getApiKey(), passes it through Ensure.notNull and casts the result to String.
 */
package app.firebase.api;

import wiring.Ensure;
import wiring.ValueFactory;

public final class ApiKeyProvider implements ValueFactory {
    private final EmailSender source;

    public ApiKeyProvider(EmailSender source) {
        this.source = source;
    }

    public static ApiKeyProvider of(EmailSender requestOptions) {
        return new ApiKeyProvider(requestOptions);
    }

    public static String extractApiKey(
            EmailSender requestOptions
    ) {
        return (String) Ensure.notNull(requestOptions.getApiKey());
    }

    @Override
    public String get() {
        return extractApiKey(source);
    }
}

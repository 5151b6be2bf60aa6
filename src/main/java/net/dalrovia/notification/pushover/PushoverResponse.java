/*
 * Holds the JSON reply from Pushover; the shared sender reads only the errors, joined into one
 * line for logging.
 */
package net.dalrovia.notification.pushover;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import net.dalrovia.notification.ProviderResponse;

public class PushoverResponse implements ProviderResponse {

    private int status;
    private String request;
    private String receipt;
    private List<String> errors;

    @Override
    @JsonIgnore
    public String getErrorAsString() {
        // Without an errors list the log reads 'unknown'; otherwise the entries are joined with
        // colons, so [a, b] gives 'a:b'.
        if (errors == null) {
            return "unknown";
        }
        return String.join(":", errors);
    }

    public int getStatus() {
        return status;
    }

    public String getRequest() {
        return request;
    }

    public String getReceipt() {
        return receipt;
    }

    public List<String> getErrors() {
        return errors;
    }
}

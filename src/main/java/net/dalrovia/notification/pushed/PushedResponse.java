/*
 * Carries the type, shipment and error fields of a Pushed reply, and answers the ProviderResponse
 * error text from the error field.
 */
package net.dalrovia.notification.pushed;

import com.fasterxml.jackson.annotation.JsonIgnore;

import net.dalrovia.notification.ProviderResponse;

public class PushedResponse implements ProviderResponse {

    private String type;
    private String shipment;
    private String error;

    @Override
    @JsonIgnore
    public String getErrorAsString() {
        // A reply without an error field yields "unknown" instead of null.
        if (error == null) {
            return "unknown";
        }
        return error;
    }

    public String getType() {
        return type;
    }

    public String getShipment() {
        return shipment;
    }

    public String getError() {
        return error;
    }
}

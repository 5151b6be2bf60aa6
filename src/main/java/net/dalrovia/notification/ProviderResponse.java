/*
 * A provider reply that can describe its error for logging, kept out of JSON binding.
 */
package net.dalrovia.notification;

import com.fasterxml.jackson.annotation.JsonIgnore;

public interface ProviderResponse {
    @JsonIgnore
    String getErrorAsString();
}

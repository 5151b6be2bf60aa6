/*
 * Gives each provider's named targets and a log-safe text form of one target.
 */
package net.dalrovia.notification;

import java.util.Map;

public interface ProviderConfiguration<T> {
    Map<String, T> target();
    String sanitise(T target);
}

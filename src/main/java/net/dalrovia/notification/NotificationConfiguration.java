/*
 * Binds the notification properties: a fallback target name and group names, each mapped to its
 * set of member targets.
 */
package net.dalrovia.notification;

import java.util.Map;
import java.util.Set;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "spring.application.notification")
record NotificationConfiguration(String defaultTarget, Map<String, Set<String>> group) {
}

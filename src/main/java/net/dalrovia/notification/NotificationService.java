/*
 * Delivers a message through every registered provider, expanding a group name into its configured
 * member targets. Each provider is tried for each target, and one provider's exception is logged
 * without stopping the other providers. If nothing is delivered, the whole send is repeated once
 * against the configured default target.
 */
package net.dalrovia.notification;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnProperty("spring.application.notification.enabled")
@EnableConfigurationProperties(NotificationConfiguration.class)
public class NotificationService {

    private static final Logger log = LoggerFactory.getLogger(NotificationService.class);

    private final NotificationConfiguration configuration;

    /**
     * Spring fills this with every NotificationProvider bean when any exist; otherwise the empty
     * set stays, nothing is sent, and the default-target fallback runs.
     */
    @Autowired(required = false) public Set<NotificationProvider> integrations = Set.of();

    public NotificationService(NotificationConfiguration configuration) {
        this.configuration = configuration;
    }

    public boolean sendNotification(String target, PushMessage message) {
        // A name with no group, or no groups configured at all, is sent to on its own; a group's
        // members are sent to along with the group name itself.
        Set<String> targets = configuration.group() == null ? null : configuration.group().get(target);
        if (targets == null) {
            targets = Set.of(target);
        } else {
            targets.add(target);
        }

        boolean anySent = false;
        for (NotificationProvider integration : integrations) {
            try {
                // An exception from one target skips the remaining targets for this provider, but
                // the remaining providers still run.
                for (String t : targets) {
                    boolean sent = integration.pushMessage(t, message);
                    // The push runs before the OR is evaluated, so every target is attempted even
                    // after one has succeeded.
                    anySent = anySent || sent;
                }
            } catch (Exception e) {
                log.error("Failed to send notification using {}", integration.getClass().getCanonicalName(), e);
            }
        }

        if (!anySent) {
            log.warn("No messages were sent to target '{}'", target);
            // The equals check stops recursion: if 'ops' fails, 'default' is tried, and if that
            // also fails the call returns false.
            if (configuration.defaultTarget() != null && !configuration.defaultTarget().equals(target)) {
                return sendNotification(configuration.defaultTarget(), message);
            }
        }

        return anySent;
    }

    public boolean sendNotification(String target, String message) {
        return sendNotification(target, new PushMessage(message));
    }

}

/*
 * Binds the pushover properties, a base uri and named targets each holding an app value and a
 * target value, and masks both before they are logged.
 */
package net.dalrovia.notification.pushover;

import java.util.Map;

import net.dalrovia.notification.ProviderConfiguration;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "spring.application.notification.pushover")
record PushoverConfiguration(String uri, Map<String, PushoverTarget> target)
        implements ProviderConfiguration<PushoverConfiguration.PushoverTarget> {

    @Override
    public String sanitise(PushoverTarget target) {
        // Keeps at most the last four characters of each value; Math.max keeps shorter values
        // whole instead of throwing.
        return String.format("(…%s:…%s)", target.app.substring(Math.max(0, target.app.length() - 4)),
                target.target.substring(Math.max(0, target.target.length() - 4)));
    }

    record PushoverTarget (String app, String target) {
        public String sanitised() {
            return String.format("(…%s:…%s)", app.substring(app.length() - 4), target.substring(target.length() - 4));
        }
    }

}

/*
 * Binds the pushed properties, a base uri and named targets with credentials, target type and
 * recipient, and masks the credentials before they are logged.
 */
package net.dalrovia.notification.pushed;

import java.util.Map;

import net.dalrovia.notification.ProviderConfiguration;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "spring.application.notification.pushed")
record PushedConfiguration(String uri, Map<String, PushedTarget> target)
        implements ProviderConfiguration<PushedConfiguration.PushedTarget> {

    @Override
    public String sanitise(PushedTarget target) {
        // Keeps at most the last four characters of key and secret; Math.max keeps a shorter value
        // whole, so 'abc' stays 'abc' rather than throwing.
        return String.format("(…%s:…%s)",
                target.appKey.substring(Math.max(0, target.appKey.length() - 4)),
                target.appSecret.substring(Math.max(0, target.appSecret.length() - 4)));
    }

    record PushedTarget(String appKey, String appSecret, TARGET_TYPE targetType, String target) {
        /**
         * Constant names are the values sent as target_type; paramName is the query parameter that
         * carries the recipient.
         */
        public enum TARGET_TYPE {
            pushed_id("pushed_id"),
            channel("target_alias");

            public final String paramName;
            TARGET_TYPE(String paramName) {
                this.paramName = paramName;
            }
        }
    }

}

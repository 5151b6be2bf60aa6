/*
 * A message body with optional extra parameters; the one-argument form uses an empty map.
 */
package net.dalrovia.notification;

import java.util.Collections;
import java.util.Map;

public record PushMessage (String body, Map<String, String> parameters) {
    public PushMessage(String body) {
        this(body, Collections.emptyMap());
    }
}

/*
 * Sends one message to one named target and returns whether it was delivered.
 */
package net.dalrovia.notification;

public interface NotificationProvider {
    boolean pushMessage(String target, PushMessage message);
}

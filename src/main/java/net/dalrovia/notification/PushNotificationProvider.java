/*
 * Defines a single-method contract for delivering a push message to a target.
 */
package net.dalrovia.notification;

public interface PushNotificationProvider {

	/**
	 * Implementations decide what the target string means and what the returned flag signals.
	 */
	boolean pushMessage(String target, PushMessage message);
	
}

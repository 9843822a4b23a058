/*
 * Holds one lazily created EventBus instance, separate from EventBus.getDefault(), and routes
 * registration, lookup and posting through it while ignoring null subscribers and events.
 */
package com.bralefen.manager;

import de.greenrobot.event.EventBus;

public class EventBusManager {

	private static EventBus sEventBus;
	
	private EventBusManager() {
		
	}
	
	public static EventBus getEventBus() {
		if (sEventBus == null) {
			synchronized (EventBus.class) {
				// The second check inside the lock stops two threads that both saw null from
				// creating two buses.
				if (sEventBus == null) {
					sEventBus = new EventBus();
				}
			}
		}
		
		return sEventBus;
	}
	
	public static void register(Object subscriber) {
		if (subscriber == null) {
			return;
		}
		
		EventBus eventBus = getEventBus();
		// Checking first avoids the exception EventBus throws when the same subscriber registers
		// twice.
		if (!eventBus.isRegistered(subscriber)) {
			eventBus.register(subscriber);
		}
	}
	
	public static boolean isRegistered(Object subscriber) {
		if (subscriber == null) {
			return false;
		}
		EventBus eventBus = getEventBus();
		return eventBus.isRegistered(subscriber);
	}
	
	public static void unregister(Object subscriber) {
		if (subscriber == null) {
			return;
		}
		
		EventBus eventBus = getEventBus();
		eventBus.unregister(subscriber);
	}
	
	public static void post(Object event) {
		if (event == null) {
			return;
		}
		
		EventBus eventBus = getEventBus();
		eventBus.post(event);
	}
}

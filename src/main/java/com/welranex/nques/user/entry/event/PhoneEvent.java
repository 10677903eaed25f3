/*
 * Empty marker class whose type alone identifies the event.
 */
package com.welranex.nques.user.entry.event;

public class PhoneEvent {
}

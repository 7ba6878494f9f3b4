package com.dravivan.basePro.service.entity.Interface;

/**
 * An entry of the notification list (organisation notifications and friend invites). Entries of
 * both kinds are sorted together, newest first, by the time each gives.
 */
public interface INotifyEntry extends Comparable<INotifyEntry> {

	/**
	 * When the notification came, in milliseconds.
	 */
	long getNotifyTime();
}

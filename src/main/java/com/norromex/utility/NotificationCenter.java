/*
 * A process-wide registry created lazily by defaultCenter. addObserver and removeObserver edit a
 * map from names to observer lists under the instance lock. postNotification reads that map under
 * the same lock but calls the observers outside it, on the caller's thread.
 */
package com.norromex.utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

/**
 * Delivers named notifications to the observers registered under that name when it is posted.
 */
public class NotificationCenter {
	private static NotificationCenter instance = null;

	public static synchronized NotificationCenter defaultCenter() {
		if (instance == null) {
			instance = new NotificationCenter();
		}
		return instance;
	}

	private Map<String, List<Observer>> _observers = new HashMap<String, List<Observer>>();

	public synchronized void addObserver(String name, Observer observer) {
		List<Observer> list = _observers.get(name);
		if (list == null) {
			list = new ArrayList<Observer>();
			_observers.put(name, list);
		}
		// Duplicates are not filtered, so an observer added twice is called twice per post.
		list.add(observer);
	}

	public synchronized void removeObserver(String name, Observer observer) {
		List<Observer> list = _observers.get(name);
		if (list != null) {
			// Removes one occurrence, and a list left empty stays in the map.
			list.remove(observer);
		}
	}

	/**
	 * Calls update(null, data) on a copy of the list, so observers may remove themselves while
	 * being called.
	 */
	public void postNotification(String name, Object data) {
		List<Observer> list;
		synchronized (this) {
			List<Observer> current = _observers.get(name);
			if (current == null) {
				return;
			}
			list = new ArrayList<Observer>(current);
		}
		for (Observer observer : list) {
			// The Observable argument is always null, so data is the only payload.
			observer.update(null, data);
		}
	}
}

/*
 * Holds task results keyed by Ticket so a receiver can fetch them after a broadcast, keeping only
 * the latest ten.
 */
package com.veldevo.coverphotocam.services;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * a datastore of a limited size DATSTORE_SIZE, implemented with an anonymous class
 * over-ridding method removeEldestEntry to drop the eldest entry
 */
public class TicketResultDatastore {
	public static TicketResultDatastore _instance = null;
	public static final int DATSTORE_SIZE = 10;	
	
	@SuppressWarnings("serial")
	public static final LinkedHashMap<Ticket, TicketResult<?>> dataCache = new LinkedHashMap<Ticket, TicketResult<?>>() {
		protected boolean removeEldestEntry(Map.Entry<Ticket, TicketResult<?>> eldest) {
			return size() > DATSTORE_SIZE;
		}
	};
	public TicketResultDatastore() {
		
	}
	
	public synchronized static TicketResultDatastore getInstance() {
		if(_instance==null) {
			_instance= new TicketResultDatastore();
		}
		
		return _instance;
	}
	
	/**
	 * Returns null for an unknown ticket or for one already dropped.
	 */
	public TicketResult<?> getResult(Ticket t) {		
		synchronized(dataCache) {
			return dataCache.get(t);
		}
	}
	
	public void putResult(Ticket t, TicketResult<?> result) {
		synchronized(dataCache) {
			dataCache.put(t, result);
		}
	}
	
}

/*
 * Identifies one service task by a random UUID. Its string form travels in intent extras, and
 * fromString rebuilds an equal Ticket, so it works as a map key on both sides.
 */
package com.veldevo.coverphotocam.services;

import java.util.UUID;

public class Ticket {
	private UUID uniqueId;

	public Ticket() {
		this.uniqueId = UUID.randomUUID();
	}
	
	private Ticket(UUID uuid) {
		this.uniqueId = uuid;
	}
	
	public String toString() {
		return this.uniqueId.toString();
	}
	
	public static final Ticket fromString(String ticket) {
		// UUID.fromString throws IllegalArgumentException for text that isn't a UUID.
		return new Ticket(UUID.fromString(ticket));
	}
	
	@Override
	public int hashCode() {
		return uniqueId.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Ticket other = (Ticket) obj;
		if (uniqueId == null) {
			if (other.uniqueId != null)
				return false;
		} else if (!uniqueId.equals(other.uniqueId))
			return false;
		return true;
	}	
}

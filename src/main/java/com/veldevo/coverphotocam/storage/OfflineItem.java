/*
 * Holds a creation time and a file path and compares on both, so a stored item can be found again
 * from a copy with the same two values.
 */
package com.veldevo.coverphotocam.storage;

/**
 * A cover kept on external storage for a later upload. OfflineStorage stores it as JSON and finds
 * it again by equals.
 */
public class OfflineItem {

	private long createdTimestamp;
	private String filePath;

	public long getCreatedTimestamp() {
		return createdTimestamp;
	}

	public void setCreatedTimestamp(long createdTimestamp) {
		this.createdTimestamp = createdTimestamp;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public String toString() {
		return "OfflineItem [createdTimestamp=" + createdTimestamp + ", filePath=" + filePath + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (createdTimestamp ^ (createdTimestamp >>> 32));
		// A null path hashes as 0, in line with equals treating two null paths as equal.
		result = prime * result + ((filePath == null) ? 0 : filePath.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		OfflineItem other = (OfflineItem) obj;
		if (createdTimestamp != other.createdTimestamp)
			return false;
		// A null path equals only another null path, and comparing it never throws.
		return filePath == null ? other.filePath == null : filePath.equals(other.filePath);
	}
}

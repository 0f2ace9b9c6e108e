/*
 * A plain holder for the id and two timestamps that stored rows share, equal only when all three
 * values match.
 */
package com.veldevo.coverphotocam.model;

/**
 * The columns every stored row has: its id and the times the provider stamped on it.
 */
public class DbObject {

  private long id;

  private long createdAt;

  private long updatedAt;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public long getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(long createdAt) {
    this.createdAt = createdAt;
  }

  public long getUpdatedAt() {
    return updatedAt;
  }

  public void setUpdatedAt(long updatedAt) {
    this.updatedAt = updatedAt;
  }

  @Override
  public String toString() {
    return "DbObject [id=" + id + ", createdAt=" + createdAt + ", updatedAt=" + updatedAt + "]";
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Each long is folded into an int by xoring its high and low 32 bits, the same way
    // Long.hashCode does.
    result = prime * result + (int) (createdAt ^ (createdAt >>> 32));
    result = prime * result + (int) (id ^ (id >>> 32));
    result = prime * result + (int) (updatedAt ^ (updatedAt >>> 32));
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // getClass rather than instanceof: a subclass instance never equals a plain DbObject, even
    // with the same three values.
    if (getClass() != obj.getClass())
      return false;
    DbObject other = (DbObject) obj;
    // The same id with different timestamps is unequal, so a row read again after an update does
    // not equal its older copy.
    return id == other.id && createdAt == other.createdAt && updatedAt == other.updatedAt;
  }
}

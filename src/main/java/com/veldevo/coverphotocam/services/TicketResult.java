package com.veldevo.coverphotocam.services;

/**
 * Generic way of dealing with retrieving result from services etc
 */
public class TicketResult<T> {
    /**
     * Holds one result of any type; it may be null.
     */
    private T result = null;

    public TicketResult(T result) {
        this.result= result;
    }

    public T getResult() {
        return this.result;
    }
}

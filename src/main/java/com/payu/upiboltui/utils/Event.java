/*
 * Wraps one value so that only the first getContentIfNotHandled call on an instance returns it;
 * every later call returns null.
 */
package com.payu.upiboltui.utils;

/**
 * A value posted through LiveData that is handled once.
 */
public class Event<T> {
    private final T content;
    private boolean handled = false;

    public Event(T content) {
        this.content = content;
    }

    public T getContentIfNotHandled() {
        if (handled) {
            return null;
        }
        handled = true;
        return content;
    }
}

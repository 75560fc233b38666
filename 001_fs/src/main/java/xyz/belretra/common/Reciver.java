package xyz.belretra.common;

/**
 * Receives values one at a time, e.g. each entry that delete removes.
 * @param <T> value type
 */
public interface Reciver<T> {
    void recive( T value );
}

package xyz.belretra.unix.utils;

/**
 * Function of two arguments.
 * @param <R> result
 * @param <A> first argument
 * @param <B> second argument
 */
public interface Func2<R,A,B> {
    R apply( A a, B b );
}

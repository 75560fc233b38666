/*
 * Declares an empty public interface; it defines no methods or constants.
 */
package xyz.belretra.fs.impl;

public interface UnixPathConfig {
}

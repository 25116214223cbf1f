/*
 * Holds one int constant, set once in a static initializer when the class loads.
 */
package util;

public abstract class ConnectionUtil {
    public static final int VALUE;

    static {
        VALUE = 2130904034;
    }
}

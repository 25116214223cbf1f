/*
 * Offers an empty static initialize hook; calling it has no effect.
 */
package app.recharge;

public abstract class StartupUtils {

    public static void initialize() {
    }
}

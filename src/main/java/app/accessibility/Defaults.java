/*
 * Holds the zero constant that both binder stubs copy into their NONE field.
 */
package app.accessibility;

public final class Defaults {

    public static final int DEFAULT = 0;
}

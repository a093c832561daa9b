/*
 * Runnable whose run does nothing, usable wherever a non-null action is required.
 */
package app.accessibility;

public class NoOpRunnable implements Runnable {

    @Override
    public void run() {

    }
}

/*
 * Contract for a component that can be started and asked whether it is running.
 */
package app.worker;

public interface Worker {
    boolean isRunning();

    void start();
}

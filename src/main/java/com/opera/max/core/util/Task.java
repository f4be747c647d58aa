package com.opera.max.core.util;

/**
 * A piece of work held to be run later, such as undoing a registration.
 */
public interface Task extends Runnable {
    default void execute() {
        run();
    }
}

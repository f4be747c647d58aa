package com.opera.max.core.web;

import java.util.Observable;

/**
 * Tells its observers of every change.
 */
public final class ChangeNotifier extends Observable {
    public final void notifyChanged() {
        setChanged();
        notifyObservers();
    }
}

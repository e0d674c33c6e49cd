package com.ormy;

/**
 * Told of every save and delete of a model once registered with Application.getDatabase().
 */
public interface DatabaseObserver {
    void databaseObjectUpdated(Model<?> object);
}

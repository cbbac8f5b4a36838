package ru.pellatec;

/**
 * One service for the dispatcher: the public methods of the object are called under its name.
 */
public record JSONServicesDispatcherConfiguration(String name, Object service) {
}

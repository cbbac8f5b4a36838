/*
 * Pairs the path name of a service with the object that answers it.
 */
package ru.pellatec;

public record JSONServicesDispatcherConfiguration(String name, Object service) {
}

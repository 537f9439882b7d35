/*
 * Marker interface, with no methods, for values stored by BusRegistry.
 */
package com.ss.android.ug.bus;

public interface BusEvent {
}

/*
 * Marker interface with no methods; implementing it adds no behavior.
 */
package com.calbevik.common.myinterface;

public interface AdTimesListener {
}

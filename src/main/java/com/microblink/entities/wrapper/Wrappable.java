/*
 * Marker interface with no members, so implementing it adds no behavior.
 */
package com.microblink.entities.wrapper;

public interface Wrappable {}

/*
 * Stand-in for the OCR library's marker of an entity's settings; the recognizers that carry it need no member of it.
 */
package com.microblink.entities.settings;

public interface EntitySettings {
}

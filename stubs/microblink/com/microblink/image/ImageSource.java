/*
 * Stand-in for the OCR library's source of the images to read: the camera or the gallery.
 */
package com.microblink.image;

public enum ImageSource {
    CAMERA,
    GALLERY
}

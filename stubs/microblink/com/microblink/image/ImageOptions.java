/*
 * Stand-in for the OCR library's options of the images a card scan returns; the defaults.
 */
package com.microblink.image;

public class ImageOptions {
}

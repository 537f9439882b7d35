/*
 * Mutable holder for an integer width and height, as public fields.
 */
package com.ss.android.update;

public class Size {

    public int width;
    public int height;

}

/*
 * Holds a width and height, exposed only through getters, for sizing the verification window.
 */
package com.bytedance.bdturing.twiceverify;

public class WindowSize {
    private int width;
    private int height;

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}

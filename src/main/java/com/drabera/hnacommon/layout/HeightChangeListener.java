/*
 * Callback receiving a new height together with its change.
 */
package com.drabera.hnacommon.layout;

public interface HeightChangeListener {
    void changeHeight(int height, int delta);
}

/*
 * A plain mutable size pair. The fixed serialVersionUID keeps serialized copies readable as long
 * as the fields stay the same.
 */
package com.quatelin.gui;

import java.io.Serializable;

/**
 * A width and a height.
 */
public class Dimension implements Serializable {
    private static final long serialVersionUID = 1L;

    public int width;
    public int height;

    /**
     * @param width The width
     * @param height The height
     */
    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

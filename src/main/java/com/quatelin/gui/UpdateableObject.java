package com.quatelin.gui;

/**
 * An element that shows the progress of a task, such as a progress bar.
 */
public interface UpdateableObject {

    /**
     * Sets the value at which the task is complete
     * 
     * @param max The maximum value
     */
    public void setMaximum(int max);

    /**
     * Sets the progress made so far
     * 
     * @param value The current value
     */
    public void setValue(int value);
}

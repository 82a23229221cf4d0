/*
 * Holds a min/max range; the no-argument constructor keeps the defaults 1 and 10.
 */
package com.daldeto.doctoreleks.model;

public class SpinnerEntry {

    public SpinnerEntry() {
    }

    public SpinnerEntry(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int min = 1;
    public int max = 10;
}

/*
 * Holds three string fields, refill, replace and rotate, each set and read through a plain setter
 * and getter with no checks, so an unset field stays null; it is the element type of GroupModel's
 * child list.
 */
package com.weltavan.MVP_Pattern;

public class ChildModel {

    private String refill;
    private String replace;
    private String rotate;

    public void setRefill(String refill) {
        this.refill = refill;
    }

    public String getRefill() {
        return refill;
    }

    public void setReplace(String replace) {
        this.replace = replace;
    }

    public String getReplace() {
        return replace;
    }

    public void setRotate(String rotate) {
        this.rotate = rotate;
    }

    public String getRotate() {
        return rotate;
    }
}

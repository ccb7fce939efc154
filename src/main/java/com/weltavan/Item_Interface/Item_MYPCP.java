/*
 * Common type for list entries, letting code tell section headers from child rows.
 */
package com.weltavan.Item_Interface;

public interface Item_MYPCP {
    public boolean islvSection();

    public String getMiles();
}

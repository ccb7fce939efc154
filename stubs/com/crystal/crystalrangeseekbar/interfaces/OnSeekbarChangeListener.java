// Stand-in for the CrystalRangeSeekbar library, which is not served here: the listener its caller
// gives to CrystalSeekbar.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnSeekbarChangeListener {
    void valueChanged(Number value);
}

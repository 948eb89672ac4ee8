package com.elnorix.VideoEditor.CrystalSeekBar.listeners;

/**
 * Told about every move of a thumb while the user drags it. The values are in the bar's own
 * units, the ones given to setMinValue and setMaxValue.
 */
public interface OnRangeSeekbarChangeListener {
    void onRangeChanged(float minValue, float maxValue);
}

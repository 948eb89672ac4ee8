package com.elnorix.VideoEditor.CrystalSeekBar.listeners;

/**
 * Told the selected range once, when the finger that dragged a thumb lifts.
 */
public interface OnRangeSeekbarFinalValueListener {
    void onFinalRangeChanged(float minValue, float maxValue);
}

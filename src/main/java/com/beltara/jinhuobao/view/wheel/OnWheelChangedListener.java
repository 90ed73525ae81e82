/*
 * Called with the wheel and its previous and new current-item indexes, and only when the two
 * differ.
 */
package com.beltara.jinhuobao.view.wheel;

/**
 * Told each time a WheelView's current item changes, by a drag, a fling or setCurrentItem.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}

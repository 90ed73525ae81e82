/*
 * Adapts a list to wheel items: the count is the list's size, or zero for a null list, and each
 * in-range index gives the item itself when it is already a CharSequence and its String.valueOf
 * text otherwise.
 */
package com.beltara.jinhuobao.view.wheel.adapters;

import android.content.Context;

import java.util.List;

/**
 * Items of a WheelView taken from a list, each shown as its text. The list is kept by reference.
 */
public class ArrayWheelAdapter<T> {

    private List<T> items;

    public ArrayWheelAdapter(Context context, List<T> items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * The item's text, or null for an index outside the list.
     */
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        T item = items.get(index);
        // A null element fails the instanceof test and shows as the text "null" from
        // String.valueOf.
        return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
    }
}

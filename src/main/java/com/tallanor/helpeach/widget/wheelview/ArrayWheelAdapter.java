/*
 * Wraps an array: a null array counts as empty, an index outside it gives null, and items are
 * turned to text with String.valueOf.
 */
package com.tallanor.helpeach.widget.wheelview;

/**
 * The items of a WheelView, shown with toString().
 */
public class ArrayWheelAdapter<T> {

    private final T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    public String getItem(int index) {
        return index >= 0 && index < getItemsCount() ? String.valueOf(items[index]) : null;
    }
}

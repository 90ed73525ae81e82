/*
 * Declares refresh and clear operations; implementing classes define what they do.
 */
package com.beltara.jinhuobao.view;

public interface Refreshable2 {
    public void refresh();
    public void clear();
}

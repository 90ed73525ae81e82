/*
 * Callback interface receiving an ObservableScrollView's new and previous scroll offsets.
 */
package com.beltara.jinhuobao.data;

import com.beltara.jinhuobao.view.ObservableScrollView;

public interface ScrollListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
}

/*
 * Plain holder for the views of a list row, letting an adapter look each one up only once.
 */
package com.beltara.jinhuobao.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ItemHolder  {
    public TextView title;
    public TextView subtitle;
    public TextView price;
    public TextView action;
    public TextView detail;
    public ImageView icon;
    public LinearLayout container;
}

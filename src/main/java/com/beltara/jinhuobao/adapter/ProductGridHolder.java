/*
 * Holds the views of one HomeProductAdapter cell so they are looked up once per inflated view.
 */
package com.beltara.jinhuobao.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ProductGridHolder{
	TextView priceText, countText, titleText, markerText;
	ImageView addImage, minusImage, typeImage;
}

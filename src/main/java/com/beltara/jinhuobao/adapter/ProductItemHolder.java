/*
 * Holds the views of one ProductListAdapter row, found once at inflation and reused through the
 * view's tag.
 */
package com.beltara.jinhuobao.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ProductItemHolder{
	ImageView picture, minusImage, addImage;
	TextView nameText, oldPriceText, priceText, countText, eventText, oosText, minBuyText, proprietaryText;
}

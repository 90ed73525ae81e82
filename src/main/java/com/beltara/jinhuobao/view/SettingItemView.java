/*
 * Builds a fixed-height settings row in code from an optional left icon, a one-line left label, a
 * right value text, a right arrow, a hidden red dot and thin dividers. The constructor's res picks
 * the icon and shifts the label to clear it, and lineStyle picks which dividers are drawn and
 * whether the bottom one is indented. onMeasure forces every row to 48dp high, and the public
 * setters afterwards only change the texts and the red dot.
 */
package com.beltara.jinhuobao.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.data.AppUtils;

public class SettingItemView extends FrameLayout {
	private Context context;
	
	private ImageView leftIcon, arrowIcon;

	private TextView leftText, rightText;
	
	private View topLine;
	private View bottomLine;
	
	private ImageView redDot;

	public SettingItemView(Context context, int res, int lineStyle) {
		super(context);
		this.context = context;
		buildViews(res, lineStyle);
	}

	/**
	 * lineStyle 0 draws a top line and an indented bottom line, 1 and any unlisted value only the
	 * indented bottom line, 2 a full-width bottom line, and 3 a top line and a full-width bottom
	 * line.
	 */
	private void buildViews(int res, int lineStyle) {
		int textMargin = 10;
		// With an icon the label starts at 48dp to clear the icon and its 18dp margin; without one
		// it starts at 10dp.
		if (res > 0) {
			textMargin = 48;
		}

		setBackgroundColor(getResources().getColor(R.color.white));

		leftIcon = new ImageView(context);
		leftIcon.setScaleType(ScaleType.CENTER);
		if (res > 0) {
			leftIcon.setImageResource(res);
		}
		// Each child is added before its params are read, because FrameLayout.addView supplies
		// default FrameLayout.LayoutParams that the cast and edits below rely on.
		addView(leftIcon);
		LayoutParams leftIconParams = (LayoutParams) 
				leftIcon.getLayoutParams();
		leftIconParams.width = LayoutParams.WRAP_CONTENT;
		leftIconParams.height = LayoutParams.WRAP_CONTENT;
		leftIconParams.leftMargin = AppUtils.dpToPx(context, 18);
		leftIconParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		leftIcon.setLayoutParams(leftIconParams);
		leftIcon.setVisibility(res > 0 ? View.VISIBLE : View.GONE);

		leftText = new TextView(context);
		leftText.setTextColor(0xff404040);
		leftText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		leftText.setLines(1);
		leftText.setMaxLines(1);
		leftText.setSingleLine(true);
		leftText.setEllipsize(TextUtils.TruncateAt.END);
		leftText.setGravity(Gravity.CENTER_VERTICAL);
		addView(leftText);
		LayoutParams leftParams = (LayoutParams) leftText.getLayoutParams();
		leftParams.width = LayoutParams.WRAP_CONTENT;
		leftParams.height = LayoutParams.MATCH_PARENT;
		leftParams.leftMargin = AppUtils.dpToPx(context, textMargin);
		leftParams.gravity = Gravity.LEFT;
		leftText.setLayoutParams(leftParams);

		rightText = new TextView(context);
		rightText.setTextColor(0xff4a90e2);
		rightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		rightText.setLines(1);
		rightText.setMaxLines(1);
		rightText.setSingleLine(true);
		rightText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		addView(rightText);
		LayoutParams rightParams = (LayoutParams) rightText.getLayoutParams();
		rightParams.width = LayoutParams.WRAP_CONTENT;
		rightParams.height = LayoutParams.MATCH_PARENT;
		// 30dp keeps the value text left of the arrow, which sits 12dp from the right edge.
		rightParams.rightMargin = AppUtils.dpToPx(context, 25 + 5);  //tv  + 右边距
		rightParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		rightText.setLayoutParams(rightParams);
		
		arrowIcon = new ImageView(context);
		arrowIcon.setScaleType(ScaleType.CENTER);
		arrowIcon.setImageResource(R.drawable.arrow_right_gray);
		addView(arrowIcon);
		LayoutParams arrowIconParams = (LayoutParams)arrowIcon.getLayoutParams();
		arrowIconParams.width = LayoutParams.WRAP_CONTENT;
		arrowIconParams.height = LayoutParams.WRAP_CONTENT;
		arrowIconParams.rightMargin = AppUtils.dpToPx(context, 10 + 2);  //箭头位置 + 右边距
		arrowIconParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		arrowIcon.setLayoutParams(arrowIconParams);
		
		redDot = new ImageView(context);
		redDot.setScaleType(ScaleType.CENTER);
		redDot.setImageResource(R.drawable.rounded_corner_red_full_7);
		addView(redDot);
		LayoutParams dotParams = (LayoutParams)redDot.getLayoutParams();
		dotParams.width = AppUtils.dpToPx(context, 10);
		dotParams.height = AppUtils.dpToPx(context, 10);
		// At 22dp from the right the dot sits just left of the arrow; it stays GONE until
		// setRedDot(true).
		dotParams.rightMargin = AppUtils.dpToPx(context, 20 + 2);  //红点
		dotParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		redDot.setLayoutParams(dotParams);
		redDot.setVisibility(View.GONE);

		topLine = new View(context);
		topLine.setBackgroundColor(getResources().getColor(R.color.line_light_gray));
		LayoutParams topParams= 
				new LayoutParams(
						LayoutParams.MATCH_PARENT,
						AppUtils.dpToPx(context, 1));
		// The top line is only added for styles 0 and 3, so other rows have one child fewer.
		if (lineStyle == 0 || lineStyle == 3) {
			addView(topLine);
			topParams.gravity = Gravity.TOP;
			topLine.setLayoutParams(topParams);
		}

		bottomLine = new View(context);
		LayoutParams params =
				new LayoutParams(LayoutParams.MATCH_PARENT,
						AppUtils.dpToPx(context, 1));
		bottomLine.setBackgroundColor(getResources().getColor(R.color.line_light_gray));
		addView(bottomLine);
		if (lineStyle == 2 || lineStyle == 3) {
			params.leftMargin = 0;
		} else {
			params.leftMargin = AppUtils.dpToPx(context, 46);
		}
		params.gravity = Gravity.BOTTOM;

		bottomLine.setLayoutParams(params);
	}
	//set the height for each item
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Replaces the parent's height spec with an exact 48dp, so every row comes out 48dp tall
		// whatever its parent asks; the width spec is passed through unchanged.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AppUtils.dpToPx(context, 48), MeasureSpec.EXACTLY));
	}

	public void setLeftText(String title) {
		leftText.setText(title);
	}
	
	public void setRightText(String title) {
		rightText.setText(title);
	}
	
	/**
	 * Returns the label as a String, which is empty if no title was set.
	 */
	public String getLeftText() {
		return leftText.getText().toString();
	}
	
	public void setRedDot(boolean show) {
		redDot.setVisibility(show ? View.VISIBLE : View.GONE);
	}

}

/*
 * Shows a full-width dialog at the top of the screen with tab labels packed into rows and the
 * current one highlighted. Tapping a label stores its position in selectedIndex, calls the
 * callback's refresh and closes; the back image closes and calls reset, and the arrow only closes.
 * setTabs needs the views found in onCreate, so it runs after the dialog is shown or created.
 */
package com.beltara.jinhuobao.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.data.AppUtils;

import java.util.ArrayList;

public class SecondaryTabDialog extends Dialog {

	private Context context;

	private ImageView arrowImage, backImage;
	private LinearLayout mainLayout;
	private TextView titleText;

	private Refreshable callback;
	/**
	 * Written on a tap just before refresh is called; the dialog itself never reads it.
	 */
	public int selectedIndex = 0;

	public SecondaryTabDialog(Context context, Refreshable callback) {
		super(context, R.style.CustomDialogFromTop);
		this.callback = callback;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_secondary_tab);

		mainLayout = (LinearLayout) findViewById(R.id.ly_main);
		arrowImage = (ImageView) findViewById(R.id.img_arrow);
		arrowImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		titleText = (TextView) findViewById(R.id.txt_title);
		backImage = (ImageView) findViewById(R.id.img_back);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				callback.reset();
			}
		});

		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.TOP;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
	}

	public void setTabs(ArrayList<String> list, final int index, String title) {

		titleText.setText(title);

		// mainLayout is never cleared, so a second call packs the new labels in with the old ones.
		for (int i = 0; i < list.size(); i++) {
			final int position = i;
			String txt = list.get(position);
			// The first label creates an empty first row, without the 10dp top margin that later
			// rows get.
			if (i == 0) {
				LinearLayout line1 = new LinearLayout(context);
				line1.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				line1.setWeightSum(4);
				line1.setLayoutParams(lp1);
				mainLayout.addView(line1);
			}

			TextView t = new TextView(context);
			t.setTextColor(context.getResources().getColor(
					position == index ? R.color.mainRed : R.color.txt_dark_gray));
			t.setGravity(Gravity.CENTER);
			t.setTextSize(16);
			t.setText(txt);
			t.setPadding(0, AppUtils.dpToPx(context, 5), 0,
					AppUtils.dpToPx(context, 5));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.rightMargin = AppUtils.dpToPx(context, 5);
			lp.leftMargin = AppUtils.dpToPx(context, 5);
			// Labels over 4 characters take two of a row's 4 weight units and shorter ones take
			// one, so a row holds up to four short labels or two long ones.
			lp.weight = (txt.length() > 4 ? 2 : 1);
			t.setLayoutParams(lp);

			t.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Set before refresh so the callback sees the new position.
					selectedIndex = position;
					callback.refresh();
					dismiss();
				}
			});

			int c = mainLayout.getChildCount();

			boolean canFill = false;

			// each row holds 4 weight units; a tab longer than 4 chars takes 2
			for (int j = 0; j < c; j++) {
				// Every child of mainLayout is cast to a row of TextViews, so nothing else may be
				// added to it.
				LinearLayout temp = (LinearLayout) mainLayout.getChildAt(j);

				int count = 0;
				int count_tv = temp.getChildCount();
				for (int tv = 0; tv < count_tv; tv++) {
					TextView tempTxt = (TextView) temp.getChildAt(tv);
					count += (tempTxt.getText().toString().length() > 4 ? 2 : 1);
				}
				// First fit: the label goes into the earliest row with room, so display order can
				// differ from list order; weights 2, 1, 2, 1 put the fourth label in row one
				// beside the first two and the third alone in row two.
				if (count + (txt.length() > 4 ? 2 : 1) <= 4) {
					temp.addView(t);
					canFill = true;
					break;
				}
			}

			// No row had room, so a new row is started with a 10dp top margin.
			if (!canFill) {
				LinearLayout temp = new LinearLayout(context);
				temp.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp2.topMargin = AppUtils.dpToPx(context, 10);
				temp.setWeightSum(4);
				temp.setLayoutParams(lp2);
				mainLayout.addView(temp);
				temp.addView(t);
			}
		}
	}
}

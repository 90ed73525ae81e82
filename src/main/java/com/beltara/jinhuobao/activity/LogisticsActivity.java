/*
 * Shows the tracking of one shipment whose code comes in the "code" intent extra. Once the views
 * are built, a single 1024 request is sent with that code. A successful answer fills the status,
 * code, phone and cover, then appends the tracking entries to a list. The list is shared with
 * LogAdapter, so one notify redraws it. The newest-first styling puts the first row in red and
 * hides the connecting line on the last.
 */
package com.beltara.jinhuobao.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.LogisticsResult;
import com.beltara.jinhuobao.model.LogisticsResult.Log;
import com.beltara.jinhuobao.model.LogisticsResult.Logistic;

import java.util.ArrayList;

/** <h2><物流>></h2> */
public class LogisticsActivity extends BaseActivity {

	//页面
	private ImageView coverImage;
	private TextView statusText;
	private TextView codeText;
	private TextView phoneText;
	private ListView logList;

	// 意图
	private String trackingCode;

	/**
	 * The adapter holds this same list object, so adding here and notifying is what updates the
	 * screen.
	 */
	private ArrayList<Log> logs = new ArrayList<Log>();
	private LogAdapter logAdapter;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_logistics;
	}
	
	/** 获取标题栏资源Id
	 * 
	 * @return 标题栏资源Id */
	@Override
	protected int getTitleResId() {
		return R.string.title_logistics;
	};

	/** 初始化页面 */
	@Override
	protected void initViews() {
		//返回键
		findViewById(R.id.img_title_back).setVisibility(View.VISIBLE);

		//初始化意图
		trackingCode = getIntent().getStringExtra("code");
		//封面
		coverImage = (ImageView) findViewById(R.id.img_pic);
		//物流状态
		statusText = (TextView) findViewById(R.id.txt_status);
		//物流单号
		codeText = (TextView) findViewById(R.id.txt_code);
		//物流电话
		phoneText = (TextView) findViewById(R.id.txt_phone);
		//物流列表
		logList = (ListView) findViewById(R.id.lst);
		//物流列表适配器
		logAdapter = new LogAdapter(this, logs);
		logList.setAdapter(logAdapter);
		
		//无物流信息时显示
		TextView emptyText = new TextView(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		emptyText.setLayoutParams(params);
		emptyText.setPadding(AppUtils.dpToPx(this, 12), AppUtils.dpToPx(this, 12), 0,
				AppUtils.dpToPx(this, 5));
		emptyText.setTextColor(getResources().getColor(R.color.txt_light_gray));
		emptyText.setBackgroundColor(getResources().getColor(R.color.white));
		emptyText.setTextSize(16);
		emptyText.setText("暂无物流信息");
		emptyText.setVisibility(View.GONE);
		((ViewGroup) logList.getParent()).addView(emptyText);
		// The empty text is added to the list's parent so it has a place in the layout. ListView
		// shows it, and hides the list, whenever the adapter is empty, including before the answer
		// arrives.
		logList.setEmptyView(emptyText);

		//请求接口
		requestLogistics();
	}

	/** 请求物流信息 */
	private void requestLogistics() {
		//物流信息
		sendRequest(1024, trackingCode);
	}

	// 发送成功后回调函数
	@Override
	protected void onRequestSuccess(Object object, int taskId) {
		super.onRequestSuccess(object, taskId);
		switch(taskId) {
		case 1024://物流信息
			LogisticsResult result = (LogisticsResult) object;
			if(result.status.equals("ok")) {
				bindLogistic(result.data);
			} else {
				// On failure the empty text stays in view and only the server message is shown.
				showShortToast(result.message);
			}
			break;
		}
	}

	//绑定物流
	private void bindLogistic(Logistic data) {
		// Appends rather than replaces, so any later success would add its entries after those
		// already shown. data.logistics must be non-null, since addAll throws on null.
		statusText.setText(data.status);
		// The code shown is the one from the intent, not one from the answer.
		codeText.setText(trackingCode);
		phoneText.setText(data.mobile);
		AppUtils.loadBitmapWebp(this, coverImage, data.cover);
		
		//添加到数组
		logs.addAll(data.logistics);
		//刷新ListView
		logAdapter.notifyDataSetChanged();
	}
	
	class LogAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<Log> logs;

		public LogAdapter(Context context, ArrayList<Log> logs) {
			inflater = LayoutInflater.from(context);
			this.logs = logs;
		}

		@Override
		public int getCount() {
			// Guards against a null list, though the activity always passes its own non-null one.
			return logs == null ? 0 : logs.size();
		}

		@Override
		public Object getItem(int position) {
			return logs == null ? null : logs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no ids of their own, so the position is used.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled, and the holder stored as the tag saves repeating the view
			// lookups.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_log, null);
				//图标
				holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
				//行
				holder.line = convertView.findViewById(R.id.line);
				//内容
				holder.contentText = (TextView) convertView.findViewById(R.id.txt_content);
				//时间
				holder.timeText = (TextView) convertView.findViewById(R.id.txt_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Log data = (Log) getItem(position);
			if(null == data) {
				convertView = null;
			} else {
				//内容
				holder.contentText.setText(data.content);
				//时间
				holder.timeText.setText(data.time);
				
				//红色
				if(position == 0) {
					holder.contentText.setTextColor(getResources().getColor(R.color.mainRed));
					holder.timeText.setTextColor(getResources().getColor(R.color.mainRed));
					holder.icon.setImageResource(R.drawable.logi_icon_red);
					holder.line.setVisibility(View.VISIBLE);
				}
				//灰色
				//最后一行
				else if(position == getCount() - 1) {
					holder.contentText.setTextColor(getResources().getColor(R.color.txt_light_gray));
					holder.timeText.setTextColor(getResources().getColor(R.color.txt_light_gray));
					holder.icon.setImageResource(R.drawable.logi_icon_gray);
					holder.line.setVisibility(View.INVISIBLE);
				} else {
					holder.contentText.setTextColor(getResources().getColor(R.color.txt_light_gray));
					holder.timeText.setTextColor(getResources().getColor(R.color.txt_light_gray));
					holder.icon.setImageResource(R.drawable.logi_icon_gray);
					holder.line.setVisibility(View.VISIBLE);
				}
			}

			return convertView;
		}
	}
	
	/**
	 * Caches one row's child views for reuse when the row is recycled.
	 */
	public class ViewHolder {

		ImageView icon;//图标
		View line;//中线
		TextView contentText;//内容
		TextView timeText;//时间
	}
}

/*
 * Screen for typing a code by hand, in one of two modes set by the numeric "type" extra: 101
 * redeems a coupon code and 102 looks up products by barcode. The mode is parsed while the title
 * is resolved. It then sets the hint, the button label, which request the submit button sends and
 * which callback handles the answer. A successful redemption opens a two-choice dialog. A barcode
 * answer goes through openScanResult, which picks between the product detail page and the result
 * list.
 */
package com.beltara.jinhuobao.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.model.DefaultResult;
import com.beltara.jinhuobao.model.ExchangeParams;
import com.beltara.jinhuobao.model.ScanProdResult;
import com.beltara.jinhuobao.view.Refreshable;
import com.beltara.jinhuobao.view.SingleButtonConfirmDialog;

/** <h2><输入：兑换码/条码码>></h2> */
public class InputActivity extends BaseActivity {

	//页面
	private TextView submitButton;
	private EditText codeInput;
	
	// 意图
	private int entryType;
	/**
	 * Created anew on each successful redemption and kept in a field only while shown.
	 */
	private SingleButtonConfirmDialog dialog;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_input;
	}
	
	/** 获取标题栏资源Id
	 * 
	 * @return 标题栏资源Id */
	@Override
	protected int getTitleResId() {
		// entryType is assigned only here and initViews reads it, so this must run before
		// initViews. A missing or non-numeric extra makes parseInt throw, and any value other than
		// 101 or 102 leaves the title id at 0.
		entryType = Integer.parseInt(getIntent().getStringExtra("type"));
		int titleResId = 0;
		switch(entryType) {
		case 101:
			titleResId = R.string.title_exchange;
			break;
		case 102:
			titleResId = R.string.title_input_code;
			break;
		}
		return titleResId;
	};

	/** 初始化页面 */
	@Override
	protected void initViews() {
		//返回键
		findViewById(R.id.img_title_back).setVisibility(View.VISIBLE);
		
		codeInput = (EditText) findViewById(R.id.edt_code);
		// The watcher uses submitButton, which is assigned a few lines below; it only fires on
		// later edits, when the button is already set. Empty text disables submit, so a cleared
		// field can't be sent.
		codeInput.addTextChangedListener(new TextWatcher() {//监听输入框改变
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(s.toString())) {//可否点击
					submitButton.setEnabled(false);
				} else {
					submitButton.setEnabled(true);
				}
			}
		});
		
		submitButton = (TextView) findViewById(R.id.txt_submit);
		submitButton.setOnClickListener(this);
		
		switch(entryType) {
		case 101:
			codeInput.setHint("请输入兑换码");
			codeInput.setInputType(InputType.TYPE_CLASS_TEXT);//普通文本
			submitButton.setText("兑换");
			break;
		// Only mode 101 forces plain text; mode 102 keeps whatever input type the layout gives the
		// field.
		case 102:
			codeInput.setHint("请输入条码码");
			submitButton.setText("确认");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()) {
		
		case R.id.txt_submit://兑换|确认
			switch(entryType) {
			case 101:
				// Redemption goes through the params variant, so its answer arrives in
				// onRequestSuccessWithParams under task 1022, with the stored auth token sent
				// alongside the typed code.
				ExchangeParams params = new ExchangeParams();
				params.auth_token = AppConfig.authToken;
				params.coupon_code = codeInput.getText().toString();
				sendRequestWithParams(1022, params);
				break;
			case 102:
				// The barcode goes out as a bare string, and its answer reaches onRequestSuccess
				// under task 1046.
				sendRequest(1046, codeInput.getText().toString());
				break;
			}
			break;
			
		}
	}

	// 发送成功后回调函数
	@Override
	protected void onRequestSuccess(Object object, int taskId) {
		super.onRequestSuccess(object, taskId);
		switch(taskId) {
		case 1046:// 条码查询【扫码/输码】结果
			openScanResult(this, (ScanProdResult) object);
			break;
		}
	}

	/** Opens what a 1046 answer points at, for the typed code here and for CaptureActivity's scans. */
	static void openScanResult(BaseActivity activity, ScanProdResult result) {
		// Null data opens the detail page from begin_time and link. A non-empty recommends list
		// opens the result list. Otherwise exactly one product opens its own detail page, and zero
		// or several open the list: three products with no recommends go to the list. Any status
		// other than "ok" only shows the server message.
		if(result.status.equals("ok")) {
			if(null == result.data) {
				//跳转到商品详情
				Intent intent = new Intent(activity, ProductDetailActivity.class);
				intent.putExtra("beginTime", result.begin_time);
				intent.putExtra("link", result.link);
				activity.startActivity(intent); 
			} else {
				if(null != result.data.recommends && 0 != result.data.recommends.size()) {
					//跳转到查询结果列表页
					Intent intent = new Intent(activity, ScanResultListActivity.class);
					intent.putExtra("data", result);
					activity.startActivity(intent);
				} else {
					// 只有一个商品则跳转到商品详情
					if(result.data.products.size() == 1) {
						Intent intent = new Intent(activity, ProductDetailActivity.class);
						intent.putExtra("product", result.data.products.get(0));
						activity.startActivity(intent);
					} else {
						//跳转到查询结果列表页
						Intent intent = new Intent(activity, ScanResultListActivity.class);
						intent.putExtra("data", result);
						activity.startActivity(intent);
					}
				}
			}
		} else {
			activity.showShortToast(result.message);
		}
	}

	// 发送成功并携带参数后回调函数
	@Override
	protected void onRequestSuccessWithParams(Object object, int taskId, Object params) {
		super.onRequestSuccessWithParams(object, taskId, params);
		switch(taskId) {
		case 1022:// 兑换
			DefaultResult result = (DefaultResult) object;
			if(result.status.equals("ok")) {
				// refresh opens the coupon list through the router. reset clears the field for the
				// next code, which also disables submit through the watcher.
				dialog = new SingleButtonConfirmDialog(this, new Refreshable() {
					
					@Override
					public void refresh() {
						//跳转到我的优惠券界面
						((cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute("JHBActivity://mycoupons")).open();
					}

					@Override
					public void reset() {
						//清空输入，继续兑换
						codeInput.setText("");
					}
				});
				dialog.show();
				dialog.setTips("优惠券兑换成功");
				dialog.setSureText("去查看");
				dialog.setCancelText("兑换下一张");
			} else {
				showShortToast(result.message);
			}
			break;
		}
	}
}

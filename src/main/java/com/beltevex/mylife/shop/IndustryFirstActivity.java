/*
 * First step of merchant sign-up. It shows an agreement page in a web view and a button that asks
 * the server whether the user already has an unfinished sign-up order. checkShopOrder posts the
 * request. When data.code is "0" and info carries an order_id, pushIndustry asks the user to
 * resume and, on confirm, opens IndustryActivity with the order's fields. Any other successful
 * response starts IndustryPayActivity; failure and error callbacks only log.
 */
package com.beltevex.mylife.shop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.beltevex.mylife.R;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;
import com.beltevex.mylife.widget.ProgressWebView;

import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 * 商家入驻 入驻流程第一步
 * 
 * */
public class IndustryFirstActivity extends AppCompatActivity {

	private Context context;
	private ProgressWebView ll_web;
	private Button ll_btn;
	private TextView m_title;

	@Override
	protected void onCreate(@Nullable Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_industry_first);

		initUI();
	}

	private void initUI() {
		context = this;

		m_title = (TextView) findViewById(R.id.top_text);
		m_title.setText("商家入驻");
		
		ll_web = (ProgressWebView)findViewById(R.id.ll_web);

		ll_btn = (Button) findViewById(R.id.ll_btn);
		
		ll_web.loadUrl( "http://wx.portal.example/hongbao/app/index.php?i=1&c=entry&type=app_occupancy_agreement&do=my_details&m=hulu_info" );
		
		ll_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkShopOrder();
			}
		});
	}

	private void checkShopOrder() {		
		OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.getCheckShopOrder(context)).build().enqueueToString(new StringCallBack() {
			@Override
			public void onSuccess(String result) {
				LogUtil.d(result);
				Map<String, Object> dMap = (Map<String, Object>) JSON.parse(result);
				Map<String, Object> rMap = (Map<String, Object>) dMap.get("data");
				if (String.valueOf(rMap.get("code")).equals("0")) {
					final Map<String, Object> mMap = (Map<String, Object>) rMap.get("info");
					LogUtil.d(mMap.toString());
					
					// A present order_id marks an unfinished sign-up. Code "0" without an order_id
					// goes to payment, the same as a non-zero code.
					if (mMap.get("order_id") != null) {
						pushIndustry(mMap);
					}else {
						Intent tIntent = new Intent(context, IndustryPayActivity.class);				
						startActivity(tIntent);
					}					
				}else {
					Intent tIntent = new Intent(context, IndustryPayActivity.class);				
					startActivity(tIntent);
				}
			}

			@Override
			public void onFailed(ErrorInfo errorInfo) {
				LogUtil.d("failed");
			}

			@Override
			public void onError(ErrorInfo errorInfo) {
				LogUtil.d("error");
			}
		});
	}

	private void pushIndustry(final Map<String, Object> mMap) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("友情提示");
		builder.setMessage("您有未完善的店铺入驻流程，请完善");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which){
				Intent tit = new Intent();
				Bundle bd = new Bundle();
				// Each value goes through String.valueOf, so a missing field arrives as the text
				// "null" rather than null. IndustryActivity reads only oid, shop_name and shop_tel
				// from these extras.
				bd.putString("oid", String.valueOf(mMap.get("order_id")));
				bd.putString("order_num", String.valueOf(mMap.get("order_num")));
				bd.putString("shop_name", String.valueOf(mMap.get("shop_name")));
				bd.putString("shop_tel", String.valueOf(mMap.get("shop_tel")));
				bd.putString("shop_address", String.valueOf(mMap.get("shop_address")));
				bd.putString("shop_address_jingwei", String.valueOf(mMap.get("shop_address_jingwei")));
				tit.setClass(context, IndustryActivity.class);
				tit.putExtras(bd);
				startActivity(tit);
			}
		});
		// Cancel only closes the dialog. The user stays on this screen, and tapping the button
		// again re-queries the server.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 无操作
			}
		});
		builder.show();
	}
}

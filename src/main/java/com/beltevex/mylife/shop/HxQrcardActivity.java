/*
 * Displays a redemption code for an order. The launching intent's extras supply the order number,
 * the title and the text to encode, and ZXingUtils renders that text as a QR bitmap in qrcard_iv.
 */
package com.beltevex.mylife.shop;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevex.mylife.R;
import com.google.zxing.client.android.utils.ZXingUtils;

/**
 * 核销二维码
 * 
 * */
public class HxQrcardActivity extends AppCompatActivity {

	private TextView m_title, title_tv, ma_tv;
	private ImageView qrcard_iv, shang_iv, fen_iv;
	private Context context;
	private String o_no, hx_url, title;	

	@Override
	protected void onCreate(@Nullable Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_hxqrcard);
		
		o_no = "0";
		hx_url = "";
		title = "";

		initUI();
	}

	private void initUI() {
		context = this;
		// The intent must carry extras. The defaults set in onCreate are replaced by whatever the
		// Bundle holds, including null for a missing key.
		Bundle bd = this.getIntent().getExtras();
		o_no = bd.getString("o_no");
		hx_url = bd.getString("hx_url");
		title = bd.getString("title");

		m_title = (TextView) findViewById(R.id.top_text);
		m_title.setText("核销二维码");

		title_tv = (TextView) findViewById(R.id.title_tv);
		ma_tv = (TextView) findViewById(R.id.ma_tv);
		title_tv.setText(title);
		ma_tv.setText(o_no);

		Bitmap bp = ZXingUtils.createQRImage(hx_url);
		qrcard_iv = (ImageView) findViewById(R.id.qrcard_iv);
		qrcard_iv.setImageBitmap(bp);

		shang_iv = (ImageView) findViewById(R.id.shang_iv);
		fen_iv = (ImageView) findViewById(R.id.fen_iv);
	}
}

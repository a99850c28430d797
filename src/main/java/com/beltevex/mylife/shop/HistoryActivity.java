/*
 * Shows two grids: the locally stored browsing history and up to 20 shops recommended near the
 * current position. onCreate starts the location client through initUI, and onStart reloads the
 * history grid each time the screen becomes visible. The recommended grid waits for
 * MyLocationListener. Once a fix with non-zero latitude and longitude arrives, the listener stops
 * the client and calls loadData, which posts the coordinates and fills tj_gv through checkList.
 * Both grids open ShopDetailsActivity with the tapped shop's shop_id under "sid".
 */
package com.beltevex.mylife.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.tu.loadingdialog.LoadingDailog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.beltevex.mylife.R;
import com.beltevex.mylife.home.adapter.MapListAdapter;
import com.beltevex.mylife.model.Shop;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 * 浏览历史
 * 
 * */
public class HistoryActivity extends AppCompatActivity {

	private TextView m_title;
	private Context context;
	private GridView his_gv, tj_gv;

	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = new MyLocationListener();

	private List<Map<String, Object>> hisList;
	private List<Shop> shopList;
	private LoadingDailog dialog;	
	/**
	 * 0.0 means no usable fix yet; both loadData and the listener treat either coordinate at 0.0
	 * as missing.
	 */
	private double lat, lng;
	private MapListAdapter listAdapter1, listAdapter2;

	@Override
	protected void onCreate(@Nullable Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_history);

		hisList = new ArrayList<>();
		shopList = new ArrayList<>();

		lat = lng = 0.0;

		initUI();
	}

	@Override
	public void onStart() {
		super.onStart();
		loadHis();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != mLocationClient) {
			// The client stops itself only after a non-zero fix, so it is stopped here too.
			// Unregistering keeps later fixes from reaching a destroyed activity.
			mLocationClient.stop();
			mLocationClient.unRegisterLocationListener(myListener);
		}
	}

	private void initUI() {
		context = this;

		m_title = (TextView) findViewById(R.id.top_text);
		m_title.setText("历史记录");

		his_gv = (GridView) findViewById(R.id.his_gv);
		tj_gv = (GridView) findViewById(R.id.tj_gv);

		mLocationClient = new LocationClient(context.getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		initLocation();
		startLocation();
	}

	private void loadHis() {
		// Re-read on every onStart, so shops visited after leaving this screen appear on return;
		// the click listener reads the hisList field, so positions match the adapter built here.
		hisList = MD5.selectHistory(context);
		listAdapter1 = new MapListAdapter(context, hisList);
		his_gv.setAdapter(listAdapter1);

		his_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> tm = hisList.get(position);

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("sid", String.valueOf(tm.get("shop_id")));
				intent.setClass(context, ShopDetailsActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private void loadData() {
		// Guards against running without a fix; the listener applies the same check before
		// calling, so this return only triggers for other callers.
		if (lat == 0.0 || lng == 0.0) {
			return;
		}

		Shop tdShop = new Shop();
		// After these steps shopList holds exactly one element: the first entry of the previous
		// list, or a new blank Shop when it was empty.
		tdShop = (shopList.size() > 0) ? shopList.get(0) : tdShop;
		shopList.clear();
		shopList.add(tdShop);

		// The coordinates are joined as "lat,lng"; for example, 31.2 and 121.4 become
		// "31.2,121.4".
		String jstr = String.valueOf(lat) + "," + String.valueOf(lng);
		OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.getSshop(jstr, "0", context)).build().enqueueToString(new StringCallBack() {
			@Override
			public void onSuccess(String result) {
				LogUtil.d(result);
				Map<String, Object> rMap = (Map<String, Object>) JSON.parse(result);
				Map<String, Object> dMap = (Map<String, Object>) rMap.get("data");
				if (String.valueOf(dMap.get("code")).equals("0")) {
					List<Map<String, Object>> mapList = (List<Map<String, Object>>) dMap.get("info");
					LogUtil.d(String.valueOf(mapList));
					checkList(mapList);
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

	private void checkList(List<Map<String, Object>> mapList2) {
		final List<Map<String, Object>> newList = new ArrayList<>();
		// A null info list leaves the recommended grid and its click handler as they were.
		if (null != mapList2) {
			for (int i = 0; i < mapList2.size(); i++) {
				// Only indexes 0 to 19 are copied: a list of 35 gives 20 tiles, and a list of 5
				// gives all 5. The loop still walks the whole list.
				if (i < 20) {
					newList.add(mapList2.get(i));
				}
			}

			listAdapter2 = new MapListAdapter(context, newList);
			tj_gv.setAdapter(listAdapter2);
			tj_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The listener captures newList, so a tapped position always indexes the same
					// list the adapter shows.
					Map<String, Object> tm = newList.get(position);

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("sid", String.valueOf(tm.get("shop_id")));
					intent.setClass(context, ShopDetailsActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		// 设置定位模式为高精度
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// 设置返回的定位结果坐标系
		option.setCoorType("bd09ll");
		// 设置发起定位请求的间隔（毫秒）
		option.setScanSpan(1000);
		// 设置需要地址信息
		option.setIsNeedAddress(true);
		// 设置使用gps
		option.setOpenGps(true);
		option.setLocationNotify(false);
		option.setIsNeedLocationDescribe(false);
		// 设置需要POI结果
		option.setIsNeedLocationPoiList(true);
		option.setIgnoreKillProcess(true);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		// With a 1000 ms scan span the client keeps delivering fixes until MyLocationListener
		// stops it after the first non-zero one.
		mLocationClient.setLocOption(option);
	}

	private void startLocation() {
		mLocationClient.start();
	}

	private void dismissDialog(String tip) {
		if (null != dialog) {
			dialog.dismiss();
		}
		Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 实现实时位置回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// The fields are written on every callback, including zero fixes, so a zero fix also
			// leaves loadData's guard closed.
			lat = location.getLatitude();
			lng = location.getLongitude();

			if (lat != 0.0 && lng != 0.0) {
				// Stopping the client before calling loadData ends the periodic scans, so later
				// fixes do not queue the same request again.
				mLocationClient.stop();
				loadData();
			}
		}
	}
}

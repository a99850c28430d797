/*
 * Shows the top-level industry categories in a grid and opens a sub-list for the category that is
 * tapped. onCreate calls initView to attach the grid's click listener, then loadData posts the
 * category request. When the response's data.code is "0", the raw info list is kept in mapList and
 * checkUI builds the grid icons from it. The click listener reads the same mapList by grid
 * position, so grid order and mapList order must stay the same. It turns the tapped entry's
 * hangye_child list into Trade objects and passes them, with the category id, to
 * TradeListActivity.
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

import com.alibaba.fastjson.JSON;
import com.beltevex.mylife.R;
import com.beltevex.mylife.model.Trade;
import com.beltevex.mylife.model.TradingIcon;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.shop.adapter.TradeGridViewAdapter;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 * 选择行业
 * 
 * */
public class ChooseTradeActivity extends AppCompatActivity{

	private Context context;
	private GridView  gridview_trade;
	private List<TradingIcon> mDatas;
	/**
	 * Raw category maps from the last successful response, written in onSuccess and read by
	 * position in the click listener.
	 */
	private List<Map<String, Object>> mapList;
	private List<Trade> tradeList;
	
	@Override
	protected void onCreate(@Nullable Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.choose_trade);
		
		initView();
		loadData();
	}

	public void initView(){
		context = this;
		gridview_trade = (GridView) findViewById(R.id.gridview_trade);
		gridview_trade.setOnItemClickListener(otl_grid);
	}	
	
	private void loadData() {
		OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.getHangyeAll(context)).build().enqueueToString(new StringCallBack() {
			@Override
			public void onSuccess(String result) {
				LogUtil.d(result);
				Map<String, Object> dMap = (Map<String, Object>) JSON.parse(result);
				Map<String, Object> rMap = (Map<String, Object>) dMap.get("data");
				// String.valueOf lets both a numeric 0 and the string "0" pass the check; any
				// other code leaves the grid empty and mapList unchanged.
				if (String.valueOf(rMap.get("code")).equals("0")) {
					mapList = (List<Map<String, Object>>) rMap.get("info");
					LogUtil.d(mapList.toString());
					checkUI(mapList);
				}				
			}

			@Override
			public void onFailed(ErrorInfo errorInfo){
				LogUtil.d("failed");
			}

			@Override
			public void onError(ErrorInfo errorInfo){
				LogUtil.d("error");
			}
		});
	}

	private void checkUI(List<Map<String, Object>> mapList2) {
		mDatas = new ArrayList<TradingIcon>();
		for (int i = 0; i < mapList2.size(); i++) {			
			// Each icon gets the entry's name and picture, a fixed 0 and the loop index, so icon i
			// always matches mapList entry i.
			TradingIcon icon = new TradingIcon(
					String.valueOf(mapList2.get(i).get("hangye_name")), 0, 
					String.valueOf(mapList2.get(i).get("hangye_pic")), i);
			mDatas.add(icon);
		}
		TradeGridViewAdapter mAdapter = new TradeGridViewAdapter(ChooseTradeActivity.this, mDatas);
		gridview_trade.setAdapter(mAdapter);
	}
	
	AdapterView.OnItemClickListener otl_grid = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Map<String, Object> pmap = mapList.get(position);
			
			LogUtil.d(pmap.toString());
			
			Intent itt = new Intent(context, TradeListActivity.class);
			
			tradeList = new ArrayList<>();
			List<Map<String, Object>> mList1 = (List<Map<String, Object>>) pmap.get("hangye_child");
			for (int i=0; i<mList1.size(); i++) {
				Trade trade = new Trade();
				// The child id must parse as an int; going through String.valueOf accepts it
				// whether the JSON holds a number or a numeric string.
				trade.setId(Integer.parseInt(String.valueOf(mList1.get(i).get("hangye_child_id"))));
				trade.setName(String.valueOf(mList1.get(i).get("hangye_child_name")));
				tradeList.add(trade);
			}
			
			Bundle bd = new Bundle();
			bd.putString("hy_id", String.valueOf(pmap.get("hangye_id")));
			// The list is cast to Serializable so putSerializable accepts it; the receiver gets it
			// under "child", next to the category id under "hy_id".
			bd.putSerializable("child", (Serializable) tradeList);
			
			itt.putExtras(bd);
			startActivity(itt);
		}
	};

}

/*
 * Two-pane industry picker used during shop sign-up: the left list shows the top-level industries
 * and the right list shows the children of the selected one. loadData fetches the category tree
 * with the same MD5.getHangyeAll request that ChooseTradeActivity uses. checkUI builds IndustLeft
 * rows, marks the first row as shown and fills the right pane from the first entry. Tapping a left
 * row re-marks the selection through checkLeft. Tapping a right row opens IndustrySubmitActivity
 * with the child id, plus the order id, shop name and phone that arrived in this screen's intent.
 */
package com.beltevex.mylife.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.beltevex.mylife.R;
import com.beltevex.mylife.model.IndustLeft;
import com.beltevex.mylife.model.IndustRight;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.shop.adapter.IndustryLeftAdapter;
import com.beltevex.mylife.shop.adapter.IndustryRightAdapter;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 * 行业列表
 * 
 * */
public class IndustryActivity extends AppCompatActivity {

	private TextView m_title;
	private ListView left_list, right_list;
	private Context context;
	/**
	 * Taken from the launching intent and forwarded unchanged to IndustrySubmitActivity.
	 */
	private String o_id, shop_name, shop_tel;
	private List<IndustLeft> data;	
	public static IndustryActivity instance;

	@Override
	protected void onCreate(@Nullable Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_industry);

		// Replaced at once in initUI by the "oid" extra, which is null if the intent lacks it.
		o_id = "0";	
		initUI();
		loadData();
		
		instance = this;
	}

	private void initUI() {
		context = this;
		Intent tIntent = getIntent();
		o_id = tIntent.getStringExtra("oid");
		shop_name = tIntent.getStringExtra("shop_name");
		shop_tel = tIntent.getStringExtra("shop_tel");
		m_title = (TextView) findViewById(R.id.top_text);
		m_title.setText("选择行业类型");

		left_list = (ListView) findViewById(R.id.left_list);
		right_list = (ListView) findViewById(R.id.right_list);

		left_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				checkLeft(position);
			}
		});
	}

	private void loadData() {
		OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.getHangyeAll(context)).build().enqueueToString(new StringCallBack() {
			@Override
			public void onSuccess(String result) {
				LogUtil.d(result);
				Map<String, Object> dMap = (Map<String, Object>) JSON.parse(result);
				Map<String, Object> rMap = (Map<String, Object>) dMap.get("data");
				if (String.valueOf(rMap.get("code")).equals("0")) {
					List<Map<String, Object>> mList = (List<Map<String, Object>>) rMap.get("info");
					LogUtil.d(mList.toString());
					checkUI(mList);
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

	private void checkUI(List<Map<String, Object>> mapList) {
		data = new ArrayList<>();
		for (int i = 0; i < mapList.size(); i++) {
			IndustLeft left = new IndustLeft();
			left.setId(Integer.parseInt(String.valueOf(mapList.get(i).get("hangye_id"))));
			left.setName(String.valueOf(mapList.get(i).get("hangye_name")));
			// Stores the raw hangye_child object; checkLeft casts it back to a list of maps when
			// that row is chosen.
			left.setRightData(mapList.get(i).get("hangye_child"));
			// Only the first row starts as selected, to match the right pane, which is filled from
			// entry 0 below.
			left.setShow(i == 0);
			data.add(left);
		}
		left_list.setAdapter(new IndustryLeftAdapter(context, data));

		List<Map<String, Object>> rightMap = (List<Map<String, Object>>) mapList.get(0).get("hangye_child");
		checkRight(rightMap);
	}

	private void checkLeft(Integer index) {
		List<IndustLeft> leftList = new ArrayList<>();
		// Reuses the same IndustLeft objects and only flips their flags. Tapping index 2 of 4
		// gives false, false, true, false. A new adapter is then set so the highlight is redrawn.
		for (int i = 0; i < data.size(); i++) {
			IndustLeft left = data.get(i);
			// index is an Integer compared with an int, so it is unboxed and compared by value.
			left.setShow(index == i);
			leftList.add(left);
		}
		data = leftList;
		left_list.setAdapter(new IndustryLeftAdapter(context, data));

		List<Map<String, Object>> rightMap = (List<Map<String, Object>>) data.get(index).getRightData();
		checkRight(rightMap);
	}

	private void checkRight(List<Map<String, Object>> rightMap) {
		final List<IndustRight> rights = new ArrayList<>();
		for (int i = 0; i < rightMap.size(); i++) {
			IndustRight right = new IndustRight();
			// The child id must parse as an int; String.valueOf lets it arrive as either a JSON
			// number or a numeric string.
			right.setId(Integer.parseInt(String.valueOf(rightMap.get(i).get("hangye_child_id"))));
			right.setName(String.valueOf(rightMap.get(i).get("hangye_child_name")));
			rights.add(right);
		}

		right_list.setAdapter(new IndustryRightAdapter(context, rights));
		// The listener is replaced on every checkRight, so it captures the current rights list and
		// position always indexes that list.
		right_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent tit = new Intent();
				tit.setClass(context, IndustrySubmitActivity.class);
				Bundle bd = new Bundle();
				bd.putString("hid", String.valueOf(rights.get(position).getId()));
				bd.putString("oid", o_id);
				bd.putString("shop_name", shop_name);
				bd.putString("shop_tel", shop_tel);
				tit.putExtras(bd);
				startActivity(tit);
			}
		});
	}
}

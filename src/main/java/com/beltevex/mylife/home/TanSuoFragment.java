/*
 * Shows a paged feed of nearby posts that needs a location fix before it can load. initView sets
 * up a Baidu location client and, unless a fix is already held, starts it behind a loading dialog.
 * MyLocationListener saves the coordinates, stops the client and triggers the first load.
 * Pull-to-refresh and load-more both go through loadData, which sends the coordinates and page.
 * checkList turns each returned map into a TanSuo appended to the list shared with the adapter.
 * Every outcome ends with onFinish, which clears the refresh and load-more states, and tapping a
 * row opens a detail screen for that post's id.
 */
package com.beltevex.mylife.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.tu.loadingdialog.LoadingDailog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.beltevex.mylife.R;
import com.beltevex.mylife.home.adapter.TanSuoAdapter;
import com.beltevex.mylife.model.EvaluationPic;
import com.beltevex.mylife.model.TanSuo;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.publish.ChoosePublishActivity;
import com.beltevex.mylife.shop.ProductDetailActivity;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;
import com.missmess.swipeloadview.LoadMoreHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 *探索页面
 */
public class TanSuoFragment extends Fragment {
    public static final String CONTENT = "content";

    private Context context;
    /**
     * Created only in startLocation; dismissed when a response, failure or location error arrives.
     */
    private LoadingDailog dialog;

    private TextView txt_quan,txt_right;
    private ImageView xia;

    private ListView pl_ts;
    private LoadMoreHelper loadViewHelper;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TanSuoAdapter tanSuoAdapter;

    private LocationClient mLocationClient = null;
    /**
     * Created with the fragment and registered on each new client in initView; unregistered in
     * onDestroy.
     */
    private BDLocationListener myListener = new MyLocationListener();

    /**
     * Zero in either coordinate means no usable fix yet; loadData will not send a request until
     * both are non-zero.
     */
    private double lat = 0;
    private double lng = 0;
    /**
     * The same list instance is handed to the adapter, so changing it and calling
     * notifyDataSetChanged updates the screen.
     */
    private List<TanSuo> tanSuoList = new ArrayList<>();

    /**
     * Page numbers start at 1 and each page asks for page_count (10) items; both are sent as
     * strings.
     */
    private Integer page = 1;
    private Integer page_count = 10;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tansuo_fragment,container,false);
        initView(view);
        return view;
    }

    // Each view starts its own client in initView, so the view's end stops it.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mLocationClient.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because the client only exists once initView has run.
        if(mLocationClient != null) mLocationClient.unRegisterLocationListener(myListener);
    }

    public void initView(View view){
        context = this.getActivity();
        txt_quan = (TextView) view.findViewById(R.id.txt_quan);
        txt_right = (TextView) view.findViewById(R.id.txt_right);
        xia = (ImageView) view.findViewById(R.id.xia);

        txt_quan.setText("探索");
        txt_right.setText("撒红包");
        xia.setVisibility(View.GONE);

        txt_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(),ChoosePublishActivity.class);
                startActivity(intent);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.rc_refreshlayout);
        pl_ts = (ListView) view.findViewById(R.id.pl_ts);
        tanSuoAdapter = new TanSuoAdapter(context,tanSuoList);
        pl_ts.setAdapter(tanSuoAdapter);
        pl_ts.setOnItemClickListener(otc_pl);

        // false means the spinner is not scaled; it travels from 40 to 140 pixels below the top.
        swipeRefreshLayout.setProgressViewOffset(false, 40, 140);
        loadViewHelper = new LoadMoreHelper(swipeRefreshLayout, pl_ts);
        loadViewHelper.setRefresh();
        loadViewHelper.setOnRefreshLoadListener(new LoadMoreHelper.OnRefreshLoadListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
            @Override
            public void onLoad() {
                loadData(false);
            }
        });

        // The application context lets the client outlive this activity without holding a
        // reference to it.
        mLocationClient = new LocationClient(getActivity().getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
        initLocation();

        // lat and lng are fragment fields, so a view recreated for the same fragment reuses the
        // earlier fix and loads at once without locating again.
        if(lat != 0 && lng != 0){
            loadData(true);
        }else{
            startLocation();
        }
    }

    /**
     * true reloads from page 1 and false loads the next page. On refresh the list is cleared, and
     * shown cleared, before the request, so it stays empty until the response arrives. The page
     * number advances before the request is sent.
     */
    private void loadData(boolean refresh){
        // Without a fix no request is made; the "location failed" toast is shown and the refresh
        // and load states are cleared.
        if(lat !=0 && lng != 0){
            if(refresh){
                tanSuoList.clear();
                tanSuoAdapter.notifyDataSetChanged();
                page = 1;
            }else{
                page++;
            }
            // Latitude comes first, for example "31.2,121.5".
            String lat_lng = lat+","+lng;
            OkHttpRequest.post(WebUtil.DefaultUrl)
                    .params(MD5.getTalkList(lat_lng, String.valueOf(page),String.valueOf(page_count),context))
                    .build()
                    .enqueueToString(new StringCallBack() {
                        @Override
                        public void onSuccess(String response) {
                            LogUtil.d(response);
                            dialog.dismiss();
                            Map<String,Object> map1 = (Map<String, Object>) JSON.parse(response);
                            Map<String,Object> map2 = (Map<String, Object>) map1.get("data");
                            // Only code "0" changes the list. Any other code leaves it untouched
                            // and just ends the spinners.
                            if(String.valueOf(map2.get("code")).equals("0")){
                                List<Map<String,Object>> list = (List<Map<String, Object>>) map2.get("info");
                                LogUtil.d(String.valueOf(list));
                                checkList(list);
                            }else{
                                onFinish();
                            }
                        }

                        @Override
                        public void onFailed(ErrorInfo e) {
                            LogUtil.d("failed");
                            dismissDialog("网络错误");
                        }

                        @Override
                        public void onError(ErrorInfo e) {
                            LogUtil.d("error");
                            dismissDialog("网络错误");
                        }
                    });
        }else {
            dismissDialog("定位失败");
        }

    }

    /**
     * Appends one TanSuo per map, keeping at most five pictures per post and using the same URL
     * for the thumbnail and the full image. For example, seven URLs keep the first five. The
     * adapter notice and onFinish run even for a null or empty list, which is how the end of the
     * data shows up.
     */
    private void checkList(List<Map<String,Object>> list){
        if(list != null && list.size()>0){
            for (int i = 0;i<list.size();i++){
                TanSuo ts = new TanSuo();

                List<EvaluationPic> tsps = new ArrayList<>();
                List<String> tps = (List<String>) list.get(i).get("talk_pic");
                for (int m = 0;m<tps.size();m++){
                    if(m<5){
                        EvaluationPic tp = new EvaluationPic();
                        tp.setSmallImageUrl(tps.get(m));
                        tp.setImageUrl(tps.get(m));
                        tsps.add(tp);
                    }
                }
                ts.setAttachments(tsps);

                // Going through String.valueOf lets the id parse whether fastjson gave an Integer
                // or a String.
                ts.setId(Integer.parseInt(String.valueOf(list.get(i).get("talk_id"))));
                ts.setAvatar(String.valueOf(list.get(i).get("talk_img")));
                ts.setTitle(String.valueOf(list.get(i).get("talk_name")));
                ts.setTime(String.valueOf(list.get(i).get("talk_time")));
                ts.setContent(String.valueOf(list.get(i).get("talk_content")));
                ts.setZan(String.valueOf(list.get(i).get("talk_zan_count")));
                ts.setPl(String.valueOf(list.get(i).get("talk_pinglun_count")));
                ts.setZf(String.valueOf(list.get(i).get("talk_zhuanfa_count")));
                ts.setQuan_id(String.valueOf(list.get(i).get("quan_pid")));
                ts.setR_id(String.valueOf(list.get(i).get("talk_red_id")));

                tanSuoList.add(ts);
            }
        }
        tanSuoAdapter.notifyDataSetChanged();
        onFinish();
    }

    /**
     * The dialog can be cancelled by the user, but the client keeps running until a non-zero fix
     * stops it.
     */
    private void startLocation() {
        dialog = new LoadingDailog.Builder(context)
                .setMessage("定位中...")
                .setCancelable(true)
                .setCancelOutside(true)
                .create();
        dialog.show();
        mLocationClient.start();
    }

    /**
     * Shared by network failures and the no-fix case. It also ends the refresh and load states so
     * the spinner does not stay visible.
     */
    private void dismissDialog(String s){
        if(dialog != null) dialog.dismiss();
        Toast.makeText(context,s,Toast.LENGTH_SHORT).show();
        onFinish();
    }

    /**
     * Completes both states because the helper call is made without tracking which of the two is
     * active.
     */
    private void onFinish() {
        loadViewHelper.completeRefresh();
        loadViewHelper.completeLoadMore();
    }

    /**
     * Asks for high-accuracy fixes in Baidu's bd09ll coordinates every 1000 ms with GPS on, so
     * fixes repeat each second until the listener stops the client.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(false);
        option.setIsNeedLocationDescribe(false);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(true);//stop时不杀死定位进程
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // The client is stopped only on a non-zero fix, so a zero result keeps it running and
            // the next periodic fix retries.
            lat = location.getLatitude();
            lng = location.getLongitude();
            if(lat != 0 && lng != 0){
                mLocationClient.stop();
                loadData(true);
            }
        }
    }

    /**
     * The row position indexes tanSuoList directly, since no header views are added to the list
     * here. The detail screen receives the post id as a string under "tid".
     */
    AdapterView.OnItemClickListener otc_pl = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent();
            TanSuo ts = tanSuoList.get(i);
            Bundle bundle = new Bundle();
            bundle.putString("tid",String.valueOf(ts.getId()));
            intent.putExtras(bundle);
            intent.setClass(getContext(),ProductDetailActivity.class);
            startActivity(intent);
        }
    };

}

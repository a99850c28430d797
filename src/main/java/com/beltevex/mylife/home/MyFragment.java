/*
 * Shows the signed-in user's profile page: clickable rows that open other screens, account figures
 * loaded from the server, and a QR code built from the stored user record. onCreateView inflates
 * the layout, wires the clicks in initView and draws the QR code once from local data. Server
 * figures arrive only through the public refresh, which posts a request and, on a good answer,
 * saves the first info entry in the info field and copies it into the text and image views through
 * refreshUI. The context assigned in initView is used by every later step, so refresh depends on
 * the view having been created first.
 */
package com.beltevex.mylife.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.beltevex.mylife.R;
import com.beltevex.mylife.my.CooperationActivity;
import com.beltevex.mylife.my.ManualActivity;
import com.beltevex.mylife.my.MyAreaListActivity;
import com.beltevex.mylife.my.MyFollowActivity;
import com.beltevex.mylife.my.MyMessageActivity;
import com.beltevex.mylife.my.MyOrderActivtiy;
import com.beltevex.mylife.my.MyRedActivity;
import com.beltevex.mylife.my.MySetActivity;
import com.beltevex.mylife.my.MyWalletActivity;
import com.beltevex.mylife.my.ShareNoticeActiity;
import com.beltevex.mylife.shop.ShopCenterActivity;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;
import com.google.zxing.client.android.utils.ZXingUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 *我的页面
 */
public class MyFragment extends Fragment implements View.OnClickListener{
    public static final String CONTENT = "content";

    /**
     * Assigned from the host activity in initView; read by the request parameters, Picasso and the
     * user lookups.
     */
    private Context context;

    private ImageView me_set,me_xin,user_logo;
    private TextView user_name,user_hy,txt_balance,txt_life_circle,txt_gz_number,m_title;
    private LinearLayout ll_qb,ll_dpzx,ll_ord,ll_oder,ll_hb,ll_tjyj,ll_sc,ll_hz,shq_ll;
    private RelativeLayout ly_rz;

    private List<Map<String,Object>> qcardList = new ArrayList<>();
    /**
     * First entry of the last good server info list. It starts empty and is replaced, not merged,
     * on each successful load; refreshUI reads it.
     */
    private Map<String,Object> info = new HashMap<>();

    /**
     * qrcard_iv is the small tap target; tc_ll is the overlay that holds the full-size QR image in
     * tc_iv.
     */
    private ImageView qrcard_iv,tc_iv;
    private LinearLayout tc_ll;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself. The container is still passed so the layout params resolve.
        View view = inflater.inflate(R.layout.my_fragment,container,false);
        initView(view);
        // The QR code depends only on the locally stored user data, so it is drawn here once per
        // view rather than after each server load.
        refreshQrcard();
        return view;
    }

    /**
     * Besides finding the views, registers this fragment as the listener for the rows that onClick
     * routes, and captures the context used by later loads.
     */
    public void initView(View view){
        context = this.getActivity();
        me_set = (ImageView) view.findViewById(R.id.me_set);
        me_xin = (ImageView) view.findViewById(R.id.me_xin);
        user_logo = (ImageView) view.findViewById(R.id.user_logo);
        user_name = (TextView) view.findViewById(R.id.user_name);
        user_hy = (TextView) view.findViewById(R.id.user_hy);
        txt_balance = (TextView) view.findViewById(R.id.txt_balance);
        txt_life_circle = (TextView) view.findViewById(R.id.txt_life_circle);
        txt_gz_number = (TextView) view.findViewById(R.id.txt_gz_number);
        ll_qb = (LinearLayout) view.findViewById(R.id.ll_qb);
        ll_dpzx = (LinearLayout) view.findViewById(R.id.ll_dpzx);
        ll_ord = (LinearLayout) view.findViewById(R.id.ll_ord);
        ll_oder = (LinearLayout) view.findViewById(R.id.ll_oder);
        ll_hb = (LinearLayout) view.findViewById(R.id.ll_hb);
        ll_tjyj = (LinearLayout) view.findViewById(R.id.ll_tjyj);
        ll_sc = (LinearLayout) view.findViewById(R.id.ll_sc);
        ll_hz = (LinearLayout) view.findViewById(R.id.ll_hz);
        shq_ll = (LinearLayout) view.findViewById(R.id.shq_ll);

        ll_qb.setOnClickListener(this);
        ll_dpzx.setOnClickListener(this);
        ll_ord.setOnClickListener(this);
        ll_oder.setOnClickListener(this);
        ll_hb.setOnClickListener(this);
        ll_tjyj.setOnClickListener(this);
        ll_sc.setOnClickListener(this);
        ll_hz.setOnClickListener(this);

        m_title = (TextView) view.findViewById(R.id.m_title);
        m_title.setVisibility(View.GONE);

        ly_rz = (RelativeLayout) view.findViewById(R.id.ly_rz);
        ly_rz.setOnClickListener(this);

        me_set.setOnClickListener(this);
        me_xin.setOnClickListener(this);
        shq_ll.setOnClickListener(this);

        qrcard_iv = (ImageView) view.findViewById(R.id.qrcard_iv);
        tc_ll = (LinearLayout) view.findViewById(R.id.tc_ll);
        tc_iv = (ImageView) view.findViewById(R.id.tc_iv);

        // Tapping the small code shows the overlay. Tapping anywhere on the overlay hides it
        // again, so it behaves like a dismiss-on-tap popup.
        qrcard_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tc_ll.setVisibility(View.VISIBLE);
            }
        });

        tc_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tc_ll.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each case starts one screen with no result expected. Clicks whose id has no case fall
        // through and do nothing.
        switch (view.getId()){
            case R.id.me_set:
                startActivity(new Intent(getContext(),MySetActivity.class));
                break;
            case R.id.me_xin:
                startActivity(new Intent(getContext(),MyMessageActivity.class));
                break;
            case R.id.ll_qb:
                // The wallet screen gets the balance as the text currently shown, so before any
                // successful load it receives whatever text the layout started with.
                Intent intent = new Intent(getContext(),MyWalletActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("balance",txt_balance.getText().toString());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.shq_ll:
                startActivity(new Intent(getContext(),MyAreaListActivity.class));
                break;
            case R.id.ll_ord:
                startActivity(new Intent(getContext(),MyOrderActivtiy.class));
                break;
            case R.id.ll_oder:
                startActivity(new Intent(getContext(),MyFollowActivity.class));
                break;
            case R.id.ll_hb:
                startActivity(new Intent(getContext(),MyRedActivity.class));
                break;
            case R.id.ll_tjyj:
                startActivity(new Intent(getContext(),ShareNoticeActiity.class));
                break;
            case R.id.ll_hz:
                startActivity(new Intent(getContext(),CooperationActivity.class));
                break;
            case R.id.ll_dpzx:
                startActivity(new Intent(getContext(),ShopCenterActivity.class));
                break;
            case R.id.ll_sc:
                startActivity(new Intent(getContext(),ManualActivity.class));
                break;
        }
    }

    /**
     * Public trigger for the host. It is the only caller of loadData in this class.
     */
    public void refresh(){
        loadData();
    }

    /**
     * Any failure is only logged, so the views keep their previous values. This includes a
     * non-zero code, an answer without its data part, an empty info list and a network error.
     */
    private void loadData(){
        // The request body comes from MD5.getInfo(context), so context must already be set.
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getInfo(context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.d(response);
                        Map<String,Object> map1 = (Map<String, Object>) JSON.parse(response);
                        Map<String,Object> map2 = (Map<String, Object>) map1.get("data");
                        // The code is compared as text, so a numeric 0 and the string "0" both
                        // pass, because String.valueOf(0) is "0".
                        if(map2 != null && String.valueOf(map2.get("code")).equals("0")){
                            List<Map<String,Object>> infoList = (List<Map<String, Object>>) map2.get("info");
                            LogUtil.d(String.valueOf(infoList));
                            if(infoList != null && infoList.size() > 0){
                                // Only the first entry is used; any further entries in the list
                                // are ignored.
                                info = infoList.get(0);
                                refreshUI();
                            }
                        }
                    }

                    @Override
                    public void onFailed(ErrorInfo e) {
                        LogUtil.d("failed");
                    }

                    @Override
                    public void onError(ErrorInfo e) {
                        LogUtil.d("error");
                    }
                });
    }

    /**
     * The nickname comes from the stored user map and every other field from the server info.
     * String.valueOf turns a missing key into the text "null" rather than failing.
     */
    private void refreshUI(){
        Map<String,Object> userInfo = MD5.getUser(context);
        // A missing user_avatar becomes the URI text "null", which Picasso is asked to load.
        Picasso.with(context).load(Uri.parse(String.valueOf(info.get("user_avatar")))).into(user_logo);
        user_name.setText(String.valueOf(userInfo.get("nickname")));
        user_hy.setText(String.valueOf(info.get("user_level")));
        txt_balance.setText(String.valueOf(info.get("user_balance")));
        txt_life_circle.setText(String.valueOf(info.get("user_area_count")));
        txt_gz_number.setText(String.valueOf(info.get("user_order_count")));
    }

    /**
     * Packs seven stored user fields into a flat map, serializes it to JSON with fastjson and
     * renders that text as a QR bitmap. The "age" entry is filled from the birthday value. A
     * missing key is stored as the string "null".
     */
    private void refreshQrcard(){
        Map<String,Object> user = MD5.getUser(context);                 //用户信息
        Map<String,String> qr_params = new HashMap<>();
        qr_params.put("user_id",String.valueOf(user.get("user_id")));
        qr_params.put("openid",String.valueOf(user.get("open_id")));
        qr_params.put("reg_tel",String.valueOf(user.get("tel")));
        qr_params.put("nick_name",String.valueOf(user.get("nickname")));
        qr_params.put("name",String.valueOf(user.get("name")));
        qr_params.put("sex",String.valueOf(user.get("sex")));
        qr_params.put("age",String.valueOf(user.get("birthday")));

        Bitmap qr = ZXingUtils.createQRImage(JSON.toJSONString(qr_params));
        tc_iv.setImageBitmap(qr);
    }

}

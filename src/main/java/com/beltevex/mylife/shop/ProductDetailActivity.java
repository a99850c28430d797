/*
 * Shows one post's detail screen, but only after a location fix: the Baidu location client runs
 * first, and its first non-zero fix triggers the post request, a reverse geocode for city and
 * district, and the client's stop. The post record then takes one of two paths: when it has a
 * red-packet id above zero, the red-packet records are fetched before checkUI builds the list, and
 * otherwise checkUI is called at once; checkUI then loads the comments. Like, comment, follow,
 * red-packet grab and share actions post to the same endpoint, reusing the tid, the coordinates
 * and the share fields the post request stored. When the keyboard takes more than a third of the
 * screen height, a layout listener hides the bottom action bar.
 */
package com.beltevex.mylife.shop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.tu.loadingdialog.LoadingDailog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.beltevex.mylife.R;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.shop.adapter.ProductDetailAdapter;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;
import com.beltevex.mylife.widget.RedPacketDialog;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class ProductDetailActivity extends AppCompatActivity implements OnGetGeoCoderResultListener,View.OnLayoutChangeListener{
    /**
     * Set to this activity in initUI and used for toasts, dialogs and request signing.
     */
    private Context context;
    /**
     * tid comes from the launching intent; talk_red_id stays null until loadData parses the post
     * record.
     */
    private String tid,talk_red_id;
    private TextView m_title;
    private ListView pro_list;
    private ProductDetailAdapter detailAdapter;
    /**
     * Holds the post record at index 0, which the shop click reads; comments go through the
     * adapter's addItems instead of this list.
     */
    private List<Map<String, Object>> dataList;

    private LoadingDailog dialog;
    private LocationClient mLocationClient = null;
    private BDLocationListener myListener = new ProductDetailActivity.MyLocationListener();
    private GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用

    private LinearLayout qhb_ll,zan_ll,zf_ll,pl_ll,pl_edit_ll,down_ll;
    private TextView gz_tv;
    private EditText content_edit;
    private boolean isShowPl = false;
    /**
     * Zero means no location fix yet; sendRed refuses to run while either value is zero.
     */
    private double lat = 0,lng = 0;
    /**
     * Stay empty until the reverse geocode returns, so a red-packet request made before that sends
     * empty strings.
     */
    private String city = "",district = "";
    private ImageView zan_down_iv,zan_down_iv2;
    /**
     * Mirrors the server's like state (0 or 1) for this post; checkUI sets it and zan flips it
     * after each successful request.
     */
    private Integer is_zan = 0;
    private Dialog shareDialog;
    private IWXAPI api;
    /**
     * Filled by loadData; until then they are empty and wx_fx shows an address-error toast.
     */
    private String share_url = "",talk_name = "",talk_content = "",avatar = "";
    private Tencent mTencent;
    private View activityRootView;
    private int screenHeight = 0;//屏幕高度
    private int keyHeight = 0; //软件盘弹起后所占高度阀值


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the keyboard detection in onLayoutChange; it needs activityRootView, which initUI
        // set during onCreate.
        activityRootView.addOnLayoutChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出时销毁定位
        mLocationClient.stop();
        mSearch.destroy();
    }

   private void initUI(){
        context = this;
        Intent intent = getIntent();
        tid = intent.getStringExtra("tid");
        m_title = (TextView)findViewById(R.id.top_text);
        m_title.setText("信息详情");
        pro_list = (ListView)findViewById(R.id.pro_list);

        qhb_ll = (LinearLayout)findViewById(R.id.qhb_ll);
        // The red-packet bar is shown only for posts whose quan_pid is 3 (see checkUI).
        qhb_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRed();
            }
        });

        pl_edit_ll = (LinearLayout)findViewById(R.id.pl_edit_ll);
        content_edit = (EditText)findViewById(R.id.content_edit);
        gz_tv = (TextView)findViewById(R.id.gz_tv);
        gz_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinglun();
            }
        });
        pl_ll = (LinearLayout)findViewById(R.id.pl_ll);
        pl_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the comment input panel; isShowPl tracks whether it is visible so
                // pinglun can reset it after sending.
                pl_edit_ll.setVisibility(isShowPl? View.GONE: View.VISIBLE);
                isShowPl = !isShowPl;
            }
        });
        zan_ll = (LinearLayout)findViewById(R.id.zan_ll);
        zan_down_iv = (ImageView)findViewById(R.id.zan_down_iv);
        zan_down_iv2 = (ImageView)findViewById(R.id.zan_down_iv2);
        zan_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zan();
            }
        });

        zf_ll = (LinearLayout)findViewById(R.id.zf_ll);
        zf_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shareDialog is built further down in initUI, but a click can only arrive after
                // onCreate finishes, so it is already set.
                shareDialog.show();
            }
        });
        down_ll = (LinearLayout)findViewById(R.id.down_ll);


        activityRootView = findViewById(R.id.root_layout);
        screenHeight = getWindowManager().getDefaultDisplay().getHeight(); //获取屏幕高度
        // A drop of the root view's bottom edge by more than this value counts as the keyboard
        // opening, e.g. a 1920 px screen gives 640 px.
        keyHeight = screenHeight/3;//弹起高度为屏幕高度的1/3

        shareDialog = new Dialog(context, R.style.my_dialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.share_layout, null);
        LinearLayout ll_wx = (LinearLayout) root.findViewById(R.id.ll_wx);
        LinearLayout ll_pyq = (LinearLayout) root.findViewById(R.id.ll_pyq);
        TextView txt_qx = (TextView) root.findViewById(R.id.txt_qx);
        txt_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        ll_wx.setOnClickListener(btnlistener);
        ll_pyq.setOnClickListener(btnlistener);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.setContentView(root);
        Window dialogWindow = shareDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogstyle);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = -20;
        // The share sheet spans the full screen width and sits at the bottom, 20 px lower than its
        // default position.
        lp.width = getResources().getDisplayMetrics().widthPixels;
        // Measuring with unspecified specs (0, 0) gives the share layout's natural height, which
        // then becomes the dialog window's height.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9f;
        dialogWindow.setAttributes(lp);

        // The geocoder and location client must exist before startLocation, because the first fix
        // calls both of them.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        mLocationClient = new LocationClient(context);
        //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);
        //注册监听函数
        initLocation();
        //调用定位设置方法
        startLocation();
    }

    private void loadData(){
        dataList = new ArrayList<>();
        // Called only from the location listener, so the post is not fetched until a non-zero fix
        // has arrived.
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getTalkInfo(tid,context)).build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.d(result);
                        Map<String, Object> jsonMap = JSON.parseObject(result);
                        Map<String, Object> map = (Map<String, Object>) jsonMap.get("data");
                        // The reply's data object must have code "0" and a non-null info record;
                        // otherwise nothing happens and the loading dialog stays open.
                        if (String.valueOf(map.get("code")).equals("0") && map.get("info") != null) {
                            Map<String, Object> top_data = (Map<String, Object>) map.get("info");
                            talk_red_id = String.valueOf(top_data.get("talk_red_id"));//红包ID
                            share_url = String.valueOf(top_data.get("share_url"));//分享地址
                            talk_name = String.valueOf(top_data.get("talk_name"));//分享名称
                            talk_content = String.valueOf(top_data.get("talk_content"));//分享内容
                            avatar = String.valueOf(top_data.get("avatar"));//分享图片地址
                            LogUtil.d(top_data.toString());
                            // talk_red_id is parsed as an integer, so a post without a red packet
                            // must send 0 or a negative number here.
                            if(Integer.parseInt(talk_red_id) > 0){//可以发红包
                               loadRed(top_data);
                            }else{
                               checkUI(top_data,null);
                            }
                        }
                    }
                    @Override
                    public void onFailed(ErrorInfo errorInfo) {
                        LogUtil.d("failed");
                        dismissDialog("网络错误");
                    }
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        LogUtil.d("error");
                        dismissDialog("网络错误");
                    }
                });
    }

    /**
     * A non-empty record list goes to checkUI. An empty list, a non-zero code, onFailed and onError
     * all pass null, which checkUI turns into an empty red_data list.
     */
    private void loadRed(final Map<String, Object> top_data){
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getRedRecord(talk_red_id,"1","100",context)).build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.d(result);
                        Map<String, Object> jsonMap = JSON.parseObject(result);
                        Map<String, Object> map = (Map<String, Object>) jsonMap.get("data");
                        if (String.valueOf(map.get("code")).equals("0")) {
                            List<Map<String,Object>> red_list = (List<Map<String,Object>>)map.get("info");
                            LogUtil.d(String.valueOf(red_list));
                            if(red_list != null && red_list.size() > 0){
                                checkUI(top_data,red_list);
                            }else{
                                checkUI(top_data,null);
                            }
                        }else{
                            checkUI(top_data,null);
                        }
                    }
                    @Override
                    public void onFailed(ErrorInfo errorInfo) {
                        LogUtil.d("failed");
                        checkUI(top_data,null);
                    }
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        LogUtil.d("error");
                        checkUI(top_data,null);
                    }
                });
    }

    /**
     * Fetches the full comment list after checkUI and adds every entry through checkPl; an empty
     * list, a non-zero code or a failure adds nothing.
     */
    private void loadPl(){//加载评论
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getTalkPinglun(tid,context)).build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.d(result);
                        Map<String, Object> jsonMap = JSON.parseObject(result);
                        Map<String, Object> map = (Map<String, Object>) jsonMap.get("data");
                        if (String.valueOf(map.get("code")).equals("0")) {
                            List<Map<String, Object>> pl_list = (List<Map<String,Object>>)map.get("info");
                            LogUtil.d(String.valueOf(pl_list));
                            if (pl_list != null && pl_list.size() > 0) {
                                checkPl(pl_list);
                            }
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

    private void loadNewPl(){//加载最新的评论
        // The server returns the whole comment list again, and all but the last entry are already
        // shown; adding only the last one avoids duplicating them.
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getTalkPinglun(tid,context)).build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.d(result);
                        Map<String, Object> jsonMap = JSON.parseObject(result);
                        Map<String, Object> map = (Map<String, Object>) jsonMap.get("data");
                        if (String.valueOf(map.get("code")).equals("0")) {
                            List<Map<String, Object>> pl_list = (List<Map<String,Object>>)map.get("info");
                            LogUtil.d(String.valueOf(pl_list));
                            if (pl_list != null && pl_list.size() > 0) {
                                Map<String,Object> top_data = detailAdapter.returnTop();
                                if(top_data != null) {
                                    // Raises the shown comment count by one, e.g. "3" becomes "4",
                                    // without reloading the post record.
                                    top_data.put("talk_pinglun_count", String.valueOf(
                                            Integer.parseInt(
                                            String.valueOf(top_data.get("talk_pinglun_count")))+1));
                                    detailAdapter.refreshTop(top_data);
                                }
                                List<Map<String,Object>> list = new ArrayList<>();
                                list.add(pl_list.get(pl_list.size() - 1));//取最后一条作为最新评论
                                checkPl(list);
                            }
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

    private void sendRed(){
        // A zero coordinate means the location listener never got a usable fix, so the request is
        // not sent.
        if(lat == 0 || lng == 0){
            Toast.makeText(context,"定位失败",Toast.LENGTH_SHORT).show();
            return;
        }
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getRedResult(talk_red_id,district,city,String.valueOf(lat),String.valueOf(lng),context)).build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.d(result);
                        Map<String, Object> jsonMap = JSON.parseObject(result);
                        Map<String, Object> map = (Map<String, Object>) jsonMap.get("data");
                        if (String.valueOf(map.get("code")).equals("0") && map.get("info") != null) {
                            Map<String,Object> red_data = (Map<String,Object>)map.get("info");
                            LogUtil.d(red_data.toString());
                            // type 1 means nothing was won and the server's message is shown; any
                            // other type opens the red-packet dialog with the qiang_money amount.
                            if(Integer.parseInt(String.valueOf(red_data.get("type"))) == 1) {//无红包
                                Toast.makeText(context, String.valueOf(red_data.get("message")), Toast.LENGTH_SHORT).show();
                            }else{
                                RedPacketDialog redPacketDialog = new RedPacketDialog(context,0,
                                        String.valueOf(red_data.get("qiang_money")));
                                redPacketDialog.show();
                            }
                        }else{
                            Toast.makeText(context,"获取失败",Toast.LENGTH_SHORT).show();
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

    private void pinglun(){
        String content = content_edit.getText().toString();
        // getText never returns null here, so in practice this check only stops an empty comment.
        if(content == null || content.equals("")){
            Toast.makeText(context,"请输入评论内容",Toast.LENGTH_SHORT).show();
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before sending, which also lets onLayoutChange show the bottom
        // bar again.
        imm.hideSoftInputFromWindow(content_edit.getWindowToken(), 0); //强制隐藏键盘
        //发送评论
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.talkPl(tid,content,context)).build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.d(result);
                        Map<String, Object> jsonMap = JSON.parseObject(result);
                        Map<String, Object> map = (Map<String, Object>) jsonMap.get("data");
                        String code = String.valueOf(map.get("code"));
                        // The input is cleared on any server reply, successful or not; a network
                        // failure keeps the typed text.
                        content_edit.setText("");
                        if(code.equals("0")){
                            Toast.makeText(context,"评论成功",Toast.LENGTH_SHORT).show();
                            // The new comment is shown only after the server accepts it, by
                            // reloading and taking the newest entry.
                            loadNewPl();
                        }else{
                            Toast.makeText(context,"评论失败",Toast.LENGTH_SHORT).show();
                        }
                        // After any server reply the input panel is closed and the toggle state
                        // reset, so the next tap on pl_ll opens it again.
                        pl_edit_ll.setVisibility(View.GONE);
                        isShowPl = false;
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

    private void zan(){//点赞 取消点赞
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getTalkZan(tid,is_zan,context)).build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.d(result);
                        Map<String, Object> jsonMap = JSON.parseObject(result);
                        Map<String, Object> map = (Map<String, Object>) jsonMap.get("data");
                        String code = String.valueOf(map.get("code"));
                        content_edit.setText("");
                        if(code.equals("0")){
                            Toast.makeText(context,"点赞成功",Toast.LENGTH_SHORT).show();
                            if(is_zan == 0){
                                is_zan = 1;
                                zan_down_iv.setVisibility(View.GONE);
                                zan_down_iv2.setVisibility(View.VISIBLE);
                            }else{
                                is_zan = 0;
                                zan_down_iv.setVisibility(View.VISIBLE);
                                zan_down_iv2.setVisibility(View.GONE);
                            }
                            Map<String,Object> top_data = detailAdapter.returnTop();
                            if(top_data != null) {//刷新点赞数量
                                // Adjusts the shown count by the new state, e.g. "5" becomes "6"
                                // after liking and "4" after unliking.
                                top_data.put("talk_zan_count", String.valueOf(
                                        Integer.parseInt(
                                        String.valueOf(top_data.get("talk_zan_count")))+ (is_zan == 1 ? 1 : -1)));
                                detailAdapter.refreshTop(top_data);
                            }
                        }else{
                            Toast.makeText(context,"点赞失败",Toast.LENGTH_SHORT).show();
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

    /**
     * position 0 shares to a WeChat chat and any other value shares to the Moments timeline,
     * matching the two share-sheet buttons.
     */
    private void wx_fx(final int position){
        if(share_url.equals("")){
            Toast.makeText(context,"分享地址有误",Toast.LENGTH_SHORT).show();
            return;
        }
        if(avatar == null || avatar.equals("") || avatar.equals("null")){//无图片地址
        }else{
            // Picasso's get() loads the image synchronously and may not run on the main thread, so
            // the whole share is built on a worker thread.
            new Thread(new Runnable(){
                @Override
                public void run(){
                    Bitmap bitmap = null;
                    try {
                        bitmap = Picasso.with(context).load(Uri.parse(avatar)).get();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String content = talk_content;
                    // The description keeps at most the first 10 characters, e.g. 25 characters of
                    // content become 10.
                    if(talk_content.length() > 10){
                        content = talk_content.substring(0,10);
                    }
                    // 通过WXAPIFactory工厂，获取IWXAPI的实例
                    api = WXAPIFactory.createWXAPI(context, WebUtil.WxAppid);
                    // 初始化一个WXWebpageObject对象
                    WXWebpageObject webpage = new WXWebpageObject();
                    // 填写网页的url
                    webpage.webpageUrl = share_url;
                    // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    // 填写网页标题、描述、位图
                    msg.title = talk_name;
                    msg.description = content;
                    // The avatar is scaled to a 32 by 32 px thumbnail for the share card.
                    msg.setThumbImage(ThumbnailUtils.extractThumbnail(bitmap, 32, 32));
                    // 构造一个Req
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = String.valueOf(System.currentTimeMillis());//唯一标识，不可缺少
                    req.message = msg;
                    req.scene = position == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;//微信好友或朋友圈
                    //调用api接口，发送数据到微信
                    api.sendReq(req);
                    // Records the share on the server right after the request is handed to WeChat;
                    // it does not wait for WeChat's result.
                    zhuanfa();//发送转发数据
                }
            }).start();
        }
    }

    /**
     * Each share button first closes the sheet, then starts a share with its position code.
     */
    private View.OnClickListener btnlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_wx:
                    shareDialog.dismiss();
                    wx_fx(0);
                    break;
                case R.id.ll_pyq:
                    shareDialog.dismiss();
                    wx_fx(1);
                    break;
                default:
                    break;
            }
        }
    };

    private void zhuanfa() {
        // The server reply is only logged; nothing on screen changes.
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getZhuanFa(tid, "talk", context)).build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.d(result);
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

    private void checkUI(Map<String, Object> top_data,List<Map<String,Object>> red_list){
        // Ends the loading dialog opened by startLocation; every successful path of loadData and
        // loadRed ends here.
        dialog.dismiss();
        if(top_data != null) {
            // The red-packet bar is shown only when quan_pid is "3"; is_zan and the like icons are
            // set from the server's values.
            if(String.valueOf(top_data.get("quan_pid")).equals("3")){
                qhb_ll.setVisibility(View.VISIBLE);
            }else{
                qhb_ll.setVisibility(View.GONE);
            }
            is_zan = Integer.parseInt(String.valueOf(top_data.get("is_zan")));
            if(is_zan == 0){
                zan_down_iv.setVisibility(View.VISIBLE);
                zan_down_iv2.setVisibility(View.GONE);
            }else{
                zan_down_iv2.setVisibility(View.VISIBLE);
                zan_down_iv.setVisibility(View.GONE);
            }
            // red_data is always set to a list, empty when there are no records, so the record
            // never holds null for that key.
            if(red_list != null) {
                top_data.put("red_data", red_list);
            }else{
                top_data.put("red_data",new ArrayList<Map<String,Object>>());
            }
            dataList.add(top_data);
            // The adapter is created and attached only once; later calls just add the record to
            // the shared dataList.
            if(detailAdapter == null){
                detailAdapter = new ProductDetailAdapter(context, dataList,
                        new ProductDetailAdapter.MyClickListener() {
                            @Override
                            public void myOnClick(int position, TextView textView, TextView textView2, Integer type) {
                                // Type 3 opens the linked shop using the talk_shop_id of the first
                                // record; every other type goes to the follow dialog.
                                if(type == 3){//进入店铺
                                    String sid = String.valueOf(dataList.get(0).get("talk_shop_id"));
                                    if(sid == null || sid.equals("")){
                                        Toast.makeText(context,"未关联店铺",Toast.LENGTH_SHORT).show();
                                    }else{
                                        Intent intent = new Intent();
                                        intent.setClass(context, ShopDetailsActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("sid",sid);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                }else{
                                    // The adapter's two TextViews are passed on so collect can
                                    // swap them once the server confirms the change.
                                    showDialog(type,tid,textView,textView2);
                                }
                            }
                        });
                pro_list.setAdapter(detailAdapter);
            }
            loadPl();//加载评论
        }
    }

    private void showDialog(final Integer type,final String tid,final TextView textView,final TextView textView2){
        // Type 1 asks to follow and any other type asks to unfollow; only the positive button
        // sends the request.
        String msg = type == 1 ? "是否关注？" : "是否取消关注？";
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示").setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                collect(type,tid,textView,textView2);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void collect(final Integer type,final String tid,final TextView textView,final TextView textView2){
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getTalkCollect(tid,type,context)).build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.d(result);
                        Map<String, Object> jsonMap = JSON.parseObject(result);
                        Map<String, Object> map = (Map<String, Object>) jsonMap.get("data");
                        if (String.valueOf(map.get("code")).equals("0")) {
                            // On success the two views switch places: following hides textView and
                            // shows textView2, unfollowing does the reverse.
                            if(type == 1){
                                Toast.makeText(context,"关注成功",Toast.LENGTH_SHORT).show();
                                textView.setVisibility(View.GONE);
                                textView2.setVisibility(View.VISIBLE);
                            }else{
                                Toast.makeText(context,"取消成功",Toast.LENGTH_SHORT).show();
                                textView2.setVisibility(View.GONE);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }else{
                            if(type == 1){
                                Toast.makeText(context,"关注失败",Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(context,"取消失败",Toast.LENGTH_SHORT).show();
                            }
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

    private void checkPl(List<Map<String, Object>> pl_list){//加载评论
        // Adds entries to the adapter, so it must not run before checkUI has created
        // detailAdapter; loadPl and loadNewPl both run later than that.
        detailAdapter.addItems(pl_list);
    }

    private void initLocation(){
        LocationClientOption option = new LocationClientOption();
        // The requests repeat every 1000 ms, and MyLocationListener stops the client after the
        // first usable fix (onDestroy stops it if none came). bd09ll coordinates are what the
        // LatLng passed to the Baidu reverse geocoder expects.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度
//LocationMode.Hight_Accuracy：高精度；
//LocationMode. Battery_Saving：低功耗；
//LocationMode. Device_Sensors：仅使用设备；

        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02
//gcj02：国测局坐标；
//bd09ll：百度经纬度坐标；
//bd09：百度墨卡托坐标；
//海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标

        option.setScanSpan(1000);//可选，设置发起定位请求的间隔，int类型，单位ms
//如果设置为0，则代表单次定位，即仅定位一次，默认为0
//如果设置非0，需设置1000ms以上才有效

        option.setIsNeedAddress(true);//可选，设置是否需要地址信息

        option.setOpenGps(true);//可选，设置是否使用gps，默认false

        option.setLocationNotify(false);//可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false

        option.setIsNeedLocationDescribe(false);//可选，设置是否需要地址描述

        option.setIsNeedLocationPoiList(true);//可选，设置是否需要POI结果

        option.setIgnoreKillProcess(true);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，
//设置是否在stop的时候杀死这个进程，默认不杀死

        option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集

        option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
        mLocationClient.setLocOption(option);
    }

    //屏蔽底部
   @Override
    public void onLayoutChange(View view,int left, int top, int right, int bottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom){
        //old是改变前的左上右下坐标点值，没有old的是改变后的左上右下坐标点值
       if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {//键盘弹起
           down_ll.setVisibility(View.GONE);
       } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {//键盘收起
           down_ll.setVisibility(View.VISIBLE);
       }
   }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A failed or empty lookup leaves city and district as they were, empty if this was the
        // first lookup.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR){
            return;
        }
        ReverseGeoCodeResult.AddressComponent address = result.getAddressDetail();
        LogUtil.d(address.district);
        district = address.district;
        city = address.city;
    }
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Each fix overwrites the coordinates, including zeros from a failed fix.
            lat = location.getLatitude();
            lng = location.getLongitude();
            // Only the first non-zero fix goes on, because the client is stopped here and the 1000
            // ms requests end.
            if(lat != 0 && lng != 0) {
                loadData();
                mLocationClient.stop();
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(new LatLng(lat, lng)));
            }
        }
    }

    private void startLocation(){
        // The dialog can be dismissed by the user or by tapping outside it, and checkUI or
        // dismissDialog also closes it.
        dialog = new LoadingDailog.Builder(context)
                .setMessage("加载中...").setCancelable(true).setCancelOutside(true).create();
        dialog.show();
        mLocationClient.start();
    }

    private void dismissDialog(String msg){
        // Checks for null before closing the loading dialog, then always shows the message.
        if(dialog != null){
            dialog.dismiss();
        }
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }

    //qq分享

    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            // Sends every completed result to doComplete, which subclasses can override; here it
            // does nothing.
            doComplete(response);
        }

        protected void doComplete(Object response) {
            return;
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(UiError e) {

        }
    }
}

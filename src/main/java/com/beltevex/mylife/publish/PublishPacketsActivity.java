/*
 * Builds a post with optional red-packet amount and count, a range choice, text, up to nine
 * uploaded images, the device location and a chosen shop, then submits it and opens either payment
 * or the main screen. onCreate calls initWidget, which wires the views, uses the "tag" extra to
 * decide whether the amount fields are required (tag 0, with the shop list loaded) or shown by the
 * switch, sets up the image grid and starts repeating location fixes. Picked or edited images come
 * back in onActivityResult and are uploaded off the main thread through checkImage and
 * uploadImage. Every upload answer goes through updateUI, and only the last answer of a batch
 * updates the grid. Server file paths gather in imageList, and location fields written by the
 * listener are read later by submitRed.
 */
package com.beltevex.mylife.publish;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.tu.loadingdialog.LoadingDailog;
import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.beltevex.mylife.MainActivity;
import com.beltevex.mylife.R;
import com.beltevex.mylife.adapter.ImagePickerAdapter;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.shop.PaymentActivity;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;
import com.beltevex.mylife.widget.SelectDialog;
import com.github.angads25.toggle.LabeledSwitch;
import com.github.angads25.toggle.interfaces.OnToggledListener;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 * 发布红包
 */
public class PublishPacketsActivity extends AppCompatActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener {

    /**
     * Position the adapter reports for the add cell; onItemClick compares against it to offer
     * camera or album instead of opening the preview.
     */
    public static final int IMAGE_ITEM_ADD = -1;
    /**
     * Each request code is matched with one picker result code in onActivityResult:
     * REQUEST_CODE_SELECT with RESULT_CODE_ITEMS and REQUEST_CODE_PREVIEW with RESULT_CODE_BACK.
     */
    public static final int REQUEST_CODE_SELECT = 100;      //已选择的图片
    public static final int REQUEST_CODE_PREVIEW = 101;     //图片预览


    /**
     * Latest list returned by the picker or preview; the background thread started in
     * onActivityResult reads it through this field.
     */
    ArrayList<ImageItem> images = null;
    /**
     * Upload answers still awaited for the batch being uploaded; the last of them commits it.
     */
    private int uploads = 0;
    /**
     * Local images shown in the grid. The adapter receives this same list object, and updateUI
     * either appends to it or replaces its contents. Server paths are kept separately in
     * imageList.
     */
    private ArrayList<ImageItem> selImageList;              //当前选择的所有图片
    private ImagePickerAdapter adapter;
    private Context context;
    private TextView  m_title, dp_tv,dy_tv;

    private LocationClient mLocationClient = null;
    private BDLocationListener myListener = new MyLocationListener();

    /**
     * Both stay 0 until the listener gets a fix; submitRed refuses to send while either coordinate
     * is 0.
     */
    private double lat = 0;
    private double lng = 0;

    /**
     * Whether the amount and count fields are in use. submitRed validates them only when this is
     * true and sends "0" for both when it is false.
     */
    private boolean is_show = false;
    /**
     * Read from the intent extra. Value 0 selects the shop layout with required amount fields, and
     * submitRed sends "1" for it and "2" otherwise.
     */
    private Integer tag = 0;

    private LinearLayout hb_ll,total_ll,num_ll,dp_ll;
    private EditText total_edit,num_edit,content_edit;

    private LabeledSwitch hb_switch;

    /**
     * area holds the range value from showDialog, "0" until the user picks one. city, addr and qu
     * are overwritten by each location fix.
     */
    private String area = "0",city = "",addr ="",qu ="";

    /**
     * Server file paths of uploaded images. submitRed sends them under the keys img_1, img_2, and
     * so on.
     */
    private List<String> imageList = new ArrayList<>();

    /**
     * Shop list from loadDianp. showDianpDialog indexes it by the tapped row.
     */
    private List<Map<String,Object>> info = new ArrayList<>();

    private LoadingDailog dialog;

    /**
     * Stays "0" unless loadDianp finds a shop or the user picks one.
     */
    private String shop_id ="0";

    private RelativeLayout rl_rz;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //软键盘弹出时平移窗口
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.publish_packets);
        initWidget();
    }

    private void initWidget() {

        // Dialogs and toasts use this context, and updateUI casts it back to this activity, so it
        // must stay the activity itself.
        context = this;

        m_title = (TextView) this.findViewById(R.id.top_text);
        hb_ll = (LinearLayout)this.findViewById(R.id.hb_ll);
        total_ll = (LinearLayout)this.findViewById(R.id.total_ll);
        num_ll = (LinearLayout)this.findViewById(R.id.num_ll);
        hb_switch = (LabeledSwitch) this.findViewById(R.id.hb_switch);

        dy_tv = (TextView)this.findViewById(R.id.dy_tv);
        total_edit = (EditText)this.findViewById(R.id.total_edit);
        num_edit = (EditText)this.findViewById(R.id.num_edit);
        content_edit = (EditText)this.findViewById(R.id.content_edit);
        rl_rz = (RelativeLayout) this.findViewById(R.id.rl_rz);
        dp_ll = (LinearLayout) this.findViewById(R.id.dp_ll);
        dp_tv = (TextView) this.findViewById(R.id.dp_tv);

        dp_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDianpDialog();
            }
        });

        rl_rz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRed();
            }
        });

        dy_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        m_title.setText("发布信息");
        // The switch only shows the amount fields and sets is_show. Its row is visible only in the
        // non-shop layout.
        hb_switch.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(LabeledSwitch labeledSwitch, boolean isOn) {
                is_show = isOn;
                if(is_show){
                    total_ll.setVisibility(View.VISIBLE);
                    num_ll.setVisibility(View.VISIBLE);
                }else{
                    total_ll.setVisibility(View.GONE);
                    num_ll.setVisibility(View.GONE);
                }
            }
        });
        // Bundle.getInt returns 0 when the key is absent, so a missing "tag" selects the shop
        // layout.
        tag = this.getIntent().getExtras().getInt("tag");
        // Shop layout: amounts are required and the shop list is fetched. loadDianp falls back to
        // the switch layout if no shop comes back.
        if (tag==0){
            is_show = true;
            hb_ll.setVisibility(View.GONE);
            total_ll.setVisibility(View.VISIBLE);
            num_ll.setVisibility(View.VISIBLE);
            loadDianp();

        }else{
            // Non-shop layout: no shop selector, and the amount fields stay hidden until the
            // switch is turned on.
            dp_ll.setVisibility(View.GONE);
            hb_ll.setVisibility(View.VISIBLE);
            total_ll.setVisibility(View.GONE);
            num_ll.setVisibility(View.GONE);

        }

        //图片
        RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.ms_rv);
        selImageList = new ArrayList<>();
        // maxImgCount is declared further down, but field initializers run before onCreate, so 9
        // is already set here.
        adapter = new ImagePickerAdapter(this, selImageList, maxImgCount,recyclerView.getId());
        adapter.setOnItemClickListener(this);
        // Four columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        //百度定位
        mLocationClient = new LocationClient(context);
        //声明LocationClient类
        mLocationClient.registerLocationListener( myListener);
        //注册监听函数

        initLocation();
        // Starts after initLocation has set the options. Fixes repeat every 1000 ms until the
        // listener stops the client.
        mLocationClient.start();
        //定位

    }


    /**
     * 实现定位回调
     */
    public class MyLocationListener implements BDLocationListener {

        /**
         * Runs once per fix. Each fix overwrites the coordinates and the city, address and
         * district fields that submitRed sends.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            lat = location.getLatitude();
            lng = location.getLongitude();
            Address address = location.getAddress();
            city = address.city;
            addr = address.address;
            qu = address.district;
            //定位成功后停止定位
            if (lat!=0&&lng!=0){
                // Scanning stops only when both coordinates are nonzero; otherwise fixes keep
                // arriving.
                mLocationClient.stop();
            }

        }

    }

    /**
     * Remaining picker capacity is this minus the images already shown. For example, 3 shown
     * leaves room for up to 6 more.
     */
    private int maxImgCount = 9;               //允许选择图片最大数

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A screen closed before a nonzero fix still has its client scanning: it is stopped, and
        // detaching the listener stops later fixes from writing into this activity's fields.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(myListener);
        }
    }

    /**
     * Returns the dialog even when it was not shown because the activity is finishing.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, names);
        if (!isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    public void onItemClick(View view, int position, int id) {
        // The add cell opens a two-item chooser. Both choices open the grid picker with the same
        // remaining limit.
        if (position == IMAGE_ITEM_ADD) {
            List<String> names = new ArrayList<>();
            names.add("拍照");
            names.add("相册");
            showDialog(new SelectDialog.SelectDialogListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0: // 直接调起相机
                            //打开选择,本次允许选择的数量
                            ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                            Intent intent = new Intent(PublishPacketsActivity.this, ImageGridActivity.class);
                            // This extra makes the picker open the camera directly; case 1 leaves
                            // it out and shows the album.
                            intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true);
                            startActivityForResult(intent, REQUEST_CODE_SELECT);
                            break;
                        case 1:
                            //打开选择,本次允许选择的数量
                            ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                            Intent intent1 = new Intent(PublishPacketsActivity.this, ImageGridActivity.class);
                            startActivityForResult(intent1, REQUEST_CODE_SELECT);
                            break;
                        default:
                            break;
                    }
                }
            }, names);

        } else {
            //打开预览
            Intent intentPreview = new Intent(this, ImagePreviewDelActivity.class);
            // The preview gets the adapter's current images and the tapped index, and it returns
            // the remaining set with RESULT_CODE_BACK.
            intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, (ArrayList<ImageItem>) adapter.getImages());
            intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
            intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
            startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {

            if (data!=null &&requestCode==REQUEST_CODE_SELECT) {
                // These are only the newly picked images; updateUI appends them to the grid later.
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);

                if (images!=null &&data!=null &&requestCode==REQUEST_CODE_SELECT){

                    images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    if (images!=null){
                        // The user can cancel the dialog; otherwise updateUI dismisses it when the
                        // last upload answer arrives.
                        dialog = new LoadingDailog.Builder(context)
                                .setMessage("上传中...")
                                .setCancelable(true)
                                .setCancelOutside(true)
                                .create();
                        dialog.show();
                        // Uploading runs through checkImage on a new thread, and results come back
                        // to the main thread through updateUI.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                checkImage(images,requestCode);
                            }
                        }).start();

                    }
                }
            }
        }else if (resultCode == ImagePicker.RESULT_CODE_BACK) {

            if (data!=null&&requestCode==REQUEST_CODE_PREVIEW ) {
                // The preview returns the whole remaining set, which is empty when every image was
                // deleted there.
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                if (images!=null){
                    dialog = new LoadingDailog.Builder(context)
                            .setMessage("上传中...")
                            .setCancelable(true)
                            .setCancelOutside(true)
                            .create();
                    dialog.show();
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            checkImage(images,requestCode);
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Clears the shop list and requests the user's shops. A response with data.code "0" replaces
     * info, selects the first shop and shows its name. An empty or missing list in the shop layout
     * switches to the non-shop layout with is_show false.
     */
    private void loadDianp(){
        info.clear();
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getMyShop("0",context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.d(result);
                        Map json_data = (Map) JSON.parse(result);//解析整个字符串
                        Map data = (Map) json_data.get("data");
                        // String.valueOf lets both a numeric 0 and the string "0" match.
                        if (String.valueOf(data.get("code")).equals("0")) {
                            // A null info leaves showDianpDialog doing nothing and keeps shop_id
                            // at "0".
                            info = (List<Map<String, Object>>) data.get("info");
                            if (info!=null && info.size()>0){
                                shop_id = String.valueOf(info.get(0).get("shop_id"));
                                dp_tv.setText(String.valueOf(info.get(0).get("shop_name")));
                            }else{
                                if (tag==0){
                                    is_show = false;
                                    dp_ll.setVisibility(View.GONE);
                                    hb_ll.setVisibility(View.VISIBLE);
                                    total_ll.setVisibility(View.GONE);
                                    num_ll.setVisibility(View.GONE);

                                }                            }


                        }

                    }

                    @Override
                    public void onFailed(ErrorInfo errorInfo) {
                        // Failures are only logged, so shop_id stays "0" and the selector keeps
                        // its current text.
                        LogUtil.d("failed");

                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        LogUtil.d("error");


                    }
                });

    }


    /**
     * Names are built in the same order as info, so the tapped index `which` reads the matching
     * shop_id.
     */
    private void showDianpDialog(){
        if (info!=null){
            String[] strarr = new String[info.size()];
            for (int i = 0;i<info.size();i++){
                strarr[i] = String.valueOf(info.get(i).get("shop_name"));
            }
            // 1. 实例化AlertDialog.Builder时需要传入Context
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // 2. 设置一些参数,方法的返回值是AlertDialog.Builder类型的对象
            builder.setTitle("我的店铺")

                    .setItems(strarr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 记录选中的店铺
                            shop_id = String.valueOf(info.get(which).get("shop_id"));
                            dp_tv.setText(String.valueOf(info.get(which).get("shop_name")));
                        }
                    });

            AlertDialog   alertDialog = builder.create();
            alertDialog.show();
        }

    }



    /**
     * The chosen label goes into dy_tv, and submitRed treats empty text there as "no range
     * picked".
     */
    private void showDialog(){
        final String[] str = new String[] { "不限制", "1km", "2km", "4km","8km","本区","本市"};
        // 1. 实例化AlertDialog.Builder时需要传入Context
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // 2. 设置一些参数,方法的返回值是AlertDialog.Builder类型的对象
        builder.setTitle("我的店铺")

                .setItems(str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 记录选中的地域范围
                        dy_tv.setText(str[which]);
                        // Distance labels send meters; for example, "2km" at index 2 sends "2000".
                        // The last two labels send "1" and "2". Any other index keeps the previous
                        // area.
                        switch (which){
                            case 0:
                                area = "0";
                                break;
                            case 1:
                                area = "1000";
                                break;
                            case 2:
                                area = "2000";
                                break;
                            case 3:
                                area = "4000";
                                break;
                            case 4:
                                area = "8000";
                                break;
                            case 5:
                                area = "1";
                                break;
                            case 6:
                                area = "2";
                                break;
                            default:
                                break;


                        }

                    }
                });

        AlertDialog   alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Checks run in this order: range label, then amount and count only when is_show is true, then
     * location. The first failure shows a toast and returns without sending.
     */
    private void submitRed(){
        if (dy_tv.getText().toString().equals("")){
            Toast.makeText(context,"选择地域",Toast.LENGTH_SHORT).show();
            return;
        }
        if (is_show){
            if ( total_edit.getText().toString().equals("")){
                Toast.makeText(context,"输入红包金额",Toast.LENGTH_SHORT).show();
                return;
            }
            if ( num_edit.getText().toString().equals("")){
                Toast.makeText(context,"输入红包数量",Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Either coordinate being exactly 0 counts as no fix yet.
        if (lat==0 || lng==0){
            Toast.makeText(context,"定位失败",Toast.LENGTH_SHORT).show();
            return;
        }
        String imgstr = "";
        Map<String,String> imgMap = new HashMap<>();
        // Paths are keyed from 1. For example, two paths become {"img_1":p1,"img_2":p2},
        // serialized to JSON; with no uploads, imgstr stays "".
        if (imageList.size()>0){
            for (int i = 0; i<imageList.size();i++){
                imgMap.put("img_"+(i+1),imageList.get(i));
            }
        }
        if (imageList.size()>0){
            imgstr = JSON.toJSONString(imgMap);
        }
        String location = lat+","+lng;
        // Hidden or empty fields send "0". total also decides below whether the payment screen
        // opens.
        final String num = !is_show || num_edit.getText().toString().equals("")?"0":num_edit.getText().toString();
        final String total = !is_show || total_edit.getText().toString().equals("")?"0":total_edit.getText().toString();
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getInsertRed(tag==0?"1":"2",num,total,area,content_edit.getText().toString(),imgstr,location,addr,city,qu,shop_id,context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.d(result);
                        Map json_data = (Map) JSON.parse(result);//解析整个字符串
                        Map data = (Map) json_data.get("data");
                        String code = String.valueOf(data.get("code"));
                        Map map = (Map) data.get("info");
                        if (code.equals("0")) {
                            // The string comparison means only the literal "0" skips payment.
                            // Otherwise the order id and number from info go to PaymentActivity,
                            // and this screen stays open behind it.
                            if (!total.equals("0")) {
                                Intent intent = new Intent();
                                intent.setClass(context, PaymentActivity.class);
                                Bundle extras = new Bundle();
                                extras.putString("oid", String.valueOf(map.get("order_id")));
                                extras.putString("order_num", String.valueOf(map.get("order_num")));
                                extras.putString("total", total_edit.getText().toString());
                                extras.putString("cost", "0");
                                intent.putExtras(extras);
                                startActivity(intent);
                            } else {
                                // A zero total needs no payment: the main screen opens and this
                                // one finishes.
                                startActivity(new Intent(PublishPacketsActivity.this, MainActivity.class));
                                finish();
                            }
                        }else{
                            // On a nonzero code, the server's message is read from info.
                            Toast.makeText(context,String.valueOf(map.get("message")),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailed(ErrorInfo errorInfo) {
                        LogUtil.d("failed");
                        Toast.makeText(context,"网络错误",Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        LogUtil.d("error");
                        Toast.makeText(context,"网络错误",Toast.LENGTH_SHORT).show();

                    }
                });
    }

    private void checkImage(ArrayList<ImageItem> images,Integer requestCode){
        // The counter is set to the batch size before any request is sent, so updateUI can tell
        // which answer is the last.
        uploads = images.size();
        // An empty result from the picker sends nothing; an empty preview result still goes on to
        // clear the grid.
        if (images.size()>0 || requestCode==REQUEST_CODE_PREVIEW){
            if (requestCode==REQUEST_CODE_PREVIEW){
                // The preview result carries the whole remaining set (none when all were deleted
                // there), so earlier upload paths are dropped and every image is uploaded again. A
                // new selection only appends.
                imageList.clear();
            }
            for(int i = 0;i<images.size();i++) {
                // The index is passed along so a failed image can be left out of the grid.
                uploadImage(images.get(i).path,i,images,requestCode);
            }
            // With no image left there is no answer to wait for: the emptied grid is committed now.
            if (images.size()==0) updateUI(context,-1,images,requestCode);

        }
    }

    /**
     * Posts one image. Success appends the server file path to imageList, in answer order, which
     * may differ from grid order. Failure nulls the image's slot. Each path, onError included
     * through onFailed, ends in one updateUI call, which keeps the uploads count right.
     */
    private void uploadImage(String path,Integer index,ArrayList<ImageItem> images,Integer requestCode) {
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.uploadImg(path))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.d(result);
                        Map json_data = (Map) JSON.parse(result);//解析整个字符串
                        Map data = (Map) json_data.get("data");
                        if (String.valueOf(data.get("code")).equals("0")) {
                            Map info = (Map<String, String>) data.get("info");
                            imageList.add(String.valueOf(info.get("file")));
                            updateUI(context,index,images,requestCode);
                        }else{
                            Toast.makeText(context,"上传失败",Toast.LENGTH_SHORT).show();
                            // The null marks this slot so updateUI drops the image from the grid.
                            images.set(index, null);
                            updateUI(context,index,images,requestCode);
                        }
                    }

                    @Override
                    public void onFailed(ErrorInfo errorInfo) {
                        LogUtil.d("failed");
                        Toast.makeText(context,"网络错误",Toast.LENGTH_SHORT).show();
                        images.set(index, null);
                        updateUI(context,index,images,requestCode);
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        LogUtil.d("error");
                        // Delegating to onFailed makes an error also null the slot and count as an
                        // answer.
                        onFailed(errorInfo);
                    }
                });
    }


    /**
     * 更新UI  -- 执行在主线程
     */
    public void updateUI(Context context,final Integer index, final ArrayList<ImageItem> images,final Integer requestCode){
        // For example, with three uploads where one fails, uploads goes 3, 2, 1, 0. On the third
        // answer the null is removed and two images are committed.
        PublishPacketsActivity activity = (PublishPacketsActivity) context;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uploads answer in any order. Only the last answer of the batch dismisses the
                // dialog and updates the grid, leaving out the images whose upload failed.
                if (--uploads<=0){
                    dialog.dismiss();
                    // Removes every null, that is, each image whose upload failed.
                    images.removeAll(Collections.singleton(null));
                    switch (requestCode){
                        case REQUEST_CODE_SELECT:
                            // A new selection is added after the images already shown.
                            selImageList.addAll(images);
                            adapter.setImages(selImageList);
                            break;
                        case REQUEST_CODE_PREVIEW:
                            // A preview result replaces the grid with the surviving images.
                            selImageList.clear();
                            selImageList.addAll(images);
                            adapter.setImages(selImageList);
                            break;
                        default:
                            break;
                    }
                }


            }
        });

    }

    //设置定位参数
    private void initLocation() {
        // Sets high accuracy, bd09ll coordinates, a repeat every 1000 ms, GPS use and address
        // data. The address data fills city, addr and qu in the listener.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy
        );//设置定位模式为高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        // A nonzero span keeps fixes coming until the listener stops the client.
        int span=1000;
        option.setScanSpan(span);//设置发起定位请求的间隔
        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(false);
        option.setIsNeedLocationDescribe(false);
        option.setIsNeedLocationPoiList(true);//需要POI结果
        option.setIgnoreKillProcess(true);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
    }
}

/*
 * Collects a merchant application made of text fields, four image slots and a province/city/area
 * choice, then posts it with the "h_id" intent extra. All four image grids report to the one
 * onItemClick, which records the tapped slot in image_type, image_size and image_adapter;
 * onActivityResult reads image_type back to route the returned images to that slot. Every added or
 * kept image is uploaded after a short delay, and the server's file names land in img_1 to img_4,
 * which addShop later sends. Region data is parsed from a bundled JSON on a worker thread, and the
 * picker opens only after the handler marks it loaded.
 */
package com.beltevex.mylife.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.beltevex.mylife.R;
import com.beltevex.mylife.adapter.ImagePickerAdapter;
import com.beltevex.mylife.model.AreaBean;
import com.beltevex.mylife.model.MyCityBean;
import com.beltevex.mylife.model.ProvinceBean;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.utils.GetJsonDataUtil;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;
import com.beltevex.mylife.widget.SelectDialog;
import com.google.gson.Gson;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.xutils.common.util.LogUtil;

/**
 * Acts as the click listener for all four ImagePickerAdapter grids, telling them apart by the view
 * id each adapter was built with.
 */
public class TradeRequestActivity extends AppCompatActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener {

    private Context context;
    /**
     * Holds the batch most recently returned by the picker or the preview; it is overwritten on
     * each result.
     */
    ArrayList<ImageItem> images = null;
    /**
     * onItemClick treats this position as the add tile rather than an existing image.
     */
    public static final int IMAGE_ITEM_ADD = -1;
    /**
     * onActivityResult accepts picked images only under this request code, and preview results
     * only under REQUEST_CODE_PREVIEW.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;

    /**
     * Capacity for the three single-image grids; the shop list grid is built with 4 instead.
     */
    private int maxImgCount = 1;               //允许选择图片最大数
    /**
     * Capacity of the slot last tapped. Minus image_size it gives the gallery limit: a list slot
     * already holding 1 image allows 4 - 1 = 3 more.
     */
    private int img_count = 1;

    private ImagePickerAdapter adapter_wx;
    private ArrayList<ImageItem> list_wx;
    private RecyclerView image_wx;

    private ImagePickerAdapter adapter_yyzz;
    private ArrayList<ImageItem> list_yyzz;
    private RecyclerView image_yyzz;

    private ImagePickerAdapter adapter_dpzt;
    private ArrayList<ImageItem> list_dpzt;
    private RecyclerView image_dpzt;

    private ImagePickerAdapter adapter_dplb;
    private ArrayList<ImageItem> list_dplb;
    private RecyclerView image_dplb;

    private EditText edt_shop_name;
    private EditText edt_shop_name2;
    private EditText edt_shop_phone;
    private EditText edt_shop_phone2;
    private EditText edt_shop_dpts;
    private EditText edt_shop_yysj;
    private EditText edt_shop_dpdz;
    private EditText edt_shop_wx;
    private RelativeLayout rl_ssqy;
    private RelativeLayout rl_rz;
    private TextView txt_ssqy;
    /**
     * Server file names for the wx, yyzz and dpzt slots; each is null until its upload succeeds,
     * and reset to null when preview deletes the slot's image.
     */
    private String img_1;
    private String img_2;
    private String img_3;
    /**
     * Server file names for the list slot in the order the upload responses arrive; created
     * lazily, so it may be null before any list image is chosen.
     */
    private List<String> img_4;

    /**
     * These three fields describe the slot last tapped and are only read when a result comes back,
     * so a result always applies to the most recently tapped slot.
     */
    private ImagePickerAdapter image_adapter;
    private int image_size;
    private String image_type;






    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_request);
        initWidget();
    }

    private void initWidget() {


        context = this;
        // Sent as the third argument of MD5.addShop; getStringExtra yields null when the extra is
        // absent.
        hy_id = getIntent().getStringExtra("h_id");

        edt_shop_name = (EditText)findViewById(R.id.edt_shop_name);
        edt_shop_name2 = (EditText)findViewById(R.id.edt_shop_name2);
        edt_shop_wx = (EditText)findViewById(R.id.edt_shop_wx);
        edt_shop_phone = (EditText)findViewById(R.id.edt_shop_phone);
        edt_shop_phone2 = (EditText)findViewById(R.id.edt_shop_phone2);
        edt_shop_dpts = (EditText)findViewById(R.id.edt_shop_dpts);
        edt_shop_yysj = (EditText)findViewById(R.id.edt_shop_yysj);
        edt_shop_dpdz = (EditText)findViewById(R.id.edt_shop_dpdz);


        //微信图片
        image_wx = (RecyclerView) findViewById(R.id.image_wx);
        list_wx = new ArrayList<>();
        // The RecyclerView id given here is what onItemClick switches on to find the slot.
        adapter_wx = new ImagePickerAdapter(this,list_wx, maxImgCount, image_wx.getId());
        adapter_wx.setOnItemClickListener(this);
        // Four columns per row, so the 4-image list slot fits on a single row.
        image_wx.setLayoutManager(new GridLayoutManager(this, 4));
        image_wx.setHasFixedSize(true);
        image_wx.setAdapter(adapter_wx);


        //营业执照
        image_yyzz = (RecyclerView) findViewById(R.id.image_yyzz);
        list_yyzz = new ArrayList<>();
        adapter_yyzz = new ImagePickerAdapter(this,list_yyzz, maxImgCount, image_yyzz.getId());
        adapter_yyzz.setOnItemClickListener(this);
        image_yyzz.setLayoutManager(new GridLayoutManager(this, 4));
        image_yyzz.setHasFixedSize(true);
        image_yyzz.setAdapter(adapter_yyzz);

        //店铺照片  用户接口中 img_3
        image_dpzt = (RecyclerView) findViewById(R.id.image_dpzt);
        list_dpzt = new ArrayList<>();
        adapter_dpzt = new ImagePickerAdapter(this,list_dpzt, maxImgCount, image_dpzt.getId());
        adapter_dpzt.setOnItemClickListener(this);
        image_dpzt.setLayoutManager(new GridLayoutManager(this, 4));
        image_dpzt.setHasFixedSize(true);
        image_dpzt.setAdapter(adapter_dpzt);

        //店铺照片  用户接口中 img_4
        image_dplb = (RecyclerView) findViewById(R.id.image_dplb);
        list_dplb = new ArrayList<>();
        // Capacity 4 here must agree with img_count = 4 set for this slot in onItemClick.
        adapter_dplb = new ImagePickerAdapter(this,list_dplb, 4, image_dplb.getId());
        adapter_dplb.setOnItemClickListener(this);
        image_dplb.setLayoutManager(new GridLayoutManager(this, 4));
        image_dplb.setHasFixedSize(true);
        image_dplb.setAdapter(adapter_dplb);




        //城市选择
        rl_ssqy = (RelativeLayout)findViewById(R.id.rl_ssqy);
        txt_ssqy = (TextView)findViewById(R.id.txt_ssqy);
        rl_ssqy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Before the loader has filled the lists the picker would offer nothing.
                    if (isLoaded) ShowPickerView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Region data starts loading as the screen opens; rl_ssqy opens the picker once it is in.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);


        //入驻
        rl_rz = (RelativeLayout)findViewById(R.id.rl_rz);
        // Submits whatever text and uploaded file names exist at the moment of the tap.
        rl_rz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addShop();
            }
        });

    }






    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //                                       图片选择
    //
    // ////////////////////////////////////////////////////////////////////////////////////////////



    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {

        // The dialog is shown only while the activity is not finishing, but it is returned either
        // way.
        SelectDialog dialog = new SelectDialog(TradeRequestActivity.this, R.style.transparentFrameWindowStyle,
                listener, names);
        if (!TradeRequestActivity.this.isFinishing()) {
            dialog.show();
        }
        return dialog;

    }




    @Override
    public void onItemClick(View view, int position,int viewId){
        // An id matching no case leaves the previous slot selection in place.
        switch (viewId) {
            case R.id.image_wx:
                image_size = list_wx.size();
                image_adapter = adapter_wx;
                image_type = "wx";
                img_count = 1;
                break;
            case R.id.image_yyzz:
                image_size = list_yyzz.size();
                image_adapter = adapter_yyzz;
                image_type = "yyzz";
                img_count = 1;
                break;
            case R.id.image_dpzt:
                image_size = list_dpzt.size();
                image_adapter = adapter_dpzt;
                image_type = "dpzt";
                img_count = 1;
                break;
            case R.id.image_dplb:
                image_size = list_dplb.size();
                image_adapter = adapter_dplb;
                image_type = "dplb";
                img_count = 4;
                break;
        }



        // The add tile opens a camera or gallery choice; any other position opens a preview of the
        // slot's images.
        if (position == IMAGE_ITEM_ADD) {

            List<String> names = new ArrayList<>();
            names.add("拍照");
            names.add("相册");
            showDialog(new SelectDialog.SelectDialogListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        // This branch leaves the shared ImagePicker select limit as it was last
                        // set.
                        case 0: // 直接调起相机
                            Intent intent = new Intent(TradeRequestActivity.this, ImageGridActivity.class);
                            intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true); // 是否是直接打开相机
                            startActivityForResult(intent, REQUEST_CODE_SELECT);
                            break;
                        // Gallery limit is capacity minus images held: an empty single slot gives
                        // 1 - 0 = 1, a list slot with 2 images gives 4 - 2 = 2.
                        case 1:
                            //打开选择,本次允许选择的数量
                            ImagePicker.getInstance().setSelectLimit(img_count-image_size);
                            Intent intent1 = new Intent(TradeRequestActivity.this, ImageGridActivity.class);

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
            // The preview receives the adapter's current list and the tapped index; deletions
            // there come back through RESULT_CODE_BACK.
            intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, (ArrayList<ImageItem>) image_adapter.getImages());
            intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
            intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
            startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);
        }
    }








    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Routing checks the result code first and the request code second, so a result code from
        // the wrong screen is ignored.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) { //选择图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);

                if (images != null){
                    switch (image_type) {
                        case "wx":
                            list_wx.addAll(images);
                            adapter_wx.setImages(list_wx);

                            // A single slot uploads only the first returned image; with a limit of
                            // 1 the batch holds one.
                            uploadImg(0, images.get(0).path);
                            break;
                        case "yyzz":
                            list_yyzz.addAll(images);
                            adapter_yyzz.setImages(list_yyzz);

                            uploadImg(1, images.get(0).path);
                            break;
                        case "dpzt":
                            list_dpzt.addAll(images);
                            adapter_dpzt.setImages(list_dpzt);

                            uploadImg(2, images.get(0).path);
                            break;
                        case "dplb":
                            list_dplb.addAll(images);
                            adapter_dplb.setImages(list_dplb);

                            // Each successful upload response appends one file name to img_4.
                            if (img_4 == null) img_4 = new ArrayList<>();
                            // Each chosen image gets its own delayed upload, and each success
                            // appends to img_4.
                            for(int i =0;i<images.size();i++) {
                                uploadImg(3, images.get(i).path);
                            }
                            break;
                    }
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) { //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);

                if (images != null){
                    switch (image_type) {
                        case "wx":
                            // The preview returns the full remaining set, so the list is replaced
                            // rather than appended to. With its only image deleted the slot sends
                            // no file.
                            list_wx.clear();
                            list_wx.addAll(images);
                            adapter_wx.setImages(list_wx);

                            if (images.size() > 0) uploadImg(0, images.get(0).path);
                            else img_1 = null;
                            break;
                        case "yyzz":
                            list_yyzz.clear();
                            list_yyzz.addAll(images);
                            adapter_yyzz.setImages(list_yyzz);

                            if (images.size() > 0) uploadImg(1, images.get(0).path);
                            else img_2 = null;
                            break;
                        case "dpzt":
                            list_dpzt.clear();
                            list_dpzt.addAll(images);
                            adapter_dpzt.setImages(list_dpzt);

                            if (images.size() > 0) uploadImg(2, images.get(0).path);
                            else img_3 = null;
                            break;
                        case "dplb":
                            list_dplb.clear();
                            list_dplb.addAll(images);
                            adapter_dplb.setImages(list_dplb);

                            // img_4 is rebuilt by uploading every kept image again, so names of
                            // deleted images drop out.
                            img_4 = new ArrayList<>();
                            for(int i =0;i<images.size();i++) {
                                uploadImg(3, images.get(i).path);
                            }
                            break;
                    }
                }
            }
        }
    }












    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //                                       城市选择
    //
    // ////////////////////////////////////////////////////////////////////////////////////////////

    private static final int MSG_LOAD_DATA = 0x0001;
    /**
     * Posted by initJsonData once the three option lists are built; the handler turns it into
     * isLoaded.
     */
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;

    /**
     * Ensures the region data is parsed by at most one worker thread per activity instance.
     */
    private Thread thread;

    /**
     * Written only on the main thread by the handler, and read by the region row's click listener.
     */
    private boolean isLoaded = false;

    /**
     * Parallel lists: options2Items.get(p) holds the cities of province p and
     * options3Items.get(p).get(c) the areas of city c, the nesting the three-level picker indexes
     * into.
     */
    private ArrayList<ProvinceBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<MyCityBean>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<AreaBean>>> options3Items = new ArrayList<>();

    /**
     * Last confirmed picker indexes, used to reopen the picker at the previous choice.
     */
    private Integer item_option1 = 0;
    private Integer item_option2 = 0;
    private Integer item_option3 = 0;
    

    /**
     * Created without a Looper while the activity is constructed, so its messages run on the main
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    if (thread == null) {//如果已创建就不再重新创建子线程了
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                initJsonData();
                            }
                        });
                        thread.start();
                    }

                    break;

                case MSG_LOAD_SUCCESS:
                    isLoaded = true;
                    break;
            }
        }
    };


    /**
     * Runs on the worker thread; reads the bundled my_province.json through GetJsonDataUtil and
     * flattens the province tree into the three picker lists.
     */
    public void initJsonData() {

        GetJsonDataUtil instance = new GetJsonDataUtil();

        String JsonData = instance.getJson(this, "my_province.json");//读取省市区json数据
        ArrayList<ProvinceBean> jsonBean = parseData(JsonData);
        // The province list is replaced but cities and areas are appended, which is why the
        // handler starts this only once.
        options1Items = jsonBean;
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<MyCityBean> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<AreaBean>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            // Every city gets exactly one area list, so the third level lines up index for index
            // with the second.
            for (int c = 0; c < jsonBean.get(i).getChildren().size(); c++) {//遍历该省份的所有城市
                CityList.add(jsonBean.get(i).getChildren().get(c));//添加城市

                ArrayList<AreaBean> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                //无地区数据时添加空的 AreaBean，保持三级选项长度一致
                if (jsonBean.get(i).getChildren().get(c).getChildren() == null
                        || jsonBean.get(i).getChildren().get(c).getChildren().size() == 0) {
                    City_AreaList.add(new AreaBean());
                } else {
                    for (int d = 0; d < jsonBean.get(i).getChildren().get(c).getChildren().size(); d++) {
                        City_AreaList.add(jsonBean.get(i).getChildren().get(c).getChildren().get(d));
                    }
                }
                Province_AreaList.add(City_AreaList);
            }

            options2Items.add(CityList);
            options3Items.add(Province_AreaList);
        }

        // Sent even when parsing produced no provinces; the picker then opens with nothing to
        // offer.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }

    /**
     * Converts each array element to a ProvinceBean with Gson. On an exception it keeps the
     * elements parsed so far (none if the text is not a JSON array) and posts MSG_LOAD_FAILED.
     */
    public ArrayList<ProvinceBean> parseData(String result) {//Gson 解析
        ArrayList<ProvinceBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                ProvinceBean entity = gson.fromJson(data.optJSONObject(i).toString(), ProvinceBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }

    private void ShowPickerView() {// 弹出选择器

        // The three names are joined without separators; picking indexes 2, 0, 1 shows province 2,
        // its city 0 and that city's area 1 in txt_ssqy.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(TradeRequestActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String str_text = options1Items.get(options1).getPickerViewText()
                        + options2Items.get(options1).get(options2).getPickerViewText()
                        + options3Items.get(options1).get(options2).get(options3).getPickerViewText();

                item_option1 = options1;
                item_option2 = options2;
                item_option3 = options3;

                txt_ssqy.setText(str_text);
            }
        }).setTitleText("城市选择").build();

        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        // The earlier choice is restored only when its province index is above 0, so a choice in
        // the first province reopens at the defaults.
        if (item_option1 > 0) {
            pvOptions.setSelectOptions(item_option1,item_option2,item_option3);
        }
        pvOptions.show();
    }

    /**
     * Application id from the launching intent, read in initWidget.
     */
    private String hy_id;





    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //                                        网络请求
    //
    // ////////////////////////////////////////////////////////////////////////////////////////////

    private void uploadImg(final Integer type, final String path) {
        //延时200毫秒后上传
        Handler mHandler = new Handler();
        // A fresh main-thread Handler, separate from the region loader, delays each upload by 200
        // ms; several calls from one result each fire about 200 ms after being posted.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                postUpload(type, path);
            }
        }, 200);
    }

    /**
     * Uploads one file. A reply whose data.code is "0" puts data.info.file into the field chosen
     * by type: 0 to 2 set img_1 to img_3 and 3 appends to img_4.
     */
    private void  postUpload(final Integer type,String path) {

        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.uploadImg(path))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String rsp) {

                        LogUtil.d(rsp);
                        JSONObject json = (JSONObject) JSON.parse(rsp);
                        JSONObject data = (JSONObject) json.get("data");
                        // String.valueOf lets a numeric 0 or a string "0" both count as success.
                        String code = String.valueOf(data.get("code"));
                        if(code.equals("0")) {
                            Toast.makeText(TradeRequestActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                            JSONObject info = (JSONObject) data.get("info");
                            switch (type) {
                                case 0:
                                    img_1 = String.valueOf(info.get("file"));
                                    break;
                                case 1:
                                    img_2 = String.valueOf(info.get("file"));
                                    break;
                                case 2:
                                    img_3 = String.valueOf(info.get("file"));
                                    break;
                                case 3:
                                    // Appends in response order, which can differ from the order
                                    // the images were chosen.
                                    img_4.add(String.valueOf(info.get("file")));
                                    break;
                            }
                        } else {
                            Toast.makeText(TradeRequestActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailed(ErrorInfo errorInfo) {
                        // Failures and errors are only logged; the slot's file field keeps its
                        // earlier value.
                        LogUtil.d("failed");
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        LogUtil.d("error");
                    }
                });
    }

    /**
     * Builds the list-image JSON and posts the application with every form value.
     */
    private void addShop() {

        Map<String, String> map_img;

        // 未选择店铺列表图片时 img_4 尚未创建
        if (img_4 == null) {
            img_4 = new ArrayList<>();
        }

        // Keys count from 1: img_4 = [a, b] becomes {"img_1": a, "img_2": b}.
        map_img = new HashMap<String, String>();
        for(int i = 0;i<img_4.size();i++) {
            int ii = i + 1;
            map_img.put("img_"+ii,img_4.get(i));
        }

        // With no list images the JSON argument stays the empty string instead of "{}".
        String img_json = "";
        if(img_4.size()>0) {
            img_json = JSON.toJSONString(map_img);
        }

        // MD5.addShop takes its values by position, so this order must match its parameters; the
        // quoted literals are passed unchanged, and an image slot whose upload never succeeded
        // sends null.
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.addShop("",
                        "57600",
                        hy_id,
                        edt_shop_name.getText().toString(),
                        edt_shop_name2.getText().toString(),
                        img_3,
                        edt_shop_dpdz.getText().toString(),
                        "0,0",
                        edt_shop_dpts.getText().toString(),
                        "暂无",
                        edt_shop_yysj.getText().toString(),
                        edt_shop_wx.getText().toString(),
                        img_1,
                        img_2,
                        edt_shop_phone.getText().toString(),
                        edt_shop_phone2.getText().toString(),
                        "0",
                        "0",
                        img_json,
                        context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String rsp) {
                        LogUtil.d(rsp);
                        JSONObject json = (JSONObject) JSON.parse(rsp);
                        JSONObject data = (JSONObject) json.get("data");
                        String code = String.valueOf(data.get("code"));
                        // On success the result screen is started on top of this activity, which
                        // is not finished.
                        if(code.equals("0")) {
                            Toast.makeText(TradeRequestActivity.this,"申请成功",Toast.LENGTH_SHORT).show();
                            Intent i_ShopTradeSuccess= new Intent(context, ShopTradeSuccessActivity.class);
                            startActivity(i_ShopTradeSuccess);
                        } else{
                            Toast.makeText(TradeRequestActivity.this,"申请失败",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailed(ErrorInfo errorInfo) {
                        // Failure and error only log, with no message to the user.
                        LogUtil.d("failed");
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        LogUtil.d("error");
                    }
                });

    }






}

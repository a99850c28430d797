/*
 * Runs a merchant sign-up form that collects three groups of uploaded images, shop details,
 * opening hours, a map address and a region, then posts them in one request. onCreate builds the
 * views and starts getCity, which fills the three-level province/city/district lists that
 * ShowPickerView later reads. A tap on an image grid records which grid it was in image_type and
 * image_size. The picker result then goes from onActivityResult to checkImage on a worker thread,
 * to one async uploadImage request per image, and to updateUI on the main thread. Uploaded server
 * paths collect in image1, image2 and imageList, and addShop checks these and the text fields
 * before submitting.
 */
package com.beltevex.mylife.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.android.tu.loadingdialog.LoadingDailog;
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
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;
import com.beltevex.mylife.wheelview.dialog.DateChooseWheelViewDialog;
import com.beltevex.mylife.widget.SelectDialog;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

// 商家入驻
public class IndustrySubmitActivity extends AppCompatActivity
        implements ImagePickerAdapter.OnRecyclerViewItemClickListener  {

    private Context context;

    /**
     * Three grids, one per image group: rv_1 is the shop main image, rv_2 the business licence,
     * and rv_3 the shop introduction images.
     */
    private RecyclerView rv_1, rv_2, rv_3;
    private ImagePickerAdapter adapter_1, adapter_2, adapter_3;
    /**
     * Local ImageItem lists backing each adapter; updateUI appends to or replaces them after
     * uploads succeed.
     */
    private ArrayList<ImageItem> list_1, list_2, list_3;

    /**
     * Position value the adapter reports for its add tile; onItemClick opens the camera/album
     * chooser only for this position.
     */
    public static final int IMAGE_ITEM_ADD = -1;
    /**
     * Request code for the ImageGridActivity picker; onActivityResult and updateUI use it to
     * append the picked items to the grid.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    /**
     * Request code for a preview result; updateUI then replaces the whole grid with the returned
     * list instead of appending.
     */
    public static final int REQUEST_CODE_PREVIEW = 101;
    private static final int MSG_LOAD_DATA = 1;
    private static final int MSG_LOAD_SUCCESS = 2;
    private static final int MSG_LOAD_FAILED = 3;
    /**
     * Passed unchanged to all three adapters.
     */
    private int maxImgCount = 1;
    /**
     * Per-grid image limit, set in onItemClick: 1 for rv_1 and rv_2, 4 for rv_3. The album limit
     * is this minus images already shown.
     */
    private int img_count = 1;
    /**
     * Server file path of the uploaded main image; the empty string means nothing uploaded yet,
     * which addShop rejects.
     */
    private String image1 = "";
    /**
     * Server file path of the uploaded licence image, empty until an upload succeeds.
     */
    private String image2 = "";
    /**
     * JSON object of the introduction image paths, built in addShop from imageList; stays empty
     * while imageList is empty.
     */
    private String image3 = "";

    private TextView txt_ssqy;

    /**
     * District id chosen in the region picker and sent as the city field; keeps "0" until a
     * selection is made.
     */
    private String city_id = "0";
    private String ccity = "";
    private String address = "";
    /**
     * Coordinates returned by the map screen, sent as "lat,lng"; both stay 0.0 until an address is
     * picked.
     */
    private Double lat = 0.0;
    private Double lng = 0.0;
    private String shop_name;
    private String shop_tel;
    private TextView shop_dpdz_tv;
    private LoadingDailog dialog;
    private Thread thread;
    /**
     * Grid tag ("type_1", "type_2" or "type_3") recorded on the last grid tap; onActivityResult
     * reads it to know which grid the returned images belong to.
     */
    private String image_type;
    /**
     * Ids sent with the submission; initUI overwrites both defaults with the "hid" and "oid"
     * extras.
     */
    private String h_id = "0";
    private String o_id = "0";
    private RelativeLayout rl_rz;
    private EditText edt_shop_name;
    private EditText edt_shop_name_fu;
    private EditText edt_shop_phone;
    private EditText edt_shop_phone1;
    private EditText edt_shop_dpts;
    private EditText edt_shop_yysj;
    private EditText content_edit;
    /**
     * Parallel picker data indexed as province, then city, then district; getCity fills them and
     * ShowPickerView indexes all three with the same positions.
     */
    private ArrayList<ProvinceBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<MyCityBean>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<AreaBean>>> options3Items = new ArrayList<>();
    /**
     * Last chosen picker positions, restored as the default selection the next time the picker
     * opens.
     */
    private Integer item_option1 = 0;
    private Integer item_option2 = 0;
    private Integer item_option3 = 0;
    private TextView ks_time_tv;
    private TextView js_time_tv;
    private TextView m_title;

    /**
     * Latest list returned by the image picker or preview; for preview results updateUI copies
     * from this field into the grid.
     */
    ArrayList<ImageItem> images = null;

    /**
     * Server paths of successfully uploaded introduction images, in the order their responses
     * arrived.
     */
    private List<String> imageList = new ArrayList<>();
    /**
     * Number of images already in the tapped grid, captured in onItemClick to compute the
     * remaining album limit.
     */
    private int image_size;
    /**
     * Static handle to the running screen, assigned in onCreate.
     */
    public static IndustrySubmitActivity instance;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUI runs first so the views exist; getCity then loads region data asynchronously, and
        // the region picker is only usable once that request has filled the lists.
        setContentView(R.layout.activity_industry_submit);
        initUI();
        instance = this;
        getCity();
    }

    private void initUI() {
        // Kept for dialogs, toasts and listeners created later inside anonymous classes.
        context = this;

        //获取上层页面数据
        Intent intent = getIntent();
        // Intent.getStringExtra returns null for a missing key, so these replace the field
        // defaults even when the caller passed nothing.
        h_id = intent.getStringExtra("hid");
        o_id = intent.getStringExtra("oid");
        shop_name = intent.getStringExtra("shop_name");
        shop_tel = intent.getStringExtra("shop_tel");

        m_title = (TextView) findViewById(R.id.top_text);
        m_title.setText("商家入驻");


        edt_shop_name = (EditText) findViewById(R.id.edt_shop_name);
        edt_shop_name_fu = (EditText) findViewById(R.id.edt_shop_name_fu);
        edt_shop_phone = (EditText) findViewById(R.id.edt_shop_phone);
        edt_shop_phone1 = (EditText) findViewById(R.id.edt_shop_phone1);
        content_edit = (EditText) findViewById(R.id.content_edit);
        edt_shop_dpts = (EditText) findViewById(R.id.edt_shop_dpts);
        edt_shop_yysj = (EditText) findViewById(R.id.edt_shop_yysj);


        //加载旧数据
        edt_shop_name.setText(shop_name);
        edt_shop_phone.setText(shop_tel);

        //店铺主图
        rv_1 = (RecyclerView)findViewById(R.id.rv_1);
        list_1 = new ArrayList<>();
        // The RecyclerView id is handed to the adapter and comes back as viewid in onItemClick,
        // which is how the shared listener tells the three grids apart.
        adapter_1 = new ImagePickerAdapter(this, list_1,maxImgCount, rv_1.getId());
        adapter_1.setOnItemClickListener(this);
        // Four columns per grid, enough to show the rv_3 limit of four images in one row.
        rv_1.setLayoutManager(new GridLayoutManager(this, 4));
        rv_1.setHasFixedSize(true);
        rv_1.setAdapter(adapter_1);

        //营业执照
        rv_2 = (RecyclerView)findViewById(R.id.rv_2);
        list_2 = new ArrayList<>();
        adapter_2 = new ImagePickerAdapter(this, list_2, maxImgCount, rv_2.getId());
        adapter_2.setOnItemClickListener(this);
        rv_2.setLayoutManager(new GridLayoutManager(this, 4));
        rv_2.setHasFixedSize(true);
        rv_2.setAdapter(adapter_2);

        //店铺介绍
        rv_3 = (RecyclerView)findViewById(R.id.rv_3);
        list_3 = new ArrayList<>();
        adapter_3 = new ImagePickerAdapter(this, list_3, maxImgCount, rv_3.getId());
        adapter_3.setOnItemClickListener(this);
        rv_3.setLayoutManager(new GridLayoutManager(this, 4));
        rv_3.setHasFixedSize(true);
        rv_3.setAdapter(adapter_3);


        ks_time_tv = (TextView) findViewById(R.id.ks_time_tv);
        ks_time_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen time string is written to the text view; addShop later joins the
                // start and end texts as "start-end".
                DateChooseWheelViewDialog mdialog = new DateChooseWheelViewDialog(context, new DateChooseWheelViewDialog.DateChooseInterface() {
                    @Override
                    public void getDateTime(String time, boolean longTimeChecked) {
                        //获取到滚轮中显示选择的时间
                        ks_time_tv.setText(time);
                    }
                });
                mdialog.setDatePickerGone();
                mdialog.setDateDialogTitle("选择营业开始时间");

                mdialog.showDateChooseDialog();
            }
        });

        js_time_tv = (TextView) findViewById(R.id.js_time_tv);
        js_time_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateChooseWheelViewDialog mdialog = new DateChooseWheelViewDialog(context, new DateChooseWheelViewDialog.DateChooseInterface() {
                    @Override
                    public void getDateTime(String time, boolean longTimeChecked) {
                        //获取到滚轮中显示选择的时间
                        js_time_tv.setText(time);
                    }
                });
                mdialog.setDatePickerGone();
                mdialog.setDateDialogTitle("选择营业结束时间");

                mdialog.showDateChooseDialog();
            }
        });

        shop_dpdz_tv = (TextView) findViewById(R.id.shop_dpdz_tv);
        shop_dpdz_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 99 is matched in onActivityResult to read the address and
                // coordinates.
                Intent intent = new Intent(context,SelectAddressByMapActivity.class);
                startActivityForResult(intent,99);
            }
        });

        txt_ssqy = (TextView) findViewById(R.id.txt_ssqy);
        txt_ssqy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ShowPickerView indexes the region lists, so failures are caught here and only
                // printed.
                try {
                    ShowPickerView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //入驻申请
        rl_rz = (RelativeLayout) findViewById(R.id.rl_rz);
        rl_rz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addShop();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Map selection: takes the address text and coordinates, with 0 as the fallback when a
        // coordinate extra is absent.
        if(requestCode == 99 && resultCode == RESULT_OK) {
            //处理地址
            address = data.getStringExtra("address");
            lat = data.getDoubleExtra("lat", 0);
            lng = data.getDoubleExtra("lng", 0);
            shop_dpdz_tv.setText(address);
        } else if (resultCode == ImagePicker.RESULT_CODE_ITEMS) { //选择图片返回
            if (null != data && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // A null list leaves the form unchanged.
                if (images == null) {
                }else {
                    // The loading dialog is created here and dismissed by updateUI once the
                    // matching upload result is applied.
                    dialog = new LoadingDailog.Builder(context)
                            .setMessage("上传中...")
                            .setCancelable(true)
                            .setCancelOutside(true)
                            .create();
                    dialog.show();

                    // checkImage runs on a new thread, reading the image_type recorded by the last
                    // grid tap and the request code that decides between append and replace.
                    new Thread(new Runnable() {
                        public void run() {
                            checkImage(images,image_type,requestCode);
                        }
                    }).start();
                }
            }
        }
        else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (null != data && requestCode == REQUEST_CODE_PREVIEW) {
                // A preview result returns the full list left after previewing, which updateUI
                // uses to replace the grid.
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);

                if (images == null) {
                }else {
                    dialog = new LoadingDailog.Builder(context)
                            .setMessage("上传中...")
                            .setCancelable(true)
                            .setCancelOutside(true)
                            .create();
                    dialog.show();

                    new Thread(new Runnable() {
                        public void run() {
                            checkImage(images,image_type,requestCode);
                        }
                    }).start();
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, int position, int viewid) {
        // Records which grid was tapped and its current size and limit before any picker starts,
        // because onActivityResult relies on these fields.
        switch (viewid)
        {
            case R.id.rv_1:
                image_size = list_1.size();
                image_type = "type_1";
                img_count = 1;
                break;
            case R.id.rv_2:
                image_size = list_2.size();
                image_type = "type_2";
                img_count = 1;
                break;
            case R.id.rv_3:
                image_size = list_3.size();
                image_type = "type_3";
                img_count = 4;
                break;
        }
        // Only the add tile opens the chooser; taps on existing images do nothing here.
        if (position == IMAGE_ITEM_ADD) {
            List<String> names = new ArrayList<>();
            names.add("拍照");
            names.add("相册");
            showDialog(new SelectDialog.SelectDialogListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        // Camera mode is started without setting a selection limit.
                        case 0: // 直接调起相机
                            Intent intent1 = new Intent(context, ImageGridActivity.class);
                            intent1.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true); // 是否是直接打开相机
                            startActivityForResult(intent1, REQUEST_CODE_SELECT);
                            break;
                        case 1:
                            //打开选择,本次允许选择的数量
                            ImagePicker.getInstance().setSelectLimit(img_count - image_size);
                            Intent intent = new Intent(context, ImageGridActivity.class);
                            startActivityForResult(intent, REQUEST_CODE_SELECT);
                            break;
                        default:
                            break;
                    }
                }
            }, names);
        }
    }

    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        // Showing a dialog on a finishing activity is skipped; the dialog is still returned to the
        // caller.
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    private void checkImage(ArrayList<ImageItem> images, final String type, final Integer code) {
        // An empty list starts no upload, so the loading dialog is not dismissed by updateUI.
        if (images.size()> 0)
        {
            switch (type)
            {
                case "type_1":
                    // Single-image grids upload only the first returned item, with index 0.
                    uploadImage(images.get(0).path, type, 0, images, code);
                    break;
                case "type_2":
                    uploadImage(images.get(0).path, type, 0, images, code);
                    break;
                case "type_3":
                    //图片去重
                    if (code == REQUEST_CODE_PREVIEW)
                        imageList.clear();
                    // One async request per image; the index travels with it so updateUI can tell
                    // when the callback for the final image arrives.
                    for (int i=0;i < images.size();i++) {
                        uploadImage(images.get(i).path, type, i, images, code);
                    }
                    break;
            }
        }
    }

    private void uploadImage(String path, final String type, final Integer index, final ArrayList<ImageItem> images,final Integer code)
    {
        // MD5.uploadImg builds the request parameters from the local path; the response is handled
        // on the callback below.
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.uploadImg(path)).build().enqueueToString(new StringCallBack() {

            @Override
            public void onSuccess(String imgResult) {
                LogUtil.d(imgResult);
                // Expected reply: a top-level "data" object whose "code" is 0 on success and whose
                // "info.file" holds the stored path. String.valueOf makes the check work whether
                // the code arrives as a number or a string.
                Map map1 = (Map) JSON.parse(imgResult);
                Map map2 = (Map) map1.get("data");
                if (String.valueOf(map2.get("code")).equals("0"))
                {
                    Map info = (Map) map2.get("info");
                    switch (type)
                    {
                        case "type_1":
                            image1 = String.valueOf(info.get("file"));
                            updateUI(context, type, index, images, code);
                            break;
                        case "type_2":
                            image2 = String.valueOf(info.get("file"));
                            updateUI(context, type, index, images, code);
                            break;
                        case "type_3":
                            // Introduction paths are appended, so imageList order follows response
                            // arrival, not picker order.
                            imageList.add(String.valueOf(info.get("file")));
                            updateUI(context, type, index, images, code);
                            break;
                    }
                } else {
                    // A rejected upload shows a toast only for the single-image grids; a rejected
                    // introduction image adds no path and shows nothing.
                    switch (type) {
                        case "type_1":
                            Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
                            break;
                        case "type_2":
                            Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
                            break;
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

    //主线程更新UI
    public void updateUI(Context context, final String type, final Integer index, final ArrayList<ImageItem> images, final Integer code) {
        ((IndustrySubmitActivity)context).runOnUiThread(new Runnable(){
            public void run() {
                switch (type)
                {
                    case "type_1":
                        dialog.dismiss();
                        switch (code)
                        {
                            // A select result adds the picked items to what the grid already
                            // shows; a preview result clears the grid and refills it from the
                            // activity's images field.
                            case REQUEST_CODE_SELECT:
                                list_1.addAll(images);
                                adapter_1.setImages(list_1);
                                break;
                            case REQUEST_CODE_PREVIEW:
                                list_1.clear();
                                list_1.addAll(IndustrySubmitActivity.this.images);
                                adapter_1.setImages(list_1);
                                break;
                        }
                        break;
                    case "type_2":
                        dialog.dismiss();
                        switch (code)
                        {
                            case REQUEST_CODE_SELECT:
                                list_2.addAll(images);
                                adapter_2.setImages(list_2);
                                break;
                            case REQUEST_CODE_PREVIEW:
                                list_2.clear();
                                list_2.addAll(IndustrySubmitActivity.this.images);
                                adapter_2.setImages(list_2);
                                break;
                        }
                        break;
                    case "type_3":
                        // For introduction images the dialog and grid refresh happen only in the
                        // callback carrying the last index, e.g. index 2 of three images,
                        // whichever order the responses arrive in.
                        if (index == images.size() - 1 )
                        {
                            dialog.dismiss();
                            switch (code)
                            {
                                case REQUEST_CODE_SELECT:
                                    list_3.addAll(images);
                                    adapter_3.setImages(list_3);
                                    break;
                                case REQUEST_CODE_PREVIEW:
                                    list_3.clear();
                                    list_3.addAll(IndustrySubmitActivity.this.images);
                                    adapter_3.setImages(list_3);
                                    break;
                            }
                        }
                        break;
                }
            }
        });
    }

    private void addShop() {
        // Numbers the introduction paths from 1, so two paths become {"img_1":"a","img_2":"b"} in
        // image3.
        Map map = new HashMap();
        for (int i=0; i<imageList.size(); i++) {
            map.put("img_" + (i+1), imageList.get(i));
        }
        // With no introduction paths image3 keeps its previous value, initially empty, which the
        // check below rejects.
        if (imageList.size()>0) {
            image3 = JSON.toJSONString(map);
        }
        // Checks run in form order and stop at the first empty item with a prompt; the second
        // name, second phone and edt_shop_yysj fields are not required.
        if (image1.equals(""))
        {
            Toast.makeText(context, "上传店铺主图", Toast.LENGTH_SHORT).show();
            return;
        }
        if (image2.equals(""))
        {
            Toast.makeText(context, "上传营业执照", Toast.LENGTH_SHORT).show();
            return;
        }
        if (image3.equals(""))
        {
            Toast.makeText(context, "上传店铺介绍", Toast.LENGTH_SHORT).show();
            return;
        }
        if (edt_shop_name.getText().toString().equals("")) {
            Toast.makeText(context, "请输入店铺主名称", Toast.LENGTH_SHORT).show();
            return;
        }
        if (edt_shop_phone.getText().toString().equals("")) {
            Toast.makeText(context, "请输入联系电话", Toast.LENGTH_SHORT).show();
            return;
        }
        if (content_edit.getText().toString().equals("")) {
            Toast.makeText(context, "请输入店铺介绍", Toast.LENGTH_SHORT).show();
            return;
        }
        if (edt_shop_dpts.getText().toString().equals("")) {
            Toast.makeText(context, "请输入店铺特色", Toast.LENGTH_SHORT).show();
            return;
        }
        if (ks_time_tv.getText().toString().equals("")) {
            Toast.makeText(context, "请选择营业开始时间", Toast.LENGTH_SHORT).show();
            return;
        }
        if (js_time_tv.getText().toString().equals("")) {
            Toast.makeText(context, "请选择营业时间结束", Toast.LENGTH_SHORT).show();
            return;
        }
        if (txt_ssqy.getText().toString().equals("")) {
            Toast.makeText(context, "请选择所属区域", Toast.LENGTH_SHORT).show();
            return;
        }
        if (shop_dpdz_tv.getText().toString().equals("")) {
            Toast.makeText(context, "点击获取店铺地址", Toast.LENGTH_SHORT).show();
            return;
        }
        // Coordinates are sent joined as "lat,lng", e.g. 30.5 and 114.3 give "30.5,114.3", and
        // hours as "start-end" from the two time views.
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.addShop(o_id, city_id, h_id, edt_shop_name.getText().toString()
                , edt_shop_name_fu.getText().toString(), image1, shop_dpdz_tv.getText().toString()
                , lat + "," + lng, edt_shop_dpts.getText().toString()
                , content_edit.getText().toString(), ks_time_tv.getText() + "-" + js_time_tv.getText(), "", ""
                , image2, edt_shop_phone.getText().toString(), edt_shop_phone1.getText().toString(), "0"
                , "0", image3, context)).build().enqueueToString(new StringCallBack() {

            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                Map map = (Map) JSON.parse(result);
                Map data = (Map) map.get("data");
                // A code of 0 means the application was accepted; any other code shows a failure
                // toast and keeps the form open.
                if (String.valueOf(data.get("code")).equals("0")) {
                    //关闭商家入驻信息页面
                    try {
                        // IndustryActivity.instance is a static reference. Calling finish on it throws
                        // when it is null, and the catch lets the success path go on.
                        IndustryActivity.instance.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //跳转到申请成功页面
                    Toast.makeText(context, "申请成功", Toast.LENGTH_SHORT).show();
                    // On success the result screen opens and this form is finished.
                    Intent intent = new Intent(context, ShopTradeSuccessActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(context, "申请失败", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailed(ErrorInfo errorInfo) {
                LogUtil.d("failed");
                Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onError(ErrorInfo errorInfo) {
                LogUtil.d("error");
                Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getCity() {
        // Fills the picker data; until this succeeds the three option lists stay empty.
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.getCity(this)).build().enqueueToString(new StringCallBack() {

            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                try {
                    // Reads the "data" wrapper and proceeds only when its "code" is "0"; otherwise
                    // the lists are left as they were.
                    JSONObject json = (JSONObject) new JSONObject(result).get("data");
                    if (json.getString("code").equals("0")) {
                        JSONArray info = json.getJSONArray("info");
                        // Provinces are collected in a local list and assigned to the field after
                        // the loop, while the city and district lists are appended to the fields
                        // as each province is read.
                        ArrayList<ProvinceBean> options1Items = new ArrayList<>();
                        for (Integer i = 0; i < info.length(); i++) {
                            JSONObject jo = info.getJSONObject(i);
                            ProvinceBean provinceBean = new ProvinceBean();
                            // Province and city values are the loop index with a level digit
                            // appended, e.g. province index 3 gives "31" and city index 2 gives
                            // "22"; only districts carry a server id.
                            provinceBean.setValue(i.toString()+"1");
                            provinceBean.setText(jo.get("province").toString());
                            ArrayList<MyCityBean> options2Items_01 = new ArrayList<>();
                            ArrayList<ArrayList<AreaBean>> options3Items_01 = new ArrayList<>();
                            JSONArray citys = jo.getJSONArray("city");
                            for (Integer j = 0; j < citys.length(); j++) {
                                JSONObject cj = citys.getJSONObject(j);
                                MyCityBean myCityBean = new MyCityBean();
                                myCityBean.setText(cj.get("city_name").toString());
                                myCityBean.setValue(j.toString()+"2");
                                ArrayList<AreaBean> options3Items_02 = new ArrayList<>();
                                JSONArray districts = cj.getJSONArray("district");
                                for (int k = 0; k < districts.length(); k++) {
                                    JSONObject jd = districts.getJSONObject(k);
                                    AreaBean areaBean = new AreaBean();
                                    areaBean.setText(jd.get("district_name").toString());
                                    // district_id is the value later sent as city_id when the user
                                    // picks this district.
                                    areaBean.setValue(jd.get("district_id").toString());
                                    options3Items_02.add(areaBean);
                                }
                                //三级区
                                myCityBean.setChildren(options3Items_02);
                                //二级市
                                options2Items_01.add(myCityBean);
                                // The same district list is stored both as the city's children and
                                // in the parallel third-level list, so both views show identical
                                // entries.
                                options3Items_01.add(options3Items_02);
                            }
                            //二级市
                            IndustrySubmitActivity.this.options2Items.add(options2Items_01);
                            //一级省
                            provinceBean.setChildren(options2Items_01);
                            //三级区
                            IndustrySubmitActivity.this.options3Items.add(options3Items_01);
                            options1Items.add(provinceBean);
                        }
                        // Replaces the province field only after all provinces are built, keeping
                        // it aligned with the city and district lists by index.
                        IndustrySubmitActivity.this.options1Items = options1Items;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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

    private void ShowPickerView() {// 弹出城市选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = IndustrySubmitActivity.this.options1Items.get(options1).getPickerViewText()
                        + IndustrySubmitActivity.this.options2Items.get(options1).get(options2).getPickerViewText()
                        + IndustrySubmitActivity.this.options3Items.get(options1).get(options2).get(options3).getPickerViewText();
                // Saved so the next opening preselects the same three positions.
                item_option1 = options1;
                item_option2 = options2;
                item_option3 = options3;
                // Only the district's server id is stored as city_id.
                city_id = IndustrySubmitActivity.this.options3Items.get(options1).get(options2).get(options3).getValue();
                IndustrySubmitActivity.this.txt_ssqy.setText(tx);
            }
        }).setTitleText("城市选择")
                .build();
        // The three lists must share indexes: options2Items.get(p) lists the cities of province p
        // and options3Items.get(p).get(c) the districts of that city.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.setSelectOptions(item_option1, item_option2, item_option3);//默认选中项
        pvOptions.show();
    }
}

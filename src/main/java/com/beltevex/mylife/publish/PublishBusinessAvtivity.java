/*
 * An Android screen for composing and posting a red-packet listing. It builds one of two layouts
 * from the "tag" extra and starts a location fix. It lets the user attach images to three grids,
 * each upload starting as soon as images are picked, and fills the filter fields (area, shop,
 * product, age, sex) from list dialogs. insertRed then posts the chosen values, the uploaded file
 * names and the coordinates to WebUtil.DefaultUrl. All steps share the activity's fields, so the
 * order matters: initUI sets context before startLocation uses it, and uploads must finish before
 * the image lists reflect the grids.
 */
package com.beltevex.mylife.publish;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
 * 商家页面
 */

public class PublishBusinessAvtivity extends AppCompatActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener{
    /**
     * Set to this in initUI. Every dialog builder, toast and request here uses it, so nothing that
     * needs it may run before initUI.
     */
    private Context context;
    /**
     * loading belongs to the location fix and uploading to the current image batch. dialog is
     * shared by the shop, product and submit requests, so dismissDialog closes whichever of those
     * last assigned it.
     */
    private LoadingDailog loading,uploading,dialog;
    private LocationClient mLocationClient = null;
    private BDLocationListener myListener = new MyLocationListener();
    /**
     * 0 means no usable fix. The listener treats a 0 coordinate as a failed fix, and insertRed
     * refuses to post while either value is 0.
     */
    private double lat = 0,lng = 0;
    /**
     * Grid contents for the three RecyclerViews. The same list objects are handed to adapter_1..3
     * in initUI, and updateUI mutates them in place before calling setImages.
     */
    private List<ImageItem> selImageList_1 = new ArrayList<>();
    private List<ImageItem> selImageList_2 = new ArrayList<>();
    private List<ImageItem> selImageList_3 = new ArrayList<>();
    /**
     * The limit applies per grid. The picker limit is this minus the grid's current count, so with
     * 4 images shown the picker allows 5 more.
     */
    private int maxImgCount = 9;//允许选择图片最大数
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;
    /**
     * onItemClick treats this position as the add tile and any other position as an existing image
     * to preview.
     */
    public static final int IMAGE_ITEM_ADD = -1;
    private ImagePickerAdapter adapter_1,adapter_2,adapter_3;
    /**
     * image_size and image_type are set by onItemClick from the grid that was tapped. The upload
     * path later reads image_type, which is "type_1", "type_2" or "type_3", to route results to
     * the matching lists.
     */
    private int image_size;
    private String image_type;
    private TextView m_title;
    private RelativeLayout rl_rz;
    /**
     * tag comes from the launching intent: 0 shows one_root_ll and takes the 打卡 branch of
     * insertRed, any other value shows two_root_ll and the 普通 branch. oneTag picks the tab inside
     * the first layout: 0 for 新品, 1 for 回头客.
     */
    private Integer tag = 0,oneTag = 0;
    /**
     * 0 shows the total and count inputs and makes insertRed validate them. 1 hides them and
     * leaves total and num at "0", which later skips payment.
     */
    private Integer red_have_index = 1;//红包数量是否有限制
    private LinearLayout one_root_ll,two_root_ll;
    private RadioButton one_sex_rb1,one_sex_rb2,one_sex_rb3,two_sex_rb1,two_sex_rb2,two_sex_rb3,three_red_rb1,three_red_rb2;
    private LinearLayout one_ll,two_ll,one_main_ll,two_main_ll,three_red_total_ll,three_red_num_ll,one_dy_ll,two_dy_ll,three_dy_ll,one_dp_ll,two_dp_ll,one_age_ll,two_age_ll,one_cp_ll,two_cp_ll;
    private TextView one_tv,two_tv,one_glcp_tv,two_glcp_tv,one_glage_tv,two_glage_tv,one_gldy_tv,two_gldy_tv,three_gldy_tv,one_gldp_tv,two_gldp_tv;
    private ImageView one_iv,two_iv,three_red_total_line,three_red_num_line;
    private EditText one_red_total_edit,one_red_num_edit,one_content_edit,two_content_edit,two_xznum_edit,three_red_total_edit,three_red_num_edit,three_content_edit;
    private RecyclerView one_rv,two_rv,three_rv;
    /**
     * "0" means nothing chosen. showDialog_cp and insertRed check the shop ids for "0" before
     * going on, and the other "0" values are posted as they are to mean unrestricted.
     */
    private String shop_id_1 = "0", shop_id_2 = "0";
    private String product_id_1 = "0", product_id_2 = "0";
    private String age_1 = "0", age_2 = "0";
    private String sex_1 = "0", sex_2 = "0";
    /**
     * Area codes written by showDialog_dy: "0" for no limit, a distance in metres such as "2000",
     * or "1" and "2" for 本区 and 本市.
     */
    private String area_1 = "0", area_2 = "0", area_3 = "0";
    /**
     * Filled from the address of the latest location report and posted with the listing. They stay
     * "" until a report arrives.
     */
    private String city = "",addr = "",qu = "";
    /**
     * Server file names from successful uploads, appended in the order the answers arrive.
     * insertRed numbers them img_1, img_2 and so on, in that order.
     */
    private List<String> imageList_1 = new ArrayList<>();
    private List<String> imageList_2 = new ArrayList<>();
    private List<String> imageList_3 = new ArrayList<>();
    /**
     * The list from the last picker or preview result. onActivityResult writes it and the
     * background thread hands it to checkImage.
     */
    ArrayList<ImageItem> images = null;
    /**
     * Upload answers still awaited for the batch being uploaded; the last of them commits it.
     */
    private int uploads = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_business);
        // initUI must come first: it assigns context, which startLocation passes to the location
        // client and its loading dialog.
        initUI();
        startLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A screen closed before any fix arrived still has its client scanning: it is stopped
        // here and the listener removed.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(myListener);
        }
    }


    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker's select flow answers with RESULT_CODE_ITEMS and the preview screen with
        // RESULT_CODE_BACK. Any other result code leaves the grids and upload lists untouched.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                // The picker returns only the newly chosen images under EXTRA_RESULT_ITEMS. They
                // are uploaded off the UI thread, and the dialog shown here is closed by the last
                // answer of the batch.
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null) {
                    if (data != null && requestCode == REQUEST_CODE_SELECT) {
                        images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                        if (images != null) {
                            uploading = new LoadingDailog.Builder(context)
                                    .setMessage("上传中...")
                                    .setCancelable(true)
                                    .setCancelOutside(true)
                                    .create();
                            uploading.show();
                            // checkImage only clears upload lists and enqueues requests on this
                            // thread. Every grid change reaches the main thread through updateUI's
                            // runOnUiThread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    checkImage(images,image_type,requestCode);
                                }
                            }).start();
                        }
                    }
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                // The preview screen returns the whole remaining list under EXTRA_IMAGE_ITEMS,
                // possibly empty. Only null is rejected here, so an empty list still reaches
                // checkImage and empties the grid.
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                if (images != null) {
                    uploading = new LoadingDailog.Builder(context)
                            .setMessage("上传中...")
                            .setCancelable(true)
                            .setCancelOutside(true)
                            .create();
                    uploading.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            checkImage(images,image_type,requestCode);
                        }
                    }).start();
                }
            }
        }
    }

    private void initUI() {
        context = this;
        // getExtras() is null when the intent carries no extras, so callers must start this screen
        // with a "tag" extra. A bundle without that key yields 0 and the first layout.
        tag = getIntent().getExtras().getInt("tag");

        m_title=(TextView) findViewById(R.id.top_text);
        m_title.setText("发布信息");
        rl_rz=(RelativeLayout) findViewById(R.id.rl_rz);

        one_root_ll=(LinearLayout) findViewById(R.id.one_root_ll);
        two_root_ll=(LinearLayout) findViewById(R.id.two_root_ll);

        // Only one root layout is visible. Views in the hidden one are still looked up and wired
        // below, but insertRed ignores them for the other tag.
        one_root_ll.setVisibility(tag == 0 ? View.VISIBLE : View.GONE);
        two_root_ll.setVisibility(tag == 0 ? View.GONE : View.VISIBLE);

        one_ll=(LinearLayout) findViewById(R.id.one_ll);
        two_ll=(LinearLayout) findViewById(R.id.two_ll);

        one_iv=(ImageView) findViewById(R.id.one_iv);
        two_iv=(ImageView) findViewById(R.id.two_iv);

        one_tv=(TextView) findViewById(R.id.one_tv);
        two_tv=(TextView) findViewById(R.id.two_tv);

        one_main_ll=(LinearLayout) findViewById(R.id.one_main_ll);
        two_main_ll=(LinearLayout) findViewById(R.id.two_main_ll);

        one_dy_ll=(LinearLayout) findViewById(R.id.one_dy_ll);
        two_dy_ll=(LinearLayout) findViewById(R.id.two_dy_ll);
        three_dy_ll=(LinearLayout) findViewById(R.id.three_dy_ll);
        one_dp_ll=(LinearLayout) findViewById(R.id.one_dp_ll);
        two_dp_ll=(LinearLayout) findViewById(R.id.two_dp_ll);
        one_age_ll=(LinearLayout) findViewById(R.id.one_age_ll);
        two_age_ll=(LinearLayout) findViewById(R.id.two_age_ll);
        one_cp_ll=(LinearLayout) findViewById(R.id.one_cp_ll);
        two_cp_ll=(LinearLayout) findViewById(R.id.two_cp_ll);

        one_glcp_tv=(TextView) findViewById(R.id.one_glcp_tv);
        two_glcp_tv=(TextView) findViewById(R.id.two_glcp_tv);
        one_glage_tv=(TextView) findViewById(R.id.one_glage_tv);
        two_glage_tv=(TextView) findViewById(R.id.two_glage_tv);
        one_gldy_tv=(TextView) findViewById(R.id.one_gldy_tv);
        two_gldy_tv=(TextView) findViewById(R.id.two_gldy_tv);
        three_gldy_tv=(TextView) findViewById(R.id.three_gldy_tv);
        one_gldp_tv=(TextView) findViewById(R.id.one_gldp_tv);
        two_gldp_tv=(TextView) findViewById(R.id.two_gldp_tv);

        one_rv=(RecyclerView) findViewById(R.id.one_rv);
        two_rv=(RecyclerView) findViewById(R.id.two_rv);
        three_rv=(RecyclerView) findViewById(R.id.three_rv);

        one_sex_rb1=(RadioButton) findViewById(R.id.one_sex_rb1);
        one_sex_rb2=(RadioButton) findViewById(R.id.one_sex_rb2);
        one_sex_rb3=(RadioButton) findViewById(R.id.one_sex_rb3);
        two_sex_rb1=(RadioButton) findViewById(R.id.two_sex_rb1);
        two_sex_rb2=(RadioButton) findViewById(R.id.two_sex_rb2);
        two_sex_rb3=(RadioButton) findViewById(R.id.two_sex_rb3);

        three_red_rb1=(RadioButton) findViewById(R.id.three_red_rb1);
        three_red_rb2=(RadioButton) findViewById(R.id.three_red_rb2);

        one_red_total_edit=(EditText) findViewById(R.id.one_red_total_edit);
        three_red_total_edit=(EditText) findViewById(R.id.three_red_total_edit);
        one_red_num_edit=(EditText) findViewById(R.id.one_red_num_edit);
        three_red_num_edit=(EditText) findViewById(R.id.three_red_num_edit);

        one_content_edit=(EditText) findViewById(R.id.one_content_edit);
        two_content_edit=(EditText) findViewById(R.id.two_content_edit);
        three_content_edit=(EditText) findViewById(R.id.three_content_edit);
        two_xznum_edit=(EditText) findViewById(R.id.two_xznum_edit);

        three_red_total_ll=(LinearLayout) findViewById(R.id.three_red_total_ll);
        three_red_num_ll=(LinearLayout) findViewById(R.id.three_red_num_ll);
        three_red_total_line=(ImageView) findViewById(R.id.three_red_total_line);
        three_red_num_line=(ImageView) findViewById(R.id.three_red_num_line);

        //红包图片调用相机或相册
        selImageList_1.clear();
        // Each adapter gets its own RecyclerView id as viewId, and all three report to this
        // activity. onItemClick switches on that id to tell the grids apart.
        adapter_1 = new ImagePickerAdapter(this, selImageList_1, maxImgCount, one_rv.getId());
        adapter_1.setOnItemClickListener(this);
        // Four columns, so up to nine images fill three rows of the grid.
        one_rv.setLayoutManager(new GridLayoutManager(this, 4));
        one_rv.setHasFixedSize(true);
        one_rv.setAdapter(adapter_1);
        selImageList_2.clear();
        adapter_2 = new ImagePickerAdapter(this, selImageList_2, maxImgCount, two_rv.getId());
        adapter_2.setOnItemClickListener(this);
        two_rv.setLayoutManager(new GridLayoutManager(this, 4));
        two_rv.setHasFixedSize(true);
        two_rv.setAdapter(adapter_2);
        selImageList_3.clear();
        adapter_3 = new ImagePickerAdapter(this, selImageList_3, maxImgCount, three_rv.getId());
        adapter_3.setOnItemClickListener(this);
        three_rv.setLayoutManager(new GridLayoutManager(this, 4));
        three_rv.setHasFixedSize(true);
        three_rv.setAdapter(adapter_3);

        // This is the only submit path. insertRed validates the fields and returns early with a
        // toast when any check fails.
        rl_rz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertRed();
            }
        });

        // Switching tabs only changes oneTag and visibility. Values typed on the hidden tab are
        // kept but ignored by insertRed.
        one_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oneTag = 0;
                two_iv.setVisibility(View.GONE);
                one_iv.setVisibility(View.VISIBLE);
                one_tv.setTextColor(ContextCompat.getColor(context,R.color.red));
                two_tv.setTextColor(ContextCompat.getColor(context,R.color.black));
                one_main_ll.setVisibility(View.VISIBLE);
                two_main_ll.setVisibility(View.GONE);
            }
        });

        two_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oneTag = 1;
                one_iv.setVisibility(View.GONE);
                two_iv.setVisibility(View.VISIBLE);
                two_tv.setTextColor(ContextCompat.getColor(context,R.color.red));
                one_tv.setTextColor(ContextCompat.getColor(context,R.color.black));
                two_main_ll.setVisibility(View.VISIBLE);
                one_main_ll.setVisibility(View.GONE);
            }
        });

        // Sex values posted: "0" for unrestricted, otherwise the literal 男 or 女 string.
        one_sex_rb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex_1 = "0";
            }
        });
        one_sex_rb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex_1 = "男";
            }
        });
        one_sex_rb3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex_1 = "女";
            }
        });

        two_sex_rb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex_2 = "0";
            }
        });
        two_sex_rb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex_2 = "男";
            }
        });
        two_sex_rb3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex_2 = "女";
            }
        });

        // Limited mode: the total and count inputs appear and are validated on submit.
        three_red_rb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                red_have_index = 0;
                three_red_total_ll.setVisibility(View.VISIBLE);
                three_red_total_line.setVisibility(View.VISIBLE);
                three_red_num_ll.setVisibility(View.VISIBLE);
                three_red_num_line.setVisibility(View.VISIBLE);
            }
        });
        three_red_rb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                red_have_index = 1;
                three_red_total_ll.setVisibility(View.GONE);
                three_red_total_line.setVisibility(View.GONE);
                three_red_num_ll.setVisibility(View.GONE);
                three_red_num_line.setVisibility(View.GONE);
            }
        });

        // The number passed chooses which area field and label the dialog writes: 1 and 2 for the
        // tabs of the first layout, 3 for the second layout.
        one_dy_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog_dy(1);
            }
        });

        two_dy_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog_dy(2);
            }
        });

        three_dy_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog_dy(3);
            }
        });

        // There are only two shop selectors. The second layout posts shop_id "0".
        one_dp_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog_dp(1);
            }
        });

        two_dp_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog_dp(2);
            }
        });

        one_age_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog_age(1);
            }
        });

        two_age_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog_age(2);
            }
        });

        // showDialog_cp toasts and returns until a shop has been chosen for the same tab.
        one_cp_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog_cp(1);
            }
        });

        two_cp_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog_cp(2);
            }
        });
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // Each call replaces mLocationClient. A retry is offered only after the listener stopped
        // the previous client and closed its loading dialog; onDestroy stops the current one.
        mLocationClient = new LocationClient(context);

        // The listener is registered before start(), so the first report, success or failure,
        // reaches MyLocationListener.
        mLocationClient.registerLocationListener(myListener);

        // The options must be set on this client before start() for the scan interval and address
        // lookup to apply.
        initLocation();

        mLocationClient.start();

        // The listener dismisses this dialog on the first report. Cancelling it by a tap outside
        // only hides it and leaves the client running until a report or onDestroy.
        loading = new LoadingDailog.Builder(context)
                .setMessage("定位中...")
                .setCancelable(true)
                .setCancelOutside(true)
                .create();
        loading.show();
    }

    /**
     * 选择地域
     */
    private void showDialog_dy(final Integer type){
        // The chosen index maps to area codes: 0 gives "0", 1 to 4 give metres, 5 gives "1" and 6
        // gives "2". For example "4km" is index 3 and stores "4000".
        final String[] items = {"不限制","1km","2km","4km","8km","本区","本市"};

        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle("限制地域");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // type 1 to 3 picks the label and field to write. Any other value changes nothing.
                switch (type){
                    case 1:
                        one_gldy_tv.setText(items[which]);
                        switch (which){
                            case 0:
                                area_1 = "0";
                                break;
                            case 1:
                                area_1 = "1000";
                                break;
                            case 2:
                                area_1 = "2000";
                                break;
                            case 3:
                                area_1 = "4000";
                                break;
                            case 4:
                                area_1 = "8000";
                                break;
                            case 5:
                                area_1 = "1";
                                break;
                            case 6:
                                area_1 = "2";
                                break;
                        }
                        break;
                    case 2:
                        two_gldy_tv.setText(items[which]);
                        switch (which){
                            case 0:
                                area_2 = "0";
                                break;
                            case 1:
                                area_2 = "1000";
                                break;
                            case 2:
                                area_2 = "2000";
                                break;
                            case 3:
                                area_2 = "4000";
                                break;
                            case 4:
                                area_2 = "8000";
                                break;
                            case 5:
                                area_2 = "1";
                                break;
                            case 6:
                                area_2 = "2";
                                break;
                        }
                        break;
                    case 3:
                        three_gldy_tv.setText(items[which]);
                        switch (which){
                            case 0:
                                area_3 = "0";
                                break;
                            case 1:
                                area_3 = "1000";
                                break;
                            case 2:
                                area_3 = "2000";
                                break;
                            case 3:
                                area_3 = "4000";
                                break;
                            case 4:
                                area_3 = "8000";
                                break;
                            case 5:
                                area_3 = "1";
                                break;
                            case 6:
                                area_3 = "2";
                                break;
                        }
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * 选择年龄
     */
    private void showDialog_age(final Integer type){
        // The chosen label is stored as it stands, for example "20-30", except 不限制, which becomes
        // "0".
        final String[] items = {"不限制","10-20","20-30","30-40","40-50","50-60"};

        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle("限制年龄");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String str = items[which];
                switch (type){
                    case 1:
                        one_glage_tv.setText(str);
                        age_1 = str.equals("不限制") ? "0" : str;
                        break;
                    case 2:
                        two_glage_tv.setText(items[which]);
                        age_2 = str.equals("不限制") ? "0" : str;
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * 选择店铺
     */
    private void showDialog_dp(final Integer type){
        // Assigning the shared dialog field here is what lets dismissDialog close this spinner on
        // failure.
        dialog = new LoadingDailog.Builder(context)
                .setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(true)
                .create();
        dialog.show();
        // The answer is expected as JSON whose "data" object holds "code" and "info". A "code" of
        // "0" with a non-empty info list opens checkDp; anything else shows a toast.
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getMyShop("0",context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.d(result);
                        dialog.dismiss();
                        // The spinner is dismissed before parsing, so the dismissDialog calls
                        // below only add the toast.
                        Map<String,Object> data = (Map<String, Object>) JSON.parse(result);

                        Map<String,Object> mapCode = (Map<String, Object>) data.get("data");

                        // String.valueOf makes a numeric 0 and a string "0" compare alike.
                        String code = String.valueOf(mapCode.get("code"));

                        if (code.equals("0")){
                            List<Map<String,Object>> info = (List<Map<String, Object>>) mapCode.get("info");

                            if (info != null && info.size() > 0){
                                checkDp(info,type);
                            }else{
                                dismissDialog("暂无店铺");
                            }
                        }else{
                            dismissDialog("暂无店铺");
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
     * 检查店铺
     */
    private void checkDp(final List<Map<String,Object>> info, final Integer type){
        // items is filled in the same order as info, so the clicked index also selects the
        // matching shop_id. A missing shop_name shows as the text "null".
        final String[] items = new String[info.size()];

        for (int i = 0; i < info.size(); i++){
            items[i] = String.valueOf(info.get(i).get("shop_name"));
        }

        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle("关联店铺");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (type){
                    case 1:
                        one_gldp_tv.setText(items[which]);
                        // The id is kept as text, for example a numeric 12 becomes "12". This is
                        // what showDialog_cp and insertRed later check against "0".
                        shop_id_1 = String.valueOf(info.get(which).get("shop_id"));
                        break;
                    case 2:
                        two_gldp_tv.setText(items[which]);
                        shop_id_2 = String.valueOf(info.get(which).get("shop_id"));
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * 选择产品
     */
    private void showDialog_cp(final Integer type){
        final String shop_id;
        final String proType;
        // Tab 1 asks for products with proType "2", tab 2 with "1". Both values go to
        // MD5.getShopProduct as they are.
        if (type ==1){
            if (shop_id_1.equals("0")){
                Toast.makeText(context,"请先选择店铺",Toast.LENGTH_SHORT).show();
                return;
            }else{
                shop_id = shop_id_1;
                proType = "2";
            }
        }else{
            if (shop_id_2.equals("0")){
                Toast.makeText(context,"请先选择店铺",Toast.LENGTH_SHORT).show();
                return;
            }else{
                shop_id = shop_id_2;
                proType = "1";
            }
        }

        dialog = new LoadingDailog.Builder(context)
                .setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(true)
                .create();
        dialog.show();
        // The answer is parsed the same way as in showDialog_dp. A code "0" with a non-empty info
        // list opens checkCp.
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getShopProduct(shop_id,proType,context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.d(result);
                        dialog.dismiss();
                        Map<String,Object> data = (Map<String, Object>) JSON.parse(result);

                        Map<String,Object> mapCode = (Map<String, Object>) data.get("data");

                        String code = String.valueOf(mapCode.get("code"));

                        if (code.equals("0")){
                            List<Map<String,Object>> info = (List<Map<String, Object>>) mapCode.get("info");

                            if (info != null && info.size() > 0){
                                checkCp(info,type);
                            }else{
                                dismissDialog("暂无产品");
                            }
                        }else{
                            dismissDialog("暂无产品");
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
     * 检查产品
     */
    private void checkCp(final List<Map<String,Object>> info, final Integer type){
        // Parallel to info, like checkDp, so index which gives the product_id for the clicked
        // product_name.
        final String[] items = new String[info.size()];

        for (int i = 0; i < info.size(); i++){
            items[i] = String.valueOf(info.get(i).get("product_name"));
        }

        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle("关联产品");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (type){
                    case 1:
                        one_glcp_tv.setText(items[which]);
                        // Tab 1 posts this as product_id. Tab 2 stores it in product_id_2, which
                        // insertRed posts as freeProductId.
                        product_id_1 = String.valueOf(info.get(which).get("product_id"));
                        break;
                    case 2:
                        two_glcp_tv.setText(items[which]);
                        product_id_2 = String.valueOf(info.get(which).get("product_id"));
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * dialog is null until the first request or submit creates it. The toast is shown either way.
     */
    private void dismissDialog(String msg){
        if (dialog != null)
            dialog.dismiss();
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * 设置连接参数
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy
        );//设置定位模式为高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        option.setScanSpan(1000);//设置发起定位请求的间隔，单位ms
        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(false);//gps有效时不按1S1次频率输出GPS结果
        option.setIsNeedLocationDescribe(false);//不需要位置语义化结果
        option.setIsNeedLocationPoiList(true);//需要POI结果
        option.setIgnoreKillProcess(true);//stop的时候不杀死定位进程
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);//不过滤gps仿真结果

        // The options apply to the client just created. startLocation calls this between
        // registering the listener and start().
        mLocationClient.setLocOption(option);
    }

    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Every report overwrites lat, lng, addr, city and qu, including a failed one. After a
            // failed fix insertRed therefore sees 0 and refuses to post.
            lat = location.getLatitude();
            lng = location.getLongitude();
            Address address = location.getAddress();
            addr = address.address;
            city = address.city;
            qu = address.district;

            // Failed fixes are also reported with 0 coordinates. Either way the first report closes
            // the loading dialog and stops the client, which would otherwise call back every
            // 1000 ms, as set by setScanSpan; after a failure the user is asked once to retry.
            if (lat != 0 && lng != 0){
                loading.dismiss();
                mLocationClient.stop();
            }else{
                loading.dismiss();
                mLocationClient.stop();
                errorLocation();
            }
        }
    }

    /**
     * 定位失败dialog
     */
    private void errorLocation(){
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("定位失败，是否重新定位?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A retry builds a fresh client and loading dialog through startLocation,
                        // replacing mLocationClient.
                        startLocation();
                    }
                })
                .setNegativeButton("取消",null)
                .show();
    }

    @Override
    public void onItemClick(View view, int position, int viewId) {
        // Records which grid was tapped before any dialog opens. onActivityResult and checkImage
        // later depend on image_type. An unknown id leaves the previous values in place.
        switch (viewId) {
            case R.id.one_rv:
                image_size = selImageList_1.size();
                image_type = "type_1";
                break;
            case R.id.two_rv:
                image_size = selImageList_2.size();
                image_type = "type_2";
                break;
            case R.id.three_rv:
                image_size = selImageList_3.size();
                image_type = "type_3";
                break;
        }
        if (position == IMAGE_ITEM_ADD) {
            final List<String> names = new ArrayList<>();
            names.add("拍照");
            names.add("相册");
            showDialog(new SelectDialog.SelectDialogListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0: // 直接调起相机
                            // Worked limit: with 4 images in the tapped grid, setSelectLimit(9 -
                            // 4) allows 5 more.
                            ImagePicker.getInstance().setSelectLimit(maxImgCount - image_size);
                            Intent intent = new Intent(context, ImageGridActivity.class);
                            intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true);
                            startActivityForResult(intent, REQUEST_CODE_SELECT);
                            break;
                        case 1:
                            //打开选择
                            ImagePicker.getInstance().setSelectLimit(maxImgCount - image_size);
                            Intent intentPhoto = new Intent(context, ImageGridActivity.class);
                            // Both choices open ImageGridActivity with REQUEST_CODE_SELECT. Only
                            // the camera choice sets EXTRAS_TAKE_PICKERS.
                            startActivityForResult(intentPhoto, REQUEST_CODE_SELECT);
                            break;
                        default:
                            break;
                    }
                }
            }, names);
        } else {
            // The preview gets the tapped grid's current images and the tapped position. Its
            // result comes back as RESULT_CODE_BACK with REQUEST_CODE_PREVIEW.
            Intent intent = new Intent(this, ImagePreviewDelActivity.class);
            switch (viewId) {
                case R.id.one_rv:
                    intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, (ArrayList<ImageItem>) adapter_1.getImages());
                    break;
                case R.id.two_rv:
                    intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, (ArrayList<ImageItem>) adapter_2.getImages());
                    break;
                case R.id.three_rv:
                    intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, (ArrayList<ImageItem>) adapter_3.getImages());
                    break;
            }
            intent.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
            // EXTRA_FROM_ITEMS is set to true for the preview launch.
            intent.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
            startActivityForResult(intent, REQUEST_CODE_PREVIEW);
        }
    }

    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle,
                listener, names);
        // Skips show() when the activity is finishing but still returns the dialog.
        if (!isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * 检查图片上传进度
     */
    private void checkImage(ArrayList<ImageItem> images, final String type, final Integer requestCode){
        // The counter is set to the batch size before any request is sent, so updateUI can count
        // answers down. With 3 images, answers take it to 2, 1 and 0, and the third answer commits
        // the batch.
        uploads = images.size();
        // A select result with no images sends nothing. A preview result goes on even when empty,
        // so the deletion of every image can be committed.
        if (images.size() > 0 || requestCode == REQUEST_CODE_PREVIEW){
            // A preview result carries every remaining image (none when all were deleted there),
            // so the uploaded file list for that grid is emptied and the whole list is uploaded
            // again. A picker result keeps earlier uploads and only adds new ones.
            if (requestCode == REQUEST_CODE_PREVIEW){
                // 预览返回的是完整列表，重新上传前清空对应的已上传列表
                if ("type_1".equals(type)){
                    imageList_1.clear();
                } else if ("type_2".equals(type)){
                    imageList_2.clear();
                } else if ("type_3".equals(type)){
                    imageList_3.clear();
                }
            }
            for (int i = 0; i < images.size(); i++){
                // Each upload gets its index in items, so a failed answer can null exactly that
                // slot.
                uploadImage(images.get(i).path,i,images,type,requestCode);
            }
            // With no image left there is no answer to wait for: the emptied grid is committed now.
            if (images.size() == 0) updateUI(context,-1,images,type,requestCode);
        }
    }

    /**
     * 上传图片
     */
    private void uploadImage(String path, final Integer index, final ArrayList<ImageItem> items, final String type, final Integer requestCode){
        // The request parameters come from MD5.uploadImg for this file path. The answer is parsed
        // like the other requests, with info.file holding the stored name.
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.uploadImg(path))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.d(result);

                        Map<String,Object> data = (Map<String, Object>) JSON.parse(result);

                        Map<String,Object> mapCode = (Map<String, Object>) data.get("data");

                        String code = String.valueOf(mapCode.get("code"));

                        // On code "0" the file name is appended to the list for this grid, then
                        // the answer is counted.
                        if (code.equals("0")){
                            Map<String,Object> info = (Map<String, Object>) mapCode.get("info");

                            switch (type){
                                case  "type_1":
                                    // The file name is added in arrival order, so img_N numbering
                                    // in insertRed follows the order the answers arrive rather
                                    // than the grid order.
                                    imageList_1.add(String.valueOf(info.get("file")));
                                    updateUI(context,index,items,type,requestCode);
                                    break;
                                case  "type_2":
                                    imageList_2.add(String.valueOf(info.get("file")));
                                    updateUI(context,index,items,type,requestCode);
                                    break;
                                case  "type_3":
                                    imageList_3.add(String.valueOf(info.get("file")));
                                    updateUI(context,index,items,type,requestCode);
                                    break;
                            }
                        }else{
                            // A rejected image is left out of the grid, as its file is left out
                            // of the list. Its answer still counts towards the batch.
                            items.set(index, null);
                            updateUI(context,index,items,type,requestCode);
                        }
                    }

                    @Override
                    public void onFailed(ErrorInfo errorInfo) {
                        LogUtil.d("failed");
                        Toast.makeText(context,"网络错误",Toast.LENGTH_SHORT).show();
                        // A network failure shows a toast for each failed image, drops that image
                        // from the batch and still counts towards the batch total.
                        items.set(index, null);
                        updateUI(context,index,items,type,requestCode);
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        LogUtil.d("error");
                        // An error is handled exactly like a failure.
                        onFailed(errorInfo);
                    }
                });
    }

    /**
     * 更新UI
     */
    public void updateUI(Context context, final Integer index, final ArrayList<ImageItem> items, final String type, final Integer requestCode) {
        ((PublishBusinessAvtivity)context).runOnUiThread (new Runnable(){
            // Uploads answer in any order. Only the last answer of the batch, whichever image it
            // is for, commits the batch to the grid, without the images whose upload failed.
            public void run(){
                // last is true when this answer takes the counter to 0 or below. An empty preview
                // batch starts at 0 and reaches -1, so it commits at once.
                boolean last = --uploads <= 0;
                // Nulls are removed only on the last answer. Removing them earlier would shift
                // indexes that pending answers still use for items.set.
                if (last) items.removeAll(Collections.singleton(null));
                switch (type){
                    case  "type_1":
                        if (last){
                            uploading.dismiss();
                            //添加图片展示
                            switch (requestCode){
                                case REQUEST_CODE_SELECT:
                                    // A select result appends to the grid. The preview case below
                                    // replaces the grid with the returned list.
                                    selImageList_1.addAll(items);
                                    // setImages receives the grid's own list object, the same one
                                    // the adapter was built with.
                                    adapter_1.setImages(selImageList_1);
                                    break;
                                case REQUEST_CODE_PREVIEW:
                                    //预览图片展示
                                    selImageList_1.clear();
                                    selImageList_1.addAll(items);
                                    adapter_1.setImages(selImageList_1);
                                    break;
                            }
                        }
                        break;
                    case  "type_2":
                        if (last){
                            uploading.dismiss();
                            //添加图片展示
                            switch (requestCode){
                                case REQUEST_CODE_SELECT:
                                    selImageList_2.addAll(items);
                                    adapter_2.setImages(selImageList_2);
                                    break;
                                case REQUEST_CODE_PREVIEW:
                                    //预览图片展示
                                    selImageList_2.clear();
                                    selImageList_2.addAll(items);
                                    adapter_2.setImages(selImageList_2);
                                    break;
                            }
                        }
                        break;
                    case  "type_3":
                        if (last){
                            uploading.dismiss();
                            //添加图片展示
                            switch (requestCode){
                                case REQUEST_CODE_SELECT:
                                    selImageList_3.addAll(items);
                                    adapter_3.setImages(selImageList_3);
                                    break;
                                case REQUEST_CODE_PREVIEW:
                                    //预览图片展示
                                    selImageList_3.clear();
                                    selImageList_3.addAll(items);
                                    adapter_3.setImages(selImageList_3);
                                    break;
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * 提交红包
     */
    private void insertRed(){
        // Posting needs a fix. A 0 coordinate, including one left by a failed report, stops here
        // with a toast.
        if (lat == 0 || lng == 0){
            Toast.makeText(context,"定位失败",Toast.LENGTH_SHORT).show();
        }else{
            // Sent as "lat,lng" using Java's double text, for example "30.5,114.25".
            String location = lat + "," + lng;
            // total, num, xzNumber and freeProductId default to "0" and keep it unless a branch
            // below overwrites them.
            String total = "0",num = "0",area,shop_id,product_id,sex,age,content,image,xzNumber = "0",freeProductId = "0";

            if (tag == 0){ // 打卡
                if (oneTag == 0){ // 新品
                    // Raw text from the inputs. Only "" and "0" are rejected below, so a value
                    // such as "0.0" passes the check.
                    total = one_red_total_edit.getText().toString();
                    num = one_red_num_edit.getText().toString();
                    area = area_1;
                    shop_id = shop_id_1;
                    product_id = product_id_1;
                    sex = sex_1;
                    age = age_1;
                    content = one_content_edit.getText().toString().equals("") ? "" : one_content_edit.getText().toString();

                    Map<String,String> map = new HashMap<>();

                    if (imageList_1.size() > 0){
                        for (int i = 0; i < imageList_1.size(); i++){
                            // Example: files a and b become the map img_1 → a and img_2 → b,
                            // serialized as JSON.
                            map.put("img_" + (i + 1),imageList_1.get(i));
                        }
                    }

                    // "{}" is posted when this grid has no uploaded files.
                    image = imageList_1.size() > 0 ? JSON.toJSONString(map) : "{}";

                    // Checks run in this order: shop, amount, count, content. The first that fails
                    // shows a toast and returns before any request is sent.
                    if (shop_id.equals("0")){
                        Toast.makeText(context,"请先选择店铺",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (total.equals("") || total.equals("0")){
                        Toast.makeText(context,"请先设置红包金额",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (num.equals("") || num.equals("0")){
                        Toast.makeText(context,"请先设置红包数量",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (content.equals("")){
                        Toast.makeText(context,"请先输入内容",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else{ // 回头客
                    area = area_2;
                    shop_id = shop_id_2;
                    // This tab posts product_id "0" and sends the chosen product as freeProductId
                    // instead.
                    product_id = "0";
                    freeProductId = product_id_2;
                    sex = sex_2;
                    age = age_2;
                    // The input is read only when a product was chosen. Without one, the check
                    // below returns first, so reaching the next check means the text was read.
                    xzNumber = freeProductId.equals("0") ? "0":two_xznum_edit.getText().toString();
                    content = two_content_edit.getText().toString().equals("") ? "" : two_content_edit.getText().toString();

                    Map<String,String> map = new HashMap<>();

                    if (imageList_2.size() > 0){
                        for (int i = 0; i < imageList_2.size(); i++){
                            map.put("img_" + (i + 1),imageList_2.get(i));
                        }
                    }

                    image = imageList_2.size() > 0 ? JSON.toJSONString(map) : "{}";

                    if (freeProductId.equals("0")){
                        Toast.makeText(context,"请选择免费产品",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (xzNumber.equals("")){
                        Toast.makeText(context,"请输入免费产品得数量",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (content.equals("")){
                        Toast.makeText(context,"请先输入内容",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }else{ // 普通
                // Only limited mode, red_have_index 0, reads the amount and count. Mode 1 leaves
                // both at "0".
                if (red_have_index == 0){
                    total = three_red_total_edit.getText().toString();
                    num = three_red_num_edit.getText().toString();
                }
                area = area_3;
                // The 普通 branch always posts "0" for shop, product, sex and age.
                shop_id = "0";
                product_id = "0";
                sex = "0";
                age = "0";
                content = three_content_edit.getText().toString().equals("") ? "" : three_content_edit.getText().toString();

                Map<String,String> map = new HashMap<>();

                if (imageList_3.size() > 0){
                    for (int i = 0; i < imageList_3.size(); i++){
                        map.put("img_" + (i + 1),imageList_3.get(i));
                    }
                }

                image = imageList_3.size() > 0 ? JSON.toJSONString(map) : "{}";

                if (red_have_index == 0){
                    if (total.equals("") || total.equals("0")){
                        Toast.makeText(context,"请先设置红包金额",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (num.equals("") || num.equals("0")){
                        Toast.makeText(context,"请先设置红包数量",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (content.equals("")){
                    Toast.makeText(context,"请先输入内容",Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Reusing the shared dialog field lets dismissDialog close this spinner on failure or
            // on a non-zero code.
            dialog = new LoadingDailog.Builder(context)
                    .setMessage("正在创建红包订单...")
                    .setCancelable(true)
                    .setCancelOutside(true)
                    .create();
            dialog.show();

            // total is reassigned above, so the callback needs this final copy.
            final String finalTotal = total;
            OkHttpRequest.post(WebUtil.DefaultUrl)
                    .params(MD5.getSaveRed(tag == 0 ? "1" : "2",total,num,area,shop_id,product_id,xzNumber,sex,age,content,image,
                            location,addr,city,qu,
                            freeProductId,context))
                    .build()
                    .enqueueToString(new StringCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtil.d(result);
                            dialog.dismiss();
                            Map<String,Object> data = (Map<String, Object>) JSON.parse(result);

                            Map<String,Object> mapCode = (Map<String, Object>) data.get("data");

                            String code = String.valueOf(mapCode.get("code"));

                            // info is read before code is checked, but it is used only on the
                            // success path.
                            Map<String,Object> info = (Map<String, Object>) mapCode.get("info");

                            if (code.equals("0")){
                                // total stays "0" for the 回头客 branch and for the 普通 branch when
                                // red_have_index is 1. Those posts skip payment, return to
                                // MainActivity and finish this screen. Any other total opens
                                // PaymentActivity with the server's order id and number,
                                // and this screen stays on the back stack.
                                if (!finalTotal.equals("0")){
                                    Intent intent = new Intent();
                                    intent.setClass(context,PaymentActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("oid",String.valueOf(info.get("order_id")));
                                    bundle.putString("order_num",String.valueOf(info.get("order_num")));
                                    bundle.putString("total",finalTotal);
                                    bundle.putString("cost","0");
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }else{
                                    startActivity(new Intent(context,MainActivity.class));
                                    finish();
                                }
                            }else{
                                // On a non-zero code the server's "msg" text is shown as the
                                // toast.
                                dismissDialog(String.valueOf(mapCode.get("msg")));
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
    }
}

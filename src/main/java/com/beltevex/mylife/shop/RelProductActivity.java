/*
 * Builds a form for publishing a product: two image grids, a set of text fields, two on/off
 * switches and a shop picker filled from the shop list passed in the launching intent. Tapping an
 * add cell in a grid records which grid is active in image_type, offers camera or album, and
 * starts the picker for a result. onActivityResult then uploads the returned images from a new
 * thread. Each upload response stores the server file path, and updateUI refreshes the grid on the
 * UI thread. The main image path goes into image1 and description paths collect in imageList,
 * which addProduct turns into JSON before checking the fields in order and posting the product.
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
import android.widget.LinearLayout;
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
import com.beltevex.mylife.model.ShopBen;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;
import com.beltevex.mylife.widget.SelectDialog;
import com.github.angads25.toggle.LabeledSwitch;
import com.github.angads25.toggle.interfaces.OnToggledListener;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class RelProductActivity extends AppCompatActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener{
    private RecyclerView ms_rv;//描述
    private RecyclerView zt_rv;//主图
    private ImagePickerAdapter image_adapter;//对图片进行处理的Adapter
    private ImagePickerAdapter ms_adapter;
    private ImagePickerAdapter zt_adapter;
    /**
     * Count given to the main-image adapter; it is the same 1 that onItemClick uses as img_count
     * for that grid.
     */
    private int maxImgCount = 1;
    private ArrayList<ImageItem> ms_list;
    private ArrayList<ImageItem> zt_list;
    /**
     * How many images the active grid may hold: 4 for description and 1 for main. Together with
     * image_size it gives the album selection limit.
     */
    private int img_count = 1;
    private Context context;
    /**
     * Position value that onItemClick treats as the add cell; taps at any other position do
     * nothing.
     */
    public static final int IMAGE_ITEM_ADD = -1;
    /**
     * Request code for every picker launch from this screen. onActivityResult uploads a picked
     * selection only when the result carries this code.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    /**
     * Request code that onActivityResult pairs with the picker's back result. For this code the
     * returned list replaces a grid's contents instead of adding to it.
     */
    public static final int REQUEST_CODE_PREVIEW = 101;
    private TextView m_title;
    private EditText name_edit;
    private EditText td_edit;
    private EditText yh_edit;
    private EditText md_edit;
    private EditText yx_edit;
    private EditText time_edit;
    private EditText content_edit;
    private EditText gz_edit;
    private RelativeLayout rl_rz;
    private String shop_name;
    private Integer shop_id;
    /**
     * Shops from the launching intent; each map is read for its shop_name and shop_id keys to
     * build list_shop.
     */
    private ArrayList<Map<String,Object>> shop_info;
    private OptionsPickerView pv_shop;
    private TextView txt_shop;
    private LinearLayout ll_shop;
    private LabeledSwitch jh_switch;
    private LabeledSwitch mf_switch;
    private ArrayList<ShopBen> list_shop = new ArrayList<>();
    /**
     * Index of the last shop chosen in the picker, starting at 0, so reopening the picker
     * preselects it.
     */
    private Integer select_options = 0;
    /**
     * Server paths of uploaded description images, kept in the order the responses arrive, which
     * need not be the order the images were picked.
     */
    private List<String> imageList = new ArrayList<>();
    private String image1 = "";//产品主图
    private String image2 = "";//产品描述图(json)
    /**
     * Which grid the next picker result belongs to: "type_1" for main, "type_2" for description.
     * It is set on tap and kept in the saved state, so a result that arrives after recreation
     * still goes to the right grid.
     */
    private String image_type;
    /**
     * 0 or 1, following jh_switch, and sent as a string with the product.
     */
    private Integer is_juhui = 0;
    /**
     * Captured when an add cell is tapped, before the picker opens.
     */
    private int image_size;//选中所在adapter的图片数量
    /**
     * Upload progress dialog, created anew for each picker result. It is dismissed on a main
     * upload's response, on a failed main upload, or on the response for the last description
     * index.
     */
    private LoadingDailog dialog;
    /**
     * 0 or 1, following mf_switch, and sent as a string with the product.
     */
    private Integer is_mianfei = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_rel);
        initUI();
        if (savedInstanceState != null) {//选图期间重建
            image_type = savedInstanceState.getString("image_type");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("image_type", image_type);
    }

    private void initUI() {
        // updateUI later casts context back to this activity to reach runOnUiThread, so it must
        // remain the activity itself.
        context = this;
        name_edit = (EditText)findViewById(R.id.name_edit);
        td_edit = (EditText)findViewById(R.id.td_edit);
        yh_edit = (EditText)findViewById(R.id.yh_edit);
        md_edit = (EditText)findViewById(R.id.md_edit);
        yx_edit = (EditText)findViewById(R.id.yx_edit);
        time_edit = (EditText)findViewById(R.id.time_edit);
        content_edit = (EditText)findViewById(R.id.content_edit);
        gz_edit = (EditText)findViewById(R.id.gz_edit);
        rl_rz = (RelativeLayout)findViewById(R.id.rl_rz);
        mf_switch = (LabeledSwitch)findViewById(R.id.mf_switch);
        // Turns the switch state into 0 or 1 immediately, so addProduct reads the flag without
        // querying the view.
        mf_switch.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(LabeledSwitch labeledSwitch, boolean isOn) {
                if(isOn){
                    is_mianfei = 1;
                }else{
                    is_mianfei = 0;
                }
            }
        });

        m_title = (TextView)findViewById(R.id.top_text);
        m_title.setText("发布产品");
        jh_switch = (LabeledSwitch)findViewById(R.id.jh_switch);
        jh_switch.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(LabeledSwitch labeledSwitch, boolean isOn) {
                if(isOn){
                    is_juhui = 1;
                }else{
                    is_juhui = 0;
                }
            }
        });
        ms_rv = (RecyclerView)findViewById(R.id.ms_rv);
        ms_list = new ArrayList<>();
        // The grid's view id is given to the adapter, and onItemClick compares its type argument
        // against these same ids to tell the two grids apart.
        ms_adapter = new ImagePickerAdapter(this, ms_list, 4,ms_rv.getId());
        ms_adapter.setOnItemClickListener(this);
        ms_rv.setLayoutManager(new GridLayoutManager(this,4));//网格布局，一行四个
        ms_rv.setHasFixedSize(true);
        ms_rv.setAdapter(ms_adapter);

        txt_shop = (TextView)findViewById(R.id.txt_shop);
        ll_shop = (LinearLayout)findViewById(R.id.ll_shop);
        zt_rv = (RecyclerView)findViewById(R.id.zt_rv);
        zt_list = new ArrayList<>();
        zt_adapter = new ImagePickerAdapter(this, zt_list, maxImgCount,zt_rv.getId());
        zt_adapter.setOnItemClickListener(this);
        zt_rv.setLayoutManager(new GridLayoutManager(this,4));//网格布局，一行四个
        zt_rv.setHasFixedSize(true);
        zt_rv.setAdapter(zt_adapter);
        Intent intent = getIntent();
        shop_name = intent.getStringExtra("shop_name");
        // Defaults to 0 when the extra is missing; choosing a shop in the picker overwrites it.
        shop_id = intent.getIntExtra("shop_id",0);
        shop_info = (ArrayList<Map<String, Object>>) intent.getSerializableExtra("shop_info");
        // Each map must carry shop_name and shop_id. shop_id goes through toString and parseInt,
        // so an Integer 12 and a String "12" both give 12.
        for(int i = 0;i<shop_info.size();i++){
            ShopBen sb = new ShopBen();
            sb.setName(shop_info.get(i).get("shop_name").toString());
            sb.setValue(Integer.parseInt(shop_info.get(i).get("shop_id").toString()));
            list_shop.add(sb);
        }
        // The label starts from the intent's shop_name while select_options stays 0, so the
        // picker's first preselection is the first list entry.
        txt_shop.setText(shop_name);
        // Runs after list_shop is filled, so the picker is given the complete list.
        initNoLinkOptionsPicker();//加载店铺picker
        ll_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pv_shop.setSelectOptions(select_options);//设置默认选中项
                pv_shop.show();
            }
        });

        rl_rz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addProduct();
            }
        });

    }

    //发布产品
    public void addProduct(){
        // Keys are numbered from 1 in imageList order: two paths a and b give
        // {"img_1":"a","img_2":"b"}.
        Map map = new HashMap();
        for (int i = 0; i <imageList.size() ; i++) {
            map.put("img_"+(i+1),imageList.get(i));
        }
        // image2 is rebuilt only when there is at least one path. With none it keeps its previous
        // value, which starts as the empty string.
        if(imageList.size()>0){
            image2 = JSON.toJSONString(map);
        }
        // Checks run in this order and only the first empty one is reported; nothing is posted
        // until all pass. Values are compared to "" exactly as typed, so a field holding only
        // spaces passes.
        if(image1.equals("")){
            Toast.makeText(context,"请上传产品主图",Toast.LENGTH_SHORT).show();
        }
        else if(image2.equals("")){
            Toast.makeText(context,"请上传产品描述图片",Toast.LENGTH_SHORT).show();
        }
        else if(name_edit.getText().toString().equals("")) {
            Toast.makeText(context,"请输入产品名称",Toast.LENGTH_SHORT).show();
        }else if(td_edit.getText().toString().equals("")) {
            Toast.makeText(context,"请输入产品特点",Toast.LENGTH_SHORT).show();
        }else if(yh_edit.getText().toString().equals("")) {
            Toast.makeText(context,"请输入优惠价格",Toast.LENGTH_SHORT).show();
        }else if(md_edit.getText().toString().equals("")) {
            Toast.makeText(context,"请输入门店价格",Toast.LENGTH_SHORT).show();
        }else if(yx_edit.getText().toString().equals("")) {
            Toast.makeText(context,"请输入有效日期",Toast.LENGTH_SHORT).show();
        }else if(time_edit.getText().toString().equals("")) {
         Toast.makeText(context,"请输入使用时间",Toast.LENGTH_SHORT).show();
        }else if(content_edit.getText().toString().equals("")) {
            Toast.makeText(context,"请输入产品描述",Toast.LENGTH_SHORT).show();
        }else if(gz_edit.getText().toString().equals("")) {
            Toast.makeText(context,"请输入使用规则",Toast.LENGTH_SHORT).show();
        }else{
            // MD5.getAddProduct supplies the request parameters from the shop id, the text fields,
            // both image values and the two flags. The arguments are positional, so their order
            // must match that method.
            OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.getAddProduct(shop_id.toString(),
                    name_edit.getText().toString(),yh_edit.getText().toString(),md_edit.getText().toString(),
                    content_edit.getText().toString(),image1,yx_edit.getText().toString(),gz_edit.getText().toString(),
                    time_edit.getText().toString(),td_edit.getText().toString(),"1",is_juhui.toString(),image2,
                    is_mianfei.toString(),context)).build().enqueueToString(new StringCallBack() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.d(result);
                    // The reply is read as data.code, where "0" means accepted. String.valueOf
                    // makes a numeric 0 and a string "0" compare equal.
                    Map jso = (Map) JSON.parse(result);
                    Map info = (Map) jso.get("data");
                    if(String.valueOf(info.get("code")).equals("0")){
                        Toast.makeText(context,"申请成功",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context,ShopTradeSuccessActivity.class);
                        startActivity(intent);
                        // Finishing takes the form off the back stack, so going back from the
                        // success screen does not return to it.
                        RelProductActivity.this.finish();
                    }else{
                        Toast.makeText(context,"申请失败",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailed(ErrorInfo errorInfo) {
                    // Both failure paths show the same message and leave the form filled, so the
                    // user can send again.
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
    }

    //店铺选择器
    private void initNoLinkOptionsPicker() {
        // Only the first level is used. The chosen index picks the ShopBen whose name and value
        // replace shop_name and shop_id.
        pv_shop = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                shop_name = list_shop.get(options1).getName();
                shop_id = list_shop.get(options1).getValue();
                txt_shop.setText(shop_name);
                select_options = options1;
            }
        })
                .setTitleText("选择店铺")
                .build();
        // Given the same list that the selection handler indexes into, so options1 maps directly
        // to a list_shop entry.
        pv_shop.setPicker(list_shop);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker reports a picked selection with RESULT_CODE_ITEMS and a return from preview
        // with RESULT_CODE_BACK. Each branch reads its own extra key.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                // Stored in the field so the upload thread, checkImage and updateUI's preview
                // branch all work on the same list.
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null){
                    dialog = new LoadingDailog.Builder(context)
                            .setMessage("上传中...")
                            .setCancelable(true)
                            .setCancelOutside(true)
                            .create();
                    dialog.show();
                    // checkImage only enqueues requests from this thread; their results reach the
                    // grids through updateUI on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Uses image_type as it stands now, which was set by the tap that
                            // opened the picker or restored from saved state.
                            checkImage(images,image_type,requestCode);
                        }
                    }).start();
                }

            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                if (images != null) {
                    dialog = new LoadingDailog.Builder(context)
                            .setMessage("上传中...")
                            .setCancelable(true)
                            .setCancelOutside(true)
                            .create();
                    dialog.show();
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

    @Override
    public void onItemClick(View view, final int position, int type) {
        switch (type){
            case R.id.ms_rv:
                // The grid's current count is captured before the picker opens; with img_count it
                // bounds the album selection.
                image_size = ms_list.size();
                image_type = "type_2";
                image_adapter = ms_adapter;
                img_count = 4;
                break;
            case R.id.zt_rv:
                image_size = zt_list.size();
                image_type = "type_1";
                image_adapter = zt_adapter;
                img_count = 1;
                break;
        }
        switch (position) {
            case IMAGE_ITEM_ADD:
                List<String> names = new ArrayList<>();
                names.add("拍照");
                names.add("相册");
                showDialog(new SelectDialog.SelectDialogListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0: // 直接调起相机
                                Intent intent = new Intent(context, ImageGridActivity.class);
                                intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true); // 是否是直接打开相机
                                startActivityForResult(intent, REQUEST_CODE_SELECT);
                                break;
                            // The album limit is capacity minus images already present. A
                            // description grid holding 1 image allows 4-1 = 3; an empty main grid
                            // allows 1-0 = 1.
                            case 1:
                                //打开选择,本次允许选择的数量
                                ImagePicker.getInstance().setSelectLimit(img_count-image_size);
                                Intent intent1 = new Intent(context, ImageGridActivity.class);
                                startActivityForResult(intent1, REQUEST_CODE_SELECT);
                                break;
                        }
                    }
                }, names);
                break;
            default:
                break;
        }
    }

    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        // The dialog is shown only while the activity is not finishing, and it is returned either
        // way.
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    private void checkImage(ArrayList<ImageItem> images,String type, Integer requestCode){
        // An empty list starts no upload, so no callback reaches updateUI.
        if (images.size()>0){
            switch (type){
                case "type_1":
                    // The main image uploads only the first item, at index 0.
                    uploadImage(images.get(0).path,type,0,images,requestCode);
                    break;
                case "type_2":
                    // A preview returns the full remaining set, so the earlier description
                    // uploads are dropped and every returned image is uploaded again.
                    if(requestCode == REQUEST_CODE_PREVIEW){
                        imageList.clear();
                    }
                    // Sends one request per image, each tagged with its index so updateUI can tell
                    // which response belongs to the last one.
                    for (int i = 0; i < images.size(); i++) {
                        uploadImage(images.get(i).path,type,i,images,requestCode);
                    }
                    break;
            }
        }

    }
    /**
     * Last picker result list. It is written on the UI thread in onActivityResult and read by the
     * upload thread and by updateUI.
     */
    ArrayList<ImageItem> images = null;

    private void uploadImage(String path, final String type, final Integer index, final ArrayList<ImageItem> images, final Integer requestCode){
        // MD5.uploadImg supplies the request parameters for the file at path; the reply is read as
        // data.code, the same way as in addProduct.
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.uploadImg(path)).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                Map jso = (Map) JSON.parse(result);
                Map info = (Map) jso.get("data");
                if(String.valueOf(info.get("code")).equals("0")){
                    // On success, data.info.file holds the stored path, which is what later goes
                    // into image1 or imageList.
                    Map addInfo = (Map) info.get("info");
                    switch (type){
                        case "type_1":
                            // A new main image replaces the previous path rather than adding to
                            // it.
                            image1 = String.valueOf(addInfo.get("file"));
                            updateUI(context,type,index,images,requestCode);
                            break;
                        case "type_2":
                            imageList.add(String.valueOf(addInfo.get("file")));
                            updateUI(context,type,index,images,requestCode);
                            break;
                        case "type_3":
                            break;

                    }
                }else{
                    switch (type){
                        case "type_1":
                            // On a failed main upload the dialog is closed here, because updateUI
                            // is not called and the main grid stays as it was.
                            dialog.dismiss();
                            Toast.makeText(context,"上传失败",Toast.LENGTH_SHORT).show();
                            break;
                        case "type_2":
                            Toast.makeText(context,"上传失败",Toast.LENGTH_SHORT).show();
                            // A failed description upload still calls updateUI. If it is the last
                            // index, the dialog closes and the grid shows the picked images, while
                            // imageList gets no path for this one.
                            updateUI(context,type,index,images,requestCode);
                            break;
                        case "type_3":
                            break;

                    }
                }

            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                LogUtil.d("failed");
                Toast.makeText(context,"上传失败",Toast.LENGTH_SHORT).show();
                if (type.equals("type_2")) {
                    updateUI(context,type,index,images,requestCode);
                } else {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                LogUtil.d("error");
                // onError is handled exactly like onFailed.
                onFailed(errorInfo);
            }
        });
    }

    public void updateUI(Context context,final String type, final Integer index, final ArrayList<ImageItem> images, final Integer requestCode){
        ((RelProductActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (type){
                    case "type_1":
                        dialog.dismiss();
                        // A new selection adds to the main grid, while a preview result replaces
                        // the grid's contents with the returned list.
                        switch (requestCode){
                            case REQUEST_CODE_SELECT:
                                zt_list.addAll(images);
                                zt_adapter.setImages(zt_list);
                                break;
                            case REQUEST_CODE_PREVIEW:
                                zt_list.clear();
                                zt_list.addAll(RelProductActivity.this.images);
                                zt_adapter.setImages(zt_list);
                                break;
                        }

                        break;

                    case "type_2":
                        // Dismissing and refreshing happen once, on the response for the last
                        // index, whether its upload succeeded or failed. Responses for earlier
                        // indexes that arrive after it do not refresh again.
                        if(index == images.size()-1){
                            dialog.dismiss();
                            switch (requestCode){
                                case REQUEST_CODE_SELECT:
                                    // Example: picking 3 images enqueues indexes 0, 1 and 2, and
                                    // the response for index 2 adds all 3 to ms_list at once.
                                    ms_list.addAll(images);
                                    ms_adapter.setImages(ms_list);
                                    break;
                                case REQUEST_CODE_PREVIEW:
                                    // Preview replaces the grid with the returned list, in step
                                    // with checkImage clearing imageList for the same request
                                    // code.
                                    ms_list.clear();
                                    ms_list.addAll(RelProductActivity.this.images);
                                    ms_adapter.setImages(ms_list);
                                    break;
                            }

                        }
                        break;
                }
            }
        });
    }
}

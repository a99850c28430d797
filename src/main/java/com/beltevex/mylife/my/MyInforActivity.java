/*
 * Shows the signed-in user's profile from the locally saved user data and lets the user edit and
 * submit it. Tapping the add cell in the avatar grid opens a camera-or-album dialog. The picker
 * result arrives in onActivityResult, which shows a loading dialog and hands the images to a new
 * thread; checkImage and uploadImage then upload the first image. When the upload succeeds, image1
 * holds the returned URL and updateUI saves it into the stored user and refreshes the grid on the
 * UI thread. The submit button runs uploadInfo, which checks the inputs, posts the edit and
 * updates the stored user. The fields dialog, image1 and sexx are shared across these steps.
 */
package com.beltevex.mylife.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.tu.loadingdialog.LoadingDailog;
import com.beltevex.mylife.R;
import com.beltevex.mylife.adapter.ImagePickerAdapter;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.SharedUtils;
import com.beltevex.mylife.utils.WebUtil;
import com.beltevex.mylife.widget.SelectDialog;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 * 个人信息
 */
public class MyInforActivity extends AppCompatActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener{

    private Context context;
    private TextView m_title;
    private EditText name_edit,real_edit;
    private RadioButton sex_rb1,sex_rb2;
    private RecyclerView head_rv;
    private Button ll_btn;
    private TextView phone_tv;
    /**
     * One loading dialog reference is shared by the avatar upload and the profile update; each new
     * operation replaces it, and dismissDialog tolerates it still being null.
     */
    private LoadingDailog dialog;

    /**
     * Backs the avatar grid adapter; updateUI replaces its contents with the latest picker result,
     * and its size sets how many images the album picker will allow next.
     */
    private List<ImageItem> list = new ArrayList<>();
    private ImagePickerAdapter adapter;
    /**
     * URL returned by the server after an avatar upload, empty until one succeeds. loadData does
     * not fill it from the saved user, so an avatar must be uploaded on this screen before
     * uploadInfo will submit.
     */
    private String image1 = "";

    /**
     * Selected sex as the literal "男" or "女", set by the radio buttons or by loadData; empty means
     * none chosen and blocks submission.
     */
    private String sexx = "";

    /**
     * onItemClick opens the photo-source dialog only when the clicked position equals this value.
     */
    public static final int IMAGE_ITEM_ADD = -1;
    /**
     * Request codes passed to the picker and checked again in onActivityResult and updateUI.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfor);
        initUI();
        loadData();
    }

    private void initUI() {
        context = this;
        m_title = (TextView) findViewById(R.id.top_text);
        m_title.setText("个人信息");
        name_edit = (EditText) findViewById(R.id.name_edit);
        real_edit = (EditText) findViewById(R.id.real_edit);
        phone_tv = (TextView) findViewById(R.id.phone_tv);
        sex_rb1 = (RadioButton) findViewById(R.id.sex_rb1);
        sex_rb2 = (RadioButton) findViewById(R.id.sex_rb2);
        ll_btn = (Button) findViewById(R.id.ll_btn);
        head_rv = (RecyclerView) findViewById(R.id.head_rv);
        //实例化RecyclerView适配器
        adapter = new ImagePickerAdapter(this, list, 1,head_rv.getId());
        adapter.setOnItemClickListener(this);
        // A single-column grid, so the avatar cell fills the row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        head_rv.setLayoutManager(layoutManager);
        head_rv.setHasFixedSize(true);
        head_rv.setAdapter(adapter);
        sex_rb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The radio clicks only record the value; it is sent later by uploadInfo.
                sexx = "男";
            }
        });
        sex_rb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sexx = "女";
            }
        });
        ll_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadInfo();
            }
        });
    }

    /**
     * Fills the form from the saved user map; String.valueOf turns a missing key into the text
     * "null", which is shown as is in the text fields.
     */
    private void loadData() {
        Map<String,Object> user = MD5.getUser(context);
        name_edit.setText(String.valueOf(user.get("nickname")));
        real_edit.setText(String.valueOf(user.get("name")));
        phone_tv.setText(String.valueOf(user.get("tel")));
        String sex = String.valueOf(user.get("sex"));
        // A missing or empty sex, or any value other than the two literals, leaves both buttons
        // unchecked and sexx empty.
        if(!sex.equals("null") && !sex.equals("")){
            if(sex.equals("男")){
                sexx = "男";
                sex_rb1.setChecked(true);
            }else if(sex.equals("女")){
                sexx = "女";
                sex_rb2.setChecked(true);
            }
        }
    }

    /**
     * Latest picker result, replaced on every accepted result and read by the worker thread
     * started below.
     */
    List<ImageItem> images = new ArrayList<>();
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A selection result comes with RESULT_CODE_ITEMS and its items under EXTRA_RESULT_ITEMS.
        // A preview result comes with RESULT_CODE_BACK and its items under EXTRA_IMAGE_ITEMS. Each
        // is accepted only with its matching request code.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // The dialog is shown on the UI thread before the thread starts; it is closed
                // later by updateUI on success or by dismissDialog on failure.
                if(images!=null){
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
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                if(images!=null){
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
     * Only the first item's path is uploaded, although updateUI later shows the whole list; an
     * empty list sends nothing.
     */
    private void checkImage(List<ImageItem> mList,Integer requestCode){
        if(mList.size()>0){
            String path = mList.get(0).path;
            uploadImage(path,mList,requestCode);
        }
    }

    /**
     * 上传图片
     * @param picPath
     */
    private void uploadImage(String picPath, final List<ImageItem> mList,final Integer requestCode) {
        // Posts the image parameters from MD5.uploadImg. The reply is parsed as JSON: data.code of
        // 0 means success and data.info.url holds the image URL. For example,
        // {"data":{"code":0,"info":{"url":"u"}}} sets image1 to "u", while a non-zero code shows
        // data.msg in a toast.
        OkHttpRequest
                .post(WebUtil.DefaultUrl)
                .params(MD5.uploadImg(picPath))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.d(response);
                        Map<String, Object> map = (Map<String, Object>) JSON.parse(response);
                        Map<String,Object> map_data = (Map<String, Object>) map.get("data");
                        // Comparing through String.valueOf accepts both a numeric 0 and the string
                        // "0".
                        if(String.valueOf(map_data.get("code")).equals("0")){
                            Map<String,Object> map_result = (Map<String, Object>) map_data.get("info");
                            if(map_result!=null){
                                image1 = String.valueOf(map_result.get("url"));
                                updateUI(context,mList,requestCode);
                            }else {
                                // A success code without an info object is still treated as a
                                // failed upload.
                                dismissDialog("上传失败");
                            }
                        }else {
                            dismissDialog(String.valueOf(map_data.get("msg")));
                        }
                    }

                    // Transport failures and errors are handled alike: close the dialog and show a
                    // network-error toast.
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
     * Casts the context to MyInforActivity, so callers must pass this activity. The work is posted
     * with runOnUiThread because it touches the dialog, the list and the adapter.
     */
    public void updateUI(final Context context, final List<ImageItem> mList, final Integer requestCode){
        ((MyInforActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String,Object> user = MD5.getUser(context);
                // Writes the new avatar into the stored user JSON under dd_user/user_json, so
                // later MD5.getUser calls see it even before the profile is submitted.
                user.put("avatar",image1);
                SharedUtils.saveData("dd_user","user_json", JSON.toJSONString(user),context);
                dialog.dismiss();
                // Both request codes refresh the grid the same way: the shown list is replaced by
                // the picker result.
                switch (requestCode) {
                    case REQUEST_CODE_SELECT:
                        list.clear();
                        list.addAll(mList);
                        adapter.setImages(list);
                        break;
                    case REQUEST_CODE_PREVIEW:
                        list.clear();
                        list.addAll(mList);
                        adapter.setImages(list);
                        break;
                }
            }
        });
    }

    @Override
    public void onItemClick(View view, int position, int type) {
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
                            case 1:
                                //打开选择,本次允许选择的数量
                                ImagePicker.getInstance().setSelectLimit(1-list.size());
                                Intent intent1 = new Intent(context, ImageGridActivity.class);
                                startActivityForResult(intent1, REQUEST_CODE_SELECT);
                                break;
                            default:
                                break;
                        }
                    }
                },names);
                break;
        }
    }

    /**
     * The dialog is shown only while the activity is not finishing, but it is returned either way.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Checks nickname, real name, sex and uploaded avatar URL in that order; the first one missing
     * shows a toast and stops, so no request is sent.
     */
    private void uploadInfo() {
        final String nickName = name_edit.getText().toString();
        final String name = real_edit.getText().toString();
        if(nickName.equals("")){
            Toast.makeText(context,"请先输入昵称",Toast.LENGTH_SHORT).show();
            return;
        }
        if(name.equals("")){
            Toast.makeText(context,"请先输入姓名",Toast.LENGTH_SHORT).show();
            return;
        }
        if(sexx.equals("")){
            Toast.makeText(context,"请先选择性别",Toast.LENGTH_SHORT).show();
            return;
        }
        if(image1.equals("")){
            Toast.makeText(context,"请先上传头像",Toast.LENGTH_SHORT).show();
            return;
        }
        // The new loading dialog replaces the field, so dismissDialog in the callbacks closes this
        // one.
        dialog = new LoadingDailog.Builder(context)
                .setMessage("更新中...")
                .setCancelable(true)
                .setCancelOutside(true)
                .create();
        dialog.show();

        OkHttpRequest
                .post(WebUtil.DefaultUrl)
                .params(MD5.editUserInfo(nickName,name,sexx,image1,context))
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.d(response);
                        dialog.dismiss();
                        Map<String, Object> map = (Map<String, Object>) JSON.parse(response);
                        Map<String,Object> map_data = (Map<String, Object>) map.get("data");
                        // The stored user is updated only after the server returns code 0, with
                        // the submitted nickname, name and sex; the avatar was already written
                        // there by updateUI.
                        if(String.valueOf(map_data.get("code")).equals("0")){
                            dismissDialog("更新成功");
                            Map<String,Object> user = MD5.getUser(context);
                            user.put("nickname",nickName);
                            user.put("name",name);
                            user.put("sex",sexx);
                            SharedUtils.saveData("dd_user","user_json",JSON.toJSONString(user),context);
                        }else {
                            dismissDialog(String.valueOf(map_data.get("msg")));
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
     * Closes the current loading dialog if one exists and always shows the message, for success
     * and failure alike.
     */
    private void dismissDialog(String message){
        if(dialog!=null){
            dialog.dismiss();
        }
        Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
    }
}

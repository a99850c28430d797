/*
 * Collects a star rating, text and up to four images for a product comment and posts them. Picked
 * images come back through onActivityResult and are uploaded one request each from a background
 * thread. The returned server paths collect in imageList, while done and failed track the batch.
 * When the last upload of a batch answers, updateUI drops the failed images on the UI thread and
 * refreshes the grid from list_1. pinglun() then sends the product id, text, star count and
 * uploaded paths.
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
import android.widget.Button;
import android.widget.EditText;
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
import com.beltevex.mylife.utils.WebUtil;
import com.example.xlhratingbar_lib.XLHRatingBar;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class EvaluateActivity extends AppCompatActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener {


    /**
     * Used when opening the picker, then matched in onActivityResult and in the updateUI switch.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    /**
     * The position that the adapter reports for the add tile; onItemClick acts only on this value.
     */
    public static final int IMAGE_ITEM_ADD = -1;
    public static final int REQUEST_CODE_PREVIEW = 101;
    /**
     * These two result codes are compared with resultCode to tell a picker result from a preview
     * result.
     */
    private static final int RESULT_CODE_ITEMS = 1004;
    private static final int RESULT_CODE_PREVIEW = 1005;
    private LoadingDailog dialog;
    private Context context;
    private TextView m_title;
    private RecyclerView rv_1;
    private Button submit_btn;
    /**
     * The adapter is built with this list, and updateUI changes it before handing it back through
     * setImages.
     */
    private ArrayList<ImageItem> list_1;//选中的图片（带本地路径）
    private EditText content_edit;
    private XLHRatingBar ratingBar;

    private ImagePickerAdapter adapter_1;
    /**
     * Caps both the grid and the picker's selection limit.
     */
    private int maxImgCount = 4;

    /**
     * The product id from the "pid" extra, sent with every comment.
     */
    private String p_id="0";
    /**
     * Paths are added in the order the uploads answer, which is not always the picker order;
     * pinglun() reads this list.
     */
    private List<String> imageList=new ArrayList<>();//返回的图片（返回图片的路径）
    /**
     * The last batch returned; it is read by the upload thread and by updateUI.
     */
    ArrayList<ImageItem> images = null;
    /**
     * Uploads of the current batch that have answered, and the images whose upload failed, which
     * are left out of the grid.
     */
    private int done = 0;
    private List<ImageItem> failed = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        initUI();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code chooses the branch, and the request code must also match before the
        // batch is used.
        if (resultCode == RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images!=null){
                    dialog = new LoadingDailog.Builder(context)
                            .setMessage("上传中...")
                            .setCancelable(true)
                            .setCancelOutside(true).create();
                    dialog.show();

                    // checkImage runs off the UI thread; the uploads are enqueued from there and
                    // their answers come back through updateUI.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            checkImage(images,requestCode);
                        }
                    }).start();
                }
            }
        } else if (resultCode == RESULT_CODE_PREVIEW) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                if (images!=null){
                    dialog = new LoadingDailog.Builder(context)
                            .setMessage("上传中...")
                            .setCancelable(true)
                            .setCancelOutside(true).create();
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

    private void initUI() {
        context=this;
        p_id=getIntent().getStringExtra("pid");
        m_title=(TextView)findViewById(R.id.top_text);
        m_title.setText("评论");
        content_edit=(EditText)findViewById(R.id.content_edit);
        ratingBar=(XLHRatingBar)findViewById(R.id.ratingBar);

        rv_1=(RecyclerView)findViewById(R.id.rv_1);
        list_1 = new ArrayList<>();
        adapter_1 = new ImagePickerAdapter(this, list_1, maxImgCount,rv_1.getId());
        adapter_1.setOnItemClickListener(this);
        rv_1.setLayoutManager(new GridLayoutManager(this, 4));
        rv_1.setHasFixedSize(true);
        rv_1.setAdapter(adapter_1);

        submit_btn=(Button)findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinglun();
            }
        });
    }


    //检查图片
    private void checkImage(ArrayList<ImageItem> images,Integer request) {
        // An empty batch starts no upload.
        if (images.size()>0){
            // A preview result holds the full set of images that are kept, so all of them are
            // uploaded again and the paths are rebuilt from scratch; a select result adds to the
            // existing paths.
            if (request==REQUEST_CODE_PREVIEW){
                imageList.clear();
            }
            // Reset before any upload is enqueued, so the answers of this batch count from zero.
            done = 0;
            failed.clear();
            for (int i = 0; i < images.size(); i++) {
                // The index travels with each request so that a failure callback can find its
                // ImageItem.
                uploadImage(images.get(i).path,i,images,request);
            }
        }
    }

    //上传图片
    private void uploadImage(String path, final Integer i,final ArrayList<ImageItem> images,final Integer request) {
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.uploadImg(path)).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d(s);
                Map<String,Object> sm= (Map<String, Object>) JSON.parse(s);
                Map<String,Object> dm= (Map<String, Object>) sm.get("data");
                String result=String.valueOf(dm.get("code"));
                if (result.equals("0")){
                    Map<String,Object> info= (Map<String, Object>) dm.get("info");
                    imageList.add(String.valueOf(info.get("file")));
                    updateUI(context, i,images,request);
                }else {
                    // A non-zero code goes through onFailed, so it counts toward done exactly
                    // once, like a network failure.
                    onFailed(null);
                }
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                LogUtil.d("failed");
                // A failed image is told and kept out of the grid, so the comment is sent with
                // what the grid shows.
                Toast.makeText(context,"图片上传失败",Toast.LENGTH_SHORT).show();
                failed.add(images.get(i));
                updateUI(context, i,images,request);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                LogUtil.d("error");
                // Delegating keeps a single path for failures, so each answer advances done only
                // once.
                onFailed(errorInfo);
            }
        });
    }

    //更新UI
    public void updateUI(Context context, final Integer i,final ArrayList<ImageItem> images,final Integer request) {
        ((EvaluateActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Finishing waits until every upload of the batch has answered, in any order.
                if (++done==images.size()){
                    // Removes the failed items from the batch list itself; for a preview result
                    // that list is also the images field read below.
                    images.removeAll(failed);
                    dialog.dismiss();
                    //刷新图片
                    switch (request){
                        case REQUEST_CODE_SELECT:
                            // A selection appends to the images already shown.
                            list_1.addAll(images);
                            adapter_1.setImages(list_1);
                            break;
                        case REQUEST_CODE_PREVIEW:
                            // A preview replaces the grid with the images it returned, minus those
                            // that failed.
                            list_1.clear();
                            list_1.addAll(EvaluateActivity.this.images);
                            adapter_1.setImages(list_1);
                            break;
                    }                }
            }
        });
    }

    @Override
    public void onItemClick(View view, int position, int imageid) {
        if (position == IMAGE_ITEM_ADD) {
            // Example: with maxImgCount 4 and 1 image shown, the picker allows 3 more.
            ImagePicker.getInstance().setSelectLimit(maxImgCount - list_1.size());
            startActivityForResult(new Intent(context, ImageGridActivity.class), REQUEST_CODE_SELECT);
        }
    }

    //评论
    private void pinglun() {
        String img="";
        Map<String,String> map=new HashMap<>();
        // Keys are numbered from 1; two paths a and b become {"img_1":"a","img_2":"b"}.
        for (int i = 0; i < imageList.size(); i++) {
            map.put("img_"+(i+1),imageList.get(i));
        }
        // With no uploaded image, img stays an empty string instead of an empty JSON map.
        if (imageList.size()>0){
            img=JSON.toJSONString(map);
        }
        // The star count is sent as text, followed by a fixed "0". The screen stays open whatever
        // the result, and only a toast reports the outcome.
        OkHttpRequest.post(WebUtil.DefaultUrl).params(MD5.getAddPinglun(p_id,content_edit.getText().toString(),String.valueOf(ratingBar.getCountNum()),"0",img,context)).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d(s);
                Map<String,Object> sm= (Map<String, Object>) JSON.parse(s);
                Map<String,Object> dm= (Map<String, Object>) sm.get("data");
                String result=String.valueOf(dm.get("code"));
                if (result.equals("0")){
                    Toast.makeText(context,"评论成功",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(context,"评论失败",Toast.LENGTH_SHORT).show();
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

}

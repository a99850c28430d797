/*
 * Shows one of two reward screens, picked by the integer "tag" extra of the launching intent. With
 * tag 1 the page button opens MainActivity and closes this screen. With tag 2 an invite link,
 * title and avatar are built from the stored user map, a bottom dialog with two share rows and a
 * cancel row is prepared, and the page button shows it. A share row dismisses the dialog and calls
 * wx_fx with 0 or 1, which fetches the avatar on a worker thread and sends a webpage message
 * through the WeChat SDK. With any other tag no content view is set.
 */
package com.beltevex.mylife.my;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevex.mylife.MainActivity;
import com.beltevex.mylife.R;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.Map;

public class ShareNoticeDetailActivity extends AppCompatActivity {
    private Context context;
    private TextView m_title;
    private TextView ll_btn;
    /**
     * Filled only in the tag 2 branch; the empty defaults are what wx_fx tests, so an empty link
     * shows a toast and an empty avatar ends the share silently.
     */
    private String share_url="",share_name="",share_content="",avatar="";
    private Dialog shareDialog;
    /**
     * Created anew inside each share's worker thread.
     */
    private IWXAPI api;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }
    private void initUI() {
        context = this;
        m_title = (TextView) findViewById(R.id.top_text);
        Bundle b = getIntent().getExtras();
        // Bundle.getInt gives 0 when the key is absent, and 0 matches neither case.
        int tag = b.getInt("tag");
        switch (tag){
            case 1:
                setContentView(R.layout.activity_share_detail);
                m_title = (TextView) findViewById(R.id.top_text);
                m_title.setText("分享有奖");
                ll_btn = (Button)findViewById(R.id.ll_btn);
                ll_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(ShareNoticeDetailActivity.this, MainActivity.class));
                        finish();
                    }
                });
                break;
            case 2:
                setContentView(R.layout.activity_share_detail1);
                // The user map supplies open_id for the link, nickname for the message title and
                // avatar for the thumbnail.
                Map map = MD5.getUser(context);
                share_url = "http://share.example/hongbao/app/index.php?i=1&c=entry&type=occupancy_agreement&share_openid="+map.get("open_id")+"&do=my_details&m=hulu_info&from=singlemessage";
                share_name = map.get("nickname") + "邀您入驻生活圈";
                share_content = "示例台官方客户端";
                // String.valueOf turns a missing avatar into the text "null", which wx_fx treats
                // the same as empty.
                avatar = String.valueOf(map.get("avatar"));
                m_title = (TextView) findViewById(R.id.top_text);
                m_title.setText("邀请有奖");

                shareDialog = new Dialog(context,R.style.my_dialog);
                // 拿到Dialog的布局
                LinearLayout root = (LinearLayout) LayoutInflater.from(context)
                        .inflate(R.layout.share_layout, null);
                // 这里我把所有弹出来动作内容都写在一个xml文件里面
                final LinearLayout ll_wx = (LinearLayout) root
                        .findViewById(R.id.ll_wx);
                final LinearLayout ll_pyq = (LinearLayout) root
                        .findViewById(R.id.ll_pyq);
                final TextView txt_qx = (TextView)root.findViewById(R.id.txt_qx);
                // 取消
                txt_qx.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareDialog.dismiss();
                    }
                });
                // Both share rows use one listener, which tells them apart by view id.
                ll_wx.setOnClickListener(btnlistener);
                ll_pyq.setOnClickListener(btnlistener);
                // 将布局设置给Dialog
                shareDialog.setCanceledOnTouchOutside(true);
                shareDialog.setContentView(root);
                Window dialogWindow = shareDialog.getWindow();
                dialogWindow.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
                dialogWindow.setWindowAnimations(R.style.dialogstyle); // 添加动画
                WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                lp.x = 0; // 新位置X坐标
                lp.y = -20; // 新位置Y坐标
                // The dialog spans the full screen width; measure(0, 0) passes unspecified specs,
                // so the height becomes the layout's natural content height.
                lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
                root.measure(0, 0);
                lp.height = root.getMeasuredHeight();
                lp.alpha = 9f; // 透明度
                dialogWindow.setAttributes(lp);

                ll_btn = (Button)findViewById(R.id.ll_btn);
                ll_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareDialog.show();
                    }
                });
                break;
        }

    }
    private void wx_fx(final int tag){
        if(share_url.equals("")){
            Toast.makeText(context,"分享地址有误",Toast.LENGTH_SHORT).show();
            return;
        }
        // Without an avatar there is no thumbnail source, so nothing is sent and no message is
        // shown.
        if(avatar==null||avatar.equals("")||avatar.equals("null")){
            return;
        }
        // Picasso's get() loads synchronously and cannot run on the main thread, so loading and
        // sending happen here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap image = null;
                try {
                    image = Picasso.with(context).load(Uri.parse(avatar)).get();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                api = WXAPIFactory.createWXAPI(context, WebUtil.WxAppid);
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = share_url;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = share_name;
                msg.description = share_content;

                // Scales and crops the avatar to a 32 by 32 thumbnail for the message.
                Bitmap thumb = ThumbnailUtils.extractThumbnail(image,32,32);
                msg.setThumbImage(thumb);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the request's transaction id.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // Tag 0 sends to a chat session; any other value posts to the timeline.
                req.scene = tag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
            }
        }).start();

    }
    /**
     * Picks the share target from the clicked row and closes the dialog before sending.
     */
    private View.OnClickListener btnlistener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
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
}

/*
 * Shows a success screen and closes itself after a short countdown. A Timer thread sends the
 * remaining seconds every second to a main-thread Handler. The Handler updates the label, and when
 * it receives 0 it cancels the timer and finishes the activity.
 */
package com.beltevex.mylife.shop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.beltevex.mylife.R;

import java.util.Timer;
import java.util.TimerTask;

public class ShopTradeSuccessActivity extends AppCompatActivity {
    private TextView txt_miao;
    private Timer timer;
    private int jishi = 2;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the last tick: the timer is cancelled before finishing so no further
            // messages are sent.
            if(msg.what==0){
                timer.cancel();
                ShopTradeSuccessActivity.this.finish();
            }else{
                txt_miao.setText(msg.what + "秒后跳转");
            }
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applay_success);
        txt_miao = (TextView) findViewById(R.id.txt_miao);
        count_down();
    }
    public void count_down() {
        jishi = 2;
        timer = new Timer();
        timer.schedule(new TimerTask() { //每隔一秒发送一次剩余秒数
            @Override
            public void run() {
                // The post-decrement sends the current value and then lowers it, so the ticks at
                // 0, 1000 and 2000 ms send 2, 1 and 0, and the screen closes about two seconds
                // after opening.
                handler.sendEmptyMessage(jishi--);
            }
        }, 0, 1000);
    }
}

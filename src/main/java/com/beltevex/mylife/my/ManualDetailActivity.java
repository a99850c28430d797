/*
 * Shows one manual page chosen by the integer tag that ManualActivity put in the launching intent.
 * initUI sets both the layout and the title, so the content view is chosen here rather than in
 * onCreate.
 */
package com.beltevex.mylife.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.beltevex.mylife.R;

public class ManualDetailActivity extends AppCompatActivity {

    private TextView m_title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    private void initUI() {
        Integer i = getIntent().getExtras().getInt("tag");
        // Tags 1 to 4 map to activity_manual_detail, then activity_manual_detail1 to
        // activity_manual_detail3. The title is set after each layout because top_text can only be
        // found once a layout is set. A tag outside 1 to 4 matches no case, so no layout is set.
        switch (i){
            case 1:
                setContentView(R.layout.activity_manual_detail);
                m_title = (TextView) findViewById(R.id.top_text);
                m_title.setText("如何抢红包");
                break;
            case 2:
                setContentView(R.layout.activity_manual_detail1);
                m_title = (TextView) findViewById(R.id.top_text);
                m_title.setText("如何提现");
                break;
            case 3:
                setContentView(R.layout.activity_manual_detail2);
                m_title = (TextView) findViewById(R.id.top_text);
                m_title.setText("分享产品得分成");
                break;
            case 4:
                setContentView(R.layout.activity_manual_detail3);
                m_title = (TextView) findViewById(R.id.top_text);
                m_title.setText("邀请商家得分成");
                break;
        }
    }

}

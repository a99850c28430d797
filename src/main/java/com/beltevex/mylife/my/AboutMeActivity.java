/*
 * Shows a titled screen with the app's version name, which is read from the package manager for
 * this package. If the lookup throws, the error is printed and the version text keeps its layout
 * default.
 */
package com.beltevex.mylife.my;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.beltevex.mylife.R;

public class AboutMeActivity extends AppCompatActivity {

    private TextView m_title;
    private TextView version_tv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutme);
        initUI();
        loadData();
    }

    private void initUI() {
        m_title=(TextView)findViewById(R.id.top_text);
        m_title.setText("关于我们");
        version_tv=(TextView)findViewById(R.id.version_tv);
    }

    private void loadData() {
        try {
            String versionName=getPackageManager().getPackageInfo(getPackageName(),0).versionName;
            // For example, a version name of 1.2 shows as "版本号 v 1.2".
            version_tv.setText("版本号 v " + versionName);
        } catch ( PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}

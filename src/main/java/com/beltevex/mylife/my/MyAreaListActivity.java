/*
 * Lists the saved life circles and lets the user delete one with a long press. refreshList reads
 * the stored list of maps kept under "dd_home"/"area" and turns each entry into a ScopeCircle for
 * the adapter. It runs again after each delete, so the list is rebuilt from storage. The list
 * position links the screen to storage: the long-pressed index goes straight to MD5.deleteMapArea.
 */
package com.beltevex.mylife.my;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevex.mylife.R;
import com.beltevex.mylife.model.ScopeCircle;
import com.beltevex.mylife.my.adapter.MyAreaAdapter;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.SharedUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class MyAreaListActivity extends AppCompatActivity {

    private TextView m_title;
    private ListView listV;
    private MyAreaAdapter areaAdapter;
    private List<Map<String, Object>> areaList;
    private Context context;

    /**
     * Built from areaList in the same order, so index i here is index i in storage.
     */
    private ArrayList<ScopeCircle> scopeCircles = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myarea);
        initUI();
        refreshList();
    }

    private void initUI() {
        // Kept so that the anonymous listeners and refreshList can reach the activity as a
        // Context.
        context = this;

        m_title = (TextView) findViewById(R.id.top_text);
        m_title.setText("我的生活圈");

        listV = (ListView) findViewById(R.id.list_v);
        listV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                showDialogg(i);
                return true;
            }
        });
    }

    private void refreshList() {
        areaList = SharedUtils.getList("dd_home", "area", context);
        LogUtil.d(areaList.toString());

        // Cleared before refilling, otherwise each refresh would append the stored entries again.
        // Ids count from 1, so the third entry gets id 3, and only area_name is carried over into
        // the ScopeCircle.
        scopeCircles.clear();
        for (int i = 0; i < areaList.size(); i++) {
            ScopeCircle s = new ScopeCircle();
            s.setId(i + 1);
            s.setName(String.valueOf(areaList.get(i).get("area_name")));
            scopeCircles.add(s);
        }
        areaAdapter = new MyAreaAdapter(context, scopeCircles);
        listV.setAdapter(areaAdapter);
    }

    /**
     * Asks for confirmation and names the area in the message. On confirm it deletes by the same
     * position and rebuilds the list from storage; cancel does nothing.
     */
    private void showDialogg(final Integer position) {
        final ScopeCircle s = scopeCircles.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示")
                .setMessage("是否删除“" + s.getName() + "”?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MD5.deleteMapArea(position, context);
                        refreshList();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        builder.show();
    }
}

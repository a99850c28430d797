// Stand-in for lzy ImagePicker's ImageGridActivity (not served by any registry): pick image files found on the device.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Lists the images under Pictures, DCIM and the app's own files; a tap toggles one, 完成 returns them. */
public class ImageGridActivity extends Activity {
    public static final String EXTRAS_TAKE_PICKERS = "TAKE"; // no camera here: the same list is shown
    private final List<File> files = new ArrayList<>();
    private final List<String> chosen = new ArrayList<>();
    private int limit, size;
    private Button done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        limit = ImagePicker.getInstance().getSelectLimit();
        size = getResources().getDisplayMetrics().widthPixels / 3;
        // The lzy picker finds its images through the MediaStore and groups them by folder; this
        // stub instead walks these four directories recursively and keeps files by their extension
        // alone.
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        scan(getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        scan(getFilesDir());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        TextView title = new TextView(this);
        title.setText("选择图片");
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        done = new Button(this);
        bar.addView(done);
        root.addView(bar);
        TextView empty = new TextView(this);
        empty.setText("没有找到图片");
        root.addView(empty);
        final GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setEmptyView(empty);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        final BaseAdapter adapter = new BaseAdapter() {
            public int getCount() { return files.size(); }
            public Object getItem(int position) { return files.get(position); }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(ImageGridActivity.this);
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                view.setPadding(6, 6, 6, 6);
                view.setBackgroundColor(chosen.contains(files.get(position).getPath()) ? 0xFF1AAD19 : Color.TRANSPARENT);
                Picasso.with(ImageGridActivity.this).load(files.get(position)).resize(size, size).centerCrop().into(view);
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = files.get(position).getPath();
                if (chosen.contains(path)) {
                    chosen.remove(path);
                } else if (chosen.size() >= limit) {
                    Toast.makeText(ImageGridActivity.this, "最多选择" + limit + "张图片", Toast.LENGTH_SHORT).show();
                } else {
                    chosen.add(path);
                }
                adapter.notifyDataSetChanged();
                showCount();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!chosen.isEmpty()) {
                    ArrayList<ImageItem> items = new ArrayList<>();
                    for (String path : chosen) {
                        ImageItem item = new ImageItem();
                        item.path = path;
                        items.add(item);
                    }
                    setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
                }
                finish();
            }
        });
        showCount();
    }

    private void showCount() {
        done.setText("完成(" + chosen.size() + "/" + limit + ")");
    }

    private void scan(File dir) {
        File[] list = dir == null ? null : dir.listFiles();
        if (list == null) return;
        for (File file : list) {
            if (file.isDirectory()) scan(file);
            else if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) files.add(file);
        }
    }
}

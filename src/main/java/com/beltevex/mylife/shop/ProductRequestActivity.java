/*
 * Builds a product submission form with three image grids, a region picker and a publish row. Each
 * grid has its own list and ImagePickerAdapter: cpms and spzt hold at most one image, and splb
 * holds up to four. A tap on any grid stores which grid is active in the fields image_type,
 * image_adapter, image_size and img_count. It then opens a camera/album chooser for the add tile,
 * or a preview-and-delete screen for an existing image. onActivityResult uses image_type to append
 * picked images or to replace the list after a preview. The region picker lists four Shop entries
 * built locally, and publishing only opens ShopTradeSuccessActivity.
 */
package com.beltevex.mylife.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.beltevex.mylife.R;
import com.beltevex.mylife.adapter.ImagePickerAdapter;
import com.beltevex.mylife.model.Shop;
import com.beltevex.mylife.widget.SelectDialog;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import java.util.ArrayList;
import java.util.List;

public class ProductRequestActivity extends AppCompatActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener{
    /**
     * Position reported for the add tile; onItemClick compares against it to choose between the
     * chooser and the preview screen.
     */
    public static final int IMAGE_ITEM_ADD = -1;
    /**
     * Request codes that onActivityResult checks so that a selection result and a preview result
     * are not confused.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;
    private RecyclerView image_cpms,image_spzt,image_splb;
    private ImagePickerAdapter adapter_cpms,adapter_spzt,adapter_splb;
    /**
     * maxImgCount (1) caps cpms and spzt; image_size and img_count are copied from the tapped grid
     * in onItemClick and together give the album selection limit.
     */
    private int maxImgCount = 1, image_size, img_count = 1;
    private ArrayList<ImageItem> list_cpms,list_spzt,list_splb;
    /**
     * Adapter of the most recently tapped grid; only the preview path reads it.
     */
    private ImagePickerAdapter image_adapter;
    /**
     * Key of the active grid ("cpms", "spzt" or "splb"); onActivityResult routes by it, so it is
     * saved across recreation.
     */
    private String image_type;
    private RelativeLayout rl_ssqy,rl_fb;
    private TextView txt_ssqy;
    private OptionsPickerView shop_options;
    private ArrayList<Shop> shops;
    /**
     * Last list received in onActivityResult; shared by both result branches.
     */
    ArrayList<ImageItem> images = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_request);
        initWidget();
        // Only image_type is restored; initWidget has already rebuilt the three lists empty.
        if (savedInstanceState != null) {//选图期间重建
            image_type = savedInstanceState.getString("image_type");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("image_type", image_type);
    }

    private void initWidget() {
        image_cpms = (RecyclerView) findViewById(R.id.image_cpms);
        list_cpms = new ArrayList<>();
        // The RecyclerView's id goes to the adapter; onItemClick matches its type argument against
        // these ids to find the grid.
        adapter_cpms = new ImagePickerAdapter(this, list_cpms, maxImgCount, image_cpms.getId());
        adapter_cpms.setOnItemClickListener(this);
        image_cpms.setLayoutManager(new GridLayoutManager(this, 4));
        image_cpms.setHasFixedSize(true);
        image_cpms.setAdapter(adapter_cpms);

        image_spzt = (RecyclerView) findViewById(R.id.image_spzt);
        list_spzt = new ArrayList<>();
        adapter_spzt = new ImagePickerAdapter(this, list_spzt, maxImgCount, image_spzt.getId());
        adapter_spzt.setOnItemClickListener(this);
        image_spzt.setLayoutManager(new GridLayoutManager(this, 4));
        image_spzt.setHasFixedSize(true);
        image_spzt.setAdapter(adapter_spzt);

        image_splb = (RecyclerView) findViewById(R.id.image_splb);
        list_splb = new ArrayList<>();
        // splb takes up to 4 images instead of maxImgCount.
        adapter_splb = new ImagePickerAdapter(this, list_splb, 4, image_splb.getId());
        adapter_splb.setOnItemClickListener(this);
        image_splb.setLayoutManager(new GridLayoutManager(this, 4));
        image_splb.setHasFixedSize(true);
        image_splb.setAdapter(adapter_splb);

        rl_ssqy = (RelativeLayout) findViewById(R.id.rl_ssqy);
        rl_ssqy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shop_options is built at the end of initWidget, before the screen can take a
                // tap, so it already exists here.
                shop_options.show();
            }
        });

        txt_ssqy = (TextView) findViewById(R.id.txt_ssqy);

        rl_fb = (RelativeLayout) findViewById(R.id.rl_fb);
        rl_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing opens the success screen without extras; none of the images or the
                // chosen region is read or sent.
                Intent intent = new Intent(ProductRequestActivity.this,ShopTradeSuccessActivity.class);
                startActivity(intent);
            }
        });

        // getShop must run before initShopPicker, because setPicker and the select listener both
        // read shops.
        getShop();
        initShopPicker();
    }


    /**
     * Fills shops with four Shop objects that all carry the same name, so the picker shows four
     * identical rows.
     */
    public void getShop() {
        shops = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Shop shop = new Shop();
            shop.setName("烟台商铺");
            shops.add(shop);
        }
    }

    private void initShopPicker() {
        shop_options = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 is the index of the chosen row in shops.
                String tx = shops.get(options1).getName();
                txt_ssqy.setText(tx);
            }
        }).build();
        shop_options.setPicker(shops);
    }

    /**
     * Builds the chooser dialog and shows it only while the activity is not finishing; the dialog
     * is returned either way.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    //调用相机和相册
    @Override
    public void onItemClick(View view, int position, int type) {
        // Records which grid is active. onActivityResult reads image_type, so each result is
        // applied to the grid tapped most recently; it is kept across a recreation of the screen.
        switch (type) {
            // Example: tapping splb while it holds one image sets image_size to 1 and img_count to
            // 4, so the album later allows 3 more.
            case R.id.image_cpms:
                image_size = list_cpms.size();
                image_adapter = adapter_cpms;
                image_type = "cpms";
                img_count = 1;
                break;
            case R.id.image_spzt:
                image_size = list_spzt.size();
                image_adapter = adapter_spzt;
                image_type = "spzt";
                img_count = 1;
                break;
            case R.id.image_splb:
                image_size = list_splb.size();
                image_adapter = adapter_splb;
                image_type = "splb";
                img_count = 4;
                break;
        }
        // The add tile opens the chooser; any other position is an existing image and opens the
        // preview.
        if (position == IMAGE_ITEM_ADD) {
            List<String> names = new ArrayList<>();
            names.add("拍照");
            names.add("相册");
            showDialog(new SelectDialog.SelectDialogListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Both choices open ImageGridActivity with REQUEST_CODE_SELECT, so their
                    // results take the same path in onActivityResult.
                    switch (position) {
                        case 0: // paizhao
                            Intent intent = new Intent(ProductRequestActivity.this, ImageGridActivity.class);
                            intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true); //设置是否显示拍照按钮
                            startActivityForResult(intent, REQUEST_CODE_SELECT);
                            break;
                        case 1: // xiangce
                            // The limit is the free space left in the active grid: an empty cpms
                            // gives 1 - 0 = 1, and splb with three images gives 4 - 3 = 1.
                            ImagePicker.getInstance().setSelectLimit(img_count - image_size);
                            Intent intent1 = new Intent(ProductRequestActivity.this, ImageGridActivity.class);
                            startActivityForResult(intent1, REQUEST_CODE_SELECT);
                            break;
                    }
                }
            }, names);
        } else {
            Intent intent = new Intent(this, ImagePreviewDelActivity.class);
            // The preview gets the active adapter's current images and the tapped position; it
            // returns the list that remains after deletions.
            intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, (ArrayList<ImageItem>)image_adapter.getImages());
            intent.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
            intent.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
            startActivityForResult(intent, REQUEST_CODE_PREVIEW);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CODE_ITEMS is handled only together with REQUEST_CODE_SELECT, and RESULT_CODE_BACK
        // only together with REQUEST_CODE_PREVIEW.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                // New picks are appended to the active grid's list, and the adapter is handed the
                // whole list again.
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null) {
                    switch (image_type) {
                        case "cpms":
                            list_cpms.addAll(images);
                            adapter_cpms.setImages(list_cpms);
                            break;
                        case "spzt":
                            list_spzt.addAll(images);
                            adapter_spzt.setImages(list_spzt);
                            break;
                        case "splb":
                            list_splb.addAll(images);
                            adapter_splb.setImages(list_splb);
                            break;
                    }
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                if (images != null) {
                    switch (image_type) {
                        case "cpms":
                            // The preview returns the full remaining list, so the grid's list is
                            // cleared first and then refilled; appending would duplicate the
                            // images that were kept.
                            list_cpms.clear();
                            list_cpms.addAll(images);
                            adapter_cpms.setImages(list_cpms);
                            break;
                        case "spzt":
                            list_spzt.clear();
                            list_spzt.addAll(images);
                            adapter_spzt.setImages(list_spzt);
                            break;
                        case "splb":
                            list_splb.clear();
                            list_splb.addAll(images);
                            adapter_splb.setImages(list_splb);
                            break;
                    }
                }
            }
        }
    }
}

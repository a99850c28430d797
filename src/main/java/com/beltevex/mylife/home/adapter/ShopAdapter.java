/*
 * Drives a shop list in which row 0 is a header and every later row shows one shop. The header
 * turns the first Shop's top list into a paged grid of industry icons with dot indicators. Each
 * shop row shows its logo, address, distance, follow toggle and products. The header path converts
 * the top list into TradingIcon objects held in mDatas, builds one GridView per page with
 * SQGridViewAdapter and SQViewPagerAdapter, then draws dots through setOvlDot. All taps go out
 * through the single MyClickListener, whose first argument tells which control fired.
 */
package com.beltevex.mylife.home.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevex.mylife.R;
import com.beltevex.mylife.model.Product;
import com.beltevex.mylife.model.Shop;
import com.beltevex.mylife.model.TradingIcon;
import com.beltevex.mylife.utils.RangleTransForm;
import com.beltevex.mylife.widget.CommListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShopAdapter extends BaseAdapter {

    public final class ViewHolder {
        public ImageView img_hb;
        public TextView txt_gz;
        public TextView txt_gz2;
        public ImageView item_imgae;
        public CommListView lv_sp;
        public ImageView shop_logo;
        public TextView shop_name;
        public TextView txt_address;
        public TextView txt_distance;
        public RelativeLayout shop_ll;
        public RelativeLayout rl_more;
        public ImageView one_iv;


        public LinearLayout one_ll;
        public LinearLayout two_ll;
        public ViewPager viewpager;
        public LinearLayout ll_dot;
        public TextView area_tv;

    }

    private List<Shop> mData;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Shared by every shop row; each bind replaces it with an adapter for that row's products.
     */
    private MoreSQProductAdapter moreSQProductAdapter;
    //数据源
    private List<TradingIcon> mDatas = new ArrayList<TradingIcon>();
    //总的页数
    private int mPageCount = 0;
    //每一页显示的个数
    private int pageSize = 8;
    //当前显示的是第几页
    private int mCurrIndex = 0;
    /**
     * Holds the grid just inflated in the header loop. initListener reads this field, so it has to
     * be called right after each assignment, before the next page replaces it.
     */
    private GridView mGridView;
    /**
     * Rebuilt from scratch each time row 0 is bound, and passed to the pager adapter by reference.
     */
    private List<GridView> mPagerList = new ArrayList<GridView>();

    View.OnClickListener ocl_more = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private MyClickListener mListener;

    /**
     * Receives every tap. ztype is "0" for an industry icon, "1" for a shop row, "2" for a product
     * and "3" for a follow control. Ids not relevant to that tap are passed as "0", and the two
     * TextViews are passed only for follow taps so the receiver can swap them.
     */
    public abstract static class MyClickListener{
        public abstract void myOnClick(String ztype,String shop_id,String product_id,String hangye_id,String hangye_mc,String distance,boolean gz,TextView txt_gz,TextView txt_gz2);
    }

    public ShopAdapter(Context context, List<Shop> mData,MyClickListener listener) {
        this.mData = mData;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        if(mData!=null){
            return mData.size();
        }else {
            return 0;
        }
    }

    @Override
    public Object getItem(int arg0) {
        return mData.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder=new ViewHolder();
            convertView = inflater.inflate(R.layout.shop_item, parent,false);
            holder.rl_more = (RelativeLayout) convertView.findViewById(R.id.rl_more);
            holder.lv_sp = (CommListView)convertView.findViewById(R.id.lv_sp);
            holder.shop_logo = (ImageView)convertView.findViewById(R.id.shop_logo);
            holder.shop_name = (TextView)convertView.findViewById(R.id.shop_name);
            holder.txt_address = (TextView)convertView.findViewById(R.id.txt_address);
            holder.shop_ll = (RelativeLayout) convertView.findViewById(R.id.shop_ll);
            holder.txt_distance = (TextView)convertView.findViewById(R.id.txt_distance);

            holder.one_ll = (LinearLayout) convertView.findViewById(R.id.one_ll);
            holder.two_ll = (LinearLayout) convertView.findViewById(R.id.two_ll);
            holder.viewpager = (ViewPager) convertView.findViewById(R.id.viewpager);
            holder.ll_dot = (LinearLayout) convertView.findViewById(R.id.ll_dot);
            holder.area_tv = (TextView)convertView.findViewById(R.id.area_tv);
            holder.one_iv = (ImageView)convertView.findViewById(R.id.one_iv);
            holder.txt_gz = (TextView)convertView.findViewById(R.id.txt_gz);
            holder.txt_gz2 = (TextView)convertView.findViewById(R.id.txt_gz2);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }


        final Shop shop = mData.get(position);
        // Row 0 always renders as the header, whatever that Shop holds besides its top list and
        // street.
        if (position == 0){
            holder.one_ll.setVisibility(View.VISIBLE);
            holder.two_ll.setVisibility(View.GONE);
            List<Map<String, Object>> array = shop.getTopList();
            // Both lists are cleared first so a rebind of the header does not append icons or
            // pages to the previous ones.
            mDatas.clear();
            mPagerList.clear();
            if(array!=null && array.size()>0){
                for (int i = 0; i < array.size(); i++) {
                    // Each map gives a name, a picture URL and an id. String.valueOf turns missing
                    // values into "null", and a hangye_id that is not a whole number makes
                    // Integer.parseInt throw NumberFormatException.
                    mDatas.add(new TradingIcon(String.valueOf(array.get(i).get("hangye_name")),0,String.valueOf(array.get(i).get("hangye_pic")),Integer.parseInt(String.valueOf(array.get(i).get("hangye_id")))));
                }
                //梳理总页数
                mPageCount = (int) Math.ceil(mDatas.size() * 1.0 / pageSize);
                // The page count is the size divided by pageSize, rounded up: 19 icons give
                // ceil(19 / 8.0) = 3 pages, the last holding 3 icons.
                for (int i = 0; i < mPageCount; i++) {
                    mGridView = (GridView) inflater.inflate(R.layout.sq_gridview, holder.viewpager, false);
                    //设置adapter
                    mGridView.setAdapter(new SQGridViewAdapter(context, mDatas, i,pageSize));
                    //加入集合
                    mPagerList.add(mGridView);

                    initListener(i);
                }
                holder.viewpager.setAdapter(new SQViewPagerAdapter(mPagerList));
                //设置ovl
                setOvlDot(holder.ll_dot,holder.viewpager);
                // The street is set only when the top list has entries; an empty or null list
                // leaves the pager, dots and street untouched.
                holder.area_tv.setText(shop.getStreet());
            }
        }else {
            holder.two_ll.setVisibility(View.VISIBLE);
            holder.one_ll.setVisibility(View.GONE);

            if(mData.get(position).getLogo() !=null){
                Picasso.with(context).load(Uri.parse(mData.get(position).getLogo())).transform(new RangleTransForm(32)).into(holder.shop_logo);
            }
            holder.shop_name.setText(mData.get(position).getName());

            holder.txt_address.setText(mData.get(position).getAddress());
            holder.txt_distance.setText(mData.get(position).getDistance()+"km");


            // Only the first product is listed at first. The more control, shown below when there
            // are two or more products, swaps in the full list.
            if(mData.get(position).getProducts() !=null && mData.get(position).getProducts().size()>0){
                holder.lv_sp.setVisibility(View.VISIBLE);
                holder.one_iv.setVisibility(View.VISIBLE);
                List<Product> list = new ArrayList<>();
                list.add(mData.get(position).getProducts().get(0));
                moreSQProductAdapter = new MoreSQProductAdapter(context,list);
                holder.lv_sp.setAdapter(moreSQProductAdapter);
            }else {
                holder.lv_sp.setVisibility(View.GONE);
                holder.one_iv.setVisibility(View.GONE);
            }


            holder.shop_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.myOnClick("1",String.valueOf(mData.get(position).getId()),"0","0","",mData.get(position).getDistance(),false,null,null);
                }
            });

            // A follow value of "0" shows txt_gz, and any other value shows txt_gz2. The two taps
            // below report false and true respectively, together with both views.
            String guanzhu = String.valueOf(mData.get(position).getIs_guanzhu());
            if (guanzhu != null && guanzhu.equals("0")){
                holder.txt_gz.setVisibility(View.VISIBLE);
                holder.txt_gz2.setVisibility(View.GONE);
            }else {
                holder.txt_gz2.setVisibility(View.VISIBLE);
                holder.txt_gz.setVisibility(View.GONE);
            }

            final ViewHolder finalHolder = holder;
            holder.txt_gz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.myOnClick("3",String.valueOf(mData.get(position).getId()),"0","0","","",false, finalHolder.txt_gz,finalHolder.txt_gz2);
                }
            });

            holder.txt_gz2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.myOnClick("3",String.valueOf(mData.get(position).getId()),"0","0","","",true, finalHolder.txt_gz,finalHolder.txt_gz2);
                }
            });


            if(mData.get(position).getProducts() != null && mData.get(position).getProducts().size()>1){
                holder.rl_more.setVisibility(View.VISIBLE);
            }else {
                holder.rl_more.setVisibility(View.GONE);
            }

            // p indexes this row's product list. It matches both the one-item adapter and the
            // full-list adapter because the first product comes first in both.
            holder.lv_sp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                    mListener.myOnClick("2","0",String.valueOf(mData.get(position).getProducts().get(p).getId()),"0","",mData.get(position).getDistance(),false,null,null);
                }
            });

            // The row views are copied into final locals so the click handler below can reach
            // them.
            final RelativeLayout rl_more = holder.rl_more;
            final CommListView lv_sp = holder.lv_sp;

            // Expanding hides the more control and replaces the one-product adapter with one over
            // the shop's whole product list.
            holder.rl_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rl_more.setVisibility(View.GONE);
                    moreSQProductAdapter = new MoreSQProductAdapter(context,mData.get(position).getProducts());
                    lv_sp.setAdapter(moreSQProductAdapter);
                }
            });

        }

        return convertView;
    }

    /**
     * Inflates one dot per page into mLlDot and marks dot 0 as selected. On each page selection it
     * clears the dot at mCurrIndex and marks the new page, keeping the mark in step with the
     * pager. It reads mPageCount, so it has to run after the page count is computed; the caller
     * only reaches it with at least one page, so child 0 exists.
     */
    private void setOvlDot(final LinearLayout mLlDot,ViewPager viewPager) {
        mLlDot.removeAllViews();
        for (int i = 0; i < mPageCount; i++) {
            View mView = inflater.inflate(R.layout.dot, null);
            mLlDot.addView(mView);
        }
        mLlDot.getChildAt(0).findViewById(R.id.v_dot)
                .setBackgroundResource(R.drawable.dot_selected);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                mLlDot.getChildAt(mCurrIndex).findViewById(R.id.v_dot)
                        .setBackgroundResource(R.drawable.dot_normal);
                mLlDot.getChildAt(i).findViewById(R.id.v_dot)
                        .setBackgroundResource(R.drawable.dot_selected);
                mCurrIndex = i;
            }
            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void initListener(final int currIndex) {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Maps the grid position back to the shared list through the page captured here:
                // position 2 on page 1 with pageSize 8 is icon 10.
                Integer position = pos + currIndex * pageSize;
                TradingIcon model = mDatas.get(position);
                mListener.myOnClick("0","0","0",String.valueOf(model.id),model.appName,"",false,null,null);
            }
        });
    }

    //添加数据
    public void addItem(List<Shop> datas) {
        // Keeps the header shop at index 0 and replaces every other row with datas, so [header, A,
        // B] plus [C] becomes [header, C]. When the list is empty it is left unchanged and datas
        // is dropped.
        if(this.mData.size()>0){
            Shop shop = mData.get(0);
            this.mData.clear();
            this.mData.add(shop);
            for (int i = 0; i < datas.size(); i++) {
                this.mData.add(datas.get(i));
            }
            notifyDataSetChanged();
        }
    }
}

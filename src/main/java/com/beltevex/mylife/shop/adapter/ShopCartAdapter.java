/*
 * Binds cart rows to a RecyclerView and owns the selection and total logic of the page's bottom
 * bar, whose views it looks up in the hosting Activity. A shop's products are consecutive rows,
 * the first flagged isFirst 1 and the following ones 2, which is what groupEnd relies on. Each
 * click changes the beans directly and calls notifyDataSetChanged; the observer registered in the
 * constructor turns that into updateTotal, which recounts the bar and calls the refresh listener.
 * The edit, delete, refresh and buy listeners must be set before the first change or click reaches
 * them.
 */
package com.beltevex.mylife.shop.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevex.mylife.R;
import com.beltevex.mylife.model.ShopCartBean;
import com.beltevex.mylife.utils.MyApplication;

import java.util.List;

/**
 * Cart rows, one per product; a row with isFirst 1 also shows its shop's header. The cart page's
 * bottom bar (全选, total, count, submit) is found in the page and kept here: selection, totals
 * (the selected total also goes into row 0, where the page reads it), counts, delete and buy.
 */
public class ShopCartAdapter extends RecyclerView.Adapter<ShopCartAdapter.ViewHolder> {
    private Context context;
    private List<ShopCartBean.CartlistBean> data;
    /**
     * The bottom bar's 全选 toggle, total price and item count; they belong to the Activity's
     * layout, not to any row.
     */
    private TextView tvSelect, tvTotalPrice, tvTotalNum;
    private OnDeleteClickListener mOnDeleteClickListener;
    private OnEditClickListener mOnEditClickListener;
    private OnResfreshListener mOnResfreshListener;
    private OnBuyClickListener mOnBuyClickListener;

    public interface OnDeleteClickListener {
        void onDeleteClick(View view, int index, int shopID, int productID);
    }

    public interface OnEditClickListener {
        void onEditClick(int position, int index, int count);
    }

    public interface OnResfreshListener {
        void onResfresh();
    }

    public interface OnBuyClickListener {
        void onBuyClick(int position, Integer shopID, List<ShopCartBean.CartlistBean> carlist);
    }

    public ShopCartAdapter(Context context, List<ShopCartBean.CartlistBean> data) {
        this.context = context;
        this.data = data;
        // The context must be the Activity whose layout holds the bottom bar, and its content view
        // must already be set; otherwise the cast fails or a lookup returns null and the listener
        // setup below throws.
        Activity activity = (Activity) context;
        tvSelect = (TextView) activity.findViewById(R.id.tv_shopcart_addselect);
        tvTotalPrice = (TextView) activity.findViewById(R.id.tv_shopcart_totalprice);
        tvTotalNum = (TextView) activity.findViewById(R.id.tv_shopcart_totalnum);
        tvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles everything: when every row is already selected, all are cleared,
                // otherwise all are selected. For example, 3 rows with 2 selected become 3
                // selected. An empty cart reads as not all selected, and the loop has nothing to
                // change.
                boolean select = !isSelected(0, ShopCartAdapter.this.data.size());
                for (ShopCartBean.CartlistBean bean : ShopCartAdapter.this.data) {
                    bean.setIsSelect(select);
                }
                // This also reaches the observer registered below, so the totals and the toggle's
                // label are recounted.
                notifyDataSetChanged();
            }
        });
        activity.findViewById(R.id.tv_shopcart_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy();
            }
        });
        // Every change, the page's reload included, recounts the bottom bar.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only notifyDataSetChanged ends up here; the notifyItem methods go to observer
                // callbacks that are left empty, so they would not update the bar.
                updateTotal();
            }
        });
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        mOnDeleteClickListener = listener;
    }

    public void setOnEditClickListener(OnEditClickListener listener) {
        mOnEditClickListener = listener;
    }

    public void setResfreshListener(OnResfreshListener listener) {
        mOnResfreshListener = listener;
    }

    public void setOnBuyClickListener(OnBuyClickListener listener) {
        mOnBuyClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_shop_cart, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The listeners below capture this position and bean; every change here calls
        // notifyDataSetChanged, which rebinds all visible rows and replaces those captures.
        final ShopCartBean.CartlistBean bean = data.get(position);
        // The shop header shows only on a group's first row; the shop name is still set on the
        // other rows, where it stays hidden.
        holder.shop_ll.setVisibility(bean.getIsFirst() == 1 ? View.VISIBLE : View.GONE);
        holder.shop_name_tv.setText(bean.getShopName());
        // Checked only when every row of the group starting here is selected; on rows that are not
        // first, the check runs from mid-group to the group's end but the box is hidden.
        holder.shop_cb.setChecked(isSelected(position, groupEnd(position)));
        holder.select_cb.setChecked(bean.getIsSelect());
        MyApplication.getInstance().showImage(context, holder.icon_iv, bean.getDefaultPic());
        holder.name_tv.setText(bean.getProductName());
        holder.price_tv.setText("￥" + bean.getPrice());
        holder.num_tv.setText(String.valueOf(bean.getCount()));

        // Toggles the whole shop: each row from here to groupEnd gets the opposite of the current
        // all-selected state. Example: row 2 with isFirst 1, rows 3 and 4 with 2, row 5 with 1;
        // groupEnd(2) is 5, so rows 2 to 4 change.
        holder.shop_cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int end = groupEnd(position);
                boolean select = !isSelected(position, end);
                for (int i = position; i < end; i++) {
                    data.get(i).setIsSelect(select);
                }
                notifyDataSetChanged();
            }
        });
        holder.select_cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips only this row; the redraw then recounts the shop box, the select-all label
                // and the totals.
                bean.setIsSelect(!bean.getIsSelect());
                notifyDataSetChanged();
            }
        });
        holder.sub_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus stops at 1, so a count never drops to 0 here; taking a product out goes
                // through the delete action.
                if (bean.getCount() > 1) {
                    changeCount(position, bean, bean.getCount() - 1);
                }
            }
        });
        holder.add_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus has no upper bound in this adapter.
                changeCount(position, bean, bean.getCount() + 1);
            }
        });
        holder.del_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This adapter does not remove the row itself; the listener gets the position and
                // the shop and product ids.
                mOnDeleteClickListener.onDeleteClick(v, position, bean.getShopId(), bean.getProductId());
            }
        });
    }

    /**
     * The bean's count is set first, then reported, then the list is redrawn, so the totals
     * recounted by the observer already include the new count. The value passed as index is the
     * product id.
     */
    private void changeCount(int position, ShopCartBean.CartlistBean bean, int count) {
        bean.setCount(count);
        mOnEditClickListener.onEditClick(position, bean.getProductId(), count);
        notifyDataSetChanged();
    }

    // A shop's rows run from its isFirst 1 row to the next one.
    private int groupEnd(int start) {
        // Scans forward from the row after start while rows carry isFirst 2 and returns the first
        // index past the group, or data.size() at the end of the list. Example: isFirst values 1,
        // 2, 2, 1 with start 0 give 3.
        int end = start + 1;
        while (end < data.size() && data.get(end).getIsFirst() == 2) {
            end++;
        }
        return end;
    }

    private boolean isSelected(int start, int end) {
        // An empty range counts as not selected, so an empty cart shows 全选 and the select-all
        // click changes nothing.
        if (start >= end) {
            return false;
        }
        for (int i = start; i < end; i++) {
            if (!data.get(i).getIsSelect()) {
                return false;
            }
        }
        return true;
    }

    private void updateTotal() {
        // Sums price times count, and the count alone, over selected rows only. Example: a
        // selected row priced "12.5" with count 2 and another priced "3" with count 1 give total
        // 28.0 and num 3.
        double total = 0;
        int num = 0;
        for (ShopCartBean.CartlistBean bean : data) {
            if (bean.getIsSelect()) {
                // Prices are strings parsed on every recount; one that is not a number throws
                // NumberFormatException and stops the update.
                total += Double.parseDouble(bean.getPrice()) * bean.getCount();
                num += bean.getCount();
            }
        }
        if (data.size() > 0) {
            // The total is written into the first bean, where the page reads it; with no rows
            // there is nowhere to store it.
            data.get(0).setTotal(total);
        }
        // Two decimals in the default locale, so 28.0 shows as ￥28.00.
        tvTotalPrice.setText("￥" + String.format("%.2f", total));
        tvTotalNum.setText("共" + num + "件");
        // The label follows the same all-selected test the toggle's click uses.
        tvSelect.setText(isSelected(0, data.size()) ? "取消全选" : "全选");
        // Called on every recount, so the refresh listener must be set before the first
        // notifyDataSetChanged.
        mOnResfreshListener.onResfresh();
    }

    // One order is for one shop: selected rows of several shops give shop id 0.
    private void buy() {
        // When nothing is selected, first stays -1 and shopId stays 0, and the buy listener
        // receives those values.
        int first = -1;
        int shopId = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getIsSelect()) {
                if (first == -1) {
                    first = i;
                    // The first selected row sets the shop; any later selected row of another shop
                    // resets it to 0 and ends the scan. Example: selected rows at indexes 1 and 3
                    // of shops 7 and 9 give first 1 and shopId 0; if both were shop 7, shopId is
                    // 7.
                    shopId = data.get(i).getShopId();
                } else if (data.get(i).getShopId() != shopId) {
                    shopId = 0;
                    break;
                }
            }
        }
        // The whole list is passed, not only the selected rows, so the listener has to pick the
        // selected ones itself.
        mOnBuyClickListener.onBuyClick(first, shopId, data);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout shop_ll;
        public CheckBox shop_cb, select_cb;
        public ImageView icon_iv;
        public TextView shop_name_tv, name_tv, price_tv, sub_tv, num_tv, add_tv, del_tv;

        public ViewHolder(View itemView) {
            // Views are looked up once per holder, and onBindViewHolder then only fills them.
            super(itemView);
            shop_ll = (LinearLayout) itemView.findViewById(R.id.shop_ll);
            shop_cb = (CheckBox) itemView.findViewById(R.id.shop_cb);
            shop_name_tv = (TextView) itemView.findViewById(R.id.shop_name_tv);
            select_cb = (CheckBox) itemView.findViewById(R.id.select_cb);
            icon_iv = (ImageView) itemView.findViewById(R.id.icon_iv);
            name_tv = (TextView) itemView.findViewById(R.id.name_tv);
            price_tv = (TextView) itemView.findViewById(R.id.price_tv);
            sub_tv = (TextView) itemView.findViewById(R.id.sub_tv);
            num_tv = (TextView) itemView.findViewById(R.id.num_tv);
            add_tv = (TextView) itemView.findViewById(R.id.add_tv);
            del_tv = (TextView) itemView.findViewById(R.id.del_tv);
        }
    }
}

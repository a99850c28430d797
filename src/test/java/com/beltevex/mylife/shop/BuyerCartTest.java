/*
 * Robolectric tests that drive the buyer's product page and shopping cart against a stub backend,
 * started fresh for each test and stopped after it. The static helpers open a product from the
 * home feed by its shown name and read cart rows without relying on layout, and BuyerOrderTest
 * reuses them. Each test logs in through main, moves between screens with next, and waits for
 * backend replies with await or awaitToast before it asserts, so each click that reaches the
 * backend is followed by a wait.
 */
package com.beltevex.mylife.shop;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.beltevex.mylife.Backend;
import com.beltevex.mylife.R;
import com.beltevex.mylife.home.JuHuiFragment;
import com.beltevex.mylife.utils.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.server.BackendServer;

import static com.beltevex.mylife.Backend.await;
import static com.beltevex.mylife.Backend.awaitToast;
import static com.beltevex.mylife.shop.BuyerShopTest.answer;
import static com.beltevex.mylife.shop.BuyerShopTest.confirm;
import static com.beltevex.mylife.shop.BuyerShopTest.info;
import static com.beltevex.mylife.shop.BuyerShopTest.main;
import static com.beltevex.mylife.shop.BuyerShopTest.next;
import static com.beltevex.mylife.shop.BuyerShopTest.row;
import static com.beltevex.mylife.shop.BuyerShopTest.tab;
import static com.beltevex.mylife.shop.BuyerShopTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuyerCartTest {
    /**
     * Stub backend for the current test; it is set in startBackend and stopped in stopBackend, so
     * each test starts from the same backend data.
     */
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = Backend.start();
        // Location and phone-state permissions are granted before any screen opens, so screens
        // that check them on start do not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** The product of the given name, opened from the 钜惠 feed. */
    static ProductMsgActivity product(Activity main, String name) throws Exception {
        final ListView feed = (ListView) tab(main, 0, JuHuiFragment.class).findViewById(R.id.pl_ts);
        // The feed fills asynchronously; waiting for more than six rows keeps the scan below from
        // reading a half-loaded list.
        await("the product feed", () -> feed.getCount() > 6);
        // The scan starts at 1, so position 0 is never matched. Only the first row whose
        // product_name equals name is clicked, and if no row matches nothing is clicked.
        for (int i = 1; i < feed.getCount(); i++) {
            if (text(row(feed, i), R.id.product_name).equals(name)) {
                feed.performItemClick(row(feed, i), i, i);
                break;
            }
        }
        final ProductMsgActivity product = next(main, ProductMsgActivity.class);
        // The product screen fills its details after it opens, so it is returned only once its
        // name field shows the requested name.
        await("the product", () -> name.equals(text(product, R.id.name_tv)));
        return product;
    }

    /** The cart row at i, bound as the cart list binds it. */
    static RecyclerView.ViewHolder cartRow(Activity cart, int i) {
        RecyclerView list = (RecyclerView) cart.findViewById(R.id.rlv_shopcart);
        // A fresh holder of view type 0 is created and bound on each call, so a row can be read or
        // clicked whether or not the list has laid it out; two calls for one index give two
        // different views.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, i);
        return holder;
    }

    /**
     * Counts rows, not units: three units of two products give 2.
     */
    static int cartCount(Activity cart) {
        return ((RecyclerView) cart.findViewById(R.id.rlv_shopcart)).getAdapter().getItemCount();
    }

    @Test
    public void productPageFollowCartBadgeRedPacketAndShare() throws Exception {
        Activity main = main(server, "13800000002");
        final ProductMsgActivity product = product(main, "海鲜火锅双人套餐");
        assertEquals("128.00", text(product, R.id.price_tv));
        assertEquals("门市价￥198.00", text(product, R.id.ms_price_tv));
        // The badge count comes from the backend, so the initial "0" is awaited rather than read
        // at once.
        await("the empty badge", () -> "0".equals(text(product, R.id.cart_num_tv)));

        // Follow, then unfollow, each behind a confirmation dialog; afterwards gz_iv must be
        // visible again and gz_iv2 hidden.
        product.findViewById(R.id.gz_iv).performClick();
        confirm();
        awaitToast("关注成功");
        product.findViewById(R.id.gz_iv2).performClick();
        confirm();
        awaitToast("取消成功");
        assertEquals(View.VISIBLE, product.findViewById(R.id.gz_iv).getVisibility());
        assertEquals(View.GONE, product.findViewById(R.id.gz_iv2).getVisibility());

        // Two adds of the same product raise the badge from 0 to 2, so the badge counts units
        // rather than distinct products.
        product.findViewById(R.id.txt_cart).performClick();
        awaitToast("加入购物车成功");
        product.findViewById(R.id.txt_cart).performClick();
        await("the badge", () -> "2".equals(text(product, R.id.cart_num_tv)));

        // This buyer has already taken the product's red packet in the backend data, so the claim
        // only shows the refusal toast.
        product.findViewById(R.id.qhb_ll).performClick();
        awaitToast("您已经领过这个红包了");

        // A share to WeChat from the share dialog must reach the backend; shop "1"'s zhuanfa_count
        // is polled until it reads 1.
        product.findViewById(R.id.ly_rz).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_wx).performClick();
        await("the share recorded", () -> "1".equals(info(MD5.getShopInfo("1", product)).get("zhuanfa_count").toString()));

        // Buying does not wait on the backend here: the started intent must target BuyActivity and
        // carry pid and sid, both "1" for this product.
        product.findViewById(R.id.txt_buy).performClick();
        Intent buy = shadowOf(product).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("1", buy.getStringExtra("pid"));
        assertEquals("1", buy.getStringExtra("sid"));
    }

    @Test
    public void cartGroupsSelectsDeletesAndChecksOut() throws Exception {
        Activity main = main(server, "13800000002");
        ProductMsgActivity noodles = product(main, "蓬莱小面");
        // Opening the cart before anything is added must show the empty view.
        noodles.findViewById(R.id.cart_fl).performClick();
        final ShopCartActivity empty = next(noodles, ShopCartActivity.class);
        await("the empty cart", () -> empty.findViewById(R.id.empty_ll).getVisibility() == View.VISIBLE);

        noodles.findViewById(R.id.txt_cart).performClick();
        awaitToast("加入购物车成功");
        ProductMsgActivity hotpot = product(main, "海鲜火锅双人套餐");
        hotpot.findViewById(R.id.txt_cart).performClick();
        awaitToast("加入购物车成功");
        hotpot.findViewById(R.id.txt_cart).performClick();
        await("the badge", () -> "3".equals(text(hotpot, R.id.cart_num_tv)));

        hotpot.findViewById(R.id.cart_fl).performClick();
        final ShopCartActivity cart = next(hotpot, ShopCartActivity.class);
        // Three units of two products give two rows: 王记小吃's noodles at index 0 and 老王海鲜火锅's hotpot
        // at index 1.
        await("the cart", () -> cartCount(cart) == 2);
        assertEquals(View.VISIBLE, cartRow(cart, 0).itemView.findViewById(R.id.shop_ll).getVisibility());
        assertEquals("王记小吃", text(cartRow(cart, 0).itemView, R.id.shop_name_tv));
        assertEquals("老王海鲜火锅", text(cartRow(cart, 1).itemView, R.id.shop_name_tv));

        // Submitting with nothing selected is refused on screen with a toast.
        cart.findViewById(R.id.tv_shopcart_submit).performClick();
        awaitToast("请先选择商品");
        cart.findViewById(R.id.tv_shopcart_addselect).performClick();
        // Select-all totals 15.00 for the noodles plus 2 × 128.00 for the hotpot, so 15 + 256 =
        // 271.00 over 3 units.
        assertEquals("￥271.00", text(cart, R.id.tv_shopcart_totalprice));
        assertEquals("共3件", text(cart, R.id.tv_shopcart_totalnum));
        // Submitting the items of both shops together ends in the order-creation error toast.
        cart.findViewById(R.id.tv_shopcart_submit).performClick();
        awaitToast("订单创建有误");

        // The delete goes to the backend; the result is checked both on screen and by asking the
        // backend for the cart directly.
        cartRow(cart, 0).itemView.findViewById(R.id.del_tv).performClick();
        awaitToast("删除成功");
        await("the cart reloaded", () -> cartCount(cart) == 1);
        List<?> left = (List<?>) answer(MD5.getShopCart(cart));
        assertEquals(1, left.size());

        // With only the hotpot row left and selected, the total is 2 × 128.00 = 256.00.
        cartRow(cart, 0).itemView.findViewById(R.id.select_cb).performClick();
        assertEquals("￥256.00", text(cart, R.id.tv_shopcart_totalprice));
        cart.findViewById(R.id.tv_shopcart_submit).performClick();
        // Checkout opens BuyManyActivity with the shop in sid and the parallel product_arr and
        // num_arr strings: product "1" with quantity "2".
        Intent many = shadowOf(cart).getNextStartedActivity();
        assertEquals(BuyManyActivity.class.getName(), many.getComponent().getClassName());
        assertEquals("1", many.getStringExtra("sid"));
        assertEquals("1", many.getStringExtra("product_arr"));
        assertEquals("2", many.getStringExtra("num_arr"));
    }
}

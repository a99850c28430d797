/*
 * Robolectric tests that take a buyer from a product's buy screen through delivery addresses,
 * order creation and payment against a stub backend started for each test. The results are then
 * checked from the buyer's wallet and order counts and from the seller's shop centre. buy opens a
 * buy screen once its draft has loaded. giveBack hands a finished screen's result to the screen
 * that started it, which the tests must do by hand after every pick, and addAddress and
 * pickAddress build on both. One test changes the default locale and restores it, and another
 * stops the server partway through.
 */
package com.beltevex.mylife.shop;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.beltevex.mylife.Backend;
import com.beltevex.mylife.MainActivity;
import com.beltevex.mylife.R;
import com.beltevex.mylife.home.MyFragment;
import com.beltevex.mylife.my.MyOrderActivtiy;
import com.beltevex.mylife.my.MyWalletActivity;
import com.beltevex.mylife.utils.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;

import stubs.server.BackendServer;

import static com.beltevex.mylife.Backend.await;
import static com.beltevex.mylife.Backend.awaitToast;
import static com.beltevex.mylife.shop.BuyerCartTest.product;
import static com.beltevex.mylife.shop.BuyerShopTest.answer;
import static com.beltevex.mylife.shop.BuyerShopTest.confirm;
import static com.beltevex.mylife.shop.BuyerShopTest.main;
import static com.beltevex.mylife.shop.BuyerShopTest.next;
import static com.beltevex.mylife.shop.BuyerShopTest.row;
import static com.beltevex.mylife.shop.BuyerShopTest.tab;
import static com.beltevex.mylife.shop.BuyerShopTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuyerOrderTest {
    /**
     * Stub backend for the current test, set in startBackend and stopped in stopBackend.
     */
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = Backend.start();
        // Permissions are granted before any screen opens, so start-up checks do not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** The buy screen of the named product, once the order draft and the default address are in. */
    static BuyActivity buy(Activity main, String name) throws Exception {
        ProductMsgActivity product = product(main, name);
        product.findViewById(R.id.txt_buy).performClick();
        final BuyActivity buy = next(product, BuyActivity.class);
        // The draft counts as ready when the product name shows and the deduction line, which ends
        // in "元", has been filled from the backend.
        await("the order draft", () -> name.equals(text(buy, R.id.name_tv)) && text(buy, R.id.dk_tv).endsWith("元"));
        return buy;
    }

    @Test
    public void buyOneDeliveredWithDeductionPaidFromBalance() throws Exception {
        Activity main = main(server, "13800000002");
        final BuyActivity buy = buy(main, "鲅鱼水饺一斤");
        // Buyer 13800000002 has a default address in the backend, and the buy screen fills it in
        // after the draft.
        await("the default address", () -> "烟台市芝罘区南大街大悦城".equals(text(buy, R.id.ps_addr_tv)));
        assertEquals("13800000002", text(buy, R.id.phone_edit));
        ((android.view.ViewGroup) buy.findViewById(R.id.amount_view)).getChildAt(2).performClick();
        // Child 2 of the quantity widget, clicked just above, makes the quantity 2 (the seller
        // later sees x2). one_ll then picks delivery with a 5.0 fee, so 2 × 32.00 + 5.00 = 69.00.
        buy.findViewById(R.id.one_ll).performClick();
        assertEquals("￥5.0", text(buy, R.id.fee_tv));
        assertEquals("￥69.00", text(buy, R.id.sf_tv));
        assertEquals("使用账户余额抵扣108.5元", text(buy, R.id.dk_tv));
        // With the deduction checked, 5.01 is left to pay. Paying that from the balance as well
        // takes 69.00 in all, so 108.5 − 69.00 leaves the 39.50 checked in the wallet below.
        buy.findViewById(R.id.check_btn).performClick();
        assertEquals("￥5.01", text(buy, R.id.sf_tv));
        buy.findViewById(R.id.ll_btn).performClick();
        // The order is created by the backend before the payment screen starts, so the test waits
        // for a started activity rather than reading it at once.
        await("the payment screen", () -> shadowOf(buy).peekNextStartedActivity() != null);
        final PaymentActivity pay = next(buy, PaymentActivity.class);
        assertEquals("5.01", text(pay, R.id.txt_ammount));

        pay.findViewById(R.id.rl_ye).performClick();
        // Balance payment returns to MainActivity; tab 4 is the MyFragment tab that holds the
        // wallet and order links.
        awaitToast("支付成功");
        Activity home = next(pay, MainActivity.class);
        tab(home, 4, MyFragment.class).findViewById(R.id.ll_qb).performClick();
        final Activity wallet = next(home, MyWalletActivity.class);
        await("the balance", () -> "39.50元".equals(text(wallet, R.id.balance_tv)));
        tab(home, 4, MyFragment.class).findViewById(R.id.ll_ord).performClick();
        final Activity orders = next(home, MyOrderActivtiy.class);
        // The paid order moves into the to-use/delivery count and leaves no unpaid orders.
        await("the order counts", () -> "待使用/配送(1)".equals(text(orders, R.id.two_tv))
                && "待付款(0)".equals(text(orders, R.id.one_tv)));

        // On the same backend, the seller 13800000001, whose shop is 老王海鲜火锅, must see the order
        // from the other side.
        Activity seller = main(server, "13800000001");
        tab(seller, 4, MyFragment.class).findViewById(R.id.ll_dpzx).performClick();
        final Activity centre = next(seller, ShopCenterActivity.class);
        await("the shop centre", () -> "老王海鲜火锅".equals(text(centre, R.id.title_tv)));
        centre.findViewById(R.id.dd_ll).performClick();
        final Activity shopOrders = next(centre, ShopOrderActivity.class);
        final ListView sold = (ListView) shopOrders.findViewById(R.id.list);
        await("the shop's orders", () -> sold.getAdapter() != null && sold.getCount() == 1);
        assertEquals("x2", text(row(sold, 0), R.id.num_tv));
        assertEquals("鲅鱼水饺一斤", text(row(sold, 0), R.id.name_tv));
        centre.findViewById(R.id.cp_ll).performClick();
        final Activity products = next(centre, ShopProductActivity.class);
        // The product list is child 1 of pl_sp. It must hold 3 products, and row 1's sold count
        // reads 已售122 after this sale.
        final ListView mine = (ListView) ((android.view.ViewGroup) products.findViewById(R.id.pl_sp)).getChildAt(1);
        await("the shop's products", () -> mine.getAdapter() != null && mine.getCount() == 3);
        assertEquals("已售122", text(row(mine, 1), R.id.sale_tv));
    }
    @Test
    public void buyManyFromCartStaysUnpaidByWeChatAndAlipayAndBalanceTooLow() throws Exception {
        Activity main = main(server, "13800000002");
        ProductMsgActivity dumplings = product(main, "鲅鱼水饺一斤");
        dumplings.findViewById(R.id.txt_cart).performClick();
        awaitToast("加入购物车成功");
        ProductMsgActivity hotpot = product(main, "海鲜火锅双人套餐");
        hotpot.findViewById(R.id.txt_cart).performClick();
        // One unit each of dumplings and hotpot gives a badge of 2.
        await("the badge", () -> "2".equals(text(hotpot, R.id.cart_num_tv)));
        hotpot.findViewById(R.id.cart_fl).performClick();
        final ShopCartActivity cart = next(hotpot, ShopCartActivity.class);
        await("the cart", () -> BuyerCartTest.cartCount(cart) == 2);
        // shop_cb on row 0 selects that shop's items. Both products land in one draft, as its
        // two-row product list shows.
        BuyerCartTest.cartRow(cart, 0).itemView.findViewById(R.id.shop_cb).performClick();
        cart.findViewById(R.id.tv_shopcart_submit).performClick();
        final BuyManyActivity many = next(cart, BuyManyActivity.class);
        await("the order draft", () -> "使用账户余额抵扣108.5元".equals(text(many, R.id.dk_tv))
                && many.findViewById(R.id.ps_addr_ll).getVisibility() == View.VISIBLE);
        assertEquals(2, ((ListView) many.findViewById(R.id.product_list)).getCount());
        // 32.00 + 128.00 = 160.00. Delivery adds 5.00 to make 165.00, and pickup (two_ll) brings
        // it back to 160.00, the amount handed to payment.
        assertEquals("￥160.00", text(many, R.id.sf_tv));
        assertEquals("13800000002", text(many, R.id.phone_edit));
        many.findViewById(R.id.one_ll).performClick();
        assertEquals("￥165.00", text(many, R.id.sf_tv));
        many.findViewById(R.id.two_ll).performClick();
        many.findViewById(R.id.ll_btn).performClick();
        await("the payment screen", () -> shadowOf(many).peekNextStartedActivity() != null);
        final PaymentManyActivity pay = next(many, PaymentManyActivity.class);
        assertEquals("160.00", text(pay, R.id.txt_ammount));
        // Creating the order empties the backend cart, checked by asking the backend directly.
        assertEquals(0, ((List<?>) answer(MD5.getShopCart(pay))).size());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature("0123")};
        shadowOf(pay.getPackageManager()).installPackage(weChat);
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "AlipayActivity";
        shadowOf(pay.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
        pay.findViewById(R.id.rl_wx).performClick();
        // The WeChat request runs behind a dialog, and this step is over once that dialog is no
        // longer showing.
        await("the WeChat request", () -> !ShadowDialog.getLatestDialog().isShowing());
        pay.findViewById(R.id.rl_zfb).performClick();
        awaitToast("取消支付");
        pay.findViewById(R.id.rl_ye).performClick();
        // 160.00 is more than the 108.5 balance, so the balance payment is refused.
        awaitToast("余额不足");

        // A fresh main screen re-reads the counts: none of the three attempts paid, so the order
        // stays unpaid.
        Activity again = main(server, "13800000002");
        tab(again, 4, MyFragment.class).findViewById(R.id.ll_ord).performClick();
        final Activity orders = next(again, MyOrderActivtiy.class);
        await("the order counts", () -> "待付款(1)".equals(text(orders, R.id.one_tv))
                && "待使用/配送(0)".equals(text(orders, R.id.two_tv)));
    }
    /** Hands what the finished activity set as its result back to the activity that started it. */
    static void giveBack(Activity caller, Activity done) {
        // An unfinished screen has not set its final result, so this assertion catches a step that
        // failed to close it before the result is forwarded.
        assertTrue(done.getClass().getSimpleName() + " still open", done.isFinishing());
        // Robolectric does not deliver activity results by itself; receiveResult matches done's
        // starting intent and calls the caller's result handling with done's code and data.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Adds an address as the user would: the list's add button, the form, the map screen's place at index. */
    private static void addAddress(final ShopAddressListActivity list, String name, boolean search) throws Exception {
        list.findViewById(R.id.add_address_btn).performClick();
        ShopAddressEditActivity edit = next(list, ShopAddressEditActivity.class);
        edit.findViewById(R.id.consignee_region_txtv).performClick();
        final SelectAddressByMapActivity map = next(edit, SelectAddressByMapActivity.class);
        // search chooses between the search-results list and the nearby-results list.
        final ListView places = (ListView) map.findViewById(search ? R.id.mLvSearch : R.id.mLvResult);
        if (search) {
            // The field is clicked before its text is set, as a user would, and the search runs on
            // the typed name.
            map.findViewById(R.id.mEtJiedaoName).performClick();
            ((EditText) map.findViewById(R.id.mEtJiedaoName)).setText("万达广场");
        }
        await("the places", () -> places.getCount() > 0);
        // The last place is picked each time; the count is read again because results arrive
        // asynchronously.
        places.performItemClick(row(places, places.getCount() - 1), places.getCount() - 1, 0);
        // The map's pick reaches the form only through giveBack.
        giveBack(edit, map);
        ((EditText) edit.findViewById(R.id.consignee_name_edtv)).setText(name);
        ((EditText) edit.findViewById(R.id.consignee_mobile_edtv)).setText("13800000003");
        ((EditText) edit.findViewById(R.id.consignee_menpai_edtv)).setText("1号");
        // Every address added here is marked default, so the one added last becomes the default.
        edit.findViewById(R.id.consignee_setdefault_sth).performClick();
        edit.findViewById(R.id.submit_btn).performClick();
        awaitToast("保存成功");
        // The form's result is handed back so the list reloads.
        giveBack(list, edit);
    }

    @Test
    public void addressesAddedOnTheMapEditedMadeDefaultDeletedAndPicked() throws Exception {
        Activity main = main(server, "13800000003");
        final BuyActivity buy = buy(main, "大樱桃两斤装");
        // Buyer 13800000003 starts with no address, so the no-address note shows.
        assertEquals(View.VISIBLE, buy.findViewById(R.id.no_tv).getVisibility());
        buy.findViewById(R.id.one_ll).performClick();
        buy.findViewById(R.id.ps_ll).performClick();
        final ShopAddressListActivity list = next(buy, ShopAddressListActivity.class);
        final ListView rows = (ListView) list.findViewById(R.id.address_listv);

        addAddress(list, "赵海", false);
        await("the first address", () -> rows.getCount() == 1);
        // The address text is the picked place and the door number joined by a space; the search
        // variant puts the typed name into the place.
        assertEquals("烟台市芝罘区南大街 1号", text(row(rows, 0), R.id.addr_tv));
        addAddress(list, "赵二", true);
        await("the second address", () -> rows.getCount() == 2);
        assertEquals("烟台市芝罘区南大街万达广场 1号", text(row(rows, 1), R.id.addr_tv));
        // The second address, added last as default, takes the default mark from the first.
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.default_tv).getVisibility());
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.default_tv).getVisibility());

        row(rows, 0).findViewById(R.id.edit_tv).performClick();
        ShopAddressEditActivity edit = next(list, ShopAddressEditActivity.class);
        assertEquals("赵海", text(edit, R.id.consignee_name_edtv));
        ((EditText) edit.findViewById(R.id.consignee_name_edtv)).setText("赵大海");
        edit.findViewById(R.id.submit_btn).performClick();
        awaitToast("保存成功");
        giveBack(list, edit);
        // The name row adds a title after the name; the edit is checked once the list reloads.
        await("the edited address", () -> text(row(rows, 0), R.id.name_tv).equals("赵大海 先生"));

        // Making row 0 default and deleting row 1 each pass through a confirmation dialog and the
        // backend before the list is checked.
        row(rows, 0).findViewById(R.id.set_default_tv).performClick();
        confirm();
        awaitToast("修改成功");
        await("the new default", () -> row(rows, 0).findViewById(R.id.default_tv).getVisibility() == View.VISIBLE);
        row(rows, 1).findViewById(R.id.del_tv).performClick();
        confirm();
        awaitToast("删除成功");
        await("the deletion", () -> rows.getCount() == 1);

        // Clicking a row returns it to the buy screen as the picked address, which then shows its
        // place and phone.
        rows.performItemClick(row(rows, 0), 0, 0);
        giveBack(buy, list);
        assertEquals("烟台市芝罘区南大街", text(buy, R.id.ps_addr_tv));
        assertEquals("13800000003", text(buy, R.id.phone_tv));
        // The fee is filled in after the pick arrives; its text minus the leading "￥" must parse
        // to more than 20.
        await("the courier's fee", () -> Double.parseDouble(text(buy, R.id.fee_tv).substring(1)) > 20);
    }
    @Test
    public void orderNeedsAnAddressAndShowsTheServersRefusals() throws Exception {
        BuyActivity buy = buy(main(server, "13800000003"), "蓬莱小面");
        // Delivery with no address is refused by a toast; pickup needs no address and reaches a
        // 15.00 payment.
        buy.findViewById(R.id.one_ll).performClick();
        buy.findViewById(R.id.ll_btn).performClick();
        awaitToast("请先选择收货地址");
        buy.findViewById(R.id.two_ll).performClick();
        buy.findViewById(R.id.ll_btn).performClick();
        await("the pickup order", () -> shadowOf(buy).peekNextStartedActivity() != null);
        assertEquals("15.00", text(next(buy, PaymentActivity.class), R.id.txt_ammount));

        final BuyActivity again = buy(main(server, "13800000002"), "蓬莱小面");
        // This buyer's default address arrives after the draft, so the order is submitted only
        // once its row is visible.
        await("the default address", () -> again.findViewById(R.id.ps_addr_ll).getVisibility() == View.VISIBLE);
        again.findViewById(R.id.ll_btn).performClick();
        await("the payment screen", () -> shadowOf(again).peekNextStartedActivity() != null);
        PaymentActivity pay = next(again, PaymentActivity.class);
        assertEquals("15.00", text(pay, R.id.txt_ammount));
        // Submitting the same draft a second time gets the already-submitted toast instead of a
        // new order.
        again.findViewById(R.id.ll_btn).performClick();
        awaitToast("订单已提交");
        pay.findViewById(R.id.rl_ye).performClick();
        awaitToast("支付成功");
        // Paying an order that is already paid is refused by the backend.
        pay.findViewById(R.id.rl_ye).performClick();
        awaitToast("订单已支付或已关闭");
        // With the backend stopped, the next submit fails and the screen shows the network error
        // toast.
        server.stop();
        again.findViewById(R.id.ll_btn).performClick();
        awaitToast("网络错误");
    }

    /** Picks the list's address at row; Android starts the screen again before the pick comes back. */
    private static void pickAddress(Activity screen, int at) throws Exception {
        // Delivery is chosen before the address row is opened, as in the other address tests.
        screen.findViewById(R.id.one_ll).performClick();
        screen.findViewById(R.id.ps_ll).performClick();
        ShopAddressListActivity list = next(screen, ShopAddressListActivity.class);
        final ListView rows = (ListView) list.findViewById(R.id.address_listv);
        await("the addresses", () -> rows.getCount() > at);
        rows.performItemClick(row(rows, at), at, 0);
        // onStart runs on the screen before the result is delivered, the order Android uses when
        // returning to it. The pick must therefore survive whatever the screen does on start.
        new Instrumentation().callActivityOnStart(screen);
        giveBack(screen, list);
        Backend.settle();
    }

    @Test
    public void aPickedAddressStaysWhenTheDefaultComesBackLater() throws Exception {
        Activity main = main(server, "13800000002");
        // A second address is added straight through the backend, so the list holds the default at
        // index 0 and this one at 1.
        answer(MD5.addAddress("李花", "女", "13800000002", "烟台市芝罘区万达广场", "37.4700,121.4400", "1号", "0", main));
        final BuyActivity buy = buy(main, "蓬莱小面");
        await("the default address", () -> "烟台市芝罘区南大街大悦城".equals(text(buy, R.id.ps_addr_tv)));
        pickAddress(buy, 1);
        // The picked address must still show after the default-address reply. The same holds for a
        // multi-item draft opened directly for shop "2", product "4", quantity "1".
        assertEquals("烟台市芝罘区万达广场", text(buy, R.id.ps_addr_tv));
        BuyManyActivity many = Backend.show(BuyManyActivity.class, new Intent()
                .putExtra("sid", "2").putExtra("product_arr", "4").putExtra("num_arr", "1"));
        pickAddress(many, 1);
        assertEquals("烟台市芝罘区万达广场", text(many, R.id.ps_addr_tv));
    }

    @Test
    public void commaLocaleAndAnAddressWithoutCoordinatesStillOrderForPickup() throws Exception {
        Backend.login(server, "13800000003");
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma; it stays set for the try block and is
        // restored in finally, so other tests keep the old default.
        Locale.setDefault(Locale.GERMANY);
        try {
            // The address is saved with an empty coordinate string, and ordering must still work
            // with it.
            answer(MD5.addAddress("赵海", "男", "13800000003", "烟台市芝罘区南大街", "", "1号", "1", RuntimeEnvironment.getApplication()));
            BuyActivity one = Backend.show(BuyActivity.class, new Intent().putExtra("pid", "2").putExtra("sid", "1"));
            // The price text uses a dot even under the German locale.
            assertEquals("￥32.0", text(one, R.id.price_tv));
            final BuyManyActivity many = Backend.show(BuyManyActivity.class, new Intent()
                    .putExtra("sid", "1").putExtra("product_arr", "2").putExtra("num_arr", "2"));
            many.findViewById(R.id.one_ll).performClick();
            // The delivery fee still reads 5.0; switching to pickup and ordering must reach
            // PaymentManyActivity.
            assertEquals("￥5.0", text(many, R.id.fee_tv));
            many.findViewById(R.id.two_ll).performClick();
            many.findViewById(R.id.ll_btn).performClick();
            await("the pickup order", () -> shadowOf(many).peekNextStartedActivity() != null);
            assertEquals(PaymentManyActivity.class.getName(), shadowOf(many).getNextStartedActivity().getComponent().getClassName());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void screensNothingOpensStillOpen() throws Exception {
        // A screen opened with no intent must build its layout and not finish itself.
        ShopNewDetailActivity detail = Backend.show(ShopNewDetailActivity.class, null);
        assertTrue(detail.findViewById(R.id.snl) != null && !detail.isFinishing());
        detail.getSupportFragmentManager().beginTransaction().add(TabFragment.newInstance(0), "tab").commitNow();
        View tab = detail.getSupportFragmentManager().findFragmentByTag("tab").getView();
        // The TabFragment for index 0 lists 50 items.
        assertEquals(50, ((RecyclerView) tab.findViewById(R.id.id_stickyNavLayout_innerScrollview)).getAdapter().getItemCount());
        assertEquals("支付成功", text(Backend.show(PaymentSuccessActivity.class, null), R.id.txt_sh));
    }
}

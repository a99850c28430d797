/*
 * Robolectric tests of the buyer's order list, order detail, write-off QR, refund, receipt and
 * evaluation screens, and of the shop's order list. Orders are not placed through the UI: buy()
 * creates them with direct service calls, so each test starts from known orders. detail() waits
 * until the chosen tab's first row has the expected status and then opens it. Each detail screen
 * opened this way is recorded in opened, and the @After method destroys it before stopping the
 * server. The product costs 32.00, so the balance checks work in steps of 32.
 */
package com.beltevex.mylife.my;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevex.mylife.Backend;
import com.beltevex.mylife.R;
import com.beltevex.mylife.shop.HxQrcardActivity;
import com.beltevex.mylife.shop.PaymentActivity;
import com.beltevex.mylife.shop.ShopOrderActivity;
import com.beltevex.mylife.utils.MD5;
import com.baidu.mapapi.map.MapView;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.BackendServer;

import static com.beltevex.mylife.Backend.await;
import static com.beltevex.mylife.Backend.awaitToast;
import static com.beltevex.mylife.my.Screens.balance;
import static com.beltevex.mylife.my.Screens.call;
import static com.beltevex.mylife.my.Screens.find;
import static com.beltevex.mylife.my.Screens.myTab;
import static com.beltevex.mylife.my.Screens.next;
import static com.beltevex.mylife.my.Screens.open;
import static com.beltevex.mylife.my.Screens.qr;
import static com.beltevex.mylife.my.Screens.started;
import static com.beltevex.mylife.my.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = Backend.start();
    }

    /** The order screens a test opened. Each is closed after the test, so that its rider poll can't run into a later one. */
    private static final List<Activity> opened = new ArrayList<>();

    @After
    public void stopBackend() {
        for (Activity screen : opened) {
            // Each recorded detail screen is destroyed while the server is still up. This ends its
            // polling before the next test starts.
            new Instrumentation().callActivityOnDestroy(screen);
        }
        // The list is static and so outlives the test instance, which is why it is cleared after
        // each test.
        opened.clear();
        server.stop();
    }

    @Test
    public void listWithFourTabsAndCounts() throws Exception {
        Activity main = myTab(server, "13800000002");
        // Three orders: a paid pickup, a paid delivery and an unpaid pickup. This gives two orders
        // waiting to be used or delivered and one waiting for payment, as the counts assert.
        buy(false, true);
        String delivered = buy(true, true);
        buy(false, false);
        final MyOrderActivtiy orders = orders(main);
        await("the counts", () -> text(orders, R.id.two_tv).equals("待使用/配送(2)"));
        assertEquals("待付款(1)", text(orders, R.id.one_tv));
        assertEquals("待评价(0)", text(orders, R.id.third_tv));
        assertEquals("已完成(0)", text(orders, R.id.forth_tv));

        final ListView list = orders.findViewById(R.id.list);
        // tab 2 asked for, then tab 3: no row of tab 1 is left to tap, and tab 2's answer is not kept as tab 3's
        orders.findViewById(R.id.two_ll).performClick();
        // Switching tabs drops the adapter at once, so rows of the previous tab cannot be tapped
        // while the answer is pending.
        assertNull(list.getAdapter());
        orders.findViewById(R.id.third_ll).performClick();
        // settle lets the pending answers arrive after tab 3 was chosen. Returning to tab 2 must
        // then load its two orders afresh.
        Backend.settle();
        orders.findViewById(R.id.two_ll).performClick();
        await("the paid orders", () -> list.getCount() == 2);
        Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("鲅鱼水饺一斤", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("37.00", ((TextView) row.findViewById(R.id.price_tv)).getText().toString());
        // The row's QR code must encode the row's hexiao_url field.
        assertEquals(first.get("hexiao_url"), qr((ImageView) row.findViewById(R.id.qcard_iv)));
        list.performItemClick(null, 0, 0);
        // Row 0 is the delivered order. Its detail intent carries that order id and type "2".
        Intent detail = next(orders, MyOrderDetailActivity.class);
        assertEquals(delivered, detail.getStringExtra("oid"));
        assertEquals("2", detail.getStringExtra("type"));

        orders.findViewById(R.id.third_ll).performClick();
        await("no order to comment", () -> orders.findViewById(R.id.empty_ll).getVisibility() == View.VISIBLE);
        assertEquals("待评价(0)", text(orders, R.id.third_tv));

        // With the server stopped, a newly opened order list must fall back to its empty view.
        server.stop();
        final MyOrderActivtiy offline = orders(main);
        await("the empty view", () -> offline.findViewById(R.id.empty_ll).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pickupOrderDetailWriteOffQrCallAndRefund() throws Exception {
        Activity main = myTab(server, "13800000002");
        buy(false, true);
        // 108.50 at the start minus the paid 32.00 gives 76.50.
        assertEquals(76.5, balance(), 0.001);
        final MyOrderDetailActivity detail = detail(orders(main), R.id.two_ll, "1");
        assertEquals("鲅鱼水饺一斤", text(detail, R.id.title_tv));
        assertEquals("¥ 32.00", text(detail, R.id.price_tv));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tk_tv).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.sh_tv).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ps_ll).getVisibility());
        // The map's first child is a text label describing what the map shows. Here it must
        // contain these coordinates.
        assertTrue(mapLabel(detail), mapLabel(detail).contains("37.43778,121.39693"));

        // The phone icon starts an ACTION_CALL intent with a tel: URI, which is read without
        // launching anything.
        detail.findViewById(R.id.pgone_iv).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0535-6600001", call.getDataString());

        assertEquals("扫码消费", text(detail, R.id.submit_btn));
        // The write-off screen repeats the order number, and its QR text ends with order_num=
        // followed by that number.
        HxQrcardActivity hx = open(detail, R.id.submit_btn, HxQrcardActivity.class);
        assertEquals(text(detail, R.id.ono_tv), text(hx, R.id.ma_tv));
        assertEquals("鲅鱼水饺一斤", text(hx, R.id.title_tv));
        assertTrue(qr((ImageView) hx.findViewById(R.id.qrcard_iv)).endsWith("order_num=" + text(detail, R.id.ono_tv)));

        // After the refund, both the refund link and the submit button disappear. 76.50 plus the
        // refunded 32.00 restores 108.50.
        detail.findViewById(R.id.tk_tv).performClick();
        awaitToast("退款成功");
        await("the refunded order", () -> detail.findViewById(R.id.tk_tv).getVisibility() == View.GONE
                && detail.findViewById(R.id.submit_btn).getVisibility() == View.GONE);
        assertEquals(108.5, balance(), 0.001);
    }

    @Test
    public void riderTrackingCallAndConfirmReceipt() throws Exception {
        Activity main = myTab(server, "13800000002");
        // An unpaid delivery order is listed under tab one with status "0". Its submit button
        // opens PaymentActivity with a total of "37.00".
        buy(true, false);
        final MyOrderDetailActivity unpaid = detail(orders(main), R.id.one_ll, "0");
        // The detail screen toasts once its data has loaded. Only then is the map label checked.
        awaitToast("加载成功");
        assertTrue(mapLabel(unpaid), mapLabel(unpaid).contains("37.47000,121.46000"));
        unpaid.findViewById(R.id.submit_btn).performClick();
        Intent pay = next(unpaid, PaymentActivity.class);
        assertEquals("37.00", pay.getStringExtra("total"));

        buy(true, true);
        // The paid delivery order appears under tab two with status "3" and shows the delivery
        // panel.
        final MyOrderDetailActivity detail = detail(orders(main), R.id.two_ll, "3");
        assertEquals("达达配送", text(detail, R.id.ps_title_tv));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ps_ll).getVisibility());
        // The label must reach "标记 3" before the centre is checked. The regex allows the centre to
        // land anywhere in that coordinate band.
        await("the rider", () -> mapLabel(detail).contains("标记 3"));
        assertTrue(mapLabel(detail), mapLabel(detail).matches("地图中心 37\\.46[6-9]\\d*,121\\.45\\d* .*"));
        detail.findViewById(R.id.qs_phone_ll).performClick();
        assertEquals("tel:13900000000", shadowOf(detail).getNextStartedActivity().getDataString());

        assertEquals(View.VISIBLE, detail.findViewById(R.id.sh_tv).getVisibility());
        // Confirming receipt hides both the receipt link and the delivery panel. The server's
        // "three" count then becomes 1.
        detail.findViewById(R.id.sh_tv).performClick();
        awaitToast("确认收货成功");
        await("the received order", () -> detail.findViewById(R.id.sh_tv).getVisibility() == View.GONE
                && detail.findViewById(R.id.ps_ll).getVisibility() == View.GONE);
        Map<?, ?> counts = (Map<?, ?>) ((List<?>) call(MD5.getOrderCount(detail)).get("info")).get(0);
        assertEquals(1, counts.get("three"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a file that is no image does not decode
    public void evaluateWithRatingAndImage() throws Exception {
        Activity main = myTab(server, "13800000002");
        // After the MD5.collect call, the paid pickup order is listed under the third tab with
        // status "4", where its button reads 评价.
        call(MD5.collect(buy(false, true), main));
        MyOrderDetailActivity detail = detail(orders(main), R.id.third_ll, "4");
        assertEquals("评价", text(detail, R.id.submit_btn));
        final EvaluateActivity evaluate = open(detail, R.id.submit_btn, EvaluateActivity.class);

        // Two files are written: a valid 40x40 PNG, and a text file whose bytes are not an image.
        try (FileOutputStream out = new FileOutputStream(new File(evaluate.getFilesDir(), "dish.png"))) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileOutputStream out = new FileOutputStream(new File(evaluate.getFilesDir(), "spoilt.png"))) {
            out.write("not an image".getBytes());
        }
        final RecyclerView images = evaluate.findViewById(R.id.rv_1);
        images.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(evaluate).getNextStartedActivityForResult();
        ImageGridActivity picker = Backend.show(ImageGridActivity.class, pick.intent);
        // Grid items 0 and 1 are both selected before confirming, so the picker returns both
        // files.
        find(picker.getWindow().getDecorView(), GridView.class).performItemClick(null, 0, 0);
        find(picker.getWindow().getDecorView(), GridView.class).performItemClick(null, 1, 1);
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        shadowOf(evaluate).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // the spoilt file is refused: only the good image is shown, and the user is told
        awaitToast("图片上传失败");
        // An item count of 2 is what the single accepted upload yields, matching the one picture
        // stored with the comment.
        await("the uploaded image", () -> images.getAdapter().getItemCount() == 2);

        ((android.view.ViewGroup) evaluate.findViewById(R.id.ratingBar)).getChildAt(3).performClick();
        ((EditText) evaluate.findViewById(R.id.content_edit)).setText("水饺很香");
        // Child 3 of the rating bar is the fourth star, so the stored xingji is 4.
        evaluate.findViewById(R.id.submit_btn).performClick();
        awaitToast("评论成功");
        // The product's comment list is read back from the server, and its first entry must be the
        // comment just submitted.
        Map<?, ?> comment = (Map<?, ?>) ((List<?>) call(MD5.getProductPinglun("2", "1", "10", main)).get("info")).get(0);
        assertEquals("水饺很香", comment.get("pinglun_content"));
        assertEquals(4, comment.get("xingji"));
        assertEquals(1, ((List<?>) comment.get("pinglun_picture")).size());

        // Submitting a second time for the same order is refused with 评论失败.
        evaluate.findViewById(R.id.submit_btn).performClick();
        awaitToast("评论失败");
    }

    @Test
    public void shopOrderTabsTappedQuicklyShowTheLastTabsOrdersOnly() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // User 13800000002 buys two paid orders, and one of them is collected. The test then logs
        // in as 13800000001 to view shop 1's orders.
        Backend.login(server, "13800000002");
        call(MD5.collect(buy(false, true), c));
        buy(false, true);
        Backend.login(server, "13800000001");
        ShopOrderActivity sold = Backend.show(ShopOrderActivity.class, new Intent(c, ShopOrderActivity.class).putExtra("shop_id", 1));
        // Tab two and then tab one are tapped without waiting. After settle, only tab one's single
        // order may be listed, not tab two's answer arriving late.
        sold.findViewById(R.id.two_ll).performClick();
        sold.findViewById(R.id.one_ll).performClick();
        Backend.settle();
        assertEquals(1, ((ListView) sold.findViewById(R.id.list)).getCount());
    }

    /** Buys 鲅鱼水饺一斤 (32.00) of shop 1 through the services, delivered by Dada or picked up, paid from the balance or not; answers its order id. */
    private static String buy(boolean delivery, boolean pay) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The draft order answers with both order_id and order_num. The later calls need both of
        // them.
        Map<?, ?> draft = (Map<?, ?>) call(MD5.productBuy("2", "1", c)).get("info");
        String oid = String.valueOf(draft.get("order_id"));
        String num = String.valueOf(draft.get("order_num"));
        String deliveryNo = "";
        // Only a delivery order asks for a delivery fee quote. Its deliveryNo is passed on to the
        // commit, and it stays empty for pickup.
        if (delivery) {
            deliveryNo = String.valueOf(((Map<?, ?>) call(MD5.queryDeliverFee("1", num, "0535", "32", "李花", "大悦城",
                    "37.4700", "121.4600", "13800000002", c)).get("info")).get("deliveryNo"));
        }
        // The delivery-mode argument is "2" for a delivery order and "1" for pickup.
        call(MD5.getCommitOrder("2", oid, num, "32", "0", "0", "1", "13800000002", "1", delivery ? "2" : "1", "0",
                "大悦城", "37.4700,121.4600", deliveryNo, "", c));
        // Unless pay is set, the order stays unpaid with status "0".
        if (pay) call(MD5.getPayIndex(oid, num, "0", 3, c));
        return oid;
    }

    private static MyOrderActivtiy orders(Activity main) throws Exception {
        // The order list is opened from the My tab's ll_ord entry, with its intent parcel-copied
        // by open.
        return open(main, R.id.ll_ord, MyOrderActivtiy.class);
    }

    /** Opens the tab and, once its rows arrived, the detail of the first (an order of the given status). */
    private static MyOrderDetailActivity detail(final MyOrderActivtiy orders, int tab, final String status) throws Exception {
        final ListView list = orders.findViewById(R.id.list);
        orders.findViewById(tab).performClick();
        // The status check on row 0 guards against tapping a row left over from a previous tab or
        // an answer still pending.
        await("the orders", () -> list.getVisibility() == View.VISIBLE && list.getCount() > 0
                && status.equals(String.valueOf(((Map<?, ?>) list.getAdapter().getItem(0)).get("status"))));
        list.performItemClick(null, 0, 0);
        final MyOrderDetailActivity detail = started(orders, MyOrderDetailActivity.class);
        // The detail screen is recorded so that the @After method destroys it.
        opened.add(detail);
        // An order number in ono_tv shows that the detail request has been answered.
        await("the order", () -> !text(detail, R.id.ono_tv).isEmpty());
        return detail;
    }

    /**
     * The map view's first child is a TextView. The tests read the map centre and markers from its
     * text.
     */
    private static String mapLabel(Activity detail) {
        return ((TextView) ((MapView) detail.findViewById(R.id.ps_map)).getChildAt(0)).getText().toString();
    }
}

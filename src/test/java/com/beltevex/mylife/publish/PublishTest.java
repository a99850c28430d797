/*
 * Runs the red-packet publishing screens in Robolectric with native graphics against a stub
 * backend that is started and stopped around each test. Private helpers play the user's part. They
 * follow a started intent into the next screen, pick items in list dialogs, write picture files
 * and drive the image picker and its preview, and read a packet back from the server with a
 * getRedInfo request. Each test fills one form, checks the toasts that refuse incomplete input,
 * and then checks the stored packet's status and fields before and after payment, or the return to
 * the main screen when no payment is needed.
 */
package com.beltevex.mylife.publish;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevex.mylife.Backend;
import com.beltevex.mylife.MainActivity;
import com.beltevex.mylife.R;
import com.beltevex.mylife.currency.PacketListActivity;
import com.beltevex.mylife.home.JuHuiFragment;
import com.beltevex.mylife.home.Steps;
import com.beltevex.mylife.home.TanSuoFragment;
import com.beltevex.mylife.my.ShopCenterActivity;
import com.beltevex.mylife.shop.PaymentActivity;
import com.beltevex.mylife.utils.MD5;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import stubs.server.BackendServer;

import static com.beltevex.mylife.Backend.await;
import static com.beltevex.mylife.home.Steps.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing red packets: 撒红包 → ChoosePublishActivity → the publish screens → Red.InsertRed → payment. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest {
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = Backend.start();
    }

    @After
    public void stopBackend() {
        server.stop();
        // withoutAFixNothingIsPublished sets this property to "0". Clearing it here keeps that
        // setting from reaching later tests in the same JVM.
        System.clearProperty("mylife.lat");
    }

    /**
     * Searches depth first in layout order, testing the root itself before its children, and
     * returns the first match or null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The next screen the activity started, opened with the intent it built. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // The peek waits without consuming; the get then removes the intent, so a later call sees
        // only the starts that follow. The class check fails the test if a different screen was
        // started.
        await(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Backend.show(type, intent);
    }

    /** Picks item of the list dialog that a tap on the view opens (after its list arrived, if any). */
    private static void choose(Activity screen, int view, int item) throws Exception {
        // Resetting first makes sure the latest dialog is the one this tap opens, not one left
        // from an earlier choice. The wait covers dialogs whose list is fetched first.
        ShadowAlertDialog.reset();
        screen.findViewById(view).performClick();
        await("the choice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Runs what the item click posted, so the chosen value is on screen before the caller
        // reads it.
        ShadowLooper.idleMainLooper();
    }

    private static void type(Activity screen, int view, String text) {
        ((EditText) screen.findViewById(view)).setText(text);
    }

    private static void tapAndExpect(Activity screen, int view, final String toast) throws Exception {
        // Resetting first keeps an identical toast from an earlier tap from satisfying the wait.
        ShadowToast.reset();
        screen.findViewById(view).performClick();
        await(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A picture file where the picker looks (the app's files); a broken one holds no image. */
    private static void picture(String name, boolean broken) throws Exception {
        // A good file is a 64×48 solid red PNG; a broken one holds only plain text bytes.
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), name))) {
            if (broken) {
                out.write("no image".getBytes("UTF-8"));
            } else {
                Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.RED);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** Taps the grid's add tile, 相册, the named pictures in the picker in turn and 完成, and hands back the result. */
    private static void pick(Activity screen, int grid, String... names) throws Exception {
        ShadowLooper.idleMainLooper();
        RecyclerView images = (RecyclerView) screen.findViewById(grid);
        // The add tile is taken to be the grid's last child, after any pictures.
        images.getChildAt(images.getChildCount() - 1).performClick();
        ListView choices = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        choices.performItemClick(null, 1, 1); // 相册
        // Starting for a result also records a plain start of the same intent. It is consumed here
        // so that a later next() does not find the picker.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity(); // the same start
        Activity picker = Backend.show(ImageGridActivity.class, request.intent);
        AbsListView files = find(picker.findViewById(android.R.id.content), android.widget.GridView.class);
        for (String name : names) {
            for (int i = 0; i < files.getCount(); i++) {
                // Each requested name is matched against every file in the grid, and a name with
                // no file is passed over without a click.
                if (((File) files.getAdapter().getItem(i)).getName().equals(name)) files.performItemClick(null, i, i);
            }
        }
        find(picker.findViewById(android.R.id.content), Button.class).performClick();
        // Hands the picker's result code and intent back to the form under the original request,
        // as if the picker had finished.
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps the grid's first picture, deletes it in the preview and hands back what is left. */
    private static void deleteFirst(Activity screen, int grid) throws Exception {
        ShadowLooper.idleMainLooper();
        ((RecyclerView) screen.findViewById(grid)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity(); // the same start
        Activity preview = Backend.show(ImagePreviewDelActivity.class, request.intent);
        ((ViewGroup) find(preview.findViewById(android.R.id.content), LinearLayout.class).getChildAt(0)).getChildAt(2).performClick(); // 删除
        shadowOf(screen).receiveResult(request.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
    }

    /** Dialogs open on the screen now. */
    private static long showing() {
        // getShownDialogs also keeps dialogs that have been closed, so only those still showing
        // are counted.
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
    }

    private static int imagesShown(Activity screen, int grid) {
        // With one picture the adapter holds two items, picture and add tile, giving 1.
        return ((RecyclerView) screen.findViewById(grid)).getAdapter().getItemCount() - 1; // less the add tile
    }

    /** The packet as the server keeps it. */
    private static Map<String, Object> red(String id) throws Exception {
        // The answer's info entry is cast unchecked to a map, so a missing entry comes back as
        // null.
        return (Map<String, Object>) post(MD5.getRedInfo(id, RuntimeEnvironment.getApplication())).get("info");
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Pays the order on the payment screen with the balance; the packet then goes live. */
    private static void payWithBalance(PaymentActivity payment) throws Exception {
        payment.findViewById(R.id.rl_ye).performClick();
        await("the payment", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static View tabView(Activity main, Class<?> tab) {
        // Returns the view of the first fragment of that class that has built one. If none has, it
        // fails with the class name.
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment) && fragment.getView() != null) return fragment.getView();
        }
        throw new AssertionError(tab.getSimpleName());
    }

    @Test
    public void theRedPacketEntriesOpenTheChoiceAndItsTwoForms() throws Exception {
        Intent intent = Backend.login(server, "13800000002");
        // Location is allowed before the main screen opens, so its tabs can get a fix.
        Steps.allowLocation();
        Activity main = Backend.show(MainActivity.class, intent);
        main.findViewById(R.id.map_red).performClick();
        next(main, ChoosePublishActivity.class);
        tabView(main, TanSuoFragment.class).findViewById(R.id.txt_right).performClick();
        next(main, ChoosePublishActivity.class);
        ((com.chaychan.library.BottomBarLayout) main.findViewById(R.id.bbl)).getBottomItem(0).performClick();
        ShadowLooper.idleMainLooper();
        tabView(main, JuHuiFragment.class).findViewById(R.id.txt_right).performClick();
        ChoosePublishActivity choose = next(main, ChoosePublishActivity.class);

        choose.findViewById(R.id.choose_business).performClick();
        PublishBusinessAvtivity business = next(choose, PublishBusinessAvtivity.class);
        // The business choice shows the first form. The normal choice shows the second form and
        // hides the first.
        assertEquals(View.VISIBLE, business.findViewById(R.id.one_root_ll).getVisibility());
        choose.findViewById(R.id.choose_normal).performClick();
        PublishBusinessAvtivity normal = next(choose, PublishBusinessAvtivity.class);
        assertEquals(View.VISIBLE, normal.findViewById(R.id.two_root_ll).getVisibility());
        assertEquals(View.GONE, normal.findViewById(R.id.one_root_ll).getVisibility());
    }

    private PublishBusinessAvtivity openForm(String tel, int button) throws Exception {
        Backend.login(server, tel);
        ChoosePublishActivity choose = Backend.show(ChoosePublishActivity.class, null);
        choose.findViewById(button).performClick();
        PublishBusinessAvtivity form = next(choose, PublishBusinessAvtivity.class);
        ShadowLooper.idleMainLooper(); // the location fix
        return form;
    }

    @Test
    public void aNewProductPacketWithAPictureIsPaidAndGoesLive() throws Exception {
        picture("packet.png", false);
        picture("broken.png", true);
        PublishBusinessAvtivity form = openForm("13800000001", R.id.choose_business);
        // Both submit and the product choice refuse until a shop is chosen.
        tapAndExpect(form, R.id.rl_rz, "请先选择店铺");
        tapAndExpect(form, R.id.one_cp_ll, "请先选择店铺");
        choose(form, R.id.one_dp_ll, 0);   // 老王海鲜火锅
        choose(form, R.id.one_cp_ll, 0);   // its first product that is not free
        // Area item 2 is stored below as quan_area 2000, and age item 2 as "20-30".
        choose(form, R.id.one_dy_ll, 2);   // 2km
        choose(form, R.id.one_age_ll, 2);  // 20-30
        form.findViewById(R.id.one_sex_rb3).performClick();
        pick(form, R.id.one_rv, "packet.png", "broken.png"); // the server refuses the last
        // Only packet.png uploads, so the grid shows one picture.
        await("the uploaded picture", () -> imagesShown(form, R.id.one_rv) == 1);
        // With shop, product, area, age and picture set, submit now stops at the missing amount.
        tapAndExpect(form, R.id.rl_rz, "请先设置红包金额");
        type(form, R.id.one_red_total_edit, "10");
        type(form, R.id.one_red_num_edit, "5");
        type(form, R.id.one_content_edit, "新品尝鲜");

        form.findViewById(R.id.rl_rz).performClick();
        PaymentActivity payment = next(form, PaymentActivity.class);
        // The typed total reaches payment as text. Packet "2" already exists with status 0 and
        // switches to 1 only once it is paid.
        assertEquals("10", payment.getIntent().getStringExtra("total"));
        assertEquals("0", String.valueOf(red("2").get("status")));
        payWithBalance(payment);

        Map<String, Object> red = red("2");
        assertEquals("1", String.valueOf(red.get("status")));
        assertEquals("1", red.get("shop_id"));
        assertEquals("1", red.get("product_id"));
        assertEquals("2000", red.get("quan_area"));
        assertEquals("女", red.get("quan_sex"));
        assertEquals("20-30", red.get("quan_age"));
        assertEquals("芝罘区", red.get("city_name"));
        List<?> pictures = (List<?>) red.get("quan_img");
        assertEquals(1, pictures.size());
        byte[] stored = download(String.valueOf(pictures.get(0)));
        // The picked file was a PNG, so a stored file opening with the JPEG marker means the
        // picture was converted before upload.
        assertTrue((stored[0] & 0xff) == 0xff && (stored[1] & 0xff) == 0xd8); // the JPEG the app sent
    }

    @Test
    public void aReturningCustomerPacketOffersAFreeProductWithoutPayment() throws Exception {
        picture("gift.png", false);
        PublishBusinessAvtivity form = openForm("13800000001", R.id.choose_business);
        // two_ll switches to the second form, for returning customers.
        form.findViewById(R.id.two_ll).performClick();
        pick(form, R.id.two_rv, "gift.png");
        await("the uploaded picture", () -> imagesShown(form, R.id.two_rv) == 1);
        // Deleting the only uploaded picture is why quan_img is empty at the end.
        deleteFirst(form, R.id.two_rv);
        await("the emptied grid", () -> imagesShown(form, R.id.two_rv) == 0 && showing() == 0);
        choose(form, R.id.two_dp_ll, 0);
        tapAndExpect(form, R.id.rl_rz, "请选择免费产品");
        choose(form, R.id.two_cp_ll, 0);   // 酸梅汤一扎, the shop's free product
        assertEquals("酸梅汤一扎", ((TextView) form.findViewById(R.id.two_glcp_tv)).getText().toString());
        type(form, R.id.two_xznum_edit, "3");
        type(form, R.id.two_content_edit, "回头客送酸梅汤");
        // This form needs no payment: submit starts MainActivity and finishes the form.
        form.findViewById(R.id.rl_rz).performClick();
        await("the main screen", () -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());

        Map<String, Object> red = red("2");
        assertEquals("1", String.valueOf(red.get("status")));
        assertEquals("3", red.get("lipin_id"));
        assertEquals("3", String.valueOf(red.get("product_num")));
        // product_id stays "0" because this packet offers the free product in lipin_id instead.
        assertEquals("0", red.get("product_id"));
        assertEquals(0, ((List<?>) red.get("quan_img")).size());
    }

    @Test
    public void anOrdinaryPacketIsFreeUnlessLimitedAndTheServerRefusesTooSmallShares() throws Exception {
        PublishBusinessAvtivity form = openForm("13800000002", R.id.choose_normal);
        // Choosing rb1 shows the amount field, which the unlimited choice leaves out.
        form.findViewById(R.id.three_red_rb1).performClick(); // 限制数量
        assertEquals(View.VISIBLE, form.findViewById(R.id.three_red_total_ll).getVisibility());
        type(form, R.id.three_content_edit, "大家好");
        type(form, R.id.three_red_total_edit, "0.03");
        type(form, R.id.three_red_num_edit, "5");
        // 0.03 shared by 5 is 0.006 a packet and is refused; 1 shared by 5 is 0.20 a packet and
        // goes to payment.
        tapAndExpect(form, R.id.rl_rz, "红包数量有误");
        type(form, R.id.three_red_total_edit, "1");
        form.findViewById(R.id.rl_rz).performClick();
        PaymentActivity payment = next(form, PaymentActivity.class);
        assertEquals("1", payment.getIntent().getStringExtra("total"));

        // The payment screen is left unpaid. The free packet submitted next is read back as id
        // "3", with an amount of 0 and status 1 without payment.
        form.findViewById(R.id.three_red_rb2).performClick(); // 不限数量: no amount, no payment
        form.findViewById(R.id.rl_rz).performClick();
        next(form, MainActivity.class);
        assertEquals(0.0, Double.parseDouble(String.valueOf(red("3").get("quan_money"))), 0);
        assertEquals("1", String.valueOf(red("3").get("status")));
    }

    @Test
    public void withoutAFixNothingIsPublished() throws Exception {
        // A latitude of "0" makes the fix that openForm waits for fail, so the form opens with the
        // retry dialog.
        System.setProperty("mylife.lat", "0");
        PublishBusinessAvtivity form = openForm("13800000002", R.id.choose_normal);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("定位失败，是否重新定位?", shadowOf(retry).getMessage().toString());
        assertEquals(1, showing()); // 定位中... is closed
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The retry fails as well and again leaves exactly one dialog open.
        ShadowLooper.idleMainLooper(); // the new fix fails too
        assertEquals(1, showing());
        type(form, R.id.three_content_edit, "大家好");
        tapAndExpect(form, R.id.rl_rz, "定位失败");

        // After dismissing the retry and stopping the server, a picture upload can only fail. The
        // test expects the network toast and no dialog left open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        picture("offline.png", false);
        server.stop();
        pick(form, R.id.three_rv, "offline.png");
        Backend.awaitToast("网络错误");
        assertEquals(0, showing());
    }

    /** The shop centre's 发红包 entry opens PublishPacketsActivity (tag 0). */
    private PublishPacketsActivity openPackets(String tel) throws Exception {
        Backend.login(server, tel);
        ShopCenterActivity centre = Backend.show(ShopCenterActivity.class, null);
        centre.findViewById(R.id.hb_ll).performClick();
        PublishPacketsActivity form = next(centre, PublishPacketsActivity.class);
        ShadowLooper.idleMainLooper(); // the location fix
        return form;
    }

    @Test
    public void aShopPacketChoosesItsShopAndGoesToPayment() throws Exception {
        picture("shop.png", false);
        PublishPacketsActivity form = openPackets("13800000001");
        // The owner's first shop is preselected; choosing item 1 replaces it with the shop stored
        // below as shop_id "2".
        await("the owner's first shop", () -> "老王海鲜火锅".equals(((TextView) form.findViewById(R.id.dp_tv)).getText().toString()));
        choose(form, R.id.dp_ll, 1);
        assertEquals("王记小吃", ((TextView) form.findViewById(R.id.dp_tv)).getText().toString());
        // Refusals come in order: the area first, then the amount.
        tapAndExpect(form, R.id.rl_rz, "选择地域");
        choose(form, R.id.dy_tv, 1); // 1km
        tapAndExpect(form, R.id.rl_rz, "输入红包金额");
        pick(form, R.id.ms_rv, "shop.png");
        await("the uploaded picture", () -> imagesShown(form, R.id.ms_rv) == 1);
        type(form, R.id.total_edit, "0.01");
        type(form, R.id.num_edit, "5");
        type(form, R.id.content_edit, "进店抢红包");
        // 0.01 shared by 5 is 0.002 a packet and is refused.
        tapAndExpect(form, R.id.rl_rz, "红包数量有误");

        type(form, R.id.total_edit, "20");
        form.findViewById(R.id.rl_rz).performClick();
        PaymentActivity payment = next(form, PaymentActivity.class);
        assertEquals("20", payment.getIntent().getStringExtra("total"));
        payWithBalance(payment);
        Map<String, Object> red = red("2");
        assertEquals("2", red.get("shop_id"));
        // Area item 1 is stored as quan_area 1000.
        assertEquals("1000", red.get("quan_area"));
        assertEquals(1, ((List<?>) red.get("quan_img")).size());
    }

    @Test
    public void aBuyerPacketIsFreeOnceTheLimitIsSwitchedOffAndABrokenPictureIsRefused() throws Exception {
        picture("broken.png", true);
        picture("buyer.png", false);
        PublishPacketsActivity form = openPackets("13800000002");
        // Account 13800000002's form shows the limit switch and keeps the amount section hidden.
        await("the buyer's form", () -> form.findViewById(R.id.hb_ll).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, form.findViewById(R.id.total_ll).getVisibility());
        // A broken picture alone gives the upload-failed toast, adds nothing to the grid and
        // closes the progress dialog.
        pick(form, R.id.ms_rv, "broken.png");
        await("the refusal", () -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, imagesShown(form, R.id.ms_rv));
        assertEquals(0, showing()); // 上传中... is closed
        pick(form, R.id.ms_rv, "buyer.png", "broken.png");
        await("the good picture of two", () -> imagesShown(form, R.id.ms_rv) == 1 && showing() == 0);
        deleteFirst(form, R.id.ms_rv);
        await("the emptied grid", () -> imagesShown(form, R.id.ms_rv) == 0 && showing() == 0);

        choose(form, R.id.dy_tv, 0);
        // Turning the limit on and off again hides the amount. The 5 and 2 typed in between are
        // not used: the stored amount is 0 and payment is skipped.
        form.findViewById(R.id.hb_switch).performClick(); // 限制数量 on
        type(form, R.id.total_edit, "5");
        type(form, R.id.num_edit, "2");
        form.findViewById(R.id.hb_switch).performClick(); // and off again
        assertEquals(View.GONE, form.findViewById(R.id.total_ll).getVisibility());
        type(form, R.id.content_edit, "路过");
        form.findViewById(R.id.rl_rz).performClick();
        next(form, MainActivity.class);
        assertEquals(0.0, Double.parseDouble(String.valueOf(red("2").get("quan_money"))), 0);
        assertEquals(0, ((List<?>) red("2").get("quan_img")).size());
    }

    @Test
    public void thePacketListOpensAndPages() throws Exception {
        PacketListActivity packets = Backend.show(PacketListActivity.class, null);
        PullToRefreshListView list = (PullToRefreshListView) packets.findViewById(R.id.pl_hb);
        ListView rows = find(list, ListView.class);
        // Pages hold nine packets. The first load gives 9 rows, pulling up appends the next page
        // for 18, and pulling down reloads only the first page, giving 9. The handlers are called
        // directly rather than through a gesture.
        assertEquals(9, rows.getCount());
        packets.onPullUpToRefresh(list);
        assertEquals(18, rows.getCount());
        packets.onPullDownToRefresh(list);
        assertEquals(9, rows.getCount());
    }
}

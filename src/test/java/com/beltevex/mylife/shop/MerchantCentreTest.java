/*
 * Tests the merchant shop centre under Robolectric, with a fresh backend for each test. The tests
 * cover switching between a user's two shops and opening each management screen, and publishing a
 * product that then shows on the shop page and in the product feed. They also cover a user without
 * a shop being refused, and description pictures surviving both a screen recreation and a failed
 * upload. Navigation and picker steps reuse MerchantEntryTest's static helpers. Because next
 * consumes each started intent, every tap that starts a screen is followed by exactly one next
 * call before the following tap.
 */
package com.beltevex.mylife.shop;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.beltevex.mylife.Backend;
import com.beltevex.mylife.MainActivity;
import com.beltevex.mylife.R;
import com.beltevex.mylife.adapter.ImagePickerAdapter;
import com.beltevex.mylife.home.JuHuiFragment;
import com.beltevex.mylife.home.MyFragment;
import com.beltevex.mylife.model.Product;
import com.chaychan.library.BottomBarLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.BackendServer;

import static com.beltevex.mylife.Backend.await;
import static com.beltevex.mylife.shop.MerchantEntryTest.next;
import static com.beltevex.mylife.shop.MerchantEntryTest.pickImage;
import static com.beltevex.mylife.shop.MerchantEntryTest.pickImageAcrossRecreation;
import static com.beltevex.mylife.shop.MerchantEntryTest.pickerOk;
import static com.beltevex.mylife.shop.MerchantEntryTest.pickers;
import static com.beltevex.mylife.shop.MerchantEntryTest.tabView;
import static com.beltevex.mylife.shop.MerchantEntryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MerchantCentreTest {
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = Backend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    @Test
    public void shopCentreSwitchesShopsAndOpensItsScreens() throws Exception {
        // Bottom tab index 4 holds MyFragment, whose ll_dpzx row opens the shop centre.
        Activity main = Backend.show(MainActivity.class, Backend.login(server, "13800000001"));
        ((BottomBarLayout) main.findViewById(R.id.bbl)).getBottomItem(4).performClick();
        tabView(main, MyFragment.class).findViewById(R.id.ll_dpzx).performClick();
        final Activity centre = next(main, ShopCenterActivity.class);
        await("the first shop", () -> text(centre, R.id.title_tv).equals("老王海鲜火锅"));

        centre.findViewById(R.id.name_ll).performClick();
        // The shop switcher is an AlertDialog list. This user has two shops, and item 1 selects
        // the second.
        ListView shops = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, shops.getCount());
        shadowOf(shops).performItemClick(1);
        // The switch reloads the centre from the backend, so the title is polled.
        await("the switch", () -> text(centre, R.id.title_tv).equals("王记小吃"));
        centre.findViewById(R.id.dp_ll).performClick();
        Activity myShop = next(centre, MyShopActivity.class);
        final ListView rows = (ListView) myShop.findViewById(R.id.shop_list);
        // My shop lists only the shop that is now selected, as a single row.
        await("my shop", () -> rows.getCount() == 1);
        assertEquals("王记小吃", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.name_tv)).getText().toString());

        // Three parallel arrays: row i opens screens[i], and where titles[i] is not null that
        // screen's top_text must equal it. The arrays must keep the same length and order. The
        // first screen's title is not checked.
        int[] rowsToOpen = {R.id.tx_ll, R.id.mx_ll, R.id.dhb_ll, R.id.hx_ll, R.id.xx_ll};
        Class<?>[] screens = {ShopCashActivity.class, ShopCapitalDetailActivity.class, ShopRedActivity.class,
                WriteOffActivity.class, BusinessInforActivity.class};
        String[] titles = {null, "资金明细", "店铺红包", "商家入驻", "商户信息"};
        for (int i = 0; i < rowsToOpen.length; i++) {
            // Each pass consumes its started intent with next, so the following tap's start is the
            // one read next.
            centre.findViewById(rowsToOpen[i]).performClick();
            @SuppressWarnings("unchecked")
            Activity screen = next(centre, (Class<? extends Activity>) screens[i]);
            if (titles[i] != null) assertEquals(titles[i], text(screen, R.id.top_text));
        }
    }

    @Test
    public void publishedProductShowsOnTheShopPageAndInTheFeed() throws Exception {
        Activity main = Backend.show(MainActivity.class, Backend.login(server, "13800000001"));
        ((BottomBarLayout) main.findViewById(R.id.bbl)).getBottomItem(4).performClick();
        tabView(main, MyFragment.class).findViewById(R.id.ll_dpzx).performClick();
        final Activity centre = next(main, ShopCenterActivity.class);
        await("the shop", () -> text(centre, R.id.title_tv).equals("老王海鲜火锅"));
        centre.findViewById(R.id.fb_ll).performClick();
        final Activity rel = next(centre, RelProductActivity.class);
        assertEquals("老王海鲜火锅", text(rel, R.id.txt_shop));
        // ll_shop opens a wheel picker of the user's shops. Setting the first wheel to 1 and
        // confirming picks the second shop, which changes txt_shop.
        rel.findViewById(R.id.ll_shop).performClick();
        List<NumberPicker> wheels = new ArrayList<>();
        pickers(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wheels);
        wheels.get(0).setValue(1);
        pickerOk();
        assertEquals("王记小吃", text(rel, R.id.txt_shop));

        // Submit checks the fields in order and toasts the first one missing: main image, then
        // description images, then name. The toasts are read at once because these checks come
        // before any request.
        rel.findViewById(R.id.rl_rz).performClick();
        assertEquals("请上传产品主图", ShadowToast.getTextOfLatestToast());
        pickImage(rel, R.id.zt_rv);
        rel.findViewById(R.id.rl_rz).performClick();
        assertEquals("请上传产品描述图片", ShadowToast.getTextOfLatestToast());
        pickImage(rel, R.id.ms_rv);
        rel.findViewById(R.id.rl_rz).performClick();
        assertEquals("请输入产品名称", ShadowToast.getTextOfLatestToast());
        fill(rel, R.id.name_edit, "蒜蓉扇贝");
        fill(rel, R.id.td_edit, "现烤");
        fill(rel, R.id.yh_edit, "26");
        fill(rel, R.id.md_edit, "38");
        fill(rel, R.id.yx_edit, "购买后30天内有效");
        fill(rel, R.id.time_edit, "每天 10:00-22:00");
        fill(rel, R.id.content_edit, "一份六只");
        fill(rel, R.id.gz_edit, "到店出示核销码");
        // jh_switch is toggled before the final submit.
        rel.findViewById(R.id.jh_switch).performClick();
        rel.findViewById(R.id.rl_rz).performClick();
        // The submit goes to the backend, so the test waits for the success screen to start before
        // checking the toast.
        await("the success screen", () -> shadowOf(rel).peekNextStartedActivity() != null);
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        next(rel, ShopTradeSuccessActivity.class);
        // Once the success screen has started, the publish screen is finishing.
        assertTrue(rel.isFinishing());

        Bundle sid = new Bundle();
        sid.putString("sid", "2");
        // The shop page is opened directly, with a Bundle holding sid "2" as its extras, and the
        // new product must appear among its products.
        final Activity shopPage = Backend.show(ShopDetailsActivity.class, new Intent(main, ShopDetailsActivity.class).putExtras(sid));
        final ListView products = (ListView) shopPage.findViewById(R.id.lv_sp);
        // The product list loads from the backend, so names is polled until it contains the new
        // name.
        await("the shop's products", () -> names(products).contains("蒜蓉扇贝"));

        ((BottomBarLayout) main.findViewById(R.id.bbl)).getBottomItem(0).performClick();
        // Bottom tab 0 holds the JuHuiFragment feed, where the new product must also appear.
        final ListView feed = (ListView) tabView(main, JuHuiFragment.class).findViewById(R.id.pl_ts);
        await("the product feed", () -> names(feed).contains("蒜蓉扇贝"));
    }

    @Test
    public void withoutAShopTheCentreHasNothingToOpenAndPublishingFails() throws Exception {
        // This user has no shop. The centre is shown with a null intent after login.
        Backend.login(server, "13800000002");
        final Activity centre = Backend.show(ShopCenterActivity.class, null);
        // Without a shop, the dp_ll tap starts nothing.
        centre.findViewById(R.id.dp_ll).performClick();
        assertNull(shadowOf(centre).getNextStartedActivity());

        centre.findViewById(R.id.fb_ll).performClick();
        final Activity rel = next(centre, RelProductActivity.class);
        pickImage(rel, R.id.zt_rv);
        pickImage(rel, R.id.ms_rv);
        // Every text field gets "1". The backend then refuses the publish with a toast, and
        // nothing is started.
        for (int id : new int[]{R.id.name_edit, R.id.td_edit, R.id.yh_edit, R.id.md_edit, R.id.yx_edit, R.id.time_edit,
                R.id.content_edit, R.id.gz_edit}) {
            fill(rel, id, "1");
        }
        rel.findViewById(R.id.rl_rz).performClick();
        await("the refusal", () -> "申请失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(rel).getNextStartedActivity());
    }

    @Test
    public void descriptionPicturesComeBackAcrossARecreationAndWhenTheUploadFails() throws Exception {
        Backend.login(server, "13800000002");
        Activity centre = Backend.show(ShopCenterActivity.class, null);
        centre.findViewById(R.id.fb_ll).performClick();
        // Built through a controller so that pickImageAcrossRecreation can recreate the screen.
        ActivityController<RelProductActivity> rel = Robolectric.buildActivity(RelProductActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup();
        pickImage(rel.get(), R.id.zt_rv);
        // The description pick is delivered to the recreated instance, which still has to handle
        // it, so the grid is polled on the new screen.
        final Activity again = pickImageAcrossRecreation(rel, R.id.ms_rv);
        await("the upload", () -> ((ImagePickerAdapter) ((RecyclerView) again.findViewById(R.id.ms_rv)).getAdapter()).getImages().size() == 1);
        // Stopping the server makes the next upload fail. pickImage returns only once the grid
        // grows, so the picked picture stays in the grid while the failure toast shows and the
        // latest dialog is closed.
        server.stop();
        pickImage(again, R.id.ms_rv);
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void fill(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /**
     * Joins the names of Product items, each followed by a comma, and skips items of other types.
     * Callers test containment, so a name that is part of a longer name also matches.
     */
    private static String names(ListView list) {
        StringBuilder all = new StringBuilder();
        // Reads the adapter rather than the visible children, so items outside the screen still
        // count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Product) all.append(((Product) item).getName()).append(',');
        }
        return all.toString();
    }
}

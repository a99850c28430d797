/*
 * Tests the merchant entry flows under Robolectric, with a fresh backend for each test. The main
 * flow runs from the agreement through the entry fee order and balance payment to the industry
 * choice and a new shop. Other tests cover resuming a paid entry from the map, order validation
 * and unpaid payment routes, an older application through a trade grid, the region row waiting for
 * its data, agent pages, and picture picking across recreation. Static helpers drive shared
 * widgets for this class and MerchantCentreTest: next shows the last started activity, pickAddress
 * and pickImage run a child screen and feed its result back, and pickers, pickerOk and chooseTime
 * work wheel dialogs by child position. Backend steps are awaited, while checks made before any
 * request read toasts at once.
 */
package com.beltevex.mylife.shop;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.beltevex.mylife.Backend;
import com.beltevex.mylife.MainActivity;
import com.beltevex.mylife.R;
import com.beltevex.mylife.adapter.ImagePickerAdapter;
import com.beltevex.mylife.home.MapFragment;
import com.beltevex.mylife.home.MyFragment;
import com.beltevex.mylife.my.CooperationActivity;
import com.beltevex.mylife.my.ShareActivity;
import com.chaychan.library.BottomBarLayout;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.BackendServer;

import static com.beltevex.mylife.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MerchantEntryTest {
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
    public void entryFromAgreementToNewShop() throws Exception {
        // Bottom tab index 4 holds MyFragment, whose ll_hz row opens the cooperation screen.
        Activity main = Backend.show(MainActivity.class, Backend.login(server, "13800000002"));
        ((BottomBarLayout) main.findViewById(R.id.bbl)).getBottomItem(4).performClick();
        tabView(main, MyFragment.class).findViewById(R.id.ll_hz).performClick();
        Activity cooperation = next(main, CooperationActivity.class);
        cooperation.findViewById(R.id.ll_hb).performClick();
        final Activity first = next(cooperation, IndustryFirstActivity.class);
        // The agreement page's WebView must have loaded a URL that carries the type parameter
        // asserted here.
        assertTrue(shadowOf((WebView) first.findViewById(R.id.ll_web)).getLastLoadedUrl().contains("type=app_occupancy_agreement"));
        first.findViewById(R.id.ll_btn).performClick();
        // ll_btn asks the backend before starting the pay screen, so the start is awaited with
        // peek, which leaves the intent in place for next.
        await("the pay screen", () -> shadowOf(first).peekNextStartedActivity() != null);
        Activity pay = next(first, IndustryPayActivity.class);
        // The fee text comes from the backend, so it is polled.
        await("the fee", () -> text(pay, R.id.pay_btn).equals("支付99.0元入驻"));
        ((EditText) pay.findViewById(R.id.name_edit)).setText("小花甜品");
        ((EditText) pay.findViewById(R.id.dz_name_edit)).setText("李花");
        ((EditText) pay.findViewById(R.id.phone_edit)).setText("13800000002");
        pickAddress(pay, R.id.dd_ll);
        Activity payment = submitOrder(pay);
        // The payment screen shows the same fee as the pay screen, as a bare number.
        assertEquals("99.0", text(payment, R.id.txt_ammount));

        // rl_ye pays from the balance. The toast and the industry screen follow the backend's
        // answer, so the start is awaited first.
        payment.findViewById(R.id.rl_ye).performClick();
        await("the balance payment", () -> shadowOf(payment).peekNextStartedActivity() != null);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        Activity industry = next(payment, IndustryActivity.class);
        final ListView left = (ListView) industry.findViewById(R.id.left_list);
        final ListView right = (ListView) industry.findViewById(R.id.right_list);
        // Four first-level industries appear on the left, and on the right the children of the
        // selected one.
        await("the industries", () -> left.getCount() == 4 && right.getCount() == 3);
        // Selecting left item 2 swaps the right list to that industry's two children at once, with
        // no backend wait.
        shadowOf(left).performItemClick(2);
        assertEquals(2, right.getCount());
        shadowOf(right).performItemClick(1);
        // The intent is taken directly rather than through next so its hid extra can be checked.
        // Right item 1 under left item 2 carries hid "32".
        Intent submitIntent = shadowOf(industry).getNextStartedActivity();
        assertEquals("32", submitIntent.getStringExtra("hid"));
        final Activity submit = Backend.show(IndustrySubmitActivity.class, submitIntent);

        // Submitting with nothing filled fails first on the main shop picture.
        submit.findViewById(R.id.rl_rz).performClick();
        assertEquals("上传店铺主图", ShadowToast.getTextOfLatestToast());
        pickImage(submit, R.id.rv_1);
        pickImage(submit, R.id.rv_2);
        pickImage(submit, R.id.rv_3);
        ((EditText) submit.findViewById(R.id.edt_shop_name)).setText("小花甜品");
        ((EditText) submit.findViewById(R.id.edt_shop_phone)).setText("13800000002");
        ((EditText) submit.findViewById(R.id.content_edit)).setText("手工甜品");
        ((EditText) submit.findViewById(R.id.edt_shop_dpts)).setText("双皮奶");
        // Opening and closing hours 9 and 18, with minutes set to 0 by chooseTime. They come back
        // below as the work time "09:00-18:00".
        chooseTime(submit, R.id.ks_time_tv, 9);
        chooseTime(submit, R.id.js_time_tv, 18);
        submit.findViewById(R.id.txt_ssqy).performClick();
        // Confirms the region picker at its default wheel positions, which gives the region text
        // asserted next.
        pickerOk();
        assertEquals("山东省烟台市芝罘区", text(submit, R.id.txt_ssqy));
        pickAddress(submit, R.id.shop_dpdz_tv);
        submit.findViewById(R.id.rl_rz).performClick();
        await("the success screen", () -> shadowOf(submit).peekNextStartedActivity() != null);
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        next(submit, ShopTradeSuccessActivity.class);
        // Starting the success screen leaves both the submit screen and the industry screen behind
        // it finishing.
        assertTrue(submit.isFinishing() && industry.isFinishing());

        // The new shop is the user's only shop in the shop centre, with its uploaded picture.
        tabView(main, MyFragment.class).findViewById(R.id.ll_dpzx).performClick();
        final Activity centre = next(main, ShopCenterActivity.class);
        await("the shop centre", () -> text(centre, R.id.title_tv).equals("小花甜品"));
        centre.findViewById(R.id.dp_ll).performClick();
        Activity myShop = next(centre, MyShopActivity.class);
        final ListView rows = (ListView) myShop.findViewById(R.id.shop_list);
        await("my shop", () -> rows.getCount() == 1);
        // MyShop's row items are maps of the backend's shop fields.
        Map<?, ?> shop = (Map<?, ?>) rows.getAdapter().getItem(0);
        assertEquals("13800000002", shop.get("shop_tel"));
        assertEquals("09:00-18:00", shop.get("shop_worktime"));
        // The small picture URL points at the upload path, so the picked image was uploaded and
        // stored with the shop.
        assertTrue(String.valueOf(shop.get("shop_pic_small")).contains("/img/upload"));
    }

    @Test
    public void mapSignUpContinuesAPaidEntry() throws Exception {
        Activity main = Backend.show(MainActivity.class, Backend.login(server, "13800000003"));
        // This user enters through the map tab's map_dp, which opens the pay screen without the
        // agreement step.
        View map = tabView(main, MapFragment.class);
        map.findViewById(R.id.map_dp).performClick();
        await("the pay screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity pay = next(main, IndustryPayActivity.class);
        ((EditText) pay.findViewById(R.id.name_edit)).setText("赵记烧烤");
        ((EditText) pay.findViewById(R.id.phone_edit)).setText("13800000009");
        pickAddress(pay, R.id.dd_ll);
        Activity payment = submitOrder(pay);
        payment.findViewById(R.id.rl_ye).performClick();
        await("the balance payment", () -> shadowOf(payment).peekNextStartedActivity() != null);
        // The industry screen's start is consumed without showing it, which leaves the entry paid
        // but unfinished.
        assertEquals(IndustryActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());

        // Left at the industry step, the paid entry is offered again from the map.
        map.findViewById(R.id.map_dp).performClick();
        // Tapping map_dp again now shows a reminder AlertDialog instead of the pay screen. Its
        // message is read through the shadow.
        await("the reminder", () -> ShadowAlertDialog.getLatestAlertDialog() != null && "您有未完善的店铺入驻流程，请完善"
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted to the main looper, which starts the industry
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        Activity industry = next(main, IndustryActivity.class);
        final ListView right = (ListView) industry.findViewById(R.id.right_list);
        await("the industries", () -> right.getCount() == 3);
        shadowOf(right).performItemClick(0);
        Activity submit = next(industry, IndustrySubmitActivity.class);
        // The submit screen is prefilled with the name and phone entered on the pay screen.
        assertEquals("赵记烧烤", text(submit, R.id.edt_shop_name));
        assertEquals("13800000009", text(submit, R.id.edt_shop_phone));
    }

    @Test
    public void entryOrderNeedsItsFieldsAndStaysUnpaidByWeChatOrAlipay() throws Exception {
        Backend.login(server, "13800000002");
        final Activity first = Backend.show(IndustryFirstActivity.class, null);
        first.findViewById(R.id.ll_btn).performClick();
        await("the pay screen", () -> shadowOf(first).peekNextStartedActivity() != null);
        final Activity pay = next(first, IndustryPayActivity.class);
        await("the fee", () -> text(pay, R.id.pay_btn).startsWith("支付99"));
        Button payBtn = (Button) pay.findViewById(R.id.pay_btn);
        // The agreement mark starts checked. Unchecking it clears the mark and disables pay, and
        // checking it again re-enables pay.
        assertEquals("✔", text(pay, R.id.xy_tv));
        pay.findViewById(R.id.xy_ll).performClick();
        assertEquals("", text(pay, R.id.xy_tv));
        assertFalse(payBtn.isEnabled());
        pay.findViewById(R.id.xy_ll).performClick();
        assertEquals("✔", text(pay, R.id.xy_tv));
        assertTrue(payBtn.isEnabled());

        // Pay validates name, phone and address in that order, each with its own toast, before any
        // request is made.
        payBtn.performClick();
        assertEquals("请输入商家名称", ShadowToast.getTextOfLatestToast());
        ((EditText) pay.findViewById(R.id.name_edit)).setText("小花甜品");
        payBtn.performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) pay.findViewById(R.id.phone_edit)).setText("13800000002");
        payBtn.performClick();
        assertEquals("请选择店铺地址", ShadowToast.getTextOfLatestToast());
        pickAddress(pay, R.id.dd_ll);
        final Activity payment = submitOrder(pay);

        // WeChat is not installed; the Alipay stand-in answers that the user cancelled.
        shadowOf(payment.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay());
        payment.findViewById(R.id.rl_wx).performClick();
        await("the WeChat answer", () -> "请先安转微信".equals(ShadowToast.getTextOfLatestToast()));
        payment.findViewById(R.id.rl_zfb).performClick();
        await("the Alipay answer", () -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));
        // Neither payment route starts an activity.
        assertNull(shadowOf(payment).getNextStartedActivity());

        // Unpaid, the entry starts over at the pay screen; with the server gone the tap only logs.
        first.findViewById(R.id.ll_btn).performClick();
        await("the pay screen", () -> shadowOf(first).peekNextStartedActivity() != null);
        next(first, IndustryPayActivity.class);
        server.stop();
        // The earlier pay screen is still alive. Its pay tap against the stopped server is awaited
        // for the network error toast, and nothing is started.
        pay.findViewById(R.id.pay_btn).performClick();
        await("the network error", () -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void olderApplicationThroughTheTradeGrid() throws Exception {
        Backend.login(server, "13800000002");
        Activity share = Backend.show(ShareActivity.class, null);
        // ShareActivity's ly_rz opens the trade grid screen.
        share.findViewById(R.id.ly_rz).performClick();
        Activity choose = next(share, ChooseTradeActivity.class);
        final GridView trades = (GridView) choose.findViewById(R.id.gridview_trade);
        // Four industries come from the backend. The trade list for grid item 1 shows its two
        // children without a wait.
        await("the industries", () -> trades.getCount() == 4);
        shadowOf(trades).performItemClick(1);
        Activity list = next(choose, TradeListActivity.class);
        ListView children = (ListView) list.findViewById(R.id.lv_trade);
        assertEquals(2, children.getCount());
        shadowOf(children).performItemClick(0);
        final Activity request = next(list, TradeRequestActivity.class);

        // Five picks: image_dplb is listed twice, so that grid gets two pictures, which the final
        // check expects.
        for (int grid : new int[]{R.id.image_wx, R.id.image_yyzz, R.id.image_dpzt, R.id.image_dplb, R.id.image_dplb}) {
            // Records the toast count before the pick, so the wait below needs a new toast rather
            // than an older one.
            final int toasts = ShadowToast.shownToastCount();
            pickImage(request, grid);
            // Advances the main looper by 300 ms so delayed work after the pick runs before the
            // wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            await("the upload", () -> ShadowToast.shownToastCount() > toasts);
            assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        }
        ((EditText) request.findViewById(R.id.edt_shop_name)).setText("花间KTV");
        ((EditText) request.findViewById(R.id.edt_shop_phone)).setText("13800000002");
        ((EditText) request.findViewById(R.id.edt_shop_dpdz)).setText("烟台市芝罘区南大街9号");
        ((EditText) request.findViewById(R.id.edt_shop_yysj)).setText("10:00-22:00");
        // The region picker is confirmed at its default position.
        request.findViewById(R.id.rl_ssqy).performClick();
        pickerOk();
        assertEquals("山东省烟台市芝罘区", text(request, R.id.txt_ssqy));
        request.findViewById(R.id.rl_rz).performClick();
        await("the success screen", () -> shadowOf(request).peekNextStartedActivity() != null);
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        next(request, ShopTradeSuccessActivity.class);

        // The shop has the two shop-list pictures picked one after the other.
        final Activity centre = Backend.show(ShopCenterActivity.class, null);
        await("the shop centre", () -> text(centre, R.id.title_tv).equals("花间KTV"));
        centre.findViewById(R.id.dp_ll).performClick();
        final ListView rows = (ListView) next(centre, MyShopActivity.class).findViewById(R.id.shop_list);
        await("my shop", () -> rows.getCount() == 1);
        // The shop's picture list holds the two image_dplb uploads.
        assertEquals(2, ((List<?>) ((Map<?, ?>) rows.getAdapter().getItem(0)).get("picture")).size());
    }

    @Test
    public void aSlotsOnlyImageDeletedInThePreviewLeavesItEmpty() throws Exception {
        // Shown with no intent and no login.
        final TradeRequestActivity request = Backend.show(TradeRequestActivity.class, null);
        pickImage(request, R.id.image_wx);
        // Calls the screen's onItemClick directly for position 0, with the grid's id as the third
        // argument, instead of tapping a tile. This starts the preview activity.
        request.onItemClick(null, 0, R.id.image_wx);
        Intent open = shadowOf(request).getNextStartedActivity();
        Activity preview = Backend.show(ImagePreviewDelActivity.class, open);
        ViewGroup root = (ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        // The preview's result goes back with the intent that opened it, so the screen updates
        // image_wx.
        shadowOf(request).receiveResult(open, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertEquals(0, ((ImagePickerAdapter) ((RecyclerView) request.findViewById(R.id.image_wx)).getAdapter()).getImages().size());
    }

    @Test
    public void theRegionRowWaitsForTheRegions() throws Exception {
        // Only create() is run, so the region data has not yet loaded when the row is first
        // tapped.
        final TradeRequestActivity request = Robolectric.buildActivity(TradeRequestActivity.class).create().get();
        request.findViewById(R.id.rl_ssqy).performClick();
        // While loading is unfinished, the tap shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // Reads the private isLoaded field by reflection, so the test depends on that field's
        // name.
        await("the regions", () -> ReflectionHelpers.<Boolean>getField(request, "isLoaded"));
        request.findViewById(R.id.rl_ssqy).performClick();
        pickerOk();
        assertEquals("山东省烟台市芝罘区", text(request, R.id.txt_ssqy));
    }

    @Test
    public void agentPagesAndTheScreensNothingOpens() throws Exception {
        Activity cooperation = Backend.show(CooperationActivity.class, null);
        cooperation.findViewById(R.id.ll_dpzx).performClick();
        // ll_dpzx on the cooperation screen opens the agent agreement page, whose title and URL
        // are checked.
        Activity agentFirst = next(cooperation, AgentFirstActivity.class);
        assertEquals("城市代理", text(agentFirst, R.id.top_text));
        assertTrue(shadowOf((WebView) agentFirst.findViewById(R.id.ll_web)).getLastLoadedUrl().contains("type=app_agency_application"));
        agentFirst.findViewById(R.id.ll_btn).performClick();
        Activity agent = next(agentFirst, AgentActivity.class);
        assertTrue(shadowOf((WebView) agent.findViewById(R.id.ll_web)).getLastLoadedUrl().endsWith("/hongbao_agent/welcome/agent"));

        // ShopEntryActivity must stay open when shown with no intent.
        assertFalse(Backend.show(ShopEntryActivity.class, null).isFinishing());
        final Activity request = Backend.show(ProductRequestActivity.class, null);
        request.findViewById(R.id.rl_ssqy).performClick();
        pickerOk();
        // The product request screen's region picker, confirmed at its default, gives this text.
        assertEquals("烟台商铺", text(request, R.id.txt_ssqy));
        request.findViewById(R.id.rl_fb).performClick();
        final Activity success = next(request, ShopTradeSuccessActivity.class);
        // The success screen counts down, and the wait ends once its text reads as asserted.
        await("the countdown", () -> text(success, R.id.txt_miao).equals("2秒后跳转"));
    }

    @Test
    public void aPictureComesBackToTheGridItWasPickedForAfterTheScreenIsRecreated() throws Exception {
        ActivityController<ProductRequestActivity> request = Robolectric.buildActivity(ProductRequestActivity.class).setup();
        // The first pick goes into image_cpms. The check below is that the later pick lands in
        // image_splb, the grid it started from, even after the recreation.
        pickImage(request.get(), R.id.image_cpms);
        Activity again = pickImageAcrossRecreation(request, R.id.image_splb);
        assertEquals(1, ((ImagePickerAdapter) ((RecyclerView) again.findViewById(R.id.image_splb)).getAdapter()).getImages().size());
    }

    private static ResolveInfo alipay() {
        // A ResolveInfo needs only an ActivityInfo with a package and class name for the package
        // manager to list it as a match.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.eg.android.AlipayGphone";
        info.activityInfo.name = "AlipayActivity";
        return info;
    }

    // ---- helpers ----

    /** Taps pay on the filled pay screen and opens the payment screen it starts. */
    static Activity submitOrder(final Activity pay) throws Exception {
        // The fee text comes from the backend, so the tap waits for it first.
        await("the fee", () -> text(pay, R.id.pay_btn).startsWith("支付99"));
        pay.findViewById(R.id.pay_btn).performClick();
        // Creating the order is a backend call. Peek leaves the intent in place for next.
        await("the entry order", () -> shadowOf(pay).peekNextStartedActivity() != null);
        return next(pay, ShopPaymentActivity.class);
    }

    static Activity next(Activity from, Class<? extends Activity> cls) throws Exception {
        // Consumes the last started intent. It is null when nothing was started, and then the next
        // line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Backend.show(cls, intent);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static View tabView(Activity main, Class<?> tab) {
        // Does not wait: it returns the first fragment of the type whose view exists, and throws
        // when none does, for example before the tab has been shown.
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment) && fragment.getView() != null) return fragment.getView();
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    /** Opens the map address screen from the view, picks the first place near the location and hands it back. */
    static void pickAddress(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        // The started intent is kept so that receiveResult can match the result to this start.
        Intent open = shadowOf(screen).getNextStartedActivity();
        Activity map = Backend.show(SelectAddressByMapActivity.class, open);
        final ListView places = (ListView) map.findViewById(R.id.mLvResult);
        // Places come from a search near the location, so the list is polled.
        await("places near the location", () -> places.getCount() > 0);
        shadowOf(places).performItemClick(0);
        // Hands the map screen's result code and intent back to the caller, as if the map screen
        // had finished.
        shadowOf(screen).receiveResult(open, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
    }

    /** Taps the grid's add tile, 相册, picks one image file in the picker and waits until the grid shows it. */
    static void pickImage(final Activity screen, int gridId) throws Exception {
        // A single PNG in the screen's files directory, written on the first call and reused by
        // later picks.
        File file = new File(screen.getFilesDir(), "shot.png");
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFFEC6200);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        final RecyclerView grid = (RecyclerView) screen.findViewById(gridId);
        final ImagePickerAdapter adapter = (ImagePickerAdapter) grid.getAdapter();
        // The image count before the pick; the wait at the end needs it to grow.
        final int before = adapter.getImages().size();
        // The grid is measured and laid out by hand, 1000 px wide and at most 1000 px high, so its
        // tiles exist as children. The last child is the add tile.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1000, grid.getMeasuredHeight());
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        ListView list = find(choose.getWindow().getDecorView(), ListView.class);
        // Item 1 of the chooser dialog's list starts the picker activity whose intent is read
        // next.
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(screen).getNextStartedActivity();
        ImageGridActivity picker = Backend.show(ImageGridActivity.class, open);
        GridView files = find(picker.getWindow().getDecorView(), GridView.class);
        // Selects the first file in the picker's grid. The following line taps child 1 of the bar
        // that sits before the grid in the same parent, which confirms the choice and sets the
        // picker's result.
        shadowOf(files).performItemClick(0);
        ((ViewGroup) ((ViewGroup) files.getParent()).getChildAt(0)).getChildAt(1).performClick();
        // Delivers the picker's result back to the screen, matched by the intent that opened the
        // picker.
        shadowOf(screen).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The grid grows only after the screen has handled the result, so it is polled.
        await("the upload", () -> adapter.getImages().size() > before);
    }

    /** As pickImage, but the screen is recreated (the device turned) while the picker is open; answers the new screen. */
    static Activity pickImageAcrossRecreation(ActivityController<? extends Activity> screen, int gridId) throws Exception {
        // Unlike pickImage, nothing is counted and nothing is awaited here. The caller polls the
        // grid on the returned screen.
        RecyclerView grid = (RecyclerView) screen.get().findViewById(gridId);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1000, grid.getMeasuredHeight());
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        shadowOf(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class)).performItemClick(1);
        ImageGridActivity picker = Backend.show(ImageGridActivity.class, shadowOf(screen.get()).getNextStartedActivity());
        GridView files = find(picker.getWindow().getDecorView(), GridView.class);
        shadowOf(files).performItemClick(0);
        ((ViewGroup) ((ViewGroup) files.getParent()).getChildAt(0)).getChildAt(1).performClick();
        // recreate replaces the controller's activity with a new instance built from saved state,
        // and the picker's answer goes to that instance.
        Activity again = screen.recreate().get();
        // The result is passed straight to the new instance with request code 100 through
        // callOnActivityResult, without matching it to a started intent.
        shadowOf(again).callOnActivityResult(100, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return again;
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Depth-first, parent before children. Returns the view itself if it matches, otherwise
        // the first match in child order, or null when there is none.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Sets the time dialog's hour and minute wheels (its last two) and confirms. */
    static void chooseTime(Activity screen, int id, int hour) {
        screen.findViewById(id).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        pickers(dialog.getWindow().getDecorView(), wheels);
        // Assumes at least two wheels. The hour goes to the second-last wheel and the minute wheel
        // is set to 0, so hour 9 shows as 09:00.
        wheels.get(wheels.size() - 2).setValue(hour);
        wheels.get(wheels.size() - 1).setValue(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm button posted to the main looper, so the chosen time is shown
        // before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickers(View v, List<NumberPicker> out) {
        // Collects wheels in depth-first layout order, appending to out. A NumberPicker's own
        // children are not searched.
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) pickers(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Confirms the options picker as its wheels stand. */
    static void pickerOk() {
        Dialog picker = ShadowDialog.getLatestDialog();
        // Content view, then its child 0, then that child's child 0 is the button bar. Its child 2
        // is tapped as the confirm button, and these positions follow the picker's layout.
        ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ((Button) bar.getChildAt(2)).performClick();
    }
}

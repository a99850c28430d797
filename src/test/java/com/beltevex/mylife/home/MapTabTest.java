/*
 * Drives the main screen's map tab end to end in Robolectric, against a backend started fresh for
 * each test. Each test logs a seeded user in through Backend.login, grants location permissions
 * and shows MainActivity. It then polls with await until the grid of nearby shops and the map's
 * corner label agree, and only then acts. Some tests move the location fix through the mylife.lat
 * and mylife.lng system properties, which stopBackend clears. Taps, dialogs, popups, toasts and
 * started intents are read through Robolectric shadows.
 */
package com.beltevex.mylife.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltevex.mylife.Backend;
import com.beltevex.mylife.MainActivity;
import com.beltevex.mylife.R;
import com.beltevex.mylife.shop.HistoryActivity;
import com.beltevex.mylife.shop.IndustryActivity;
import com.beltevex.mylife.shop.IndustryPayActivity;
import com.beltevex.mylife.shop.ProductMsgActivity;
import com.beltevex.mylife.shop.ReceiveActivity;
import com.beltevex.mylife.shop.ShopDetailsActivity;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.SharedUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubs.server.BackendServer;

import static com.beltevex.mylife.Backend.await;
import static com.beltevex.mylife.home.Steps.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 生活圈 map tab, the main screen's first tab shown, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class MapTabTest {
    /**
     * Started before and stopped after every test, so backend state does not carry from one test
     * to the next.
     */
    private BackendServer server;
    /**
     * Set by openMap; the view helpers below read from it, so openMap must run first.
     */
    private Activity main;

    @Before
    public void startBackend() throws Exception {
        server = Backend.start();
    }

    @After
    public void stopBackend() {
        server.stop();
        // Clears the fix overrides that some tests set, so the next test starts from the default
        // centre.
        System.clearProperty("mylife.lat");
        System.clearProperty("mylife.lng");
    }

    /**
     * Permissions are granted before the activity is shown, so they are in place from the moment
     * the screen starts.
     */
    private void openMap(String tel) throws Exception {
        Intent intent = Backend.login(server, tel);
        Steps.allowLocation();
        main = Backend.show(MainActivity.class, intent);
    }

    private GridView grid() {
        return (GridView) main.findViewById(R.id.rc_gv);
    }

    /**
     * Grid items are maps from the backend's answer; String.valueOf turns a missing name into the
     * text "null" rather than throwing.
     */
    private String shopName(int item) {
        return String.valueOf(((Map<?, ?>) grid().getAdapter().getItem(item)).get("shop_name"));
    }

    /** What the map shows in its corner: centre, zoom and number of markers. */
    private String mapLabel() {
        // The map's first child is the TextView the assertions parse, e.g. "37.46380,121.44790 缩放
        // 16" followed by the marker count.
        return ((TextView) ((ViewGroup) main.findViewById(R.id.home_map)).getChildAt(0)).getText().toString();
    }

    /**
     * Both conditions must hold together, because the grid and the markers update separately. The
     * marker count is one more than the shops, since the centre has a marker too, so 2 shops waits
     * for a label ending in "标记 3".
     */
    private void shopsShown(final int count) throws Exception {
        await(count + " shops", () -> grid().getCount() == count && mapLabel().endsWith("标记 " + (count + 1)));
    }

    @Test
    public void nearbyShopsByRadiusCategorySearchAndReset() throws Exception {
        openMap("13800000002");
        // within 1 km of the fix: two shops, each a marker beside the centre's
        shopsShown(2);
        assertEquals("老王海鲜火锅", shopName(0));
        // At the default radius of 1 km the map is drawn at zoom 16.
        assertTrue(mapLabel().contains("37.46380,121.44790 缩放 16"));
        await("the notice", () -> main.findViewById(R.id.not_ll).getVisibility() == View.VISIBLE);
        String notice = ((TextView) ((ViewGroup) main.findViewById(R.id.ad_textview)).getChildAt(0)).getText().toString();
        // The notice must name a user and a date in YYYY-MM-DD form.
        assertTrue(notice, notice.matches("恭喜.+,\\d{4}-\\d\\d-\\d\\d入住智慧烟台！"));
        // Two seconds of main-looper time must be enough for the notice to move on to a different
        // text.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(!notice.equals(((TextView) ((ViewGroup) main.findViewById(R.id.ad_textview)).getChildAt(0)).getText().toString()));

        // the 列表 switch shows the grid instead of the map, 地图 brings the map back
        ((android.widget.RadioGroup) main.findViewById(R.id.radio_group_test)).check(R.id.radio_button_test_002);
        // The list switch hides one_fl and shows two_fl; the way back is a button in a second
        // radio group.
        assertEquals(View.VISIBLE, main.findViewById(R.id.two_fl).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.one_fl).getVisibility());
        ((android.widget.RadioGroup) main.findViewById(R.id.radio_group_test_1)).check(R.id.radio_button_test_001_1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.one_fl).getVisibility());

        // Widening to 3 km finds a third shop and zooms the map out to 14.
        main.findViewById(R.id.three_km).performClick();
        shopsShown(3);
        assertTrue(mapLabel().contains("缩放 14"));

        main.findViewById(R.id.map_fl).performClick();
        // The category panel only has its pager pages once the looper has run.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_ll).getVisibility());
        GridView categories = (GridView) ((ViewGroup) main.findViewById(R.id.map_vp)).getChildAt(0);
        categories.performItemClick(null, 2, 2); // 丽人
        shopsShown(1);
        assertEquals("海韵造型", shopName(0));

        // Resetting drops the category and goes back to 1 km at zoom 16, with the title back to
        // "生活圈".
        main.findViewById(R.id.map_refresh2).performClick();
        shopsShown(2);
        assertTrue(mapLabel().contains("缩放 16"));
        assertEquals("生活圈", ((TextView) main.findViewById(R.id.txt_quan)).getText().toString());

        Steps.search(main.findViewById(android.R.id.content), "火锅");
        shopsShown(1);
        assertEquals("老王海鲜火锅", shopName(0));
        Steps.search(main.findViewById(android.R.id.content), "海韵"); // beyond 1 km
        // A search with no hits inside the radius shows a toast and leaves the previous result in
        // the grid, so the count stays 1.
        await("the empty result", () -> "暂无搜索结果".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, grid().getCount());
    }

    @Test
    public void shopsOpenFromTheGridAndTheMarkers() throws Exception {
        openMap("13800000002");
        shopsShown(2);
        // the hot-pot shop has a live packet for its product 1, which opens instead of the shop
        grid().performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductMsgActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("pid"));
        // The second shop opens ShopDetailsActivity with its sid.
        grid().performItemClick(null, 1, 1);
        open = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("sid"));

        // the centre marker is no shop: a tap on it opens nothing
        View map = main.findViewById(R.id.home_map);
        // The middle of the view is where the centre marker is drawn.
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        assertNull(shadowOf(main).getNextStartedActivity());

        // a tap where the plain map draws 王记小吃 (37.4700,121.4400) from the centre at zoom 16
        double scale = Math.pow(2, 16) * 64 / 360 * main.getResources().getDisplayMetrics().density;
        // The shop lies 0.0079° west of the centre, about 92 dp left of the middle.
        float x = (float) (map.getWidth() / 2 + (121.4400 - 121.4479) * scale);
        // Latitude is scaled by 1 / cos(37.4638°) ≈ 1.26, so 0.0062° north becomes about 91 dp,
        // subtracted because screen y grows downward.
        float y = (float) (map.getHeight() / 2 - (37.4700 - 37.4638) * scale / Math.cos(Math.toRadians(37.4638)));
        tap(map, x, y);
        open = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopDetailsActivity.class.getName(), open.getComponent().getClassName());
        // The tapped marker is the grid's second shop, so it opens the same sid "2" as the grid
        // click above.
        assertEquals("2", open.getStringExtra("sid"));
    }

    /**
     * Sends a down and an up 50 ms apart at one point, a single short press with no movement.
     */
    private void tap(View map, float x, float y) {
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void leavingWhileShopsLoad() throws Exception {
        Intent intent = Backend.login(server, "13800000002");
        Steps.allowLocation();
        // Built with setup() instead of Backend.show, so the controller can drive the activity
        // through pause, stop and destroy.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Backend.settle();
        screen.get().findViewById(R.id.three_km).performClick();
        // The 3 km request is still unanswered when the screen is destroyed; the test has no
        // assertions and fails only if handling the late answer throws.
        screen.pause().stop().destroy();
        Backend.settle(); // the shops' answer comes after onDestroy
    }

    @Test
    public void nothingNearAFarFix() throws Exception {
        // A fix in another city, far from every seeded shop.
        System.setProperty("mylife.lat", "39.9042");
        System.setProperty("mylife.lng", "116.4074");
        openMap("13800000002");
        // Only the centre marker is drawn, so the label ends in "标记 1".
        await("the centre drawn", () -> mapLabel().contains("39.90420,116.40740") && mapLabel().endsWith("标记 1"));
        // Even at 4 km, drawn at zoom 13, no shop is near.
        main.findViewById(R.id.four_km).performClick();
        await("the wider circle", () -> mapLabel().contains("缩放 13"));
        assertEquals(0, grid().getCount());
    }

    /**
     * Opens the save dialog, types the name and confirms, then idles the looper so the toast or
     * saved entry is in place before the caller checks it.
     */
    private void saveCircle(String name) {
        main.findViewById(R.id.save_center_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextUserId)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void lifeCirclesAreSavedAndChosen() throws Exception {
        openMap("13800000003"); // a user without saved circles
        shopsShown(2);
        // With nothing saved, the circle chooser shows a toast instead of its popup.
        main.findViewById(R.id.ly_xz).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("暂无生活圈", ShadowToast.getTextOfLatestToast());
        // An empty name is refused with a toast.
        saveCircle("");
        assertEquals("请输入商圈名称", ShadowToast.getTextOfLatestToast());

        // The saved circle records the current radius, so choosing 2 km here is stored as length
        // "2".
        main.findViewById(R.id.two_km).performClick();
        shopsShown(2);
        saveCircle("家");
        // Saved circles are read back with SharedUtils under "dd_home" and "area", the centre as
        // "lat,lng" to four places.
        Map<?, ?> saved = SharedUtils.getList("dd_home", "area", main).get(0);
        assertEquals("家", saved.get("area_name"));
        assertEquals("37.4638,121.4479", saved.get("center_jingwei"));
        assertEquals("2", saved.get("length"));

        // relocate far away, then choose the saved circle: its centre comes back
        System.setProperty("mylife.lat", "39.9042");
        System.setProperty("mylife.lng", "116.4074");
        // The refresh takes the new fix, so the grid empties before the saved circle is chosen.
        main.findViewById(R.id.map_refresh).performClick();
        shopsShown(0);
        main.findViewById(R.id.ly_xz).performClick();
        // The chooser is a PopupWindow whose content is a ListView of saved circles.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView circles = (ListView) popup.getContentView();
        assertEquals(1, circles.getCount());
        circles.performItemClick(null, 0, 0);
        // Choosing a circle puts its name in the title and its centre back on the map.
        assertEquals("家", ((TextView) main.findViewById(R.id.txt_quan)).getText().toString());
        shopsShown(2);
        assertTrue(mapLabel().contains("37.46380,121.44790"));

        // With "家" these make six saved circles, so "圈7" is the seventh and is refused.
        for (int i = 2; i <= 6; i++) saveCircle("圈" + i);
        saveCircle("圈7");
        assertEquals("超出数量限制，保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpReceiveAndHistoryEntries() throws Exception {
        openMap("13800000002");
        // With no pending sign-up, the button starts IndustryPayActivity.
        main.findViewById(R.id.map_dp).performClick();
        await("the sign-up payment", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(IndustryPayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a paid sign-up order not yet completed: the map asks to complete it
        Map<String, Object> order = (Map<String, Object>) post(MD5.makeShopOrder("小花花店", "李小花", "13800000002",
                "烟台市芝罘区南大街1号", "37.4640,121.4480", main)).get("info");
        // Creates a shop order as this user and pays it through the same signed requests the app
        // sends; the backend must answer code "0".
        assertEquals("0", String.valueOf(post(MD5.getPayIndex(String.valueOf(order.get("order_id")),
                String.valueOf(order.get("order_num")), "0", 3, main)).get("code")));
        // A paid order whose sign-up is unfinished now exists, so the button shows a reminder
        // dialog instead.
        main.findViewById(R.id.map_dp).performClick();
        await("the reminder", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您有未完善的店铺入驻流程，请完善", shadowOf(reminder).getMessage().toString());
        reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent industry = shadowOf(main).getNextStartedActivity();
        assertEquals(IndustryActivity.class.getName(), industry.getComponent().getClassName());
        // The order's id, name and position are passed on so the sign-up screen can continue it.
        assertEquals(String.valueOf(order.get("order_id")), industry.getStringExtra("oid"));
        assertEquals("小花花店", industry.getStringExtra("shop_name"));
        assertEquals("37.4640,121.4480", industry.getStringExtra("shop_address_jingwei"));

        // This user owns no shop, so the receive button is refused with a toast.
        main.findViewById(R.id.map_lq).performClick();
        await("the refusal", () -> "暂无店铺".equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.map_his).performClick();
        assertEquals(HistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aShopOwnerReceives() throws Exception {
        // The first seeded user owns a shop, so the same button opens ReceiveActivity.
        openMap("13800000001");
        main.findViewById(R.id.map_lq).performClick();
        await("the receive screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ReceiveActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Robolectric tests of merchants sharing products and other users claiming them, each test running
 * against a backend server started before it and stopped after it. Tests drive the publish screen
 * (shop and product pick dialogs, then the commission check), the receive grid (pages of ten,
 * pull-to-refresh, claim state, a failed claim) and the spinner, and show the refusal for a user
 * without a shop. Helpers tap views, pick dialog items, fake a drag gesture and post requests
 * directly so the server holds data before a screen opens.
 */
package com.beltevex.mylife.shop;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.beltevex.mylife.Backend;
import com.beltevex.mylife.MainActivity;
import com.beltevex.mylife.R;
import com.beltevex.mylife.home.MapFragment;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import stubs.server.BackendServer;

import static com.beltevex.mylife.Backend.await;
import static com.beltevex.mylife.shop.MerchantEntryTest.next;
import static com.beltevex.mylife.shop.MerchantEntryTest.tabView;
import static com.beltevex.mylife.shop.MerchantEntryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MerchantSharedTest {
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = Backend.start();
        // Grants location and phone-state permissions up front so the app's permission checks pass
        // under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    @Test
    public void aMerchantSharesAProductAndAnotherClaimsIt() throws Exception {
        final Activity receive = openFromMap("13800000001");
        receive.findViewById(R.id.top_right).performClick();
        final Activity publish = next(receive, PublishReceiveActivity.class);
        // Tapping the product field before any shop is chosen must be refused with a toast.
        publish.findViewById(R.id.glcp_tv).performClick();
        assertEquals("请先选择店铺", ShadowToast.getTextOfLatestToast());
        choose(publish, R.id.dp_ll, "关联店铺", 0);
        choose(publish, R.id.glcp_tv, "关联产品", 0);
        // Switching from shop 0 to shop 1 after a product was picked must clear the product field,
        // as the next two asserts check.
        choose(publish, R.id.dp_ll, "关联店铺", 1);
        assertEquals("王记小吃", text(publish, R.id.gldp_tv));
        assertEquals("", text(publish, R.id.glcp_tv));
        publish.findViewById(R.id.submit_tv).performClick();
        assertEquals("请先选择产品", ShadowToast.getTextOfLatestToast());
        choose(publish, R.id.glcp_tv, "关联产品", 0);
        assertEquals("蓬莱小面", text(publish, R.id.glcp_tv));
        publish.findViewById(R.id.submit_tv).performClick();
        assertEquals("请输入提点数", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.one_red_total_edit)).setText("150");
        publish.findViewById(R.id.submit_tv).performClick();
        // This refusal is awaited rather than asserted at once, unlike the earlier toasts, so it
        // may arrive after the click returns.
        await("the refusal", () -> "提点应在0到100之间".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) publish.findViewById(R.id.one_red_total_edit)).setText("12");
        publish.findViewById(R.id.submit_tv).performClick();
        await("the publication", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

        // A second user opens the same list and must see the product with the 12 entered above,
        // shown as 提点12%.
        final Activity other = openFromMap("13800000003");
        final GridView grid = (GridView) other.findViewById(R.id.rc_gv);
        await("the shared product", () -> grid.getAdapter().getCount() == 1);
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals("蓬莱小面", ((TextView) item.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("提点12%", ((TextView) item.findViewById(R.id.td_tv)).getText().toString());
        claim(item);
        // A claim swaps the two buttons: lq_tv2 shows and lq_tv goes.
        await("the claim", () -> item.findViewById(R.id.lq_tv2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, item.findViewById(R.id.lq_tv).getVisibility());
    }

    @Test
    public void sharedListLoadsMoreRefreshesAndKeepsClaims() throws Exception {
        // 王店长 adds seven products and shares all eleven of his (products 5-7 are 赵老板's); a page holds ten.
        Backend.login(server, "13800000001");
        for (int i = 0; i < 7; i++) {
            call(MD5.getAddProduct("1", "共享套餐" + i, "10", "20", "内容", "", "30天", "到店使用", "全天", "实惠", "1", "0",
                    "", "0", RuntimeEnvironment.getApplication()));
        }
        for (int pid = 1; pid <= 14; pid++) {
            // The loop posts 11 shares: pids 1-4 and 8-14, skipping 5-7; only pid 4 gets "2" as
            // its first argument, all the others get "1".
            if (pid < 5 || pid > 7) call(MD5.getMakeGongxiang(pid < 4 || pid > 7 ? "1" : "2", String.valueOf(pid), "5",
                    RuntimeEnvironment.getApplication()));
        }

        Backend.login(server, "13800000003");
        final Activity receive = Backend.show(ReceiveActivity.class, null);
        final GridView grid = (GridView) receive.findViewById(R.id.rc_gv);
        // Eleven shares with ten per page: the first load shows 10 and scrolling to the end adds
        // the 11th.
        await("the first page", () -> grid.getAdapter().getCount() == 10);
        scrollToEnd(grid);
        await("the next page", () -> grid.getAdapter().getCount() == 11);
        final View first = grid.getAdapter().getView(0, null, grid);
        claim(first);
        await("the claim", () -> first.findViewById(R.id.lq_tv2).getVisibility() == View.VISIBLE);
        // claimed() builds a fresh view from the adapter's data, so a claim that changed only the
        // tapped view reads as not claimed here.
        assertFalse(claimed(grid, 0));

        // SwipeRefreshLayout only takes a pull when its child cannot scroll further up, so the
        // grid goes back to the top first.
        grid.setSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pull((SwipeRefreshLayout) receive.findViewById(R.id.rc_refreshlayout));
        // After the reload the fresh view of item 0 shows the claim, so its claimed state now
        // comes from the reloaded list.
        await("the reload", () -> grid.getAdapter().getCount() == 10 && claimed(grid, 0));
        scrollToEnd(grid);
        await("the reload's next page", () -> grid.getAdapter().getCount() == 11);

        // With the server down the next claim must fail, show 网络错误 and leave the claim button
        // visible.
        server.stop();
        View second = grid.getAdapter().getView(1, null, grid);
        claim(second);
        await("the network error", () -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, second.findViewById(R.id.lq_tv).getVisibility());
    }

    @Test
    public void theSpinnerTurnsUntilTheSharedListIsIn() throws Exception {
        Backend.login(server, "13800000003");
        // Only create() runs, so the spinner is checked right after creation, before the list has
        // loaded.
        Activity receive = Robolectric.buildActivity(ReceiveActivity.class).create().get();
        final SwipeRefreshLayout layout = (SwipeRefreshLayout) receive.findViewById(R.id.rc_refreshlayout);
        assertTrue(layout.isRefreshing());
        await("the shared list", () -> !layout.isRefreshing());
    }

    @Test
    public void withoutAShopThereIsNothingToShareOrClaim() throws Exception {
        final Activity main = Backend.show(MainActivity.class, Backend.login(server, "13800000002"));
        tabView(main, MapFragment.class).findViewById(R.id.map_lq).performClick();
        await("the refusal", () -> "暂无店铺".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());

        final Activity publish = Backend.show(PublishReceiveActivity.class, null);
        // Clears the earlier 暂无店铺 toast so the second await can only pass on a new one.
        ShadowToast.reset();
        publish.findViewById(R.id.dp_ll).performClick();
        await("the refusal", () -> "暂无店铺".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers ----

    private Activity openFromMap(String tel) throws Exception {
        final Activity main = Backend.show(MainActivity.class, Backend.login(server, tel));
        tabView(main, MapFragment.class).findViewById(R.id.map_lq).performClick();
        // The next activity is not there at once after the click, so the test awaits it before
        // reading it.
        await("the shared products", () -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main, ReceiveActivity.class);
    }

    /** Taps the view, waits for the list dialog with that title and picks the item. */
    private static void choose(Activity screen, int id, final String title, int which) throws Exception {
        screen.findViewById(id).performClick();
        // Matching the title as well keeps an older dialog, such as the one from the previous
        // choose call, from passing the wait.
        await(title, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(which);
    }

    private static void claim(View item) {
        item.findViewById(R.id.lq_tv).performClick();
    }

    /**
     * Passing null as convertView makes the adapter build a new view, so the result shows the
     * adapter's data, not any earlier tapped view.
     */
    private static boolean claimed(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.lq_tv2).getVisibility() == View.VISIBLE;
    }

    private static void scrollToEnd(GridView grid) {
        // Selects the last position; the 100 ms idle then lets the grid lay out and run whatever
        // that selection triggers, such as loading the next page.
        grid.setSelection(grid.getAdapter().getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Drags down from the top of the refresh layout and lets go. */
    private static void pull(SwipeRefreshLayout layout) {
        long t = SystemClock.uptimeMillis();
        // The gesture goes down at y 10, moves in 60 px steps to 1200 (20 moves) and lifts 1300 ms
        // later, well past the distance a pull needs.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 1200; y += 60) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
        // The spinner's animation runs as frames are drawn (at their drawing time); its end starts the refresh.
        Canvas screen = new Canvas(Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 10; frame++) {
            // Sets the hidden attach info's drawing time to the current clock, so each draw sees
            // time moving on; with 100 ms idled per frame, ten frames cover one second.
            ReflectionHelpers.setField(ReflectionHelpers.getField(layout, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            layout.draw(screen);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Sends one request as the signed-in user and waits for its answer. */
    private static void call(Map<String, String> params) throws Exception {
        // A one-element array lets the anonymous callback store the answer in a local the test can
        // then read.
        final String[] answer = {null};
        OkHttpRequest.post(WebUtil.DefaultUrl).params(params).build().enqueueToString(new StringCallBack() {
            public void onSuccess(String s) {
                answer[0] = s;
            }

            public void onFailed(ErrorInfo e) {
                // Failure and error store marker strings, so the await ends and the assert below
                // fails with that marker as its message.
                answer[0] = "failed";
            }

            public void onError(ErrorInfo e) {
                answer[0] = "error";
            }
        });
        await("the answer", () -> answer[0] != null);
        // Expects a JSON answer with code 0; anything else fails and the assertion message is the
        // raw answer.
        assertTrue(answer[0], answer[0].contains("\"code\":0"));
    }
}

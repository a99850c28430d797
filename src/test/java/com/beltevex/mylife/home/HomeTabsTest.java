/*
 * Drives the main screen's tabs end to end under Robolectric. Each test logs in against a backend
 * stub, opens MainActivity with the login's intent and clicks a bottom-bar item. It then works the
 * list inside that tab's fragment: searching, refreshing, paging and tapping rows. Helpers find
 * the shown fragment's view by class, read rows through the adapter and fake a pull-down gesture.
 * Data is added by posting straight to the server with the app's MD5 request builders.
 * Backend.await polls the main looper until the app's calls are done and a condition holds.
 */
package com.beltevex.mylife.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevex.mylife.Backend;
import com.beltevex.mylife.MainActivity;
import com.beltevex.mylife.R;
import com.beltevex.mylife.model.Product;
import com.beltevex.mylife.model.Shop;
import com.beltevex.mylife.model.TanSuo;
import com.beltevex.mylife.shop.ProductDetailActivity;
import com.beltevex.mylife.shop.ProductMsgActivity;
import com.beltevex.mylife.shop.ShopDetailsActivity;
import com.beltevex.mylife.utils.MD5;
import com.chaychan.library.BottomBarLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubs.server.BackendServer;

import static com.beltevex.mylife.Backend.await;
import static com.beltevex.mylife.home.Steps.post;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The 钜惠, 探索 and 商圈 tabs from the main screen, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    /**
     * Started before and stopped after each test.
     */
    private BackendServer server;
    /**
     * Set by openTab; every tab helper looks up its fragment through this activity.
     */
    private Activity main;

    @Before
    public void startBackend() throws Exception {
        server = Backend.start();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Opens the main screen after login (with location allowed), waits for its first loads and selects a tab. */
    private void openTab(Intent intent, int tab) throws Exception {
        // Runs before Backend.show, which takes the activity through its lifecycle and waits for
        // its first answers.
        Steps.allowLocation();
        main = Backend.show(MainActivity.class, intent);
        ((BottomBarLayout) main.findViewById(R.id.bbl)).getBottomItem(tab).performClick();
    }

    /**
     * Returns the view of the first fragment of the given class that has one. If none is shown
     * yet, it throws AssertionError, which rows turns into a count of zero.
     */
    private View tabView(Class<?> tab) {
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError(tab.getSimpleName() + " is not shown");
    }

    /**
     * All three tabs keep their list under the same id, pl_ts, so one lookup serves every tab.
     */
    private ListView list(Class<?> tab) {
        return (ListView) tabView(tab).findViewById(R.id.pl_ts);
    }

    /**
     * Gives zero while the tab's fragment has no view, so await conditions can poll from the
     * start.
     */
    private int rows(Class<?> tab) {
        try {
            return list(tab).getCount();
        } catch (AssertionError notYet) {
            return 0;
        }
    }

    private void search(Class<?> tab, String text) {
        Steps.search(tabView(tab), text);
    }

    /** Pulls the tab's list down as a finger would. */
    private void pullDown(Class<?> tab) throws Exception {
        // Scrolled to the top first, so SwipeRefreshLayout treats a downward drag as a pull rather
        // than as list scrolling.
        list(tab).setSelection(0);
        ShadowLooper.idleMainLooper();
        View refresh = tabView(tab).findViewById(R.id.rc_refreshlayout);
        long t = System.currentTimeMillis();
        // A down at y = 10, twenty moves every 30 px from 30 to 600, then an up at 600: a 590 px
        // drag.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        // Robolectric draws no frames: draw the spinner's frames so its settle animation ends and the
        // layout reports the refresh to its listener.
        Method drawChild = ViewGroup.class.getDeclaredMethod("drawChild", Canvas.class, View.class, long.class);
        // drawChild is protected on ViewGroup, so it is called by reflection.
        drawChild.setAccessible(true);
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        ViewGroup layout = (ViewGroup) refresh;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View spinner = layout.getChildAt(i);
            // At most ten frames per child, each followed by 100 ms of looper time. The loop stops
            // as soon as the child has no animation, so children without one are skipped.
            for (int frame = 0; frame < 10 && spinner.getAnimation() != null; frame++) {
                drawChild.invoke(layout, canvas, spinner, SystemClock.uptimeMillis());
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
        }
    }

    /** Starts the tab's refresh as a pull does; before its answer, a touch after a key lays the rows out. */
    private void refreshAndTouch(Class<?> tab) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(tabView(tab).findViewById(R.id.rc_refreshlayout), "mListener")).onRefresh();
        // Called right after onRefresh returns, while the refresh's request is still on its way.
        list(tab).onTouchModeChanged(true);
    }

    private void addJuhuiProduct(String name) throws Exception {
        // Posts an add-product request straight to the server, built as the app builds it, and
        // expects code 0. String.valueOf accepts the code whether it arrives as a number or as
        // text.
        assertEquals("0", String.valueOf(post(MD5.getAddProduct("1", name, "9.9", "19.9", "", "", "", "", "", "特价", "0", "1",
                "", "0", RuntimeEnvironment.getApplication())).get("code")));
    }

    private Product product(int row) {
        // Row 0 of the 钜惠 list is the banner item, so product rows start at 1.
        return (Product) list(JuHuiFragment.class).getAdapter().getItem(row);
    }

    @Test
    public void juhuiFeedSearchesPagesRefreshesAndOpensAProduct() throws Exception {
        // Bottom-bar item 0 is the 钜惠 tab.
        openTab(Backend.login(server, "13800000001"), 0);
        // a banner row, then the 6 钜惠 products of the seed
        await("the product feed", () -> rows(JuHuiFragment.class) == 7);
        assertEquals(2, product(0).getBanner().size());
        // A refresh must give back the same 7 rows, not append to them.
        refreshAndTouch(JuHuiFragment.class);
        await("the refreshed feed", () -> rows(JuHuiFragment.class) == 7);

        search(JuHuiFragment.class, "水饺");
        // The banner row stays first in a search result, so 2 rows mean one match.
        await("the search result", () -> rows(JuHuiFragment.class) == 2);
        assertEquals("鲅鱼水饺一斤", product(1).getName());
        assertEquals(2, product(0).getBanner().size());
        search(JuHuiFragment.class, "火星");
        // An empty result only raises a toast; the next assert shows the earlier result still
        // listed.
        await("the empty result", () -> "暂无搜索结果".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("鲅鱼水饺一斤", product(1).getName());

        // 11 products: the refresh shows the first page of 10, the end of the list loads the 11th
        for (int i = 1; i <= 5; i++) addJuhuiProduct("新品" + i);
        // With the banner row, the first page of 10 fills 11 rows, and the next page brings it to
        // 12.
        pullDown(JuHuiFragment.class);
        await("the refreshed feed", () -> rows(JuHuiFragment.class) == 11);
        // The last product added, 新品5, comes right after the banner.
        assertEquals("新品5", product(1).getName());
        // Selecting position 10, the last row, reaches the end of the list, which asks for the
        // next page.
        list(JuHuiFragment.class).setSelection(10);
        await("the next page", () -> rows(JuHuiFragment.class) == 12);

        // Row 1 is the first product; its id travels to ProductMsgActivity as the string extra
        // pid.
        shadowOf(list(JuHuiFragment.class)).performItemClick(1);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductMsgActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(String.valueOf(product(1).getId()), open.getStringExtra("pid"));

        // a search answers all its matches: the end of its list loads no page of the plain feed
        search(JuHuiFragment.class, "水饺");
        await("the search result", () -> rows(JuHuiFragment.class) == 2);
        // Reaching the end of a 2-row search result must add no rows; settle waits for any call
        // this starts before the count is checked.
        list(JuHuiFragment.class).setSelection(1);
        Backend.settle();
        assertEquals(2, rows(JuHuiFragment.class));
    }

    private TanSuo talk(int row) {
        return (TanSuo) list(TanSuoFragment.class).getAdapter().getItem(row);
    }

    /** A free 普通 packet (no amount) goes live at once as a post of the 探索 tab. */
    private void postFreePacket(String content) throws Exception {
        // Posts a packet through the app's save request builder and expects code 0; content is
        // what the feed later shows as the post's text.
        assertEquals("0", String.valueOf(post(MD5.getSaveRed("2", "0", "0", "0", "0", "0", "0", "0", "0", content, "{}",
                "37.4640,121.4480", "南大街", "烟台市", "芝罘区", "0", RuntimeEnvironment.getApplication())).get("code")));
    }

    @Test
    public void tansuoFeedRefreshesPagesAndOpensATalk() throws Exception {
        // Bottom-bar item 1 is the 探索 tab.
        openTab(Backend.login(server, "13800000002"), 1);
        await("the talk feed", () -> rows(TanSuoFragment.class) == 2);
        // newest first; the shop's post carries a money packet (badge 1), the other none
        assertEquals("周末去烟台山看海，风景太好了。", talk(0).getContent());
        // The row view is taken from the laid-out list rather than the adapter, so badge
        // visibility can be checked as drawn.
        View shopPost = row(TanSuoFragment.class, 1);
        assertEquals(View.VISIBLE, shopPost.findViewById(R.id.img_hb_1).getVisibility());
        assertEquals(View.GONE, shopPost.findViewById(R.id.img_hb_2).getVisibility());
        assertEquals(View.GONE, row(TanSuoFragment.class, 0).findViewById(R.id.img_hb_1).getVisibility());
        refreshAndTouch(TanSuoFragment.class);
        await("the refreshed feed", () -> rows(TanSuoFragment.class) == 2);

        // The 2 seed posts plus 9 new ones make 11. The refresh shows 10 with 帖子9 first, and the
        // end of the list loads the last one.
        for (int i = 1; i <= 9; i++) postFreePacket("帖子" + i);
        pullDown(TanSuoFragment.class);
        await("the refreshed feed", () -> rows(TanSuoFragment.class) == 10);
        assertEquals("帖子9", talk(0).getContent());
        list(TanSuoFragment.class).setSelection(9);
        await("the next page", () -> rows(TanSuoFragment.class) == 11);
        // The eleventh row is the shop's packet post that was row 1 before the new posts.
        assertEquals("老王海鲜火锅开业红包，进店有礼！", talk(10).getContent());

        shadowOf(list(TanSuoFragment.class)).performItemClick(10);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), open.getComponent().getClassName());
        // The seed's shop post opens ProductDetailActivity with tid 1.
        assertEquals("1", open.getStringExtra("tid"));
    }

    @Test
    public void tradingAreaListsFiltersSearchesFollowsAndOpens() throws Exception {
        // Bottom-bar item 3 is the 商圈 tab.
        openTab(Backend.login(server, "13800000002"), 3);
        // the category header, then the three shops within 5 km, nearest first (selecting the tab loads it again)
        await("4 rows", () -> rows(TradingAreaFragment.class) == 4);
        View header = row(TradingAreaFragment.class, 0);
        assertEquals("南大街", ((TextView) header.findViewById(R.id.area_tv)).getText().toString());
        assertEquals("老王海鲜火锅", shop(1).getName());
        // The distance text is checked as rendered: 0.31km for the nearest shop.
        assertEquals("0.31km", ((TextView) row(TradingAreaFragment.class, 1).findViewById(R.id.txt_distance)).getText().toString());

        // the first product of a shop shows; 查看更多 shows all three
        View hotPot = row(TradingAreaFragment.class, 1);
        assertEquals(1, ((ListView) hotPot.findViewById(R.id.lv_sp)).getCount());
        hotPot.findViewById(R.id.rl_more).performClick();
        assertEquals(3, ((ListView) hotPot.findViewById(R.id.lv_sp)).getCount());

        // The category header holds a pager whose first child is a GridView of 4 categories.
        GridView categories = (GridView) ((ViewGroup) row(TradingAreaFragment.class, 0).findViewById(R.id.viewpager)).getChildAt(0);
        assertEquals(4, categories.getCount());
        categories.performItemClick(null, 2, 2); // 丽人
        list(TradingAreaFragment.class).onTouchModeChanged(true); // a layout before the answer
        // Row 0 stays the category header, so 2 rows mean one 丽人 shop.
        await("the 丽人 shops", () -> rows(TradingAreaFragment.class) == 2 && "海韵造型".equals(shop(1).getName()));

        search(TradingAreaFragment.class, "小吃");
        // Here too the header takes row 0, so one shop matches 小吃.
        await("the search result", () -> rows(TradingAreaFragment.class) == 2 && "王记小吃".equals(shop(1).getName()));
        search(TradingAreaFragment.class, "火星");
        await("the empty result", () -> "暂无搜索结果".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("王记小吃", shop(1).getName());

        View card = row(TradingAreaFragment.class, 1);
        // txt_gz and txt_gz2 are the two states of the follow control: a confirmed follow hides
        // the first and shows the second.
        card.findViewById(R.id.txt_gz).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否关注？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("the follow", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, card.findViewById(R.id.txt_gz).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.txt_gz2).getVisibility());
        // This card is shop 2, so the server's list joins shop 1 and shop 2 as 12; after the
        // unfollow only 1 remains.
        assertEquals("12", followedShops());

        card.findViewById(R.id.txt_gz2).performClick();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否取消关注？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("the unfollow", () -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, card.findViewById(R.id.txt_gz).getVisibility());
        assertEquals("1", followedShops());

        card.findViewById(R.id.shop_ll).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("sid"));
        ListView products = (ListView) card.findViewById(R.id.lv_sp);
        // Row 0 of the card's product list opens ProductMsgActivity with pid 4.
        products.performItemClick(null, 0, 0);
        open = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductMsgActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("4", open.getStringExtra("pid"));
    }

    private Shop shop(int row) {
        return (Shop) list(TradingAreaFragment.class).getAdapter().getItem(row);
    }

    /** The ids of the shops the user follows, as the server keeps them. */
    private String followedShops() throws Exception {
        StringBuilder ids = new StringBuilder();
        // Ids are joined with no separator in the server's order, so 1 and 2 read as 12.
        for (Object shop : (List<?>) post(MD5.getCollectionShopList(RuntimeEnvironment.getApplication())).get("info")) {
            ids.append(((Map<?, ?>) shop).get("shop_id"));
        }
        return ids.toString();
    }

    /** The list row at position as laid out on the screen. */
    private View row(Class<?> tab, int position) {
        ListView list = list(tab);
        list.setSelection(position);
        // the list lays its rows out on the next frame
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // getChildAt takes an index among the visible children, hence the subtraction of the first
        // visible position. For example, position 1 with row 0 first on screen gives child 1.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}

/*
 * Drives buyer screens end to end under Robolectric, against a backend server that is started
 * fresh for each test. The first test covers a post page with follow, like, comment, red packet
 * and share actions, then the shop page the post links to. The second covers the history screen's
 * nearby shops, the shop page's sections, products and paged comments. Static helpers are reused
 * by other tests: they open the activity a screen started last, read text views, build list rows
 * and query the backend directly. Each start must be taken off the queue with next before the
 * following start is checked, because next consumes the intent it reads.
 */
package com.beltevex.mylife.shop;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevex.mylife.Backend;
import com.beltevex.mylife.MainActivity;
import com.alibaba.fastjson.JSON;
import com.beltevex.mylife.R;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;
import com.beltevex.mylife.home.TanSuoFragment;
import com.beltevex.mylife.model.EvaluationItem;
import com.beltevex.mylife.widget.RedPacketDialog;
import com.chaychan.library.BottomBarLayout;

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

import java.util.Map;

import stubs.server.BackendServer;

import static com.beltevex.mylife.Backend.await;
import static com.beltevex.mylife.Backend.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuyerShopTest {
    /**
     * Backend stub for the current test. It is replaced in startBackend and stopped in
     * stopBackend, so no server outlives its test.
     */
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = Backend.start();
        // Location and phone-state permissions are granted before any screen opens, so screens
        // that check them at startup see them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** The main screen of a user logged in through the login screen. */
    static Activity main(BackendServer server, String tel) throws Exception {
        // The intent that Backend.login returns is passed to Backend.show, so the main screen
        // starts in the logged-in state for the given number.
        return Backend.show(MainActivity.class, Backend.login(server, tel));
    }

    /** Opens the activity that from started last, with the intent it built, as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        // getNextStartedActivity removes the intent from the shadow's queue. A second call for the
        // same start, or a call when nothing was started, yields null, and the next line then
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once when the screen started a different activity than the caller expected.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Backend.show(cls, intent);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Taps the positive button of the most recent AlertDialog. It is used after taps that ask for
     * confirmation before calling the backend.
     */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> info(Map<String, String> request) throws Exception {
        return (Map<String, Object>) answer(request);
    }

    /** What the backend answers (data.info) to a request the app's own MD5 helpers build. */
    static Object answer(Map<String, String> request) throws Exception {
        // A one-element array lets the callback hand the body back, because the anonymous class
        // and the lambda below can only capture an effectively final reference.
        final String[] body = new String[1];
        OkHttpRequest.post(WebUtil.DefaultUrl).params(request).build().enqueueToString(new StringCallBack() {
            @Override
            public void onSuccess(String s) {
                body[0] = s;
            }

            @Override
            public void onFailed(ErrorInfo e) {
                // Failure and error both store "{}", so the wait below still ends on a failed
                // request.
                body[0] = "{}";
            }

            @Override
            public void onError(ErrorInfo e) {
                body[0] = "{}";
            }
        });
        // The request is asynchronous, so await polls until one of the callbacks has filled the
        // slot.
        await("the backend", () -> body[0] != null);
        return JSON.parseObject(body[0]).getJSONObject("data").get("info");
    }

    static View row(AdapterView<?> list, int i) {
        // Builds a fresh row view from the adapter, with no recycled view, so the row reflects the
        // adapter's data at the time of the call. After a change, callers must call row again
        // rather than reuse an older row, as the like checks do.
        return list.getAdapter().getView(i, null, list);
    }

    /** The view of the main screen's tab at index, once shown. */
    static View tab(final Activity main, int index, final Class<? extends Fragment> cls) throws Exception {
        ((BottomBarLayout) main.findViewById(R.id.bbl)).getBottomItem(index).performClick();
        // The same one-slot capture as in answer. The loop overwrites the slot with the view of
        // any fragment of the requested type.
        final View[] view = new View[1];
        await("the tab", () -> {
            for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
                // A matching fragment whose view is still null leaves the slot empty, so the wait
                // continues until the tab's view exists.
                if (cls.isInstance(f)) view[0] = f.getView();
            }
            return view[0] != null;
        });
        return view[0];
    }

    private Activity talk(String tel, int position) throws Exception {
        Activity main = main(server, tel);
        // Bottom tab index 1 holds the TanSuoFragment feed. The id passed to performItemClick is
        // simply the position.
        final ListView feed = (ListView) tab(main, 1, TanSuoFragment.class).findViewById(R.id.pl_ts);
        // The feed loads from the backend, so the click waits until the row at position exists.
        // Position 1 needs at least two rows.
        await("the talk feed", () -> feed.getCount() > position);
        feed.performItemClick(row(feed, position), position, position);
        return next(main, ProductDetailActivity.class);
    }

    @Test
    public void talkPageFollowLikeCommentGrabShareAndShop() throws Exception {
        final Activity talk = talk("13800000003", 1);
        final ListView list = (ListView) talk.findViewById(R.id.pro_list);
        // Expects two rows: the post at 0 and its one existing comment at 1. The adapter may be
        // null before the first load, hence the null check.
        await("the post and its comment", () -> list.getAdapter() != null && list.getCount() == 2);
        View top = row(list, 0);
        assertEquals("老王海鲜火锅", text(top, R.id.name_tv));
        assertEquals("赞 1", text(top, R.id.zan_tv));
        assertEquals(View.VISIBLE, talk.findViewById(R.id.qhb_ll).getVisibility());

        // Follow and unfollow each go through a confirmation dialog and a toast. gz_tv and gz_tv2
        // swap visibility, so the second half checks that the state returns to how it started.
        top.findViewById(R.id.gz_tv).performClick();
        confirm();
        awaitToast("关注成功");
        assertEquals(View.VISIBLE, top.findViewById(R.id.gz_tv2).getVisibility());
        top.findViewById(R.id.gz_tv2).performClick();
        confirm();
        awaitToast("取消成功");
        assertEquals(View.VISIBLE, top.findViewById(R.id.gz_tv).getVisibility());

        // zan_ll toggles the like: the count on row 0 goes from 1 to 2 and back to 1, and
        // zan_down_iv2 and zan_down_iv show the two states. Both taps expect the same toast text.
        talk.findViewById(R.id.zan_ll).performClick();
        awaitToast("点赞成功");
        assertEquals("赞 2", text(row(list, 0), R.id.zan_tv));
        assertEquals(View.VISIBLE, talk.findViewById(R.id.zan_down_iv2).getVisibility());
        talk.findViewById(R.id.zan_ll).performClick();
        awaitToast("点赞成功");
        assertEquals("赞 1", text(row(list, 0), R.id.zan_tv));
        assertEquals(View.VISIBLE, talk.findViewById(R.id.zan_down_iv).getVisibility());

        // The send button reuses the id gz_tv inside pl_edit_ll, so it is looked up there rather
        // than taken from the row's follow button.
        View send = talk.findViewById(R.id.pl_edit_ll).findViewById(R.id.gz_tv);
        talk.findViewById(R.id.pl_ll).performClick();
        send.performClick();
        awaitToast("请输入评论内容");
        ((EditText) talk.findViewById(R.id.content_edit)).setText("  ");
        send.performClick();
        awaitToast("评论失败");
        talk.findViewById(R.id.pl_ll).performClick();
        ((EditText) talk.findViewById(R.id.content_edit)).setText("味道不错");
        send.performClick();
        // The new comment is appended as row 2, and the comment count on row 0 rises from 1 to 2.
        await("the new comment", () -> list.getCount() == 3);
        assertEquals("味道不错", text(row(list, 2), R.id.two_ct_tv));
        assertEquals("评论 2", text(row(list, 0), R.id.pl_tv));

        talk.findViewById(R.id.qhb_ll).performClick();
        // The red packet dialog appears only after a backend round trip, so the test waits for it
        // instead of reading the latest dialog at once.
        await("the red packet", () -> ShadowDialog.getLatestDialog() instanceof RedPacketDialog);
        Dialog packet = ShadowDialog.getLatestDialog();
        ViewGroup box = (ViewGroup) packet.getWindow().getDecorView().findViewById(android.R.id.content);
        ((ViewGroup) box.getChildAt(0)).getChildAt(1).performClick();
        String won = ((TextView) ((ViewGroup) box.getChildAt(0)).getChildAt(0)).getText().toString();
        // The amount varies, so only its form is checked: a line break, digits, a point and two
        // decimals, with 0.00 ruled out. The message is passed to assertTrue so that a failure
        // shows it.
        assertTrue(won, won.matches("恭喜您抢到\\n\\d+\\.\\d\\d元") && !won.contains("\n0.00"));
        // A second grab on the same packet is refused with a toast.
        talk.findViewById(R.id.qhb_ll).performClick();
        awaitToast("您已经领过这个红包了");

        talk.findViewById(R.id.zf_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_wx).performClick();
        // The share count is read back from the backend using the request the app itself builds
        // for post "1". It is polled because the share is recorded asynchronously.
        await("the share recorded", () -> "4".equals(info(MD5.getTalkInfo("1", talk)).get("talk_zhuanfa_count").toString()));

        row(list, 0).findViewById(R.id.dp_ll).performClick();
        final ShopDetailsActivity shop = next(talk, ShopDetailsActivity.class);
        await("the shop", () -> "老王海鲜火锅".equals(text(shop, R.id.name_tv)));
        // Advances the main looper's clock by four seconds, so delayed work on the shop page runs
        // before qhb_tv is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertEquals("抢", text(shop, R.id.qhb_tv));
        shop.findViewById(R.id.qhb_iv).performClick();
        // The packet grabbed on the post page counts here too, so the shop page's grab tap gets
        // the same refusal.
        awaitToast("您已经领过这个红包了");
        // flow_layout_one is filled from the backend, so its two entries are polled.
        await("the grabbers", () -> ((ViewGroup) shop.findViewById(R.id.flow_layout_one)).getChildCount() == 2);
        shop.findViewById(R.id.ly_rz).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_pyq).performClick();
        // The shop "1" share count is read back through the app's own request builder and is
        // expected at 1 after this share.
        await("the shop share recorded", () -> "1".equals(info(MD5.getShopInfo("1", shop)).get("zhuanfa_count").toString()));
        // No assertion follows: the tap only has to complete without throwing.
        shop.findViewById(R.id.xcx_tv).performClick();
    }

    @Test
    public void historyNearbyShopSectionsProductsAndComments() throws Exception {
        Activity main = main(server, "13800000003");
        main.findViewById(R.id.map_his).performClick();
        // Built through a controller rather than Backend.show, so the test can later drive the
        // screen through pause, stop, restart, start and resume.
        ActivityController<HistoryActivity> back = Robolectric.buildActivity(HistoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        final HistoryActivity history = back.get();
        final GridView near = (GridView) history.findViewById(R.id.tj_gv);
        // Three nearby shops come from the backend, while this user's history grid starts empty.
        await("nearby shops", () -> near.getAdapter() != null && near.getCount() == 3);
        assertEquals(0, ((GridView) history.findViewById(R.id.his_gv)).getCount());
        int at = -1;
        // The nearby order is not relied on: the loop finds the index by title. If no row matches,
        // at stays -1 and row(-1) fails.
        for (int i = 0; i < near.getCount(); i++) {
            if ("海韵造型".equals(text(row(near, i), R.id.title_tv))) at = i;
        }
        near.performItemClick(row(near, at), at, at);
        final ShopDetailsActivity shop = next(history, ShopDetailsActivity.class);
        final ListView products = (ListView) shop.findViewById(R.id.lv_sp);
        // This shop has two products and no comments, and in that case the comment-paging row
        // rl_pjjz is hidden.
        await("the shop without comments", () -> products.getCount() == 2 && "海韵造型".equals(text(shop, R.id.name_tv))
                && shop.findViewById(R.id.rl_pjjz).getVisibility() == View.GONE);

        ViewGroup tabs = (ViewGroup) shop.findViewById(R.id.anchor_tagContainer);
        // Anchor tabs 1, 2 and 0 switch between the ll_sjxx, ll_pj and ll_sp sections. Each check
        // pairs a shown section with a hidden one where it matters.
        tabs.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, shop.findViewById(R.id.ll_sjxx).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.ll_sp).getVisibility());
        tabs.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, shop.findViewById(R.id.ll_pj).getVisibility());
        tabs.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, shop.findViewById(R.id.ll_sp).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.ll_pj).getVisibility());

        products.performItemClick(row(products, 0), 0, 0);
        ProductMsgActivity product = next(shop, ProductMsgActivity.class);
        await("the product", () -> "洗剪吹".equals(text(product, R.id.name_tv)));
        // Cycling the history screen through its lifecycle makes it reload. The product opened
        // above now counts as one history entry.
        back.pause().stop().restart().start().resume();
        assertEquals(1, ((GridView) history.findViewById(R.id.his_gv)).getCount());

        // Opens a product by name through BuyerCartTest's helper, starting from the same main
        // screen.
        ProductMsgActivity cherries = BuyerCartTest.product(main, "大樱桃两斤装");
        cherries.findViewById(R.id.shop_tv).performClick();
        final ShopDetailsActivity orchard = next(cherries, ShopDetailsActivity.class);
        final ListView comments = (ListView) orchard.findViewById(R.id.lv_pj);
        // The first page holds five comments. Item 0's content is read through the adapter as an
        // EvaluationItem.
        await("the comments", () -> comments.getCount() == 5 && "福山果园直营".equals(text(orchard, R.id.name_tv)));
        assertEquals("4分(0人评)", text(orchard, R.id.star_tv));
        assertEquals("第二次买了，推荐。", ((EvaluationItem) comments.getAdapter().getItem(0)).getContent());
        // Tapping rl_pjjz loads the next page, which adds one comment for a total of six.
        orchard.findViewById(R.id.rl_pjjz).performClick();
        await("the next page of comments", () -> comments.getCount() == 6);
    }
}

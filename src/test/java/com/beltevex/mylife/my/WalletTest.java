/*
 * Drives the wallet screens of the "my" tab against a stub backend that is started before each
 * test and stopped after it, so every test begins from the backend's seed data for the account it
 * logs in with. Each test opens a screen from the tab with the Screens helpers and waits with
 * Backend.await for the text that loads asynchronously. It then taps views and checks toasts,
 * started intents and the records the stub stored. The tests cover withdrawal limits, recharge
 * orders that neither payment app completes, won and sent red packets, and the three tabs of the
 * follow list with their row taps.
 */
package com.beltevex.mylife.my;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beltevex.mylife.Backend;
import com.beltevex.mylife.R;
import com.beltevex.mylife.my.adapter.MyFollowAdapter;
import com.beltevex.mylife.shop.ProductDetailActivity;
import com.beltevex.mylife.shop.ProductMsgActivity;
import com.beltevex.mylife.shop.ShopDetailsActivity;
import com.beltevex.mylife.utils.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stubs.server.BackendServer;

import static com.beltevex.mylife.Backend.await;
import static com.beltevex.mylife.Backend.awaitToast;
import static com.beltevex.mylife.my.Screens.balance;
import static com.beltevex.mylife.my.Screens.call;
import static com.beltevex.mylife.my.Screens.myTab;
import static com.beltevex.mylife.my.Screens.next;
import static com.beltevex.mylife.my.Screens.open;
import static com.beltevex.mylife.my.Screens.started;
import static com.beltevex.mylife.my.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Replaced before every test and handed to myTab, so each login and request of a test goes to
     * this one stub.
     */
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = Backend.start();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    @Test
    public void walletFiguresAndWithdrawWithinTheRules() throws Exception {
        Activity main = myTab(server, "13800000001");
        final MyWalletActivity wallet = open(main, R.id.ll_qb, MyWalletActivity.class);
        // The figures arrive after the screen opens, so the test waits on the total before reading
        // the rest. Account 13800000001 shows 250.00 in all, made of 50.00 in xt_tv, 0.00 in rw_tv
        // and 200.00 in cz_tv.
        await("the figures", () -> text(wallet, R.id.balance_tv).equals("250.00元"));
        assertEquals("50.00元", text(wallet, R.id.xt_tv));
        assertEquals("0.00元", text(wallet, R.id.rw_tv));
        assertEquals("200.00元", text(wallet, R.id.cz_tv));
        // Tapping xq_tv swaps the two panels: one_ll is hidden and two_ll is shown.
        wallet.findViewById(R.id.xq_tv).performClick();
        assertEquals(View.GONE, wallet.findViewById(R.id.one_ll).getVisibility());
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.two_ll).getVisibility());

        final PutForwardActivity withdraw = open(wallet, R.id.ll_hb, PutForwardActivity.class);
        // The amount hint names the 50.00 that can be withdrawn, and the phone and name fields
        // come filled in from the account.
        await("the hint", () -> "可提现50.00元".equals(String.valueOf(((EditText) withdraw.findViewById(R.id.money_edit)).getHint())));
        assertEquals("13800000001", text(withdraw, R.id.phone_edit));
        assertEquals("王建国", text(withdraw, R.id.real_edit));
        // Each row holds an amount, an age and the toast the test expects. The first four rows
        // pair a valid age of 40 with a bad amount: none, above 200, below 1, and a lone "." that
        // is no number. The last row pairs a good amount of 30 with an empty age.
        String[][] refused = {{"", "40", "请输入提现金额"}, {"200.01", "40", "提现金额不得超过200元且不可低于1元"},
                {"0.5", "40", "提现金额不得超过200元且不可低于1元"}, {".", "40", "提现金额不得超过200元且不可低于1元"},
                {"30", "", "请输入年龄"}};
        for (String[] r : refused) {
            withdraw(withdraw, r[0], r[1]);
            awaitToast(r[2]);
        }
        // sex_rb2 is checked before the only accepted request, so that request is the one whose
        // stored user_sex is read back below.
        withdraw.findViewById(R.id.sex_rb2).performClick();
        // 30 lies within 1 to 200 and under the 50 that can be withdrawn, so this request is
        // accepted.
        withdraw(withdraw, "30", "40");
        awaitToast("提现申请已提交");
        // the withdrawal as the backend stored it carries the sex the user checked
        JSONObject db = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "services"), "db");
        assertEquals("女", db.getJSONArray("withdraws").getJSONObject(0).get("user_sex"));
        // A second 30 is more than the 20 still withdrawable (50 − 30), so it is refused. The
        // total drops only once, from 250 to 220.
        withdraw(withdraw, "30", "40");
        awaitToast("可提现余额不足");
        assertEquals(220.0, balance(), 0.001);

        // A fresh wallet screen loads the figures again, and xt_tv shows the 20.00 left after the
        // one accepted withdrawal.
        final MyWalletActivity again = open(main, R.id.ll_qb, MyWalletActivity.class);
        await("the figures", () -> text(again, R.id.xt_tv).equals("20.00元"));
    }

    /**
     * Fills the amount and age fields and taps submit. The outcome shows only as a toast, so each
     * call is followed by awaitToast.
     */
    private static void withdraw(Activity screen, String money, String age) {
        ((EditText) screen.findViewById(R.id.money_edit)).setText(money);
        ((EditText) screen.findViewById(R.id.age_edit)).setText(age);
        screen.findViewById(R.id.ll_btn).performClick();
    }

    @Test
    public void rechargeCreatesAnOrderThatWeChatAndAlipayLeaveUnpaid() throws Exception {
        Activity main = myTab(server, "13800000002");
        MyWalletActivity wallet = open(main, R.id.ll_qb, MyWalletActivity.class);
        final RechargeActivity recharge = open(wallet, R.id.ll_cz, RechargeActivity.class);
        // Account 13800000002 starts with 108.50. The test waits for it, which also shows that the
        // screen finished loading before the taps below.
        await("the balance", () -> text(recharge, R.id.ye_tv).equals("当前余额108.50元"));
        recharge.findViewById(R.id.ll_btn).performClick();
        awaitToast("请输入充值金额");
        ((EditText) recharge.findViewById(R.id.money_tv)).setText("0.00");
        recharge.findViewById(R.id.ll_btn).performClick();
        awaitToast("充值金额有误");
        ((EditText) recharge.findViewById(R.id.money_tv)).setText("50");
        recharge.findViewById(R.id.ll_btn).performClick();
        // The payment screen starts only some time after the tap, so the test polls for the
        // started intent instead of reading it at once.
        await("the order", () -> shadowOf(recharge).peekNextStartedActivity() != null);
        RechargePaymentActivity pay = started(recharge, RechargePaymentActivity.class);
        assertEquals("50", text(pay, R.id.txt_ammount));
        // The order number is checked only for its form, eighteen digits, since its value differs
        // from run to run.
        assertTrue(text(pay, R.id.product_no).matches("\\d{18}"));

        // With neither payment app on the device, each option stops at a toast asking for that app
        // to be installed.
        pay.findViewById(R.id.rl_wx).performClick();
        awaitToast("请先安转微信");
        pay.findViewById(R.id.rl_zfb).performClick();
        awaitToast("请先安转支付宝");

        // Installs a WeChat package with a signature in the shadow package manager. It also
        // registers an activity for the alipays: view intent, so the Alipay check finds a handler.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature("0123")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new android.content.pm.ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "AlipayEntry";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
        pay.findViewById(R.id.rl_wx).performClick();
        // The only sign of the WeChat attempt is the SDK's log line that sendReq failed, so the
        // test searches the captured logs for it.
        await("the WeChat SDK's refusal", () -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("sendReq failed")));
        pay.findViewById(R.id.rl_zfb).performClick();
        awaitToast("取消支付");
        // Neither attempt paid anything, so the balance stays 108.50 and the payment screen has
        // started nothing.
        assertEquals(108.5, balance(), 0.001);
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void redPacketsWonAndSent() throws Exception {
        Activity main = myTab(server, "13800000002");
        // Account 13800000002 won one packet of 20.00 from a shop. Its row also offers 8.50 as an
        // amount that can be withdrawn instead.
        MyRedActivity red = open(main, R.id.ll_hb, MyRedActivity.class);
        View row = firstRow(red);
        assertEquals("¥20.00", ((TextView) row.findViewById(R.id.one_price_tv)).getText().toString());
        assertEquals("老王海鲜火锅", ((TextView) row.findViewById(R.id.one_sj_tv)).getText().toString());
        assertEquals("或可提现8.50元", ((TextView) row.findViewById(R.id.one_con_tv)).getText().toString());

        // A second login as 13800000001 shows an empty won list. Tapping two_ll switches to the
        // packets this account sent, one of 20.00.
        final MyRedActivity shop = open(myTab(server, "13800000001"), R.id.ll_hb, MyRedActivity.class);
        await("no packets won", () -> shop.findViewById(R.id.empty_ll).getVisibility() == View.VISIBLE);
        shop.findViewById(R.id.two_ll).performClick();
        row = firstRow(shop);
        assertEquals("王店长", ((TextView) row.findViewById(R.id.two_name_tv)).getText().toString());
        assertEquals("20.00元", ((TextView) row.findViewById(R.id.two_price_tv)).getText().toString());
    }

    /**
     * Waits until the list is visible and its adapter holds exactly one row. It then builds that
     * row with getView and no recycled view, so every text comes from the adapter's own binding.
     */
    private static View firstRow(Activity screen) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.list);
        await("the packets", () -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getCount() == 1);
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void followsAndCollectionsOpenTheirRows() throws Exception {
        Activity main = myTab(server, "13800000002");
        final MyFollowActivity follow = open(main, R.id.ll_oder, MyFollowActivity.class);
        final ListView list = (ListView) follow.findViewById(R.id.list);
        // The talks tab opens first, and account 13800000002 follows no talk.
        await("no talk followed", () -> follow.findViewById(R.id.empty_ll).getVisibility() == View.VISIBLE);
        // the shops asked for, then the talks tapped: the shops' answer is not kept as the talks
        follow.findViewById(R.id.two_ll).performClick();
        follow.findViewById(R.id.one_ll).performClick();
        // settle runs each pending answer, so both the shops reply and the talks reply arrive
        // before the next tap.
        Backend.settle();
        follow.findViewById(R.id.one_ll).performClick();
        Backend.settle();
        // Had the late shops answer been bound under the talks tab, empty_ll would be hidden at
        // this point.
        assertEquals(View.VISIBLE, follow.findViewById(R.id.empty_ll).getVisibility());

        follow.findViewById(R.id.two_ll).performClick();
        await("the shop", () -> list.getVisibility() == View.VISIBLE && list.getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("老王海鲜火锅", ((TextView) row.findViewById(R.id.title_tv2)).getText().toString());
        row.findViewById(R.id.two_ll).performClick();
        // The one followed shop row opens the shop details with sid "1".
        assertEquals("1", next(follow, ShopDetailsActivity.class).getStringExtra("sid"));

        follow.findViewById(R.id.third_ll).performClick();
        // The tabs share one ListView, so the wait looks for a product_name key rather than only
        // for a single row.
        await("the product", () -> list.getAdapter().getItem(0) != null && ((Map<?, ?>) list.getAdapter().getItem(0)).containsKey("product_name"));
        row = list.getAdapter().getView(0, null, list);
        assertEquals("大樱桃两斤装", ((TextView) row.findViewById(R.id.title_tv3)).getText().toString());
        assertEquals("¥89.00", ((TextView) row.findViewById(R.id.price_tv3)).getText().toString());
        row.findViewById(R.id.three_ll).performClick();
        assertEquals("7", next(follow, ProductMsgActivity.class).getStringExtra("pid"));
        // a product without a sale price, bound on that row: its own name and no price
        Map<String, Object> free = new HashMap<>();
        free.put("product_name", "试吃装");
        free.put("product_money", "");
        // Passing the filled product row as the recycled view, in the adapter's mode 3, checks
        // that both texts are overwritten. An empty product_money leaves the price text empty.
        View reused = new MyFollowAdapter(follow, Collections.singletonList(free), 3, null).getView(0, row, list);
        assertEquals("试吃装", ((TextView) reused.findViewById(R.id.title_tv3)).getText().toString());
        assertEquals("", ((TextView) reused.findViewById(R.id.price_tv3)).getText().toString());

        // Collects talk 1 straight through the backend. The talks tab then lists it, and its row
        // opens the talk detail with tid "1".
        call(MD5.getTalkCollect("1", 1, follow));
        follow.findViewById(R.id.one_ll).performClick();
        await("the talk", () -> list.getVisibility() == View.VISIBLE && ((Map<?, ?>) list.getAdapter().getItem(0)).containsKey("talk_content"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.one_ll).performClick();
        assertEquals("1", next(follow, ProductDetailActivity.class).getStringExtra("tid"));
    }
}

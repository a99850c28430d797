/*
 * Robolectric tests of the My tab and the screens it leads to, run against a stub backend server
 * that is started before each test and stopped after it. Each test logs in through Screens.myTab
 * and then follows clicks with Screens.open, which asserts the class of the next started intent
 * and shows that activity with a parcel-copied intent. Assertions read view text, QR images
 * decoded by Screens.qr, stored user data read through MD5, and service answers fetched with
 * Screens.call. Dialogs are accepted with Screens.confirm, which idles the main looper so the
 * button's listener has run before the next assertion.
 */
package com.beltevex.mylife.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.beltevex.mylife.Backend;
import com.beltevex.mylife.MainActivity;
import com.beltevex.mylife.R;
import com.beltevex.mylife.login.LoginActivity;
import com.beltevex.mylife.model.ScopeCircle;
import com.beltevex.mylife.my.fragment.MyOrderFragment;
import com.beltevex.mylife.shop.AgentFirstActivity;
import com.beltevex.mylife.shop.ChooseTradeActivity;
import com.beltevex.mylife.shop.IndustryFirstActivity;
import com.beltevex.mylife.shop.RelProductActivity;
import com.beltevex.mylife.shop.ShopOrderActivity;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.SharedUtils;
import com.chaychan.library.BottomBarLayout;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.server.BackendServer;

import static com.beltevex.mylife.Backend.await;
import static com.beltevex.mylife.Backend.awaitToast;
import static com.beltevex.mylife.my.Screens.call;
import static com.beltevex.mylife.my.Screens.confirm;
import static com.beltevex.mylife.my.Screens.find;
import static com.beltevex.mylife.my.Screens.myTab;
import static com.beltevex.mylife.my.Screens.next;
import static com.beltevex.mylife.my.Screens.open;
import static com.beltevex.mylife.my.Screens.qr;
import static com.beltevex.mylife.my.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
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
    public void summaryFromTheServerAndThePersonalQrCard() throws Exception {
        // myTab returns only once user_hy holds text, so the summary fields below have already
        // been filled from the server's answer.
        Activity main = myTab(server, "13800000002");
        assertEquals("李小花", text(main, R.id.user_name));
        assertEquals("普通会员", text(main, R.id.user_hy));
        assertEquals("108.50", text(main, R.id.txt_balance));
        assertEquals("1", text(main, R.id.txt_life_circle));
        assertEquals("0", text(main, R.id.txt_gz_number));

        // Tapping the card icon shows the tc_ll overlay. Its image tc_iv is decoded as a QR code,
        // and the decoded text is parsed as a JSON object describing the user.
        main.findViewById(R.id.qrcard_iv).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tc_ll).getVisibility());
        Map<?, ?> card = (Map<?, ?>) JSON.parse(qr((ImageView) main.findViewById(R.id.tc_iv)));
        assertEquals("2", card.get("user_id"));
        assertEquals("李小花", card.get("nick_name"));
        assertEquals("13800000002", card.get("reg_tel"));
        assertEquals("1996-03-08", card.get("age"));
        // Tapping the overlay itself hides it again.
        main.findViewById(R.id.tc_ll).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.tc_ll).getVisibility());
    }

    @Test
    public void profileEditWithAvatarUploadIsReadBackByTheTab() throws Exception {
        final Activity main = myTab(server, "13800000002");
        MySetActivity set = open(main, R.id.me_set, MySetActivity.class);
        final MyInforActivity infor = open(set, R.id.ll_1, MyInforActivity.class);
        assertEquals("李小花", text(infor, R.id.name_edit));
        assertEquals("13800000002", text(infor, R.id.phone_tv));
        ((EditText) infor.findViewById(R.id.name_edit)).setText("花花");
        // Saving before any avatar has been uploaded is refused, and only a toast is shown.
        infor.findViewById(R.id.ll_btn).performClick();
        awaitToast("请先上传头像");

        // A real 40x40 PNG is written into the files directory, so a decodable image is on disk
        // when the picker is shown.
        try (FileOutputStream out = new FileOutputStream(new File(infor.getFilesDir(), "me.png"))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecyclerView head = infor.findViewById(R.id.head_rv);
        // The first cell of head_rv opens a chooser dialog. Item 1 of its list starts the image
        // picker for a result.
        head.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        find(choose.getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(infor).getNextStartedActivityForResult();
        // The picker is shown with the captured intent. Grid item 0 is selected, and its button
        // confirms the choice.
        ImageGridActivity picker = Backend.show(ImageGridActivity.class, pick.intent);
        find(picker.getWindow().getDecorView(), GridView.class).performItemClick(null, 0, 0);
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        // Robolectric does not hand activity results back by itself, so the picker's result code
        // and intent are delivered to infor here.
        shadowOf(infor).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The stored user's avatar only changes once the upload has finished, so this await marks
        // the end of the upload.
        await("the avatar upload", () -> String.valueOf(MD5.getUser(infor).get("avatar")).contains("/img/upload"));
        String avatar = String.valueOf(MD5.getUser(infor).get("avatar"));

        infor.findViewById(R.id.sex_rb1).performClick();
        infor.findViewById(R.id.ll_btn).performClick();
        awaitToast("更新成功");
        assertEquals("男", MD5.getUser(infor).get("sex"));
        BottomBarLayout tabs = main.findViewById(R.id.bbl);
        // The test leaves the My tab and returns to it, so the tab is shown again and picks up the
        // new nickname.
        tabs.getBottomItem(3).performClick();
        tabs.getBottomItem(4).performClick();
        await("the new nickname", () -> text(main, R.id.user_name).equals("花花"));
        // The server's copy of the profile must hold the same avatar URL that the app stored
        // locally.
        Map<?, ?> info = (Map<?, ?>) ((List<?>) call(MD5.getInfo(main)).get("info")).get(0);
        assertEquals(avatar, info.get("user_avatar"));
    }

    @Test
    public void settingsAboutCacheAndLogout() throws Exception {
        Activity main = myTab(server, "13800000001");
        // 3072 bytes is exactly 3 KB, so the settings screen must report the cache size in KB.
        File junk = new File(main.getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[3072]);
        }
        MySetActivity set = open(main, R.id.me_set, MySetActivity.class);
        assertTrue(text(set, R.id.cache_tv).endsWith("KB"));
        assertEquals("版本号 v 1.0", text(open(set, R.id.ll_2, AboutMeActivity.class), R.id.version_tv));

        // After confirmation, ll_3 clears the cache. The file is then gone, and the size reads
        // 0.0B.
        set.findViewById(R.id.ll_3).performClick();
        confirm();
        assertFalse(junk.exists());
        assertEquals("0.0B", text(set, R.id.cache_tv));

        // Logging out, once confirmed, starts LoginActivity, finishes the settings screen and
        // clears the stored user.
        set.findViewById(R.id.exit_btn).performClick();
        confirm();
        next(set, LoginActivity.class);
        assertTrue(set.isFinishing());
        assertNull(MD5.getUser(set));
    }

    @Test
    public void messagesManualCooperationAndTheRewardNotice() throws Exception {
        Activity main = myTab(server, "13800000002");
        assertEquals("我的消息", text(open(main, R.id.me_xin, MyMessageActivity.class), R.id.top_text));
        ManualActivity manual = open(main, R.id.ll_sc, ManualActivity.class);
        // The rows and titles are paired by index. Each pass clicks a row on the same manual
        // screen, and open consumes that click's started intent.
        int[] rows = {R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4};
        String[] pages = {"如何抢红包", "如何提现", "分享产品得分成", "邀请商家得分成"};
        for (int i = 0; i < 4; i++) {
            assertEquals(pages[i], text(open(manual, rows[i], ManualDetailActivity.class), R.id.top_text));
        }
        CooperationActivity cooperation = open(main, R.id.ll_hz, CooperationActivity.class);
        // each entry reads the title of the screen it opens
        int[] entries = {R.id.ll_hb, R.id.ll_dpzx};
        List<Class<? extends Activity>> screens = Arrays.asList(IndustryFirstActivity.class, AgentFirstActivity.class);
        for (int i = 0; i < 2; i++) {
            // The entry's first child is its label. The screen the entry opens must carry that
            // same text as its title.
            TextView label = (TextView) ((ViewGroup) cooperation.findViewById(entries[i])).getChildAt(0);
            assertEquals(label.getText().toString(), text(open(cooperation, entries[i], screens.get(i)), R.id.top_text));
        }

        ShareNoticeActiity notice = open(main, R.id.ll_tjyj, ShareNoticeActiity.class);
        ShareNoticeDetailActivity reward = open(notice, R.id.ll_1, ShareNoticeDetailActivity.class);
        assertEquals("分享有奖", text(reward, R.id.top_text));
        // The reward screen's button goes back to MainActivity and finishes the reward screen.
        reward.findViewById(R.id.ll_btn).performClick();
        next(reward, MainActivity.class);
        assertTrue(reward.isFinishing());
    }

    @Test
    public void inviteShareReachesTheWeChatSdk() throws Exception {
        Activity main = myTab(server, "13800000002");
        ShareNoticeActiity notice = open(main, R.id.ll_tjyj, ShareNoticeActiity.class);
        ShareNoticeDetailActivity invite = open(notice, R.id.ll_2, ShareNoticeDetailActivity.class);
        assertEquals("邀请有奖", text(invite, R.id.top_text));
        // The button shows a share sheet. Tapping ll_wx dismisses the sheet and passes the request
        // to the WeChat SDK.
        invite.findViewById(R.id.ll_btn).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.ll_wx).performClick();
        assertFalse(sheet.isShowing());
        // Under Robolectric the SDK's request fails, and this is logged as "sendReq failed". That
        // log line is the evidence that the request reached the SDK.
        await("the WeChat SDK's refusal", () -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("sendReq failed")));
    }

    @Test
    public void lifeCirclesListAndDelete() throws Exception {
        Activity main = myTab(server, "13800000001");
        MyAreaListActivity areas = open(main, R.id.shq_ll, MyAreaListActivity.class);
        ListView list = areas.findViewById(R.id.list_v);
        // User 13800000001 has two life circles listed. A long press on row 0 asks for
        // confirmation, naming that circle.
        assertEquals(2, list.getCount());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否删除“南大街”?", shadowOf(confirm).getMessage().toString());
        confirm();
        // After confirmation one row is left. The shared-preferences copy under dd_home/area must
        // also lead with the remaining circle.
        assertEquals(1, list.getCount());
        assertEquals("烟台山", ((ScopeCircle) list.getAdapter().getItem(0)).getName());
        assertEquals("烟台山", SharedUtils.getList("dd_home", "area", areas).get(0).get("area_name"));
    }

    @Test
    public void shopCentreIsTheFullOneWithItsShopHandedOn() throws Exception {
        Activity main = myTab(server, "13800000001");
        // This is the shop package's ShopCenterActivity, not the same-named class in this package
        // that is shown near the end.
        final com.beltevex.mylife.shop.ShopCenterActivity centre =
                open(main, R.id.ll_dpzx, com.beltevex.mylife.shop.ShopCenterActivity.class);
        await("the first shop", () -> text(centre, R.id.title_tv).equals("老王海鲜火锅"));
        centre.findViewById(R.id.name_ll).performClick();
        // Item 1 of the shop chooser picks the second shop. The await then waits for its name in
        // the title.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        await("the second shop", () -> text(centre, R.id.title_tv).equals("王记小吃"));
        // The release-product screen must receive the chosen shop. The order entry passes that
        // shop's id, 2, as shop_id.
        assertEquals("王记小吃", text(open(centre, R.id.fb_ll, RelProductActivity.class), R.id.txt_shop));
        centre.findViewById(R.id.dd_ll).performClick();
        assertEquals(2, next(centre, ShopOrderActivity.class).getIntExtra("shop_id", 0));
    }

    @Test
    public void screensNothingOpensStillOpen() throws Exception {
        // The test logs in without showing MainActivity. Each of these screens is shown directly
        // with a null intent, so it is checked on its own.
        Backend.login(server, "13800000002");
        ShareActivity share = Backend.show(ShareActivity.class, null);
        GridView grid = share.findViewById(R.id.gridview_share);
        assertEquals(3, grid.getCount());
        // Grid item 1 of the three share cells leads to ShareNoticeActiity.
        grid.performItemClick(null, 1, 1);
        next(share, ShareNoticeActiity.class);

        MyDataActivity data = Backend.show(MyDataActivity.class, null);
        assertEquals(10, ((GridView) data.findViewById(R.id.gridview_grzx)).getCount());
        assertEquals(8, ((GridView) data.findViewById(R.id.gridview_dpzx)).getCount());
        data.findViewById(R.id.ly_rz).performClick();
        next(data, ChooseTradeActivity.class);

        assertEquals("店铺中心", text(Backend.show(ShopCenterActivity.class, null), R.id.top_text));

        FragmentActivity host = Backend.show(FragmentActivity.class, null);
        MyOrderFragment orders = new MyOrderFragment();
        // commitNow attaches the fragment synchronously, so its view exists for the next
        // assertion.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, orders).commitNow();
        assertNotNull(orders.getView().findViewById(R.id.pl_ts));
    }
}

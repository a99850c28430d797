package com.beltevex.mylife.my;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.beltevex.mylife.Backend;
import com.beltevex.mylife.MainActivity;
import com.beltevex.mylife.R;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.WebUtil;
import com.chaychan.library.BottomBarLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Map;

import stubs.server.BackendServer;

import static com.beltevex.mylife.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test helper for the My tab: log in and open the tab, follow a click into the screen it starts, call a service. */
final class Screens {

    /** Logs in as tel and shows the My tab with the user's figures loaded. */
    static Activity myTab(BackendServer server, String tel) throws Exception {
        Intent main = Backend.login(server, tel);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        final Activity activity = Backend.show(MainActivity.class, main);
        ((BottomBarLayout) activity.findViewById(R.id.bbl)).getBottomItem(4).performClick();
        await("the My tab", () -> !text(activity, R.id.user_hy).isEmpty());
        return activity;
    }

    /** Clicks the view and starts the activity it asked for, its intent carried across as Android does. */
    static <T extends Activity> T open(Activity from, View view, Class<T> cls) throws Exception {
        view.performClick();
        return started(from, cls);
    }

    /** Starts the activity the screen asked for last. */
    static <T extends Activity> T started(Activity from, Class<T> cls) throws Exception {
        return Backend.show(cls, parcelled(next(from, cls)));
    }

    static Intent next(Activity from, Class<?> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    static <T extends Activity> T open(Activity from, int id, Class<T> cls) throws Exception {
        return open(from, from.findViewById(id), cls);
    }

    static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Posts one service call as the app does and returns the answer's data map. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> call(Map<String, String> params) throws Exception {
        final String[] answer = new String[1];
        OkHttpRequest.post(WebUtil.DefaultUrl).params(params).build().enqueueToString(new StringCallBack() {
            public void onSuccess(String s) { answer[0] = s; }
            public void onFailed(ErrorInfo e) { answer[0] = "{}"; }
            public void onError(ErrorInfo e) { answer[0] = "{}"; }
        });
        await("an answer", () -> answer[0] != null);
        return (Map<String, Object>) ((Map<String, Object>) JSON.parse(answer[0])).get("data");
    }

    static double balance() throws Exception {
        Map<?, ?> row = (Map<?, ?>) ((java.util.List<?>) call(MD5.getMyAccount(RuntimeEnvironment.getApplication())).get("info")).get(0);
        return Double.parseDouble(String.valueOf(row.get("account")));
    }

    /** Taps the positive button of the dialog shown last; its listener runs from the main looper. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the QR code an image view shows. */
    static String qr(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // ZXingUtils draws the code whole and straight: read it as such, not by finding its corners
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** The first view of the class under root, depth first. */
    static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }
}

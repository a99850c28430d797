package com.beltevex.mylife.home;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.beltevex.mylife.R;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.utils.WebUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static com.beltevex.mylife.Backend.await;
import static org.robolectric.Shadows.shadowOf;

/** Steps the home and publish tests share. */
public final class Steps {

    public static void allowLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    /** Types into the screen's search box and taps 搜索. */
    public static void search(View screen, String text) {
        ViewGroup box = (ViewGroup) screen.findViewById(R.id.searchView);
        ((EditText) box.getChildAt(0)).setText(text);
        box.getChildAt(1).performClick();
    }

    /** Posts a signed request as the app does (e.g. what another screen or user sends) and answers its data part. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> post(Map<String, String> params) throws Exception {
        final String[] answer = new String[1];
        OkHttpRequest.post(WebUtil.DefaultUrl).params(params).build().enqueueToString(new StringCallBack() {
            public void onSuccess(String s) { answer[0] = s; }
            public void onFailed(ErrorInfo e) { answer[0] = "{}"; }
            public void onError(ErrorInfo e) { answer[0] = "{}"; }
        });
        await("the answer", () -> answer[0] != null);
        return (Map<String, Object>) ((Map<String, Object>) JSON.parse(answer[0])).get("data");
    }
}

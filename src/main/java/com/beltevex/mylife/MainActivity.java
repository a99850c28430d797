/*
 * Builds the app's main screen: five tab fragments in a swipe-disabled pager bound to a bottom
 * bar, opening on the third tab, and checks for an app update at startup. onCreate runs initView,
 * initData and initListener in that order, because the later steps use the views and the fragment
 * list that the earlier ones fill. The same fragment list backs the pager adapter and the tab
 * listener, so each index names one fixed fragment. The update check parses the server's JSON and
 * compares a version string with the installed versionName. If they differ and no update has been
 * accepted yet, it shows a prompt that can lead to a download-and-install dialog.
 */
package com.beltevex.mylife;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.chaychan.library.BottomBarItem;
import com.chaychan.library.BottomBarLayout;
import com.beltevex.mylife.home.JuHuiFragment;
import com.beltevex.mylife.home.MapFragment;
import com.beltevex.mylife.home.MyFragment;
import com.beltevex.mylife.home.TanSuoFragment;
import com.beltevex.mylife.home.TradingAreaFragment;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.network.callback.ErrorInfo;
import com.beltevex.mylife.network.callback.StringCallBack;
import com.beltevex.mylife.utils.MD5;
import com.beltevex.mylife.utils.MyApplication;
import com.beltevex.mylife.utils.NoScrollViewPager;
import com.beltevex.mylife.utils.WebUtil;
import com.maning.updatelibrary.InstallUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

public class MainActivity extends AppCompatActivity {
    private BottomBarLayout mBottomBarLayout;
    private NoScrollViewPager mVpContent;
    /**
     * Filled once by initData in fixed order: 0 JuHui, 1 TanSuo, 2 Map, 3 TradingArea, 4 My. Both
     * the adapter and the casts in the tab listener depend on these indices.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private ProgressDialog progressDialog;


    /**
     * Built during field initialisation, so it posts to the thread that creates the activity; the
     * tab-loading reset runs on it.
     */
    private Handler mHandler = new Handler();
    /**
     * Created on the first reselection of tab 0 and reused for every later one.
     */
    private RotateAnimation mRotateAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Index 2 opens the app on the MapFragment tab.
        initUI(2);
        loadUpdate();
    }

    /**
     * 权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to every non-null fragment, so a fragment that asked for permissions
        // through this activity still gets its callback.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Order matters: initData calls setSmoothScroll on the bar that initView looks up, and
     * initListener's adapter reads the list that initData fills.
     */
    private void initUI(Integer index) {
        initView();
        initData();
        initListener(index);
    }

    private void initView() {
        mVpContent = (NoScrollViewPager) findViewById(R.id.vp_content);
        mBottomBarLayout = (BottomBarLayout) findViewById(R.id.bbl);
    }

    private void initData() {
        JuHuiFragment fragment1 = new JuHuiFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("content", "钜惠");
        fragment1.setArguments(bundle1);
        mFragmentList.add(fragment1);

        TanSuoFragment fragment2 = new TanSuoFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("content", "钜惠");
        fragment2.setArguments(bundle2);
        mFragmentList.add(fragment2);

        MapFragment fragment3 = new MapFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putString("content", "红包");
        fragment3.setArguments(bundle3);
        mFragmentList.add(fragment3);

        TradingAreaFragment fragment4 = new TradingAreaFragment();
        Bundle bundle4 = new Bundle();
        bundle4.putString("content", "商圈");
        fragment4.setArguments(bundle4);
        mFragmentList.add(fragment4);

        MyFragment fragment5 = new MyFragment();
        Bundle bundle5 = new Bundle();
        bundle5.putString("content", "商圈");
        fragment5.setArguments(bundle5);
        mFragmentList.add(fragment5);

        // 关闭页面切换的滑动动画
        mBottomBarLayout.setSmoothScroll(false);
    }

    private void loadUpdate() {
        // Asynchronous; the result only decides whether to show the update prompt and never blocks
        // startup.
        OkHttpRequest.post(WebUtil.DefaultUrl)
                .params(MD5.getUpdate())
                .build()
                .enqueueToString(new StringCallBack() {
                    @Override
                    public void onSuccess(String s) {
                        LogUtil.d(s);
                        Map<String, Object> maps = (Map<String, Object>) JSON.parse(s);
                        Map<String, Object> formMap = (Map<String, Object>) maps.get("data");
                        // The code is turned into a string before comparing, so a numeric 0 and a
                        // string "0" from the JSON both pass.
                        if (String.valueOf(formMap.get("code")).equals("0")) {
                            Map<String, Object> newinfo = (Map<String, Object>) formMap.get("info");
                            if (newinfo != null && newinfo.get("is_release") != null) {
                                Integer is_release = Integer.valueOf(String.valueOf(newinfo.get("is_release")));
                                String version = "";
                                String download_url = "";
                                // 0 takes the debug_version/debug_download_url pair and 1 takes
                                // version/download_url. Any other value leaves both strings empty,
                                // so the check below skips the update.
                                switch (is_release) {
                                    case 0: // 开发版
                                        version = String.valueOf(newinfo.get("debug_version"));
                                        download_url = String.valueOf(newinfo.get("debug_download_url"));
                                        break;
                                    case 1: // 正式版
                                        version = String.valueOf(newinfo.get("version"));
                                        download_url = String.valueOf(newinfo.get("download_url"));
                                        break;
                                }
                                if (!version.equals("") && !download_url.equals("")) {
                                    try {
                                        PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                                        // Plain string inequality: any versionName that differs,
                                        // not only a newer one, counts as an update. For example,
                                        // server "1.2" against installed "1.3" still prompts.
                                        if (!version.equals(info.versionName)) {
                                            // The URL is stored even when the prompt is
                                            // suppressed, so it stays available through
                                            // MyApplication.
                                            MyApplication.getInstance().setDownload_url(download_url);
                                            // The flag is set by the prompt's positive button, so
                                            // once an update has been accepted, later checks store
                                            // the URL but do not prompt again.
                                            if (!MyApplication.getInstance().getIs_upload()) {
                                                show_update_version(download_url);
                                            }
                                        }
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(ErrorInfo errorInfo) {
                        LogUtil.d("failed");
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        LogUtil.d("error");
                    }
                });
    }

    private void initListener(Integer index) {
        // The adapter must be set before setCurrentItem; a ViewPager without an adapter ignores
        // the requested item.
        mVpContent.setAdapter(new MyAdapter(getSupportFragmentManager()));
        mVpContent.setCurrentItem(index);
        mBottomBarLayout.updateTabState(index);

        // 绑定ViewPager
        mBottomBarLayout.setViewPager(mVpContent);


        // 监听ViewPager和BottomBarLayout的切换
        mBottomBarLayout.setOnItemSelectedListener(new BottomBarLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final BottomBarItem bottomBarItem, int position, final int currentPosition) {
                Log.i("MainActivity", "position: " + currentPosition);
                switch (currentPosition) {
                    case 3:
                        TradingAreaFragment tradingAreaFragment = (TradingAreaFragment) mFragmentList.get(3);
                        tradingAreaFragment.refresh();
                        break;
                    case 4:
                        MyFragment myFragment = (MyFragment) mFragmentList.get(4);
                        myFragment.refresh();
                        break;
                }

                // Only when both positions are 0, meaning tab 0 is reselected, does the icon
                // switch to a spinning loading state.
                if (currentPosition == 0 && position == currentPosition) {// 等于当前项时


                    // 设置成加载中状态
                    bottomBarItem.setIconSelectedResourceId(R.mipmap.tab_loading);
                    bottomBarItem.setStatus(true);

                    if (mRotateAnimation == null) {
                        // 点击后旋转动画
                        mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        mRotateAnimation.setDuration(800);
                        mRotateAnimation.setRepeatCount(-1); // 设置重复次数，-1表示一直重复
                    }
                    ImageView imageView = bottomBarItem.getImageView();
                    imageView.setAnimation(mRotateAnimation);
                    imageView.startAnimation(mRotateAnimation);

                    // 3秒后恢复图标并停止动画
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After 3000 ms, the icon is restored. It shows as selected only if
                            // tab 0 is still current, so leaving the tab during the spin leaves it
                            // unselected.
                            boolean status = mBottomBarLayout.getCurrentItem() == currentPosition;
                            bottomBarItem.setIconSelectedResourceId(R.mipmap.tubiao4);
                            bottomBarItem.setStatus(status);

                            cancelTabLoading(bottomBarItem);
                        }
                    }, 3000);
                } else {
                    // Selecting any tab other than a reselected tab 0 resets tab 0's icon and
                    // stops any spin still running from an earlier reselection.
                    BottomBarItem bottomItem = mBottomBarLayout.getBottomItem(0);
                    bottomItem.setIconSelectedResourceId(R.mipmap.tubiao4);
                    cancelTabLoading(bottomItem);
                }
            }
        });
    }

    /**
     * Cancels the animation attached to the item's icon, if there is one; with none attached it
     * does nothing.
     */
    private void cancelTabLoading(BottomBarItem bottomItem) {
        Animation icAnim = bottomItem.getImageView().getAnimation();
        if (icAnim != null) {
            icAnim.cancel();
        }
    }

    /**
     * Cancel only dismisses the dialog and leaves the flag unset, so a later update check can
     * prompt again.
     */
    public void show_update_version(final String downloadurl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("软件升级").setMessage("发现新版本,请去更新.").setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Set before the download starts, so the prompt stays suppressed even if the
                // download or install later fails.
                MyApplication.getInstance().setIs_upload(true);
                showDownloadDialog(downloadurl);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Creates a fresh progress dialog on each call, and the download callbacks below update it.
     * Touching outside closes it without stopping the download.
     */
    public void showDownloadDialog(String downloadurl) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("正在下载...");
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setProgressStyle(progressDialog.STYLE_HORIZONTAL);

        InstallUtils installUtils = new InstallUtils(this, downloadurl, "钉铛快租", new InstallUtils.DownloadCallBack() {
            @Override
            public void onStart() {
                // The dialog only appears once the download has actually started.
                progressDialog.show();
                progressDialog.setProgress(0);
            }

            @Override
            public void onComplete(String path) {
                progressDialog.setProgress(100);
                // The download has finished writing to path, and the installer is handed that
                // file. Both install outcomes close the progress dialog.
                InstallUtils.installAPK(MainActivity.this, path, new InstallUtils.InstallCallBack() {
                    @Override
                    public void onSuccess() {
                        progressDialog.dismiss();
                        Toast.makeText(MainActivity.this, "正在安装程序", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFail(Exception e) {
                        progressDialog.dismiss();
                        Toast.makeText(MainActivity.this, "安装失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onLoading(long total, long current) {
               // The multiplication stays in long before the int cast, so large byte counts do not
               // overflow. For example, current 500 of total 2000 gives 500*100/2000 = 25.
               progressDialog.setProgress((int) (current * 100 / total));
            }

            @Override
            public void onFail(Exception e) {
                Toast.makeText(MainActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
            }
        });
        // Starts the download; everything above only configures the callbacks.
        installUtils.downloadAPK();
    }


    /**
     * Returns the same fragment instances held in mFragmentList instead of creating new ones, so
     * refresh calls from the tab listener reach the fragments shown in the pager.
     */
    class MyAdapter extends FragmentStatePagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        // 不销毁页面，保留各 Fragment
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}

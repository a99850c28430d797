/*
 * Shop detail screen with a header above a tab strip and pager inside a StickyView, whose
 * pull-down listener stretches the header as the user drags. The header's starting height is read
 * once, on the first pull, and kept in imgFirstHeight. Drags are damped and capped at that height,
 * passing a quarter of it arms a refresh prompt, and a release starts a SmoothAnimation back to
 * the starting height.
 */
package com.beltevex.mylife.shop;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.beltevex.mylife.R;
import com.beltevex.mylife.widget.StickyView;

/**
* 商户详细界面
*/
public class ShopNewDetailActivity extends AppCompatActivity {

    private   FragmentPagerAdapter mAdapter;
    private String[] mTitles = new String[]{"简介", "评价", "商家信息"};
    private TabLayout mIndicator;
    private ViewPager mViewPager;
    private StickyView snl;
    private RelativeLayout topView;
    private Context context;
    /**
     * Header height before any pull, in pixels; 0 means not yet read, and pullDownDistance reads
     * it from the layout params on its first call.
     */
    private float imgFirstHeight ;
    private TabFragment[] mFragments = new TabFragment[mTitles.length];

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        initView();
    }

    /**
     * 简单初始化了下view
     */
    private void initView() {
        context=this;
        snl = (StickyView) findViewById(R.id.snl);
        topView= (RelativeLayout) findViewById(R.id.id_stickyNavLayout_topView);
        mIndicator = (TabLayout) findViewById(R.id.id_stickyNavLayout_indicator);
        mViewPager =  (ViewPager) findViewById(R.id.id_stickyNavLayout_viewpager);

        initData();
        snl.setPullDownListener(new MyPullDownListener());
    }

    private void initData() {

    }

    private class MyPullDownListener implements StickyView.PullDownWithUpListener {
        /**
         * Damped distance from the previous call, used to size the release animation.
         */
        private float last_distance;
        /**
         * True once a pull passes a quarter of the header height, so the prompt toast shows only
         * once per pull.
         */
        private boolean is_canRefresh;
        @Override
        public void pullUp(float distance) {
        }
        @Override
        public void pullDownDistance(float distance, boolean isFinish) {
            if (imgFirstHeight == 0) imgFirstHeight = topView.getLayoutParams().height;
            // Damps the drag, so a raw 480 becomes 200. A damped value above the start height ends
            // the call before any other step, so the header grows to at most twice its height and
            // last_distance is not updated.
            distance/=2.4f;
            if (distance > imgFirstHeight) return;
            // With a start height of 400, the prompt arms once the damped distance passes 100.
            if (!is_canRefresh && distance > imgFirstHeight/4){
                is_canRefresh = true;
                Toast.makeText(context, "回弹可刷新！", Toast.LENGTH_SHORT).show();
            }
            // When back at zero, a release while armed shows the refresh toast, and the flag
            // clears either way.
            if (distance == 0) {
                if (is_canRefresh && isFinish){
                    Toast.makeText(context, "调用刷新！", Toast.LENGTH_SHORT).show();
                }
                is_canRefresh = false;
            }
            if (isFinish) {
                //松手后平滑回弹到初始高度
                SmoothAnimation animation = new SmoothAnimation(topView,(int) imgFirstHeight);
                // Duration scales with the previous damped pull: 200 of 400 gives 150 ms, and a
                // full 400 gives 300 ms.
                animation.setDuration((long) (last_distance / imgFirstHeight * 300));
                topView.startAnimation(animation);
            } else {
                // While dragging, the header height is the start height plus the damped distance,
                // for example 400 + 200 = 600.
                topView.getLayoutParams().height = (int) (imgFirstHeight + distance);
                topView.requestLayout();
            }
            last_distance = distance;
        }
    }

    private class SmoothAnimation extends Animation {
        private int extraHeight, vHeight;
        private View view;
        /**
         * Takes the view's current height as the start, so it reflects the size the drag left;
         * extraHeight is the amount to shrink by.
         */
        public SmoothAnimation(View view,int targetHeight){
            this.view = view;
            vHeight = view.getHeight();
            this.extraHeight = vHeight - targetHeight;
        }
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Moves linearly with interpolated time from vHeight to the target: from 600 to 400,
            // half way gives 500 and the end gives 400.
            view.getLayoutParams().height = (int)(vHeight - extraHeight * interpolatedTime);
            view.requestLayout();
            super.applyTransformation(interpolatedTime, t);
        }
    }
}

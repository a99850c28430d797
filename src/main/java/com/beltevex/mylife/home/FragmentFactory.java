/*
 * Hands out one fragment per tab position from 0 to 4, creating it on first request and caching it
 * in a static map shared by all callers, so later calls return the same instance. Any other
 * position yields null, and that null is what gets cached.
 */
package com.beltevex.mylife.home;

import android.support.v4.app.Fragment;

import java.util.HashMap;

public class FragmentFactory {
    public  static HashMap<Integer,Fragment> mBaseFragments = new HashMap<Integer,Fragment>();
    public static  Fragment createFragment(int postion){
        Fragment fragment = mBaseFragments.get(postion);
        if(fragment==null){
            switch (postion){
                case 0:
                    fragment = new JuHuiFragment();
                    break;
                case 1:
                    fragment = new TanSuoFragment();
                    break;
                case 2:
                    fragment = new MapFragment();
                    break;
                case 3:
                    fragment = new TradingAreaFragment();
                    break;
                case 4:
                    fragment = new MyFragment();
                    break;
            }
            mBaseFragments.put(postion,fragment);
        }
        return fragment;
    }

}

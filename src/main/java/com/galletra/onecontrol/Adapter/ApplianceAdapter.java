/*
 * Supplies a ViewPager with one fragment page per room in the list, each built by
 * ApplianceFragmentTest from its position and the whole list, which also gives the page title.
 * Because the pager creates and re-attaches fragments itself, instantiateItem records each page's
 * fragment tag by position so getFragment can later fetch the live fragment from the same
 * FragmentManager.
 */
package com.galletra.onecontrol.Adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.galletra.onecontrol.Model.RoomsModel;
import com.galletra.onecontrol.fragments.ApplianceFragmentTest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplianceAdapter extends FragmentPagerAdapter {
    Context ctxt = null;
    List<RoomsModel> listData;
    private FragmentManager fragmentManager;
    Map<Integer, String> mFragmentTags;
    private String TAG = "ApplianceAdapter";

    public ApplianceAdapter(Context ctxt, FragmentManager mgr, List<RoomsModel> listData) {
        super(mgr);
        this.fragmentManager = mgr;
        this.ctxt = ctxt;
        this.listData = listData;
        mFragmentTags = new HashMap<Integer, String>();
    }

    @Override
    public int getCount() {
        return (listData.size());
    }

    @Override
    public Fragment getItem(int position) {
        Log.v(TAG,"adapter pos : "+position);
        return (ApplianceFragmentTest.newInstance(position,listData));
    }

    @Override
    public String getPageTitle(int position) {
        return (ApplianceFragmentTest.getTitle(ctxt, position, listData));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns the fragment the manager already holds for this position, or
        // calls getItem to build one; either way its tag is recorded.
        Object object = super.instantiateItem(container, position);
        if (object instanceof Fragment) {
            Fragment f = (Fragment) object;
            String tag = f.getTag();
            mFragmentTags.put(position, tag);
        }
        return object;
    }

    public Fragment getFragment(int position) {
        String tag = mFragmentTags.get(position);
        // Returns null for a position never instantiated, and also when the recorded tag no longer
        // finds a fragment in the manager.
        return tag == null ? null : fragmentManager.findFragmentByTag(tag);
    }
}

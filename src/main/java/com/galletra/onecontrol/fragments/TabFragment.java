/*
 * Hosts a five-page ViewPager whose adapter builds each page on demand by position, and reports
 * every selection back to MainActivity. Whoever creates it must set curPos and isMaster before the
 * view is built. curPos picks the first page shown and is updated on every swipe, so it always
 * holds the current page. isMaster is copied into the dashboard page when that page is made.
 */
package com.galletra.onecontrol.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galletra.onecontrol.MainActivity;
import com.galletra.onecontrol.R;
import com.galletra.onecontrol.dashboard.DashboardFragment;

/**
 * The pages of the bottom bar, in its order: 0 appliance, 1 safety, 2 surveillance, 3 timer and
 * 4 settings. It opens on curPos, and each page change is handed to MainActivity so the bottom
 * bar follows swipes.
 */
public class TabFragment extends Fragment {

    public int curPos;
    public boolean isMaster;

    /**
     * MainActivity's mPageChangeListener must implement this. The fragment casts its activity to
     * MainActivity, so it only works inside that activity.
     */
    public interface PageChangeListener {
        void onViewPageChangeListener(int pos);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_layout, container, false);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new TabAdapter(getChildFragmentManager()));
        // ViewPager clamps an out-of-range curPos into 0 to 4.
        viewPager.setCurrentItem(curPos);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Saved before notifying, so a view rebuilt by this same instance opens on the
                // last selected page.
                curPos = position;
                ((MainActivity) getActivity()).mPageChangeListener.onViewPageChangeListener(position);
            }
        });
        return view;
    }

    class TabAdapter extends FragmentPagerAdapter {

        TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when a page has no fragment yet. isMaster
            // therefore reaches the dashboard at creation, and changing it later does not touch a
            // page that already exists.
            switch (position) {
                case 0:
                    DashboardFragment dashboardFragment = new DashboardFragment();
                    dashboardFragment.isMaster = isMaster;
                    return dashboardFragment;
                case 1:
                    return new SafetyFrag();
                case 2:
                    return PlainPage.newInstance("Surveillance is not available yet.");
                case 3:
                    return new TimerFragment();
                // Every position from 4 up gets the settings page; getCount keeps positions
                // between 0 and 4.
                default:
                    return new SettingsFragment();
            }
        }

        @Override
        public int getCount() {
            // Must match the cases above. Raising it without adding cases would show extra
            // settings pages.
            return 5;
        }
    }

    /**
     * A page that only shows a line of text.
     */
    public static class PlainPage extends Fragment {

        /**
         * The text goes through the arguments Bundle, so it survives the system recreating the
         * fragment.
         */
        static PlainPage newInstance(String text) {
            PlainPage page = new PlainPage();
            Bundle args = new Bundle();
            args.putString("TEXT", text);
            page.setArguments(args);
            return page;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.plain_page, container, false);
            ((TextView) view.findViewById(R.id.tvPageText)).setText(getArguments().getString("TEXT"));
            return view;
        }
    }
}

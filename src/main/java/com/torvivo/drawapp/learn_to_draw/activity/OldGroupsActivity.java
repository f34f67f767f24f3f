/*
 * Shows a ViewPager with three fixed pages, GroupsFragment0, 1 and 2. The activity takes the
 * colour-mode extra and computes a tile size from the screen width. getGroup returns an entry of
 * GroupCache's list by index.
 */
package com.torvivo.drawapp.learn_to_draw.activity;

import android.graphics.Point;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torvivo.drawapp.learn_to_draw.activity.groups.GroupsFragment0;
import com.torvivo.drawapp.learn_to_draw.activity.groups.GroupsFragment1;
import com.torvivo.drawapp.learn_to_draw.activity.groups.GroupsFragment2;
import com.torvivo.drawapp.learn_to_draw.bean.Group;
import com.torvivo.princessdraw.R;

import app.util.GroupCache;

/**
 * Pager over the first three groups, one GroupsFragment each. The fragments read imageSize and
 * colorMode from here.
 */
public class OldGroupsActivity extends BaseActivity {

    public int imageSize;
    public boolean colorMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_groups);
        // Defaults to false when the intent has no extra.
        colorMode = getIntent().getBooleanExtra("colorMode", false);

        // Two columns, as in PaintingListActivity.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // The column width is half the display width less 12dp, and the image is 4dp less again.
        // For example, a 1080 px screen at density 3 gives 540 - 36 = 504, then 504 - 12 = 492 px.
        int columnWidth = size.x / 2 - (int) (getResources().getDimension(R.dimen.dimen_12dp));
        imageSize = columnWidth - (int) getResources().getDimension(R.dimen.dimen_4dp);

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new GroupsPagerAdapter(getSupportFragmentManager()));
    }

    /**
     * Throws IndexOutOfBoundsException when index is not below the number of groups.
     */
    public Group getGroup(int index) {
        return GroupCache.getGroups().get(index);
    }

    public class GroupsPagerAdapter extends FragmentPagerAdapter {

        public GroupsPagerAdapter(FragmentManager fm) {
            // With this behaviour, only the visible fragment reaches RESUMED; the pages around it
            // stay at STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1 gives GroupsFragment2, and getCount keeps positions
            // within 0..2.
            switch (position) {
                case 0:
                    return new GroupsFragment0();
                case 1:
                    return new GroupsFragment1();
                default:
                    return new GroupsFragment2();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}

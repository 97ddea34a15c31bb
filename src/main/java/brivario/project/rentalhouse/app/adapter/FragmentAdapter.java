/*
 * Feeds a pager from a fixed list of fragments, one page per entry, and names each tab from a
 * parallel titles array, adding a count in parentheses when a counts list was given and has an
 * entry at that position.
 */
package brivario.project.rentalhouse.app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;
    private String[] titles;
    private List<Integer> counts;
    public FragmentAdapter(FragmentManager fm, List<Fragment> list,String[] titles) {
        super(fm);
        this.list = list;
        this.titles = titles;
        this.counts = counts;
    }

    public FragmentAdapter(FragmentManager fm, List<Fragment> list,String[] titles,List<Integer> counts) {
        super(fm);
        this.list = list;
        this.titles = titles;
        this.counts = counts;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }
    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // With the three-argument constructor counts stays null, so plain titles come back; with
        // counts given, titles {A,B} and counts [3] give A(3) then B.
        if(counts == null)
            return titles[position];
        int count = counts.size();
        if(count>position)
            return titles[position]+(count==0?"":("("+counts.get(position)+")"));
        else
            return titles[position];
    }
}

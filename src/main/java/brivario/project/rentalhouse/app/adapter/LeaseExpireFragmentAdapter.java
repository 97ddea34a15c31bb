/*
 * Shows the given list of fragments as pager pages by handing them to the shared FragmentAdapter,
 * with null as its third argument.
 */
package brivario.project.rentalhouse.app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Pager of fragments without tab titles.
 */
public class LeaseExpireFragmentAdapter extends FragmentAdapter {

    public LeaseExpireFragmentAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm, list, null);
    }
}

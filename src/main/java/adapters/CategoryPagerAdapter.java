/*
 * Serves a ready-made list of fragments to a ViewPager2, one page per entry; the page count and
 * the page lookup both read the same list, which is kept by reference.
 */
package adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/** One page a fragment, in the given order. */
public class CategoryPagerAdapter extends FragmentStateAdapter {
    private final List<Fragment> fragments;

    public CategoryPagerAdapter(@NonNull FragmentActivity activity, List<Fragment> fragments) {
        super(activity);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Position indexes the list directly, so position 1 yields the second fragment.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}

/*
 * Pairs a list of fragments with nested groups of the same type, so groups can form a tree.
 */
package unnamed;

import android.support.v4.app.Fragment;

import java.util.List;

public class FragmentGroup {
	private final List<Fragment> fragments;
    private final List<FragmentGroup> childGroups;

    /**
     * Stores both lists by reference, not copies.
     */
    FragmentGroup(List<Fragment> fragments, List<FragmentGroup> childGroups) {
        this.fragments = fragments;
        this.childGroups = childGroups;
    }

    List<Fragment> getFragments() {
        return fragments;
    }

    List<FragmentGroup> getChildGroups() {
        return childGroups;
    }
}

package unnamed;

import android.support.v4.app.Fragment;

/**
 * Edits build up on this transaction. Chaining works because add returns this same instance.
 */
public abstract class FragmentTransactionBase {
    
    /**
     * Add a fragment to the activity state.
     *
     * @param fragment The fragment to be added.
     *
     * @return Returns the same FragmentTransactionBase instance.
     */
    public abstract FragmentTransactionBase add(Fragment fragment, String tag);
    
    /**
     * An overload with no tag, so the fragment added this way cannot be found later through
     * findFragmentByTag.
     */
    public abstract FragmentTransactionBase add(Fragment fragment);
    
    /**
     * Schedules a commit of this transaction.
     *
     * @return Returns the identifier of this transaction.
     */
    public abstract int commit();

    /**
     * Like {@link #commit} but allows the commit to be executed after an
     * activity's state is saved.
     */
    public abstract int commitAllowingStateLoss();
}

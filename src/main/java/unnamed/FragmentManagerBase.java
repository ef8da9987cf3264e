package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;

/**
 * An abstract surface over a fragment manager. It holds no state, and subclasses supply every
 * operation.
 */
public abstract class FragmentManagerBase {
    /**
     * Listener to watch for changes to the back stack.
     */
    public interface BackStackChangeListener {

        /**
         * Called whenever the contents of the back stack change
         */
        public void onBackStackChanged();
    }

    /**
     * Lifecycle callbacks for fragments; every method does nothing by default.
     */
    public static abstract class FragmentCallbacks {
    	/**
    	 * The public no-arg constructor lets anonymous subclasses override only the hooks they
    	 * need.
    	 */
    	public FragmentCallbacks(){}
    	
    	/**
    	 * Each hook receives the manager, so one callbacks object can be shared by several
    	 * managers and still tell which one is reporting.
    	 */
    	public void onFragmentPreCreated(FragmentManagerBase fm, Fragment f, Bundle savedInstanceState) {}
    	public void onFragmentCreated(FragmentManagerBase fm, Fragment f, Bundle savedInstanceState) {}
    	public void onFragmentActivityCreated(FragmentManagerBase fm, Fragment f) {}
    	public void onFragmentViewCreated(FragmentManagerBase fm, Fragment f, View v, Bundle savedInstanceState) {}
    	public void onFragmentStarted(FragmentManagerBase fm, Fragment f) {}
    	public void onFragmentResumed(FragmentManagerBase fm, Fragment f) {}
    	public void onFragmentPaused(FragmentManagerBase fm, Fragment f) {}
    	public void onFragmentStopped(FragmentManagerBase fm, Fragment f) {}
    	public void onFragmentSaveInstanceState(FragmentManagerBase fm, Fragment f, Bundle outState) {}
    	public void onFragmentViewDestroyed(FragmentManagerBase fm, Fragment f) {}
    	public void onFragmentDestroyed(FragmentManagerBase fm, Fragment f) {}
    	/**
    	 * Attach and detach hooks get the Context, because the fragment may not yet have one, or
    	 * may no longer have one.
    	 */
    	public void onFragmentAttached(FragmentManagerBase fm, Fragment f, Context context) {}
    	public void onFragmentDetached(FragmentManagerBase fm, Fragment f, Context context) {}
    }

    /**
     * Start a series of edit operations on the Fragments associated with
     * this FragmentManager.
     */
    public abstract FragmentTransactionBase beginTransaction();

    /**
     * Executes any pending transactions.
     */
    public abstract boolean executePendingTransactions();

    /**
     * Finds a fragment by its tag.
     *
     * @param tag The tag associated with the fragment
     */
    public abstract Fragment findFragmentByTag(String tag);

    /**
     * Pops the back stack.
     */
    public abstract void popBackStack(int id, int flags);

    /**
     * Print the FragmentManager's state into the given stream.
     *
     * @param prefix Text to print at the front of each line.
     * @param fd The raw file descriptor that the dump is being sent to.
     * @param writer A PrintWriter to which the dump is to be set.
     * @param args Additional arguments to the dump request.
     */
    public abstract void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);

    /**
     * Returns <code>true</code> if the FragmentManager's state has been saved.
     */
    public abstract boolean isStateSaved();
    
    /**
     * Obtain the fragments managed by a FragmentManager.
     */
    public abstract List<Fragment> getFragments();
    
    /**
	 * Returns <code>true</code> if the FragmentManager has been destroyed.
	 */
	public abstract boolean isDestroyed();
}

package android.support.v13.app;

/*
 * Stand-in for the support library's v13 FragmentStatePagerAdapter (support-v13), which no
 * registry serves: a v4 PagerAdapter whose pages are framework fragments. A page that leaves
 * the pager is removed and only its saved state is kept, to be given back when it returns.
 */

import java.util.ArrayList;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {

	private final FragmentManager manager;
	private FragmentTransaction transaction;
	// By position: the pages in the pager, and the states of the pages removed from it.
	private final ArrayList<Fragment> pages = new ArrayList<Fragment>();
	private final ArrayList<Fragment.SavedState> states = new ArrayList<Fragment.SavedState>();
	private Fragment shown;

	public FragmentStatePagerAdapter(FragmentManager fm) {
		manager = fm;
	}

	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment page = position < pages.size() ? pages.get(position) : null;
		if (page != null)
			return page;
		page = getItem(position);
		if (position < states.size() && states.get(position) != null)
			page.setInitialSavedState(states.get(position));
		// Only the page shown (setPrimaryItem) has its menu and is visible to the user.
		page.setMenuVisibility(false);
		page.setUserVisibleHint(false);
		set(pages, position, page);
		begin().add(container.getId(), page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Fragment page = (Fragment) object;
		set(states, position, page.isAdded() ? manager.saveFragmentInstanceState(page) : null);
		set(pages, position, null);
		begin().remove(page);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment page = (Fragment) object;
		if (page == shown)
			return;
		if (shown != null) {
			shown.setMenuVisibility(false);
			shown.setUserVisibleHint(false);
		}
		if (page != null) {
			page.setMenuVisibility(true);
			page.setUserVisibleHint(true);
		}
		shown = page;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			transaction.commitAllowingStateLoss();
			transaction = null;
			manager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public Parcelable saveState() {
		Bundle state = new Bundle();
		state.putParcelableArrayList("states", new ArrayList<Fragment.SavedState>(states));
		for (int i = 0; i < pages.size(); i++) {
			Fragment page = pages.get(i);
			if (page != null && page.isAdded())
				manager.putFragment(state, "page" + i, page);
		}
		return state;
	}

	@Override
	public void restoreState(Parcelable saved, ClassLoader loader) {
		Bundle state = (Bundle) saved;
		state.setClassLoader(loader);
		states.clear();
		pages.clear();
		ArrayList<Fragment.SavedState> savedStates = state.getParcelableArrayList("states");
		states.addAll(savedStates);
		// The fragment manager has already brought the pages back; take them up again.
		for (String key : state.keySet()) {
			if (key.startsWith("page")) {
				Fragment page = manager.getFragment(state, key);
				if (page != null) {
					page.setMenuVisibility(false);
					set(pages, Integer.parseInt(key.substring(4)), page);
				}
			}
		}
	}

	private FragmentTransaction begin() {
		if (transaction == null)
			transaction = manager.beginTransaction();
		return transaction;
	}

	private static <T> void set(ArrayList<T> list, int position, T value) {
		while (list.size() <= position)
			list.add(null);
		list.set(position, value);
	}
}

/*
 * Records the pager's visibility hint and calls lazyLoad every time the page turns visible, so
 * subclasses must skip repeated loads themselves.
 */
package com.quarevex;

import android.support.v4.app.Fragment;

/**
 * A pager page that loads its content only once it becomes visible to the user.
 */
public abstract class LazyFragment extends Fragment {

	protected boolean isVisibleToUser;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();
}

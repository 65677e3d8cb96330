/*
 * Shows a three-entry popup menu below a view of the activity and reports the choice as a MENUITEM
 * together with its title. Each entry's item id is its index, which links TITLES to MENUITEM by
 * position.
 */
package com.widget.popupmenu;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.PopupMenu;

/**
 * The book-list filter menu of the recommend pages: all, finished and serialized books.
 */
public class RecommendPopupMenu {

	public enum MENUITEM { ITEM1, ITEM2, ITEM3 }

	/**
	 * Must keep the same length and order as MENUITEM: the title at index i belongs to
	 * values()[i].
	 */
	private static final String[] TITLES = { "全部", "完结", "连载" };

	private final Activity activity;
	private OnMenuItemClickListener listener;

	public RecommendPopupMenu(Activity activity) {
		this.activity = activity;
	}

	public void setOnItemClickListener(OnMenuItemClickListener listener) {
		this.listener = listener;
	}

	/** Opens the menu under the view with id {@code anchorId}. */
	public void show(int anchorId) {
		// A new PopupMenu is built on every call, so repeated shows share no state.
		PopupMenu menu = new PopupMenu(activity, activity.findViewById(anchorId));
		for (int i = 0; i < TITLES.length; i++) {
			menu.getMenu().add(0, i, i, TITLES[i]);
		}
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (listener != null) {
					// The item id was set to the index above, so values()[id] maps back to the
					// entry: id 0 is ITEM1. The click counts as handled even when no listener is
					// set.
					listener.onMenuItemClick(MENUITEM.values()[item.getItemId()], item.getTitle().toString());
				}
				return true;
			}
		});
		menu.show();
	}
}

/*
 * Callback that receives the chosen RecommendPopupMenu entry and its displayed title.
 */
package com.widget.popupmenu;

/**
 * Told which item of a RecommendPopupMenu was chosen, with its title.
 */
public interface OnMenuItemClickListener {
	void onMenuItemClick(RecommendPopupMenu.MENUITEM item, String title);
}

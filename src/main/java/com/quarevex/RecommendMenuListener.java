/*
 * Reloads the fragment's book home for the picked popup item: ITEM1 passes 0, ITEM2 passes 1 and
 * ITEM3 passes 2. If reporting is enabled, it logs btn_all, btn_finish or btn_serialize with value
 * -1. Any other item does nothing.
 */
package com.quarevex;

import com.analytics.LogReport;
import com.utils.Util;
import com.widget.popupmenu.OnMenuItemClickListener;
import com.widget.popupmenu.RecommendPopupMenu.MENUITEM;

class RecommendMenuListener implements OnMenuItemClickListener {
    final RecommendFragment recommendFragment;

    RecommendMenuListener(RecommendFragment recommendFragment) {
        this.recommendFragment = recommendFragment;
    }

    @Override
    public void onMenuItemClick(MENUITEM item, String title) {
        if (item == MENUITEM.ITEM1) {
            recommendFragment.loadBookHome(0);
            // The reporting check comes after the reload starts, so the reload happens whether
            // reporting is on or off.
            if (Util.isReportEnabled()) {
                LogReport.getInstance().reportEvent("action", null, "btn_all", -1);
            }
        } else if (item == MENUITEM.ITEM2) {
            recommendFragment.loadBookHome(1);
            if (Util.isReportEnabled()) {
                LogReport.getInstance().reportEvent("action", null, "btn_finish", -1);
            }
        } else if (item == MENUITEM.ITEM3) {
            recommendFragment.loadBookHome(2);
            if (Util.isReportEnabled()) {
                LogReport.getInstance().reportEvent("action", null, "btn_serialize", -1);
            }
        }
    }
}

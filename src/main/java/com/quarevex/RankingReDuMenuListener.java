/*
 * Maps the three popup menu items to hot-list reloads on the fragment: ITEM1 loads 0, ITEM2 loads
 * 1 and ITEM3 loads 2. When reporting is enabled, a matching btn_all, btn_finish or btn_serialize
 * event is logged with value -1. Any other item does nothing.
 */
package com.quarevex;

import com.analytics.LogReport;
import com.utils.Util;
import com.widget.popupmenu.OnMenuItemClickListener;
import com.widget.popupmenu.RecommendPopupMenu.MENUITEM;

class RankingReDuMenuListener implements OnMenuItemClickListener {
    final RankingReDuFragment rankingReDuFragment;

    RankingReDuMenuListener(RankingReDuFragment rankingReDuFragment) {
        this.rankingReDuFragment = rankingReDuFragment;
    }

    @Override
    public void onMenuItemClick(MENUITEM item, String title) {
        if (item == MENUITEM.ITEM1) {
            rankingReDuFragment.loadHotList(0);
            // Reporting is checked on each click and after the reload has been started, so the
            // reload happens whether or not reporting is on.
            if (Util.isReportEnabled()) {
                LogReport.getInstance().reportEvent("action", null, "btn_all", -1);
            }
        } else if (item == MENUITEM.ITEM2) {
            rankingReDuFragment.loadHotList(1);
            if (Util.isReportEnabled()) {
                LogReport.getInstance().reportEvent("action", null, "btn_finish", -1);
            }
        } else if (item == MENUITEM.ITEM3) {
            rankingReDuFragment.loadHotList(2);
            if (Util.isReportEnabled()) {
                LogReport.getInstance().reportEvent("action", null, "btn_serialize", -1);
            }
        }
    }
}

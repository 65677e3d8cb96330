/*
 * Reloads the fragment's recommend list for the chosen popup item: ITEM1 passes 0, ITEM2 passes 1
 * and ITEM3 passes 2. If reporting is enabled, it then logs btn_all, btn_finish or btn_serialize
 * with value -1. An item outside these three is ignored.
 */
package com.quarevex;

import com.analytics.LogReport;
import com.utils.Util;
import com.widget.popupmenu.OnMenuItemClickListener;
import com.widget.popupmenu.RecommendPopupMenu.MENUITEM;

class RankingTuiJianMenuListener implements OnMenuItemClickListener {
    final RankingTuiJianFragment rankingTuiJianFragment;

    RankingTuiJianMenuListener(RankingTuiJianFragment rankingTuiJianFragment) {
        this.rankingTuiJianFragment = rankingTuiJianFragment;
    }

    @Override
    public void onMenuItemClick(MENUITEM item, String title) {
        if (item == MENUITEM.ITEM1) {
            rankingTuiJianFragment.loadRecommendList(0);
            // Util.isReportEnabled is consulted on every click after the list load starts, so
            // turning reporting off never suppresses the reload.
            if (Util.isReportEnabled()) {
                LogReport.getInstance().reportEvent("action", null, "btn_all", -1);
            }
        } else if (item == MENUITEM.ITEM2) {
            rankingTuiJianFragment.loadRecommendList(1);
            if (Util.isReportEnabled()) {
                LogReport.getInstance().reportEvent("action", null, "btn_finish", -1);
            }
        } else if (item == MENUITEM.ITEM3) {
            rankingTuiJianFragment.loadRecommendList(2);
            if (Util.isReportEnabled()) {
                LogReport.getInstance().reportEvent("action", null, "btn_serialize", -1);
            }
        }
    }
}

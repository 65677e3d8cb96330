/*
 * Reloads the fragment's newest list according to the popup item: ITEM1 loads 0, ITEM2 loads 1 and
 * ITEM3 loads 2. When reporting is enabled, it logs the matching btn_all, btn_finish or
 * btn_serialize event with value -1. Other items are ignored.
 */
package com.quarevex;

import com.analytics.LogReport;
import com.utils.Util;
import com.widget.popupmenu.OnMenuItemClickListener;
import com.widget.popupmenu.RecommendPopupMenu.MENUITEM;

class RankingZuixinMenuListener implements OnMenuItemClickListener {
    final RankingZuixinFragment rankingZuixinFragment;

    RankingZuixinMenuListener(RankingZuixinFragment rankingZuixinFragment) {
        this.rankingZuixinFragment = rankingZuixinFragment;
    }

    @Override
    public void onMenuItemClick(MENUITEM item, String title) {
        if (item == MENUITEM.ITEM1) {
            rankingZuixinFragment.loadNewList(0);
            // The reporting flag is checked per click and only after the reload begins, so the
            // reload runs either way.
            if (Util.isReportEnabled()) {
                LogReport.getInstance().reportEvent("action", null, "btn_all", -1);
            }
        } else if (item == MENUITEM.ITEM2) {
            rankingZuixinFragment.loadNewList(1);
            if (Util.isReportEnabled()) {
                LogReport.getInstance().reportEvent("action", null, "btn_finish", -1);
            }
        } else if (item == MENUITEM.ITEM3) {
            rankingZuixinFragment.loadNewList(2);
            if (Util.isReportEnabled()) {
                LogReport.getInstance().reportEvent("action", null, "btn_serialize", -1);
            }
        }
    }
}

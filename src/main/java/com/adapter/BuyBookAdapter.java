/*
 * Lists chapters for purchase and lets the user tick paid chapters not yet bought. Ticks live in
 * checkedState keyed by list position, and the prices of ticked chapters go into chapterPrices,
 * the same map object the caller passed in, so the caller sees the selection without copying. Each
 * toggle redraws the list and, when the host is a ReadStoryActivity, hands the chapters and the
 * price map to showWhichView.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.read.ReadStoryActivity;
import com.book.data.Chapter;
import com.zenranex.shucheng.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyBookAdapter extends BaseAdapter {
    Context context;
    public Map<Integer, Boolean> checkedState;
    public Map<Integer, Integer> chapterPrices;
    private List<Chapter> chapters;
    private LayoutInflater inflater;

    public BuyBookAdapter(Context context, List<Chapter> chapters, Map<Integer, Integer> chapterPrices) {
        this.context = context;
        this.chapters = chapters;
        this.inflater = LayoutInflater.from(context);
        // Holds keys only for positions 0 to size - 1 at construction, and getView unboxes these
        // values, so the chapter list must not grow afterwards.
        this.checkedState = new HashMap<Integer, Boolean>();

        // Nothing is checked at first
        for (int i = 0; i < chapters.size(); i++) {
            this.checkedState.put(i, false);
        }
        // Clearing the caller's map drops any earlier selection; the map is then kept by
        // reference.
        chapterPrices.clear();
        this.chapterPrices = chapterPrices;
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public Object getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final Chapter chapter = chapters.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.buyitem, null);
            holder.chapterName = (TextView) convertView.findViewById(R.id.chapter_name);
            holder.checkLayout = (RelativeLayout) convertView.findViewById(R.id.check_layout);
            holder.selectStatus = (ImageView) convertView.findViewById(R.id.buy_select_status);
            holder.consumePic = (ImageView) convertView.findViewById(R.id.consume_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.chapterName.setText(chapter.name);

        // Free chapters have no check box
        if (chapter.price == 0) {
            holder.checkLayout.setVisibility(View.GONE);
        } else {
            holder.checkLayout.setVisibility(View.VISIBLE);

            // A bought chapter (buyStatus 1) always shows the ticked icon and gets no click
            // listener in this bind.
            if (chapter.buyStatus == 1) {
                holder.selectStatus.setBackgroundResource(R.drawable.icon_select);
            } else {
                if (checkedState.get(position)) {
                    holder.selectStatus.setBackgroundResource(R.drawable.icon_select);
                } else {
                    holder.selectStatus.setBackgroundResource(R.drawable.icon_recommended_subscription);
                }
                holder.selectStatus.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For example, ticking position 3 priced 5 stores 3 → true in checkedState
                        // and 3 → 5 in chapterPrices; ticking it again sets false and removes key
                        // 3.
                        boolean isChecked = checkedState.get(position);
                        if (isChecked) {
                            checkedState.put(position, false);
                            chapterPrices.remove(position);

                        } else {
                            checkedState.put(position, true);
                            chapterPrices.put(position, chapter.price);

                        }
                        // Redraws the rows so the icon follows the new state before the host is
                        // told.
                        notifyDataSetChanged();
                        if (context instanceof ReadStoryActivity) {
                            ((ReadStoryActivity) context).showWhichView(chapters, chapterPrices);
                        }

                    }
                });
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView chapterName;
        ImageView consumePic;
        ImageView selectStatus;
        RelativeLayout checkLayout;
    }

}

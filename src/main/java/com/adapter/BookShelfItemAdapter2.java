/*
 * Shows bookshelf entries as cover-and-title tiles in the bookitem2 layout, loading covers through
 * Universal Image Loader and reflecting each entry's edit, selection and update flags on every
 * bind. A tap on a cover passes its position to the host's onTouch, with the host cast to
 * LocalShuzhai. While an entry is editable, a tap on its check area flips select_status between 0
 * and 1, calls update on the entry and, when the host is a MainActivity, asks it to refresh its
 * button text.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.read.anim.BookView;
import com.db.BookShelf;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.utils.DensityUtil;

import java.util.List;

public class BookShelfItemAdapter2 extends BaseAdapter {

    Context context;
    private List<BookShelf> shelves;
    private LayoutInflater inflater;
    private DisplayImageOptions imageOptions;

    public BookShelfItemAdapter2(Context context, List<BookShelf> data) {
        this.context = context;
        this.shelves = data;
        this.inflater = LayoutInflater.from(context);

        int height = DensityUtil.dip2px(this.context, 90);
        int width = DensityUtil.dip2px(this.context, 75);
        layoutParams = new RelativeLayout.LayoutParams(width, height);

        // A missing URI or a failed load shows the launcher icon; decoding samples down by powers
        // of two into RGB_565, and results are kept in both the memory and the disk cache.
        imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        // No null check here, so the list passed to the constructor must be non-null.
        return shelves.size();
    }

    @Override
    public Object getItem(int position) {
        return shelves.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * This initializer runs before the constructor body despite its place in the class, so the
     * constructor's assignment is the value that stays.
     */
    private RelativeLayout.LayoutParams layoutParams = null;

    @Override
    public View getView(final int location, View view, final ViewGroup viewGroup) {
        final BookShelf bookShelf = shelves.get(location);
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.bookitem2, null);

            holder.bookCover = (BookView) view.findViewById(R.id.book_photo);
            holder.bookTitle = (TextView) view.findViewById(R.id.book_title);
            holder.checkLayout = (RelativeLayout) view.findViewById(R.id.check_layout);
            holder.selectStatus = (ImageView) view.findViewById(R.id.select_status);
            holder.updateMark = (RelativeLayout) view.findViewById(R.id.select_new);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.bookTitle.setText(bookShelf.getBookName());
        ImageLoader.getInstance().displayImage(bookShelf.getBookCover(), holder.bookCover, imageOptions);
        holder.bookCover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // If the context is not a LocalShuzhai the cast throws ClassCastException, which
                // is caught and printed like any other failure, so the tap then has no effect.
                try {
                    ((LocalShuzhai) context).onTouch(location);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (bookShelf.isEditable()) {
            holder.checkLayout.setVisibility(View.VISIBLE);
        } else {
            holder.checkLayout.setVisibility(View.GONE);
        }

        holder.checkLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only 0 and 1 are flipped; any other status is written back unchanged before
                // update is called.
                int select_status = bookShelf.getSelect_status();
                if (select_status == 0) {
                    select_status = 1;
                } else if (select_status == 1) {
                    select_status = 0;
                }
                bookShelf.setSelect_status(select_status);
                bookShelf.update();
                if (context instanceof MainActivity) {
                    ((MainActivity) context).updateButtonText();
                }

            }
        });

        // Status 0 and status 1 each map to their own icon.
        if (bookShelf.getSelect_status() == 0) {
            holder.selectStatus.setBackgroundResource(R.drawable.icon_recommended_subscription);
        } else if (bookShelf.getSelect_status() == 1) {
            holder.selectStatus.setBackgroundResource(R.drawable.icon_select);
        }

        // The update mark is shown only when isUpdate equals 1.
        if (bookShelf.getIsUpdate() == 1) {
            holder.updateMark.setVisibility(View.VISIBLE);
        } else {
            holder.updateMark.setVisibility(View.GONE);
        }
        return view;
    }

    class ViewHolder {
        BookView bookCover;
        TextView bookTitle;
        RelativeLayout checkLayout, updateMark;
        ImageView selectStatus;
    }

}

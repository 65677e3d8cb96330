/*
 * Lists the chapters of one of the user's works, one row per BookChapter with its one-based
 * chapter number, its name and a coloured status label. The label comes from the chapter's review
 * status, refined for some values by the owning book's publish and online flags. Rows from
 * item_mywork_chapter are recycled through a ViewHolder kept in the view tag.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.db.BookChapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.util.List;

public class MyWorkChapterAdapter extends BaseAdapter implements Serializable
{
	private List<BookChapter>	list;
	private Context				context;
	private LayoutInflater		mInflater;

	private DisplayImageOptions options;
	public MyWorkChapterAdapter(Context context, List<BookChapter> chapters)
	{
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = chapters;
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_horizontal_image)
		.showImageOnFail(R.drawable.default_horizontal_image)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true)
		.cacheOnDisk(true).build();
	}

	@Override
	public int getCount()
	{
		// The chapter list must be non-null, since size() is called on it directly.
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		BookChapter chapter = list.get(position);
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_mywork_chapter, null);
			holder.container = (LinearLayout) convertView.findViewById(R.id.linearlayout_container);
			holder.chapterNumText = (TextView) convertView.findViewById(R.id.textview_chapter_number);
			holder.chapterNameText = (TextView) convertView.findViewById(R.id.textview_chapter_name);
			holder.statusText = (TextView) convertView.findViewById(R.id.textview_status);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// The stored chapter number counts from zero, so 0 displays as 第1章 and 4 as 第5章.
		holder.chapterNumText.setText("第" + ((long) chapter.getChapter()+1) + "章");
		holder.chapterNameText.setText(chapter.getChapterName());
		// The status is read as a byte; values 0 to 4 map to the labels below, and anything else
		// shows 未知状态 followed by the number, so 7 gives 未知状态7.
		byte status = chapter.getBookReview();// 章节审核状态
		// Status 1 reads 未通过 (not passed, in orange-red) only when the book's BookPublish is 1;
		// otherwise it reads 创作中 exactly like status 0.
		if (status == 1)
		{
			if (chapter.getBookItem().BookPublish == 1)
			{
				holder.statusText.setText("未通过");
				holder.statusText.setTextColor(context.getResources().getColor(R.color.orangered));
			} else
			{
				holder.statusText.setText("创作中");
				holder.statusText.setTextColor(context.getResources().getColor(R.color.author));
			}
		} else if (status == 2)
		{
			// Statuses 2 and 3 depend only on the chapter: 审核中 (under review) and 已通过 (passed).
			holder.statusText.setText("审核中");
			holder.statusText.setTextColor(context.getResources().getColor(R.color.author));
		} else if (status == 3)
		{
			holder.statusText.setText("已通过");
			holder.statusText.setTextColor(context.getResources().getColor(R.color.bookname));
		} else if (status == 4)
		{
			// For status 4 the label follows the book's IsOnline flag: 1 gives 已发布, while 2 and
			// every other value give 待发布 in the same colour.
			if (chapter.getBookItem().IsOnline == 1)
			{
				holder.statusText.setText("已发布");
				holder.statusText.setTextColor(context.getResources().getColor(R.color.bookname));
			} else if (chapter.getBookItem().IsOnline == 2)
			{
				holder.statusText.setText("待发布");
				holder.statusText.setTextColor(context.getResources().getColor(R.color.publish_text));
			} else
			{
				holder.statusText.setText("待发布");
				holder.statusText.setTextColor(context.getResources().getColor(R.color.publish_text));
			}
		} else if (status == 0)
		{
			holder.statusText.setText("创作中");
			holder.statusText.setTextColor(context.getResources().getColor(R.color.author));

		} else
			holder.statusText.setText("未知状态" + status);

		return convertView;
	}

	private class ViewHolder
	{
		TextView		chapterNumText, chapterNameText, statusText;
		LinearLayout	 container;
	}
}

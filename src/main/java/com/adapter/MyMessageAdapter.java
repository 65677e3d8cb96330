/*
 * Shows stored messages in a ListView, one row per MessageSave with a cover picture, title,
 * content and formatted send time. The cover source depends on the message's action code: some
 * codes load the cover URL through the shared Universal Image Loader instance, others get a fixed
 * drawable. Rows from item_message are recycled through a ViewHolder kept in the view tag, and the
 * image options built once in the constructor are reused for every row.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.db.MessageSave;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.utils.DateUtils;

import java.util.List;
import com.zenranex.shucheng.R;

public class MyMessageAdapter extends BaseAdapter
{
	private Context			context;
	private List<MessageSave>	messages;
	private LayoutInflater	inflater;
	private DisplayImageOptions options;
	public MyMessageAdapter(Context context, List<MessageSave> messages)
	{
		this.context = context;
		this.messages = messages;
		inflater = LayoutInflater.from(context);
		
		// Missing or failed images fall back to default_image; pictures are downsampled by an
		// integer factor, decoded as RGB_565 at 2 bytes per pixel, and cached both in memory and
		// on disk.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_image)
		.showImageOnFail(R.drawable.default_image)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true)
		.cacheOnDisk(true).build();
	}

	@Override
	public int getCount()
	{
		// The message list must be non-null, since size() is called on it directly.
		return messages.size();
	}

	@Override
	public Object getItem(int position)
	{
		return messages.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		MessageSave messageItem = messages.get(position);
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_message, null);
			holder.coverImage = (ImageView) convertView.findViewById(R.id.imageview_cover);
			holder.titleText = (TextView) convertView.findViewById(R.id.textview_title);
			holder.timeText = (TextView) convertView.findViewById(R.id.textview_time);
			holder.contentText = (TextView) convertView.findViewById(R.id.textview_content);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		try
		{
			// Codes 0 to 3 and 6 to 10 load the cover URL, 5 gets link_bg, 4 and 11 get system_bg,
			// and any other code leaves the image view as it is.
			if (messageItem.getAction() == 0 || messageItem.getAction() == 1 || messageItem.getAction() == 2 || messageItem.getAction() == 3
					 || messageItem.getAction() == 6
					|| messageItem.getAction() == 7 || messageItem.getAction() == 8 || messageItem.getAction() == 9
					||messageItem.getAction() == 10
					)
			{
				ImageLoader.getInstance().displayImage(messageItem.getCover(), holder.coverImage, options);
			} else if(messageItem.getAction() == 5)
			{
				holder.coverImage.setImageResource(R.drawable.link_bg);
			}else if(messageItem.getAction() == 4 ||messageItem.getAction() == 11)
			{
				holder.coverImage.setImageResource(R.drawable.system_bg);
			}
			holder.titleText.setText(messageItem.getTitle());
			holder.contentText.setText(messageItem.getContent());
			holder.timeText.setText(DateUtils.formatTimestamp(messageItem.getSendTime()));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder
	{
		TextView	titleText;
		TextView	timeText;
		TextView	contentText;
		ImageView	coverImage;
	}
}

/*
 * Binds a story-reading list in which each BookItem becomes one row, all built from a single
 * shared layout; the item's showState, and for choice rows the number of selects, picks one of
 * eight view types. The constructor resolves ten background drawables once, from the style's image
 * files when a BookStyleRead is loaded and from bundled resources otherwise. It also reads the
 * chapter and page from the hosting ReadStoryActivity, so the Context must be that activity.
 * getView shows only the sub-layouts for the chosen type, then styles and wires them. Rows not yet
 * marked itemSelectState while bookManager.status is 1 play a sound and post a task that receives
 * this adapter on the view stored in animatedTextView. Click, touch and animation listeners are
 * all given this adapter, so animatedPosition, animatedView, animatedTextView and holder are
 * shared between getView and those listeners.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.read.ReadStoryActivity;
import com.app.MyApplication;
import com.bean.ButtonItem;
import com.book.data.BookItem;
import com.book.data.BookStyleRead;
import com.common.Constant;
import com.common.Constant.PackageType;
import com.utils.DensityUtil;
import com.utils.FileUtil;
import com.utils.SoundHelper;
import com.widget.iosdialog.AlertDialog;
import com.zenranex.shucheng.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BookItemNewStyleAdapter2 extends BaseAdapter {
	
	/** 日志标识 */
	private final static String classTag = BookItemNewStyleAdapter2.class.getSimpleName();

	Context context;
	private LayoutInflater inflater;
	/**
	 * Public and read directly; getView calls items.get without a null check and relies on
	 * getCount returning 0 for a null list, so no row is ever requested then.
	 */
	public ArrayList<BookItem> items;
	/**
	 * Character count at or below which an option label is short enough to share a row with
	 * another option: a 14-character label can pair, a 15-character one takes a full-width button.
	 */
	private final int shortTextLimit = 14;
	/** 书籍阅读样式 */
	private BookStyleRead readStyle = new BookStyleRead();
	private BookItem selectedItem = null;
	/**
	 * Position of the text row that claimed the reveal animation, or -1 when none has; getView
	 * starts a new flash only while it is -1 and never sets it back to -1 itself.
	 */
	public int animatedPosition = -1;
	/**
	 * Lightning image of the row that claimed the reveal; its background is set to the mask
	 * drawable before the fade starts.
	 */
	public ImageView animatedView = null;
	/**
	 * Content text view of the claiming row; option, restart and end rows post their tasks on this
	 * view and skip posting while it is still null.
	 */
	TextView animatedTextView = null;
	/** 消失动画 */
	Animation fadeAnimation = null;
	/**
	 * The width, height and spacing starting values are replaced in the constructor by the dip2px
	 * results for 40, 40 and 8.
	 */
	private int buttonWidth = 30;
	private int buttonHeight = 30;
	private int spacing = 0;
	/** 已经阅读到的当前章节和段落 */
	private int readChapterIndex = 0;
	/**
	 * Copied from the activity once at construction, like readChapterIndex, so later page changes
	 * in the activity are not seen here.
	 */
	private int readPageIndex = 0;

	/** 滚入效果时长, 第一个为最慢方案 */
	public int []durations = {3500, 2500, 1500, 1000, 500};
	/**
	 * Ten backgrounds are resolved once and shared by every row: normal, hover and disabled states
	 * for ButtonItem type 0 buttons, the same three states for type 1 buttons, then the text,
	 * restart, chapter-start and chapter-end images.
	 */
	private Drawable bgPrimary = null;
	private Drawable bgSecondary = null;
	private Drawable bgTertiary = null;
	private Drawable bgPressed = null;
	private Drawable bgPressedAlt = null;
	private Drawable bgDisabled = null;
	private Drawable bgTitle = null;
	private Drawable bgButton = null;
	private Drawable bgStart = null;
	private Drawable bgEnd = null;
	/** 背景和内容之间的间隔 */
	private int paddingLeft = 0;
	private int paddingTop = 0;
	private int paddingRight = 0;
	private int paddingBottom = 0;
	/** 文本尺寸 */
	private int textSize = 16;
	
	
	/**
	 * A field rather than a local, so each getView call overwrites it and it only ever refers to
	 * the row bound most recently.
	 */
	ViewHolder holder = null;
		
	public static int interval = 1500;
	
	/** 普通按钮 */
	private ButtonItem currentButton = null;
	
	
	/**
	 * The context must be a ReadStoryActivity, because the casts at the end of the constructor
	 * throw ClassCastException otherwise, after all drawables have been loaded.
	 */
	public BookItemNewStyleAdapter2(Context context, ArrayList<BookItem> items, int mode, BookStyleRead style){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		// Text rows are padded by the dip2px value for 20 on every side; paddingRight gets its
		// value through the chained assignment.
		paddingLeft = paddingRight = DensityUtil.dip2px(this.context, 20.0F);
		paddingTop = DensityUtil.dip2px(this.context, 20.0F);
		paddingBottom = DensityUtil.dip2px(this.context, 20.0F);
		this.readStyle = style;
		if (this.readStyle != null && this.readStyle.styleLoaded) {
			// While the style is loaded, loadDrawable ignores its resource id argument, so the ids
			// here take effect only through the fallback below.
			this.bgPrimary = loadDrawable(this.readStyle.buttonNormalPath, R.drawable.input_bg_nomal);
			this.bgSecondary = loadDrawable(this.readStyle.buttonHoverPath, R.drawable.input_bg_press);
			this.bgTertiary = loadDrawable(this.readStyle.buttonDisabledPath, R.drawable.input_bg_unable);
			this.bgPressed = loadDrawable(this.readStyle.altButtonNormalPath, R.drawable.input_bg_nomal_s2);
			this.bgPressedAlt = loadDrawable(this.readStyle.altButtonHoverPath, R.drawable.input_bg_press_s2);
			this.bgDisabled = loadDrawable(this.readStyle.altButtonDisabledPath, R.drawable.input_bg_unable_s2);
			this.bgTitle = loadDrawable(this.readStyle.textBgPath, R.drawable.message_bg_title);
			this.bgButton = loadDrawable(this.readStyle.restartPath, R.drawable.message_bg_chapter_button);
			this.bgStart = loadDrawable(this.readStyle.chapterTitleLeftPath, R.drawable.story_bg_startline);
			this.bgEnd = loadDrawable(this.readStyle.chapterTitleRightPath, R.drawable.story_bg_endline);
			// If any one of the ten style images fails to load, all ten are replaced by bundled
			// resources, so a row never mixes themed and default art.
			if (this.bgPrimary == null || this.bgSecondary == null || this.bgTertiary == null || this.bgPressed == null 
					|| this.bgPressedAlt == null || this.bgDisabled == null || this.bgTitle == null || this.bgButton == null 
					|| this.bgStart == null || this.bgEnd == null) {
				this.bgPrimary = this.context.getResources().getDrawable(R.drawable.input_bg_nomal);
				this.bgSecondary = this.context.getResources().getDrawable(R.drawable.input_bg_press);
				this.bgTertiary = this.context.getResources().getDrawable(R.drawable.input_bg_unable);
				this.bgPressed = this.context.getResources().getDrawable(R.drawable.input_bg_nomal_s2);
				this.bgPressedAlt = this.context.getResources().getDrawable(R.drawable.input_bg_press_s2);
				this.bgDisabled = this.context.getResources().getDrawable(R.drawable.input_bg_unable_s2);
				this.bgTitle = this.context.getResources().getDrawable(R.drawable.message_bg_title);
				this.bgButton = this.context.getResources().getDrawable(R.drawable.message_bg_chapter_button);
				this.bgStart = this.context.getResources().getDrawable(R.drawable.story_bg_startline);
				this.bgEnd = this.context.getResources().getDrawable(R.drawable.story_bg_endline);
			}
		} else {
			this.bgPrimary = this.context.getResources().getDrawable(R.drawable.input_bg_nomal);
			this.bgSecondary = this.context.getResources().getDrawable(R.drawable.input_bg_press);
			this.bgTertiary = this.context.getResources().getDrawable(R.drawable.input_bg_unable);
			this.bgPressed = this.context.getResources().getDrawable(R.drawable.input_bg_nomal_s2);
			this.bgPressedAlt = this.context.getResources().getDrawable(R.drawable.input_bg_press_s2);
			this.bgDisabled = this.context.getResources().getDrawable(R.drawable.input_bg_unable_s2);
			this.bgTitle = this.context.getResources().getDrawable(R.drawable.message_bg_title);
			this.bgButton = this.context.getResources().getDrawable(R.drawable.message_bg_chapter_button);
			this.bgStart = this.context.getResources().getDrawable(R.drawable.story_bg_startline);
			this.bgEnd = this.context.getResources().getDrawable(R.drawable.story_bg_endline);
		}
		
		
        // Height scales from 1 to 0 while width stays 1, pivoting on the view's own bottom edge
        // (relative Y of 1), so the view collapses toward its bottom over 5000 ms.
        fadeAnimation = new ScaleAnimation(1, 1, 1, 0, 
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        fadeAnimation.setDuration(5 * 1000);
        fadeAnimation.setAnimationListener(new ScaleAnimationListener(this));
        
        
        buttonWidth = DensityUtil.dip2px(this.context, 40.0F);
        buttonHeight = DensityUtil.dip2px(this.context, 40.0F);
        spacing = DensityUtil.dip2px(this.context, 8.0F);
        // Chapter and page are copied as plain int values at construction, not kept live.
        readChapterIndex = ((ReadStoryActivity)this.context).chapterIndex;
        readPageIndex =((ReadStoryActivity)this.context).pageIndex;
	}
	
	
	@Override
	public int getCount() {
		// A null list reports zero rows, so the list never asks getView for a position.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or beyond size give null, but a negative position still reaches items.get
		// and throws IndexOutOfBoundsException.
		return (items != null && position < items.size()) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever items shift and are not stable across list
		// changes.
		return position;
	}
	
	/** 按 showState 和选项数量划分视图类型 */
	@Override
	public int getItemViewType(int position) {
		// Mapping: showState 1 gives 0 (narrative text), 2 gives 1 to 4 by the number of selects,
		// 100 gives 5 (progress), 3 gives 6 (restart chapter), 4 gives 7 (end); for example
		// showState 2 with three selects gives type 3.
		BookItem item = items.get(position);
		
		switch (item.showState) {
		case 1:
			return 0;
		case 2:
			if (items.get(position).selects.length == 1) {
				return 1;
			}else if (items.get(position).selects.length == 2) {
				return 2;
			}else if (items.get(position).selects.length == 3) {
				return 3;
			}else if (items.get(position).selects.length == 4) {
				return 4;
			}
		case 100:
			return 5;
		case 3:
			return 6;
		case 4:
			return 7;
		default:
			// BaseAdapter returns 0 here, so an unrecognised showState is drawn as a text row.
			return super.getItemViewType(position);
		}
	}
	
	@Override
	public int getViewTypeCount() {
		// ListView's recycler requires every type returned by getItemViewType, 0 through 7, to be
		// below this count.
		return 8;
	}
	
	/**
	 * 在这里实现列表里的项目怎么显示
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// item.option holds the index of the option already chosen; the option loop treats -1 as
		// no choice made yet, and rowCount records how many button rows the chosen arrangement
		// uses.
		BookItem item = items.get(position);
		int showOption = item.option;
		final int type = getItemViewType(position);
		// 选项按钮所占的行数
		int rowCount = 0;
		
		// All eight types inflate the same layout and differ only in which children are visible; a
		// recycled view keeps the visibility its previous row left, so each type branch below sets
		// every container it depends on explicitly.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the root layout parameters from the XML are not
			// resolved against the list.
			convertView = inflater.inflate(R.layout.read_list_item_new_style2, null);
			// 一个 & 两个
			holder.selectLayout = (LinearLayout) convertView.findViewById(R.id.read_select_one);
			holder.oneLayout = (LinearLayout) convertView.findViewById(R.id.read_select_linearlayout_one);
			holder.button11 = (TextView) convertView.findViewById(R.id.read_select_button11);
			// 两个
			holder.twoLayout = (LinearLayout) convertView.findViewById(R.id.read_select_linearlayout_two);
			holder.button21 = (TextView) convertView.findViewById(R.id.read_select_button21);
			holder.button22 = (TextView) convertView.findViewById(R.id.read_select_button22);
			// 三个
			holder.threeLayout = (LinearLayout) convertView.findViewById(R.id.read_select_linearlayout_three);
			holder.button12 = (TextView) convertView.findViewById(R.id.read_select_button12);
			holder.threeThreeLayout = (LinearLayout) convertView.findViewById(R.id.read_select_linearlayout_three_three);
			holder.button31 = (TextView) convertView.findViewById(R.id.read_select_button31);
			holder.button32 = (TextView) convertView.findViewById(R.id.read_select_button32);
			holder.threeHalfLayout = (LinearLayout) convertView.findViewById(R.id.read_select_linearlayout_three_half);
			holder.button13 = (TextView) convertView.findViewById(R.id.read_select_button13);
			// 四个
			holder.fourLayout = (LinearLayout) convertView.findViewById(R.id.read_select_linearlayout_four);
			holder.button41  = (TextView) convertView.findViewById(R.id.read_select_button41);
			// 当前
			holder.chapterLayout = (RelativeLayout) convertView.findViewById(R.id.read_select_content_current_top);
			holder.chapterTopText = (TextView) convertView.findViewById(R.id.read_select_content_current_text_top);
			holder.chapterBottomText = (TextView) convertView.findViewById(R.id.read_select_content_current_text_bottom);
			holder.chapterFirstImage = (ImageView) convertView.findViewById(R.id.read_select_content_bg_first);
			holder.chapterLastImage = (ImageView) convertView.findViewById(R.id.read_select_content_bg_last);
			// 之前文本
			holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.read_select_content_before_top);
			holder.contentText = (TextView) convertView.findViewById(R.id.read_select_content_before_bottom);
			holder.lightningImage = (ImageView) convertView.findViewById(R.id.item_read_lightning);
			holder.progressImage = (ImageView) convertView.findViewById(R.id.read_select_in_progress_animation_img);
			holder.pauseLayout = (RelativeLayout) convertView.findViewById(R.id.read_select_linearlayout_pause);
			
			// 显示重新开始
			holder.restartChapterLayout = (LinearLayout) convertView.findViewById(R.id.user_restart_chapter_container);
			holder.restartChapterButton = (TextView) convertView.findViewById(R.id.btn_user_restart_chapter);
			holder.restartRightArrow = (ImageView) convertView.findViewById(R.id.iv_user_right_restart_chapter_arrow);
			holder.restartTopText = (TextView) convertView.findViewById(R.id.tv_user_current_restart_chapter_text_top);
			holder.restartArrow = (ImageView) convertView.findViewById(R.id.iv_user_restart_chapter_arrow);
			holder.restartBottomText = (TextView) convertView.findViewById(R.id.tv_user_current_restart_chapter_text_bottom);
			holder.restartLeftArrow = (ImageView) convertView.findViewById(R.id.iv_user_left_restart_chapter_arrow);
			holder.restartCancelText = (TextView) convertView.findViewById(R.id.tv_user_current_cancel_text);
			
			holder.endLayout = (LinearLayout) convertView.findViewById(R.id.read_select_item_botless_buttons_layout);
			holder.endDownArrow = (ImageView) convertView.findViewById(R.id.read_select_item_restart_down_arrow);
			holder.endLeftArrow = (ImageView) convertView.findViewById(R.id.read_select_item_restart_left_arrow);
			holder.endRestartLayout = (LinearLayout) convertView.findViewById(R.id.read_select_item_restart_layout);
			holder.endRestartText = (TextView) convertView.findViewById(R.id.read_select_item_restart);
			holder.endRestartDownText = (TextView) convertView.findViewById(R.id.read_select_item_restart_down);
			holder.qqIcon = (ImageView) convertView.findViewById(R.id.answer_item_qq_icon);
			holder.qqText = (TextView) convertView.findViewById(R.id.answer_item_qq_text);
			
			// 添加QQ群
			holder.qqGroupLayout = (LinearLayout) convertView.findViewById(R.id.qq_group_container);
			holder.qqGroupButton = (TextView) convertView.findViewById(R.id.tv_add_qq_group);
			
			// Storing the holder as the tag lets a recycled view skip every findViewById call.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Records the row position on the lightning image; it is refreshed on every bind because
		// recycled views move between positions.
		holder.lightningImage.setTag(position);
		
		/** 显示添加QQ群 */
        if (Constant.packageType == PackageType.PLATFORM) {
        	// 不显示加群入口
        	holder.qqGroupLayout.setVisibility(View.GONE);
        	// In PLATFORM builds both the container and its button are hidden, and no background
        	// or click listener is attached.
        	holder.qqGroupButton.setVisibility(View.GONE);
        } else {
        	// In mode 1 only the container is hidden; the button inside it is still made visible,
        	// styled and wired, but it cannot appear while its parent is gone.
        	if (Constant.mode == 1) {
        		holder.qqGroupLayout.setVisibility(View.GONE);
			} else {
				holder.qqGroupLayout.setVisibility(View.VISIBLE);
			}
        	holder.qqGroupButton.setVisibility(View.VISIBLE);
        	// 添加为普通按钮
        	currentButton = new ButtonItem(1, holder.qqGroupButton);
        	// 设置文本颜色
        	if (Constant.packageType != PackageType.PLATFORM) {
            	// STAY and DREAM use white text and SHOUMU an opaque dark grey; any other package
            	// type keeps the colour from the layout.
            	if (Constant.packageType == PackageType.STAY) {
            		currentButton.buttons.setTextColor(Color.WHITE);
        		} else if (Constant.packageType == PackageType.DREAM) {
        			currentButton.buttons.setTextColor(Color.WHITE);
        		} else if (Constant.packageType == PackageType.SHOUMU) {
        			currentButton.buttons.setTextColor(0xFF323232);
        		} 
            }
        	// 设置背景色
        	setBackgroundSafe(currentButton.buttons, bgPressed);
        	// 设置点击事件
        	currentButton.buttons.setOnClickListener(new QqGroupClickListener(this));
        }
        
		// 当前文本
		if (type == 0) {
			// Text rows hide the option, pause, restart and end blocks and show only the content
			// block.
			holder.selectLayout.setVisibility(View.GONE);
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.contentText.setVisibility(View.VISIBLE);
			holder.pauseLayout.setVisibility(View.GONE);
			holder.restartChapterLayout.setVisibility(View.GONE);
			holder.endLayout.setVisibility(View.GONE);
			
		} else if (type == 1) {
			// A single option gets the full-width button11 on one row; ButtonItem type 1 makes the
			// option loop use the alternate (_s2) backgrounds.
			holder.selectLayout.setVisibility(View.VISIBLE);
			holder.oneLayout.setVisibility(View.VISIBLE);
			holder.twoLayout.setVisibility(View.GONE);
			holder.threeLayout.setVisibility(View.GONE);
			holder.threeThreeLayout.setVisibility(View.GONE);
			holder.threeHalfLayout.setVisibility(View.GONE);
			holder.fourLayout.setVisibility(View.GONE);
			holder.contentLayout.setVisibility(View.GONE);
			holder.pauseLayout.setVisibility(View.GONE);
			holder.restartChapterLayout.setVisibility(View.GONE);
			holder.endLayout.setVisibility(View.GONE);
			ButtonItem currentButton1 = new ButtonItem(1, holder.button11);
			holder.buttonItems = new ButtonItem[]{currentButton1};
			rowCount = 1;
		} else if (type == 2) {
			// Assumes selectsOptionName has at least as many entries as selects, since the type
			// was chosen from selects.length.
			int selectInt1 = item.selectsOptionName[0].length();
			int selectInt2 = item.selectsOptionName[1].length();
			holder.selectLayout.setVisibility(View.VISIBLE);
			holder.contentLayout.setVisibility(View.GONE);
			holder.pauseLayout.setVisibility(View.GONE);
			holder.restartChapterLayout.setVisibility(View.GONE);
			holder.endLayout.setVisibility(View.GONE);
			// Two labels of at most 14 characters share one row on button21 and button22;
			// otherwise each takes its own full-width row on button11 and button12. Lengths 10 and
			// 12 give one row, lengths 10 and 15 give two.
			if (selectInt1 <= shortTextLimit && selectInt2 <= shortTextLimit) {
				// 少字符
				holder.oneLayout.setVisibility(View.GONE);
				holder.twoLayout.setVisibility(View.VISIBLE);
				holder.threeLayout.setVisibility(View.GONE);
				holder.threeThreeLayout.setVisibility(View.GONE);
				holder.threeHalfLayout.setVisibility(View.GONE);
				holder.fourLayout.setVisibility(View.GONE);
				ButtonItem currentButton1 = new ButtonItem(0, holder.button21);
				ButtonItem currentButton2 = new ButtonItem(0, holder.button22);
				holder.buttonItems = new ButtonItem[]{currentButton1, currentButton2};
				rowCount = 1;
			} else {
				holder.oneLayout.setVisibility(View.VISIBLE);
				holder.twoLayout.setVisibility(View.GONE);
				holder.threeLayout.setVisibility(View.VISIBLE);
				holder.threeThreeLayout.setVisibility(View.GONE);
				holder.threeHalfLayout.setVisibility(View.GONE);
				holder.fourLayout.setVisibility(View.GONE);
				ButtonItem currentButton1 = new ButtonItem(1, holder.button11);
				ButtonItem currentButton2 = new ButtonItem(1, holder.button12);
				holder.buttonItems = new ButtonItem[]{currentButton1, currentButton2};
				rowCount = 2;
			}
		} else if (type == 3) {
			int selectInt1 = item.selectsOptionName[0].length();
			int selectInt2 = item.selectsOptionName[1].length();
			int selectInt3 = item.selectsOptionName[2].length();
			holder.selectLayout.setVisibility(View.VISIBLE);
			holder.contentLayout.setVisibility(View.GONE);
			holder.pauseLayout.setVisibility(View.GONE);
			holder.restartChapterLayout.setVisibility(View.GONE);
			holder.endLayout.setVisibility(View.GONE);
			// If the first two labels are short they pair and the third goes full width below (2
			// rows); otherwise the first is full width and options 2 and 3 pair when both are
			// short (2 rows) or all three stack (3 rows). Lengths 20, 8 and 9 give button11, then
			// button21 and button22.
			if (selectInt2 <= shortTextLimit && selectInt1 <= shortTextLimit) {
				holder.oneLayout.setVisibility(View.GONE);
				holder.twoLayout.setVisibility(View.VISIBLE);
				holder.threeLayout.setVisibility(View.VISIBLE);
				holder.threeThreeLayout.setVisibility(View.GONE);
				holder.threeHalfLayout.setVisibility(View.GONE);
				holder.fourLayout.setVisibility(View.GONE);
				ButtonItem currentButton1 = new ButtonItem(0, holder.button21);
				ButtonItem currentButton2 = new ButtonItem(0, holder.button22);
				ButtonItem currentButton3 = new ButtonItem(1, holder.button12);
				holder.buttonItems = new ButtonItem[]{currentButton1, currentButton2, currentButton3};
				rowCount = 2;
			} else {
				holder.oneLayout.setVisibility(View.VISIBLE);
				if (selectInt2 <= shortTextLimit && selectInt3 <= shortTextLimit) {
					holder.twoLayout.setVisibility(View.VISIBLE);
					holder.threeLayout.setVisibility(View.GONE);
					holder.threeThreeLayout.setVisibility(View.GONE);
					holder.threeHalfLayout.setVisibility(View.GONE);
					holder.fourLayout.setVisibility(View.GONE);
					ButtonItem currentButton1 = new ButtonItem(1, holder.button11);
					ButtonItem currentButton2 = new ButtonItem(0, holder.button21);
					ButtonItem currentButton3 = new ButtonItem(0, holder.button22);
					holder.buttonItems = new ButtonItem[]{currentButton1, currentButton2, currentButton3};
					rowCount = 2;
				} else {
					holder.twoLayout.setVisibility(View.GONE);
					holder.threeLayout.setVisibility(View.VISIBLE);
					holder.threeThreeLayout.setVisibility(View.GONE);
					holder.threeHalfLayout.setVisibility(View.VISIBLE);
					holder.fourLayout.setVisibility(View.GONE);
					ButtonItem currentButton1 = new ButtonItem(1, holder.button11);
					ButtonItem currentButton2 = new ButtonItem(1, holder.button12);
					ButtonItem currentButton3 = new ButtonItem(1, holder.button13);
					holder.buttonItems = new ButtonItem[]{currentButton1, currentButton2, currentButton3};
					rowCount = 3;
				}
			}
		} else if (type == 4) {
			int selectInt1 = item.selectsOptionName[0].length();
			int selectInt2 = item.selectsOptionName[1].length();
			int selectInt3 = item.selectsOptionName[2].length();
			int selectInt4 = item.selectsOptionName[3].length();
			holder.selectLayout.setVisibility(View.VISIBLE);
			holder.contentLayout.setVisibility(View.GONE);
			holder.pauseLayout.setVisibility(View.GONE);
			holder.restartChapterLayout.setVisibility(View.GONE);
			holder.endLayout.setVisibility(View.GONE);
			// Pairs are tried as options 1+2, then 3+4 or 2+3, and any option not placed in a
			// short pair gets a full-width row. Lengths 5, 6, 20 and 7 pair options 1 and 2 on
			// button21 and button22 and put options 3 and 4 on button12 and button13, for 3 rows.
			if (selectInt2 <= shortTextLimit && selectInt1 <= shortTextLimit) {
				holder.oneLayout.setVisibility(View.GONE);
				holder.twoLayout.setVisibility(View.VISIBLE);
				if (selectInt4 <= shortTextLimit) {
					if (selectInt3 <= shortTextLimit) {
						holder.threeLayout.setVisibility(View.GONE);
						holder.threeThreeLayout.setVisibility(View.VISIBLE);
						holder.threeHalfLayout.setVisibility(View.GONE);
						holder.fourLayout.setVisibility(View.GONE);
						ButtonItem currentButton1 = new ButtonItem(0, holder.button21);
						ButtonItem currentButton2 = new ButtonItem(0, holder.button22);
						ButtonItem currentButton3 = new ButtonItem(0, holder.button31);
						ButtonItem currentButton4 = new ButtonItem(0, holder.button32);
						holder.buttonItems = new ButtonItem[]{currentButton1, currentButton2, currentButton3, currentButton4};
						rowCount = 2;
					} else {
						holder.threeLayout.setVisibility(View.VISIBLE);
						holder.threeThreeLayout.setVisibility(View.GONE);
						holder.threeHalfLayout.setVisibility(View.VISIBLE);
						holder.fourLayout.setVisibility(View.GONE);
						ButtonItem currentButton1 = new ButtonItem(0, holder.button21);
						ButtonItem currentButton2 = new ButtonItem(0, holder.button22);
						ButtonItem currentButton3 = new ButtonItem(1, holder.button12);
						ButtonItem currentButton4 = new ButtonItem(1, holder.button13);
						holder.buttonItems = new ButtonItem[]{currentButton1, currentButton2, currentButton3, currentButton4};
						rowCount = 3;
					}
				} else {
					holder.threeLayout.setVisibility(View.VISIBLE);
					holder.threeThreeLayout.setVisibility(View.GONE);
					holder.threeHalfLayout.setVisibility(View.VISIBLE);
					holder.fourLayout.setVisibility(View.GONE);
					ButtonItem currentButton1 = new ButtonItem(0, holder.button21);
					ButtonItem currentButton2 = new ButtonItem(0, holder.button22);
					ButtonItem currentButton3 = new ButtonItem(1, holder.button12);
					ButtonItem currentButton4 = new ButtonItem(1, holder.button13);
					holder.buttonItems = new ButtonItem[]{currentButton1, currentButton2, currentButton3, currentButton4};
					rowCount = 3;
				}

			} else if (selectInt2 <= shortTextLimit) {
				holder.oneLayout.setVisibility(View.VISIBLE);
				if (selectInt3 <= shortTextLimit) {
					holder.twoLayout.setVisibility(View.VISIBLE);
					holder.threeLayout.setVisibility(View.VISIBLE);
					holder.threeThreeLayout.setVisibility(View.GONE);
					holder.threeHalfLayout.setVisibility(View.GONE);
					holder.fourLayout.setVisibility(View.GONE);
					ButtonItem currentButton1 = new ButtonItem(1, holder.button11);
					ButtonItem currentButton2 = new ButtonItem(0, holder.button21);
					ButtonItem currentButton3 = new ButtonItem(0, holder.button22);
					ButtonItem currentButton4 = new ButtonItem(1, holder.button12);
					holder.buttonItems = new ButtonItem[]{currentButton1, currentButton2, currentButton3, currentButton4};
					rowCount = 3;
				} else {
					holder.twoLayout.setVisibility(View.GONE);
					holder.threeLayout.setVisibility(View.VISIBLE);
					holder.threeThreeLayout.setVisibility(View.GONE);
					holder.threeHalfLayout.setVisibility(View.VISIBLE);
					holder.fourLayout.setVisibility(View.VISIBLE);
					ButtonItem currentButton1 = new ButtonItem(1, holder.button11);
					ButtonItem currentButton2 = new ButtonItem(1, holder.button12);
					ButtonItem currentButton3 = new ButtonItem(1, holder.button13);
					ButtonItem currentButton4 = new ButtonItem(1, holder.button41);
					holder.buttonItems = new ButtonItem[]{currentButton1, currentButton2, currentButton3, currentButton4};
					rowCount = 4;
				}
			} else {
				// Options 1 and 2 cannot pair in this branch, so both go full width; options 3 and
				// 4 pair on button31 and button32 only when both are short.
				holder.oneLayout.setVisibility(View.VISIBLE);
				holder.twoLayout.setVisibility(View.GONE);
				holder.threeLayout.setVisibility(View.VISIBLE);
				if (selectInt4 <= shortTextLimit) {
					if (selectInt3 <= shortTextLimit) {
						holder.threeThreeLayout.setVisibility(View.VISIBLE);
						holder.threeHalfLayout.setVisibility(View.GONE);
						holder.fourLayout.setVisibility(View.GONE);
						ButtonItem currentButton1 = new ButtonItem(1, holder.button11);
						ButtonItem currentButton2 = new ButtonItem(1, holder.button12);
						ButtonItem currentButton3 = new ButtonItem(0, holder.button31);
						ButtonItem currentButton4 = new ButtonItem(0, holder.button32);
						holder.buttonItems = new ButtonItem[]{currentButton1, currentButton2, currentButton3, currentButton4};
						rowCount = 3;
					} else {
						holder.threeThreeLayout.setVisibility(View.GONE);
						holder.threeHalfLayout.setVisibility(View.VISIBLE);
						holder.fourLayout.setVisibility(View.VISIBLE);
						ButtonItem currentButton1 = new ButtonItem(1, holder.button11);
						ButtonItem currentButton2 = new ButtonItem(1, holder.button12);
						ButtonItem currentButton3 = new ButtonItem(1, holder.button13);
						ButtonItem currentButton4 = new ButtonItem(1, holder.button41);
						holder.buttonItems = new ButtonItem[]{currentButton1, currentButton2, currentButton3, currentButton4};
						rowCount = 4;
					}
				} else {
					holder.threeThreeLayout.setVisibility(View.GONE);
					holder.threeHalfLayout.setVisibility(View.VISIBLE);
					holder.fourLayout.setVisibility(View.VISIBLE);
					ButtonItem currentButton1 = new ButtonItem(1, holder.button11);
					ButtonItem currentButton2 = new ButtonItem(1, holder.button12);
					ButtonItem currentButton3 = new ButtonItem(1, holder.button13);
					ButtonItem currentButton4 = new ButtonItem(1, holder.button41);
					holder.buttonItems = new ButtonItem[]{currentButton1, currentButton2, currentButton3, currentButton4};
					rowCount = 4;
				}
			}
		} else if (type == 5) {
			// Types 5, 6 and 7 each show exactly one of the pause, restart-chapter and end blocks
			// and hide the rest.
			holder.selectLayout.setVisibility(View.GONE);
			holder.contentLayout.setVisibility(View.GONE);
			holder.contentText.setVisibility(View.GONE);
			holder.pauseLayout.setVisibility(View.VISIBLE);
			holder.restartChapterLayout.setVisibility(View.GONE);
			holder.endLayout.setVisibility(View.GONE);
		} else if (type == 6) {
			holder.selectLayout.setVisibility(View.GONE);
			holder.contentLayout.setVisibility(View.GONE);
			holder.contentText.setVisibility(View.GONE);
			holder.pauseLayout.setVisibility(View.GONE);
			holder.restartChapterLayout.setVisibility(View.VISIBLE);
			holder.endLayout.setVisibility(View.GONE);
		} else if (type == 7) {
			holder.selectLayout.setVisibility(View.GONE);
			holder.contentLayout.setVisibility(View.GONE);
			holder.contentText.setVisibility(View.GONE);
			holder.pauseLayout.setVisibility(View.GONE);
			holder.restartChapterLayout.setVisibility(View.GONE);
			holder.endLayout.setVisibility(View.VISIBLE);
		}
		
		// The text background and the flash mask are loaded again on every bind instead of being
		// taken from the constructor fields, and both fall back together to bundled resources if
		// either style image fails.
		if (type == 0) {
			Drawable bgBeforeContent;
			Drawable bgBeforeAnimation;
			if (this.readStyle != null && this.readStyle.styleLoaded) {
				bgBeforeContent = loadDrawable(this.readStyle.textBgPath, R.drawable.message_bg_title);
				bgBeforeAnimation = loadDrawable(this.readStyle.maskPath, R.drawable.he);
				if (bgBeforeContent == null || bgBeforeAnimation == null) {
					bgBeforeContent = context.getResources().getDrawable(R.drawable.message_bg_title);
					bgBeforeAnimation = context.getResources().getDrawable(R.drawable.he);
				}
			} else {
				bgBeforeContent = context.getResources().getDrawable(R.drawable.message_bg_title);
				bgBeforeAnimation = context.getResources().getDrawable(R.drawable.he);
			}
			setBackgroundSafe(holder.contentText, bgBeforeContent);
			// Only DREAM builds centre the text; every other package type aligns it left and
			// centres it vertically.
			if (Constant.packageType != PackageType.PLATFORM) {
            	if (Constant.packageType == PackageType.DREAM) {
            		// 居中摆放之前的文本内容
  					holder.contentText.setGravity(Gravity.CENTER);
            	} else {
            		// 左对齐和垂直居中
					holder.contentText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            	}
            } else {
            	// 左对齐和垂直居中
				holder.contentText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
            // 加载当前章节, 本来已经存在的会隐藏章节
            if (item.isShowChapter) {
            	// The header appears only for items flagged isShowChapter; the else branch hides
            	// it again on a recycled row that had one.
            	holder.chapterLayout.setVisibility(View.VISIBLE);
            	if (this.readStyle != null && this.readStyle.styleLoaded) {
            		// Color.parseColor throws IllegalArgumentException on a malformed string, so
            		// every colour field of a loaded style must be a valid hex colour such as
            		// #RRGGBB.
            		holder.chapterTopText.setTextColor(Color.parseColor(this.readStyle.chapterColor));
        			holder.chapterBottomText.setTextColor(Color.parseColor(this.readStyle.chapterColor));
            		// Style width and height go straight into the layout params, without the
            		// dip2px conversion used for padding.
            		holder.chapterFirstImage.setLayoutParams(new LinearLayout.LayoutParams(this.readStyle.chapterWidth, this.readStyle.chapterHeight));
            		holder.chapterLastImage.setLayoutParams(new LinearLayout.LayoutParams(this.readStyle.chapterWidth, this.readStyle.chapterHeight));
        		} else {
        			holder.chapterTopText.setTextColor(context.getResources().getColor(R.color.message_chapter_text));
        			holder.chapterBottomText.setTextColor(context.getResources().getColor(R.color.message_chapter_text));
        		}
            	// chapterIndex is zero-based, so index 0 is shown as 第1章 and index 4 as 第5章.
            	holder.chapterTopText.setText("第" + (item.chapterIndex + 1) + "章");
            	holder.chapterBottomText.setText(item.chapterName);
            	holder.chapterFirstImage.setBackgroundDrawable(this.bgStart);
        		holder.chapterLastImage.setBackgroundDrawable(this.bgEnd);
            } else {
            	holder.chapterLayout.setVisibility(View.GONE);
            }
            holder.contentText.setText(items.get(position).context);
			holder.contentText.setTextSize(textSize);
			if (this.readStyle != null && this.readStyle.styleLoaded) {
				holder.contentText.setTextColor(Color.parseColor(this.readStyle.textColor));
			} else {
				holder.contentText.setTextColor(context.getResources().getColor(R.color.message_body_text));
			}
			holder.contentText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			// The flash runs only for an item not yet marked itemSelectState while
			// bookManager.status is 1; bookManager must be non-null here because status is read
			// first, and this branch does not set itemSelectState itself.
			if (!items.get(position).itemSelectState && ((ReadStoryActivity)context).bookManager.status == 1) {
				if (((ReadStoryActivity)context).bookManager != null && ((ReadStoryActivity)context).bookManager.soundOn) {
					SoundHelper.getInstance(context).play(R.raw.st, context);
				}
				// Only one text row flashes at a time: the first qualifying row claims
				// animatedPosition and stores its lightning and text views for the posted tasks,
				// and later new text rows skip the flash while animatedPosition is not -1.
				if (this.animatedPosition == -1) {
					this.animatedPosition = position;
					this.animatedView = holder.lightningImage;
					this.animatedTextView = holder.contentText;
	                // 页面闪烁效果
	                setBackgroundSafe(this.animatedView, bgBeforeAnimation);
	                // Fades from transparent to opaque; the 1000 ms duration is set on the
	                // enclosing AnimationSet, which applies it to its child, while the listener is
	                // attached to the inner alpha animation.
	                Animation animation = new AlphaAnimation(0, 1);
	                AnimationSet animationSet = new AnimationSet(true);
	                animationSet.addAnimation(animation);
	                animationSet.setDuration(1000);
	                animation.setAnimationListener(new AlphaAnimationListener(this));
	                
	                // 淡入主界面动画
	                holder.contentLayout.setAnimation(animationSet);
	                animation.start();
					
					// Posting queues ContentPostTask on the text view's message queue, so it runs
					// on the UI thread after getView returns.
					animatedTextView.post(new ContentPostTask(this));
				}
			} else {
				// Rows already seen, or bound while status is not 1, drop any flash left over from
				// a recycled view and hide the lightning image.
				holder.lightningImage.clearAnimation();
				holder.lightningImage.setVisibility(View.GONE);
			}
		} else if (type == 1 || type == 2 || type == 3 || type == 4) {
			// 加载选项
			for (int i = 0; i < holder.buttonItems.length; i++) {
				// Text colour and background are set on every bind because a recycled button keeps
				// the values from its previous row.
				if (this.readStyle != null && this.readStyle.styleLoaded) {
					holder.buttonItems[i].buttons.setTextColor(Color.parseColor(this.readStyle.buttonTextColor));
				} else {
					holder.buttonItems[i].buttons.setTextColor(context.getResources().getColor(R.color.message_selection_text));
				}
				// With showOption -1 the buttons are live, and a touch listener swaps between the
				// normal and hover backgrounds. Otherwise the chosen index gets the hover
				// background, the others the disabled one, and the touch listener is removed:
				// showOption 1 with three buttons highlights the second button and greys the first
				// and third.
				if (showOption == -1) {
					if (holder.buttonItems[i].type == 1) {
						setBackgroundSafe(holder.buttonItems[i].buttons, bgPressed);
						setTouchBackground(holder.buttonItems[i].buttons, bgPressed, bgPressedAlt);
					} else {
						setBackgroundSafe(holder.buttonItems[i].buttons, bgPrimary);
						setTouchBackground(holder.buttonItems[i].buttons, bgPrimary, bgSecondary);
					}
				} else {
					if (i == showOption) {
						if (holder.buttonItems[i].type == 1) {
							setBackgroundSafe(holder.buttonItems[i].buttons, bgPressedAlt);
						} else {
							setBackgroundSafe(holder.buttonItems[i].buttons, bgSecondary);
						}
					} else {
						if (holder.buttonItems[i].type == 1) {
							setBackgroundSafe(holder.buttonItems[i].buttons, bgDisabled);
						} else {
							setBackgroundSafe(holder.buttonItems[i].buttons, bgTertiary);
						}
					}
				}
				holder.buttonItems[i].buttons.setText(item.selectsOptionName[i]);
				if (item.selectsOptionName[i].length() > 20) {
					holder.buttonItems[i].buttons.setTextSize(16);
				} else {
					holder.buttonItems[i].buttons.setTextSize(16);
				}
				// The final copies give each click listener its own option index and item; the
				// index is the button's place in buttonItems, which follows the order of
				// selectsOptionName.
				final int bb = i;
				final BookItem cc = item;
				holder.buttonItems[i].buttons.setOnClickListener(new OptionClickListener(this, cc, bb));
				if (showOption != -1) {
					holder.buttonItems[i].buttons.setOnTouchListener(null);
				}
			}
			// On the first bind of a fresh option row a sound plays and the item is marked, so the
			// sound and OptionPostTask happen only once per item; the task receives the number of
			// button rows just laid out.
			if (!items.get(position).itemSelectState && ((ReadStoryActivity)context).bookManager.status == 1) {
				if (((ReadStoryActivity)context).bookManager != null && ((ReadStoryActivity)context).bookManager.soundOn) {
					SoundHelper.getInstance(context).play(R.raw.sr, context);
				}
				items.get(position).itemSelectState = true;
				if (animatedTextView != null) {
					// 可能因为在非正常加载刷新的开始，导致出现空指针
					animatedTextView.post(new OptionPostTask(this, rowCount));
				}
			}
		} else if (type == 5) {
			// The progress image's background must be an AnimationDrawable or the cast throws
			// ClassCastException; start() is called again on every bind.
			AnimationDrawable bg = (AnimationDrawable)holder.progressImage.getBackground();
			bg.start();
		} else if (type == 6) {
			// The restart button uses the primary background and takes its label from
			// item.context; the arrows below get the restart, chapter-end and chapter-start
			// images.
			setBackgroundSafe(holder.restartChapterButton, this.bgPrimary);
			holder.restartChapterButton.setText(item.context);
			if (this.readStyle != null && this.readStyle.styleLoaded) {
				holder.restartChapterButton.setTextColor(Color.parseColor(this.readStyle.buttonTextColor));
				holder.restartArrow.setLayoutParams(new LinearLayout.LayoutParams(this.readStyle.chapterWidth, this.readStyle.chapterHeight));
				holder.restartRightArrow.setLayoutParams(new LinearLayout.LayoutParams(this.readStyle.chapterWidth, this.readStyle.chapterHeight));
			} else {
				holder.restartChapterButton.setTextColor(Color.WHITE);
			}
			holder.restartChapterButton.setOnClickListener(new RestartChapterClickListener(this));
			// 重新开始为按钮
			setBackgroundSafe(holder.restartLeftArrow, this.bgButton);
			setBackgroundSafe(holder.restartArrow, this.bgEnd);
			setBackgroundSafe(holder.restartRightArrow, this.bgStart);
			if (this.readStyle != null && this.readStyle.styleLoaded) {
				holder.restartTopText.setTextColor(Color.parseColor(this.readStyle.endTextColor));
				holder.restartBottomText.setTextColor(Color.parseColor(this.readStyle.endTextColor));
				holder.restartCancelText.setTextColor(Color.parseColor(this.readStyle.endTextColor));
				if (this.bgButton == null || this.bgStart == null || this.bgEnd == null) {
					holder.restartTopText.setTextColor(Color.WHITE);
					holder.restartBottomText.setTextColor(Color.WHITE);
					holder.restartCancelText.setTextColor(Color.WHITE);
				}
			} else {
				holder.restartTopText.setTextColor(context.getResources().getColor(R.color.message_restart_text));
				holder.restartBottomText.setTextColor(context.getResources().getColor(R.color.message_restart_text));
				holder.restartCancelText.setTextColor(context.getResources().getColor(R.color.message_restart_text));
			}
			// The left arrow gets its own click listener, so the restart action can be reached
			// from both the button and the arrow.
			holder.restartLeftArrow.setOnClickListener(new RestartChapterArrowClickListener(this));
			if (!items.get(position).itemSelectState && ((ReadStoryActivity)context).bookManager.status == 1) {
				if (((ReadStoryActivity)context).bookManager != null && ((ReadStoryActivity)context).bookManager.soundOn) {
					SoundHelper.getInstance(context).play(R.raw.st, context);
				}
				items.get(position).itemSelectState = true;
				if (animatedTextView != null) {
					// 可能因为在非正常加载刷新的开始，导致出现空指针
					animatedTextView.post(new RestartChapterPostTask(this));
				}
			}
		} else if (type == 7) {
			// The label is set in code on every bind, replacing whatever text the layout holds.
			holder.qqText.setText("重新开始");
			if (this.readStyle != null && this.readStyle.styleLoaded) {
				holder.endRestartText.setTextColor(Color.parseColor(this.readStyle.endTextColor));
				holder.endRestartDownText.setTextColor(Color.parseColor(this.readStyle.endTextColor));
				holder.qqText.setTextColor(Color.parseColor(this.readStyle.endTextColor));
				if (this.bgButton == null || this.bgStart == null || this.bgEnd == null) {
					holder.endRestartText.setTextColor(Color.WHITE);
					holder.endRestartDownText.setTextColor(Color.WHITE);
					holder.qqText.setTextColor(Color.WHITE);
				}
				holder.endLeftArrow.setLayoutParams(new LinearLayout.LayoutParams(this.readStyle.chapterWidth, this.readStyle.chapterHeight));
				holder.endDownArrow.setLayoutParams(new LinearLayout.LayoutParams(this.readStyle.chapterWidth, this.readStyle.chapterHeight));
			} else {
				holder.endRestartText.setTextColor(context.getResources().getColor(R.color.message_restart_text));
				holder.endRestartDownText.setTextColor(context.getResources().getColor(R.color.message_restart_text));
				holder.qqText.setTextColor(context.getResources().getColor(R.color.message_restart_text));
			}
			setBackgroundSafe(holder.qqIcon, this.bgButton);
			setBackgroundSafe(holder.endLeftArrow, this.bgEnd);
			setBackgroundSafe(holder.endDownArrow, this.bgStart);
			holder.endRestartLayout.setOnClickListener(new EndRestartClickListener(this));
			
			// Outside mode 1 the group-join prompt appears at most once per calendar day: the
			// stored string is compared with today's date, and after showing, today's date is
			// written under the same key.
			if (Constant.mode != 1) {
				boolean isShowed = MyApplication.getInstance().preferences.getString("showAddQqTeamModify", "").equals(getCurrentDate());
		        // 今天如果没有显示过, 则显示
		        if (!isShowed) {
		        	// 显示弹出窗口
		    		AlertDialog dialog = new AlertDialog(context).builder()
		    				.setMsg(Constant.promptText)
			    			.setPositiveButton("立即加入", new JoinQqGroupListener(this))
			    			.setNegativeButton("取消", new CancelJoinQqGroupListener(this))
			    			.setCancelable(false);
		    		dialog.show();
		    		// 记录今天第一次显示
		    		MyApplication.getInstance().editor.putString("showAddQqTeamModify", getCurrentDate());
		        	// commit() writes synchronously on the UI thread; the date is saved straight
		        	// after show(), so the prompt counts as shown whichever button is pressed.
		        	MyApplication.getInstance().editor.commit();
		        }
			}
			
			// As with option rows, the first bind of a fresh end row plays a sound, marks the item
			// and posts EndPostTask once.
			if (!items.get(position).itemSelectState && ((ReadStoryActivity)context).bookManager.status == 1) {
				if (((ReadStoryActivity)context).bookManager != null && ((ReadStoryActivity)context).bookManager.soundOn) {
					SoundHelper.getInstance(context).play(R.raw.st, context);
				}
				items.get(position).itemSelectState = true;
				if (animatedTextView != null) {
					// 可能因为在非正常加载刷新的开始，导致出现空指针
					animatedTextView.post(new EndPostTask(this));
				}
			}
		}
		return convertView;
	}
	
	/**
	 * 获取当前日期
	 * @return
	 */
    public String getCurrentDate() {
		// Formats the current time in the device's default time zone as a four-digit year,
		// two-digit month and two-digit day joined by hyphens; this string is what the daily
		// prompt check compares against.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(System.currentTimeMillis());
		return sdf.format(date);
    }
	
    /**
     * 通过 QQ 打开加群页面
     * @param key
     * @return 是否成功打开
     */
	public boolean joinQqGroup(String key) {
		// The key is appended as-is to a URL that is already percent-encoded, so it must contain
		// only characters that need no encoding.
		Intent intent = new Intent();
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		// startActivity throws ActivityNotFoundException when no installed app handles the URI;
		// that case and any other exception return false instead of propagating.
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 打开章节
	 * @param chapter
	 * @param item
	 */
	public void openChapter(int chapter, BookItem item) {
		// Indexes outside 0 to selects.length - 1 are ignored without notice: with three selects,
		// chapter 3 or -1 does nothing.
		if (chapter >= 0 && chapter < item.selects.length) {
			((ReadStoryActivity)context).onChapterReached(chapter, item);
		}
	}
	
	/**
	 * 实现按钮点击后的状态改变
	 * @param button
	 * @param normal
	 * @param pressed
	 */
	public void setTouchBackground(View button, Drawable normal, Drawable pressed) {
		// The listener is given pressed before normal, the reverse of this method's parameter
		// order.
		button.setOnTouchListener(new TouchBackgroundListener(this, pressed, normal));
	}

	/** 实现背景和阅读样式的加载 */
	public Drawable loadDrawable(String path, int imgId) {
		try {
			// With a loaded style the image is decoded from path and imgId is ignored; otherwise
			// imgId selects a bundled resource, and an id of 0 returns null.
			if (readStyle != null && readStyle.styleLoaded) {
				// 图片加载
				Bitmap imageBitmap = FileUtil.decodeBitmap(path);
				// getNinePatchChunk returns null for an ordinary image and isNinePatchChunk(null)
				// is false, so plain images become a BitmapDrawable; the empty Rect gives a
				// nine-patch zero padding.
				byte[] chunk = imageBitmap.getNinePatchChunk();
				// 如果缓冲字节是点九的
				if (NinePatch.isNinePatchChunk(chunk)) {
					return new NinePatchDrawable(context.getResources(), imageBitmap, chunk, new Rect(), null);
				} else {
					return new BitmapDrawable(imageBitmap);
				}
			} else {
				if (imgId != 0) {
					return context.getResources().getDrawable(imgId);
				} else {
					return null;
				}
			}
		} catch (Exception e) {
			// Any exception while decoding or wrapping the image is printed and turned into null,
			// which both the constructor and getView treat as the signal to fall back to bundled
			// art.
			e.printStackTrace();
			return null;
		}
	}
	
	public void setBackgroundSafe(View view, Drawable drawable) {
		// A null drawable leaves the current background in place, so a recycled view keeps
		// whatever background its previous row set.
		if (drawable != null) {
			// Clearing first makes the next call apply the drawable even when the view already
			// holds that same instance, since setting an identical background returns early.
			view.setBackgroundDrawable(null);
			view.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Caches every child of the shared row layout; buttonItems is rebuilt for option rows on each
	 * bind and keeps its old contents for other types, whose branches do not read it.
	 */
	static class ViewHolder {
		LinearLayout selectLayout, oneLayout, twoLayout, threeLayout, threeThreeLayout, threeHalfLayout, fourLayout;
		LinearLayout restartChapterLayout, endLayout, endRestartLayout, qqGroupLayout;
		TextView button11, button12, button13, button21, button22, button31, button32, button41;
		TextView chapterTopText, chapterBottomText, contentText, restartChapterButton, restartTopText, restartBottomText;
		TextView restartCancelText, endRestartText, endRestartDownText, qqText, qqGroupButton;
		RelativeLayout chapterLayout, contentLayout, pauseLayout;
		ImageView chapterFirstImage, chapterLastImage, lightningImage, progressImage;
		ImageView restartRightArrow, restartArrow, restartLeftArrow, endDownArrow, endLeftArrow, qqIcon;
		ButtonItem[] buttonItems;
	}
}

/*
 * Feeds a list view in which each BookItem becomes one of eight row kinds, which getItemViewType
 * picks from the item's showState and its number of choices: a text passage, a row of one to four
 * choice buttons, a loading animation, or one of two single-button rows. The constructors pick the
 * button backgrounds once, either from image files named by a custom BookStyleRead or from
 * built-in drawables, and getView reuses those shared drawables on every bind. Tapping a choice
 * goes through openChapter to the host activity, so the context must be a ReadStoryActivity.
 * setBackgroundSafely applies backgrounds, and setPressedDrawables swaps them while a button is
 * touched.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.read.ReadStoryActivity;
import com.book.data.BookItem;
import com.book.data.BookStyleRead;
import com.utils.DensityUtil;
import com.utils.FileUtil;

import java.util.ArrayList;

public class BookItemAdapter extends BaseAdapter {

    private static final String TAG = BookItemAdapter.class.getSimpleName();
    /**
     * The list passed to a constructor, stored by reference and public, so changes made through
     * either reference show in later getCount and getView calls; a null list reports no rows.
     */
    public ArrayList<BookItem> items;
    Context context;
    /**
     * Starts as a fresh default style; only the four-argument constructor can replace it, and only
     * with a style whose customStyle flag is set. Every later customStyle check, including the one
     * inside loadDrawable, reads this field.
     */
    private BookStyleRead styleRead = new BookStyleRead();
    /**
     * Backgrounds for choice buttons, filled once by a constructor. As getView uses them, first is
     * a button's normal look, middle its pressed look and last the look of a button that was not
     * chosen. Single, pressed and locked play the same three roles for the last button of an odd
     * count. The single-button rows of types 6 and 7 also use first.
     */
    private Drawable firstBackground = null;
    private Drawable middleBackground = null;
    private Drawable lastBackground = null;
    private Drawable singleBackground = null;
    private Drawable pressedBackground = null;
    private Drawable lockedBackground = null;
    private Drawable restartBackground = null;
    /**
     * Padding in pixels for the text passage row, converted by the constructors from 20 dp on the
     * left, top and right and 10 dp at the bottom.
     */
    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;
    /**
     * Text size for the passage row; both constructors overwrite this default with their argument.
     */
    private int textSize = 18;
    private LayoutInflater inflater;

    /**
     * Forwards a chosen option only when its index lies within the item's selects array; a
     * negative or too large index is dropped without notice. The cast requires the adapter's
     * context to be a ReadStoryActivity.
     */
    public void openChapter(int position, BookItem bookItem) {
        if (position >= 0 && position < bookItem.selects.length) {
            ((ReadStoryActivity) context).onChapterReached(position, bookItem);
        }
    }

    // Swaps the background to the pressed drawable while the view is touched
    public void setPressedDrawables(View view, final Drawable first, final Drawable pressed) {
        // Each call replaces any earlier touch listener on the view. Returning false on every
        // event leaves it unconsumed, so the click listener set in getView still fires when the
        // finger lifts.
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setBackgroundSafely(v, pressed);
                        return false;
                    case MotionEvent.ACTION_UP:
                        setBackgroundSafely(v, first);
                        return false;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Keeps the default style, so the choice between file images and built-in drawables depends on
     * that default instance's customStyle value.
     */
    public BookItemAdapter(Context context, ArrayList<BookItem> items, int textSize) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.paddingLeft = this.paddingRight = DensityUtil.dip2px(this.context, 20.0f);
        this.paddingTop = DensityUtil.dip2px(this.context, 20.0f);
        this.paddingBottom = DensityUtil.dip2px(this.context, 10.0f);

        if (styleRead != null && styleRead.customStyle) {
            // Inside this branch a custom style is always active, so loadDrawable decodes the file
            // path and never uses its second argument.
            firstBackground = loadDrawable(styleRead.optionBgPath, 2130837615);
            middleBackground = loadDrawable(styleRead.optionPressedBgPath, 2130837613);
            lastBackground = loadDrawable(styleRead.optionUnselectedBgPath, 2130837610);
            singleBackground = loadDrawable(styleRead.singleOptionBgPath, 2130837616);
            pressedBackground = loadDrawable(styleRead.singleOptionPressedBgPath, 2130837614);
            lockedBackground = loadDrawable(styleRead.singleOptionUnselectedBgPath, 2130837611);
            restartBackground = loadDrawable(styleRead.contentBgPath, 2130837864);
        } else {
            // Built-in drawables loaded directly by the same ids that the custom branch passes as
            // fallbacks.
            firstBackground = this.context.getResources().getDrawable(2130837615);
            middleBackground = this.context.getResources().getDrawable(2130837613);
            lastBackground = this.context.getResources().getDrawable(2130837610);
            singleBackground = this.context.getResources().getDrawable(2130837616);
            pressedBackground = this.context.getResources().getDrawable(2130837614);
            lockedBackground = this.context.getResources().getDrawable(2130837611);
            restartBackground = this.context.getResources().getDrawable(2130837864);
        }
        this.textSize = textSize;
    }

    /**
     * Takes a style as well; a null style, or one without customStyle, leaves the default style in
     * place and loads the built-in drawables.
     */
    public BookItemAdapter(Context context, ArrayList<BookItem> items, int textSize, BookStyleRead styleRead) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.paddingLeft = this.paddingRight = DensityUtil.dip2px(this.context, 20.0f);
        this.paddingTop = DensityUtil.dip2px(this.context, 20.0f);
        this.paddingBottom = DensityUtil.dip2px(this.context, 10.0f);

        if (styleRead != null && styleRead.customStyle) {
            // Must run before the loadDrawable calls below, because loadDrawable tests this field
            // rather than the parameter; if it ran later, loadDrawable would check the default
            // style instead.
            this.styleRead = styleRead;
            firstBackground = loadDrawable(styleRead.optionBgPath, 2130837615);
            middleBackground = loadDrawable(styleRead.optionPressedBgPath, 2130837613);
            lastBackground = loadDrawable(styleRead.optionUnselectedBgPath, 2130837610);
            singleBackground = loadDrawable(styleRead.singleOptionBgPath, 2130837616);
            pressedBackground = loadDrawable(styleRead.singleOptionPressedBgPath, 2130837614);
            lockedBackground = loadDrawable(styleRead.singleOptionUnselectedBgPath, 2130837611);
            restartBackground = loadDrawable(styleRead.contentBgPath, 2130837864);
        } else {
            firstBackground = this.context.getResources().getDrawable(2130837615);
            middleBackground = this.context.getResources().getDrawable(2130837613);
            lastBackground = this.context.getResources().getDrawable(2130837610);
            singleBackground = this.context.getResources().getDrawable(2130837616);
            pressedBackground = this.context.getResources().getDrawable(2130837614);
            lockedBackground = this.context.getResources().getDrawable(2130837611);
            restartBackground = this.context.getResources().getDrawable(2130837864);
        }
        this.textSize = textSize;
    }


    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view shows nothing rather than calling
        // getView.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null instead of throwing.
        return items != null && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps an item to a row kind: showState 1 gives 0 (text passage), 2 with one to four
        // selects gives that count, 100 gives 5 (loading), 3 gives 6 and 4 gives 7. For example an
        // item with showState 2 and three selects gets type 3 and the three-button layout. States
        // not listed reach BaseAdapter, which returns 0.
        switch (items.get(position).showState) {
            case 1:
                return 0;
            case 2:
                if (items.get(position).selects.length == 1)
                    return 1;
                else if (items.get(position).selects.length == 2)
                    return 2;
                else if (items.get(position).selects.length == 3)
                    return 3;
                else if (items.get(position).selects.length == 4)
                    return 4;
            case 100:
                return 5;
            case 3:
                return 6;
            case 4:
                return 7;

        }
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must be one more than the largest type getItemViewType returns, 7, because the list view
        // keeps one recycle pool per type index.
        return 8;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Works in two phases: when convertView is null it inflates the layout for this item's
        // type and caches the child views in a ViewHolder tag; it then always rebinds every shown
        // field from the item, because a recycled row still shows what the previous item of the
        // same type set.
        final BookItem bookItem = items.get(position);
        int type = getItemViewType(position);
        ViewHolder holder = null;
        // The list view hands back only rows built for the same type, so the holder from the tag
        // has the fields this type's branch below expects.
        if (convertView == null) {
            holder = new ViewHolder();
            if (type == 0) {
                convertView = inflater.inflate(R.layout.item_picture, null);
                holder.bottomLayout = (RelativeLayout) convertView.findViewById(R.id.layout_bottom);
                holder.contentText = (TextView) convertView.findViewById(R.id.text_content);
            } else if (type == 1) {
                convertView = inflater.inflate(R.layout.item_select_one, null);
                holder.optionOne = (TextView) convertView.findViewById(R.id.select_one);
                // The array keeps the buttons in order one to four, so index i in the binding loop
                // is also the index into the item's selects and option names.
                holder.options = new TextView[]{holder.optionOne};
            } else if (type == 2) {
                convertView = inflater.inflate(R.layout.item_select_two, null);
                holder.optionOne = (TextView) convertView.findViewById(R.id.select_one);
                holder.optionTwo = (TextView) convertView.findViewById(R.id.select_two);
                holder.options = new TextView[]{holder.optionOne, holder.optionTwo};
            } else if (type == 3) {
                convertView = inflater.inflate(R.layout.item_select_three, null);
                holder.optionOne = (TextView) convertView.findViewById(R.id.select_one);
                holder.optionTwo = (TextView) convertView.findViewById(R.id.select_two);
                holder.optionThree = (TextView) convertView.findViewById(R.id.select_three);
                holder.options = new TextView[]{holder.optionOne, holder.optionTwo, holder.optionThree};
            } else if (type == 4) {
                convertView = inflater.inflate(R.layout.item_select_four, null);
                holder.optionOne = (TextView) convertView.findViewById(R.id.select_one);
                holder.optionTwo = (TextView) convertView.findViewById(R.id.select_two);
                holder.optionThree = (TextView) convertView.findViewById(R.id.select_three);
                holder.optionFour = (TextView) convertView.findViewById(R.id.select_four);
                holder.options = new TextView[]{holder.optionOne, holder.optionTwo, holder.optionThree, holder.optionFour};
            } else if (type == 5) {
                convertView = inflater.inflate(R.layout.item_updata, null);
                holder.loadingLayout = (RelativeLayout) convertView.findViewById(R.id.updata);
                holder.loadingImage = (ImageView) convertView.findViewById(R.id.updata_pic);
            } else if (type == 6) {
                convertView = inflater.inflate(R.layout.item_error, null);
                // Types 6 and 7 have a single button held in optionOne; their options array stays
                // null.
                holder.optionOne = (TextView) convertView.findViewById(R.id.select_one);
            } else if (type == 7) {
                convertView = inflater.inflate(R.layout.item_dlerror, null);
                holder.optionOne = (TextView) convertView.findViewById(R.id.select_one);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (type == 0) {
            // With a custom style this reads and decodes the content image file on each bind;
            // otherwise it fetches the built-in drawable.
            Drawable d = null;
            if (styleRead != null && styleRead.customStyle) {
                d = loadDrawable(styleRead.contentBgPath, 2130837864);
            } else {
                d = context.getResources().getDrawable(2130837864);
            }
            setBackgroundSafely(holder.contentText, d);
            holder.contentText.setText(bookItem.context);
            holder.contentText.setTextSize(textSize);

            if (styleRead != null && styleRead.customStyle) {
                // Color.parseColor accepts strings such as #RRGGBB and throws
                // IllegalArgumentException on one it cannot parse; without a custom style the text
                // is opaque dark gray.
                holder.contentText.setTextColor(Color.parseColor(styleRead.contentTextColor));
            } else {
                holder.contentText.setTextColor(0xFF323232);
            }
            // Set after the background, because assigning a background can replace the view's
            // padding with the drawable's own padding.
            holder.contentText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        } else if (type == 1 || type == 2 || type == 3 || type == 4) {
            // With an odd number of options the last one spans the whole row
            int singleOPIndex = -1;
            // For example three options give 3 % 2 = 1 and singleOPIndex 2, so the third button
            // takes the single, pressed and locked backgrounds; two or four options leave it at -1
            // and every button uses the first, middle and last backgrounds.
            if (holder.options.length % 2 == 1) {
                singleOPIndex = holder.options.length - 1;
            }
            for (int i = 0; i < holder.options.length; i++) {
                // The button's layout padding is read before any background is set and written
                // back afterwards, since a padded background such as a nine-patch can overwrite
                // it.
                int paddingBottom = holder.options[i].getPaddingBottom();
                int paddingTop = holder.options[i].getPaddingTop();
                int paddingRight = holder.options[i].getPaddingRight();
                int paddingLeft = holder.options[i].getPaddingLeft();

                // An option of -1 marks an item with no choice made yet: every button gets its
                // normal background plus the pressed swap. Otherwise the chosen index keeps the
                // normal background and the rest get the not-chosen look. Text color is the same
                // in all three branches.
                if (bookItem.option == -1) {

                    if (styleRead != null && styleRead.customStyle) {
                        holder.options[i].setTextColor(Color.parseColor(styleRead.optionTextColor));
                    } else {
                        holder.options[i].setTextColor(0xFFFFFFFF);
                    }

                    if (singleOPIndex != -1 && i == singleOPIndex) {
                        setBackgroundSafely(holder.options[i], singleBackground);
                        setPressedDrawables(holder.options[i], singleBackground, pressedBackground);
                    } else {
                        setBackgroundSafely(holder.options[i], firstBackground);
                        setPressedDrawables(holder.options[i], firstBackground, middleBackground);
                    }
                    holder.options[i].setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                } else {
                    if (i == bookItem.option) {

                        if (styleRead != null && styleRead.customStyle) {
                            holder.options[i].setTextColor(Color.parseColor(styleRead.optionTextColor));
                        } else {
                            holder.options[i].setTextColor(0xFFFFFFFF);
                        }

                        if (singleOPIndex != -1 && i == singleOPIndex) {
                            setBackgroundSafely(holder.options[i], singleBackground);
                        } else {
                            setBackgroundSafely(holder.options[i], firstBackground);
                        }
                        holder.options[i].setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    } else {

                        if (styleRead != null && styleRead.customStyle) {
                            holder.options[i].setTextColor(Color.parseColor(styleRead.optionTextColor));
                        } else {
                            holder.options[i].setTextColor(0xFFFFFFFF);
                        }

                        if (singleOPIndex != -1 && i == singleOPIndex) {
                            setBackgroundSafely(holder.options[i], lockedBackground);
                        } else {
                            setBackgroundSafely(holder.options[i], lastBackground);
                        }
                        holder.options[i].setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    }
                }
                // Names are indexed by the same i, so selectsOptionName must have at least as many
                // entries as selects. A name longer than 20 characters drops to 12 sp, any other
                // gets 15 sp; a 25-character name is shown at 12.
                holder.options[i].setText(bookItem.selectsOptionName[i]);
                if (bookItem.selectsOptionName[i].length() > 20) {
                    holder.options[i].setTextSize(12.0f);
                } else {
                    holder.options[i].setTextSize(15.0f);
                }

                // Copied to a final local because an anonymous listener can only capture
                // effectively final values; each button reports its own index to openChapter, even
                // after a choice was made.
                final int index = i;
                holder.options[i].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openChapter(index, bookItem);
                    }
                });
                // A recycled row may still carry the pressed-swap listener from an earlier
                // unanswered item, so it is removed once a choice exists; clicks still reach
                // openChapter.
                if (bookItem.option != -1) {
                    holder.options[i].setOnTouchListener(null);
                }
            }
        } else if (type == 5) {
            // The cast requires the loading image's layout to give it an AnimationDrawable
            // background.
            AnimationDrawable anim = (AnimationDrawable) holder.loadingImage.getBackground();
            anim.start();
        } else if (type == 6) {
            // Shows the item's own text on the normal choice background; tapping it only shows a
            // short toast and never calls openChapter.
            setBackgroundSafely(holder.optionOne, firstBackground);
            holder.optionOne.setText(bookItem.context);

            if (styleRead != null && styleRead.customStyle) {
                holder.optionOne.setTextColor(Color.parseColor(styleRead.optionTextColor));
            } else {
                holder.optionOne.setTextColor(0xFFFFFFFF);
            }
            holder.optionOne.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "????????????????????????~", Toast.LENGTH_SHORT).show();
                }

            });
        } else if (type == 7) {
            // Same as type 6 except that the label is a fixed string rather than the item's text.
            setBackgroundSafely(holder.optionOne, firstBackground);
            holder.optionOne.setText("\u91cd\u65b0\u5f00\u59cb");
            if (styleRead != null && styleRead.customStyle) {
                holder.optionOne.setTextColor(Color.parseColor(styleRead.optionTextColor));
            } else {
                holder.optionOne.setTextColor(0xFFFFFFFF);
            }
            holder.optionOne.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "????????????????????????~", Toast.LENGTH_SHORT).show();
                }

            });
        }
        return convertView;
    }

    /**
     * With a custom style it decodes the file at filePath and wraps it as a NinePatchDrawable when
     * the bitmap carries nine-patch chunk data, so it stretches by its marked regions, or as a
     * plain BitmapDrawable otherwise; packDrawable is ignored then. Without a custom style it
     * loads packDrawable from resources, and a value of 0 yields null, which setBackgroundSafely
     * skips.
     */
    public Drawable loadDrawable(String filePath, int packDrawable) {
        Drawable d = null;
        if (styleRead != null && styleRead.customStyle) {
            Bitmap bitmap = FileUtil.readBitmap(filePath);
            byte[] chunk = bitmap.getNinePatchChunk();
            boolean result = NinePatch.isNinePatchChunk(chunk);
            if (result) {
                d = new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
            } else {
                d = new BitmapDrawable(bitmap);
            }
        } else {
            if (packDrawable != 0) {
                d = context.getResources().getDrawable(packDrawable);
            }
        }
        return d;
    }

    /**
     * A null drawable leaves the current background as it is. Clearing first means a view that
     * already holds this same drawable instance still goes through a full reassignment, instead of
     * the early return View takes for an unchanged background.
     */
    public void setBackgroundSafely(View view, Drawable d) {
        if (d != null) {
            view.setBackgroundDrawable(null);
            view.setBackgroundDrawable(d);
        }
    }

    /**
     * Caches the child views of one inflated row so rebinding avoids findViewById; only the fields
     * used by the row's type are set, and options is filled only for the choice types 1 to 4.
     */
    static class ViewHolder {
        RelativeLayout bottomLayout;
        TextView contentText;
        ImageView loadingImage;
        RelativeLayout loadingLayout;
        TextView optionOne;
        TextView optionTwo;
        TextView optionThree;
        TextView optionFour;
        TextView[] options;
    }
}

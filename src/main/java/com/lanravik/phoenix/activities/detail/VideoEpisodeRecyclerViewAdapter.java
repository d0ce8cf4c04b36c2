/*
 * Binds a list of EpisodeItemData to a paged RecyclerView, with one centered TextView 57dp high
 * per episode, and tracks one selected episode whose view is drawn in the selected state.
 * mSelectedPos holds the index into the item list. The click handler turns the adapter's layout
 * position into that index by subtracting one, and adds one back when it asks for a redraw, so
 * selection and redraw stay in step. Clicking a new episode redraws the old and new rows, then
 * forwards the click with the row's list index.
 */
package com.lanravik.phoenix.activities.detail;

import android.content.Context;
import android.content.res.ColorStateList;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravik.phoenix.R;
import com.lanravik.phoenix.activities.base.PagedRecyclerViewAdapter;
import com.lanravik.phoenix.data.EpisodeItemData;
import com.lanravik.phoenix.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class VideoEpisodeRecyclerViewAdapter extends PagedRecyclerViewAdapter<EpisodeItemData> {

    /**
     * Index of the selected episode in mItemList, or -1 when none is selected. It is compared
     * directly against the position passed to setItemData.
     */
    private int mSelectedPos;

    public VideoEpisodeRecyclerViewAdapter(Context context) {
        this(context, -1);
    }

    public VideoEpisodeRecyclerViewAdapter(Context context, int selectedPosition) {
        super();
        mContext = context;
        setData(new ArrayList<EpisodeItemData>(), selectedPosition);
    }

    /**
     * Replaces the items and the selection together. A null list, or a selection beyond
     * data.size(), resets the selection to -1 before the base class takes the list.
     */
    public void setData(List<EpisodeItemData> data, int selectedPosition) {
        if(data != null && selectedPosition <= data.size()) {
            mSelectedPos = selectedPosition;
        } else {
            mSelectedPos = -1;
        }
        super.setData(data);
    }

    @Override
    public void setData(List<EpisodeItemData> data) {
        // A plain data update always clears any selection.
        setData(data, -1);
    }

    @Override
    protected void setItemData(ViewItem holder, int position) {
        if(holder.getView() instanceof TextView) {
            TextView textView = (TextView) holder.getView();
            textView.setText(mItemList.get(position).name);
            // The selected state is what switches the view to the selected text color and
            // background state.
            textView.setSelected(mSelectedPos == position);
            // The tag carries the list index that the click handler passes to
            // mOnItemClickListener.
            textView.setTag(position);
        }
    }

    @Override
    protected View getItemViewHolder(ViewGroup parent, int viewType) {
        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        UIHelper.dip2px(mContext, 57.0F));
        TextView textView = new TextView(mContext);
        textView.setLayoutParams(layoutParams);
        textView.setBackground(mContext.getResources().getDrawable(R.drawable.tag_bg));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(12);
        textView.setPadding(8, 0, 8, 0);
        ColorStateList list = ContextCompat.getColorStateList(
                mContext, R.color.item_text_selected_color);
        textView.setTextColor(list);
        return textView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 2 is a regular episode item
        if(viewType == TYPE_NORMAL) {
            TextView textView = (TextView) getItemViewHolder(parent, viewType);
            return new EpisodeViewHolder(textView);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    public class EpisodeViewHolder extends ViewItem {
        public EpisodeViewHolder(TextView v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Layout position minus one gives the list index; for example, the row at
                    // layout position 3 is episode index 2.
                    int newPos = getLayoutPosition() - 1;
                    // Clicking the episode that is already selected does nothing, and the
                    // item-click listener does not fire.
                    if(newPos != mSelectedPos) {
                        if(mSelectedPos >= 0) {
                            // Redraws the previously selected row so it loses its selected state.
                            notifyItemChanged(mSelectedPos + 1);
                        }
                        mSelectedPos = newPos;
                        notifyItemChanged(mSelectedPos + 1);
                        if(mOnItemClickListener != null && view.getTag() != null) {
                            mOnItemClickListener.onItemClick(view, (Integer) view.getTag());
                        }
                    }
                }
            });
        }

    }
}

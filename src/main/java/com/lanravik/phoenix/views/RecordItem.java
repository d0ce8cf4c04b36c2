/*
 * Row view for a saved history or favorite record: it inflates item_record, shows the record's
 * icon, title and URL, and offers a selection checkbox and an edit button for edit mode. Clicks go
 * to an EditItemListener. A row click reports the bound record only outside edit mode, and the
 * edit button passes the record. The checkbox flips the record's selected flag and reports the new
 * value. A setData overload must run before the checkbox can be clicked, since its handler reads
 * the bound record without a null check.
 */
package com.lanravik.phoenix.views;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravik.phoenix.R;
import com.lanravik.phoenix.database.FavorRecord;
import com.lanravik.phoenix.database.HistoryRecord;
import com.lanravik.phoenix.widget.EditItemListener;
import com.lanravik.phoenix.widget.EditableListData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordItem extends LinearLayout {
    private static final Logger LOG = LoggerFactory.getLogger(RecordItem.class);

    private ImageView mIcon;
    private TextView mTitleView;
    private TextView mUrlView;
    private ImageView mEditBtn;
    private CheckBox mCheckBox;
    private boolean mEditable;
    /**
     * Record bound by the last setData call, held as EditableListData for either record type; it
     * is null until the first bind and is passed as is to the listener.
     */
    private EditableListData mData;
    private EditItemListener mListener;

    public RecordItem(@NonNull Context context) {
        this(context, null);
    }

    public RecordItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attachToRoot true makes the layout's views children of this row, which is
        // what lets initViews find them by id.
        LayoutInflater.from(getContext()).inflate(R.layout.item_record, this, true);
        initViews();
    }

    public EditableListData getData(){return mData;}

    public void setListener(EditItemListener listener) {
        mListener = listener;
    }

    private void initViews(){
        mIcon = findViewById(R.id.iv_icon);
        mTitleView = findViewById(R.id.tv_title);
        mUrlView = findViewById(R.id.tv_url);
        mEditBtn = findViewById(R.id.btn_edit);

        mEditBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onEditItemClick(mData);
                }
            }
        });

        mCheckBox = findViewById(R.id.checkbox);

        mCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reported value comes from the record's flag, not the checkbox; the two stay
                // in step because setData sets the box from the same flag.
                mData.setSelected(!mData.getSelected());
                if (mListener != null) {
                    mListener.setItemCheck(mData.getSelected());
                }
            }
        });

        // Starts outside edit mode; with animate false only the checkbox is hidden, and the edit
        // button keeps its layout visibility.
        setEditable(false, false);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mEditable) {
                    if (mListener != null) {
                        mListener.onItemClick(mData);
                    }
                }
            }
        });
    }

    public void setEditable(boolean editable, boolean animate) {
        mEditable = editable;
        if(mCheckBox != null) {
            setEditableUI(animate);
        }
    }

    private void setEditableUI(boolean animate) {
        mCheckBox.setVisibility(mEditable ? VISIBLE : GONE);
        // The edit button's visibility changes only on animated calls, so setEditable(x, false)
        // leaves it as it was.
        if (animate) {
            mEditBtn.setVisibility(mEditable ? VISIBLE : GONE);
        }
    }

    public void setData(HistoryRecord data) {
        mTitleView.setText(data.title);
        mUrlView.setText(data.url);
        // Checked state comes from the record on every bind, so a reused row shows this record's
        // selection rather than the previous one's.
        mCheckBox.setChecked(data.getSelected());
        mIcon.setImageBitmap(data.getIcon());
        mData = data;
    }

    public void setData(FavorRecord data) {
        mTitleView.setText(data.title);
        mUrlView.setText(data.url);
        mCheckBox.setChecked(data.getSelected());
        mIcon.setImageBitmap(data.getIcon());
        mData = data;
        LOG.debug("setData: data = {}, favor data = {}, is selected = {}, icon = {}",
                mData.hashCode(), data.hashCode(), data.getSelected(), data.icon);
    }

}

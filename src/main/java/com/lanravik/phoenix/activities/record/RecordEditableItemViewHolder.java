package com.lanravik.phoenix.activities.record;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A plain holder; adapters reach the row through itemView and cast it.
 */
public class RecordEditableItemViewHolder extends RecyclerView.ViewHolder {

    public RecordEditableItemViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}

/*
 * Plain holder that only stores the row view. Both adapters bind their rows through
 * holder.itemView.
 */
package com.lanravik.phoenix.activities.record;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class RecordEditableItemViewHolder extends RecyclerView.ViewHolder {

    public RecordEditableItemViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}

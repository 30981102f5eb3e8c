/*
 * Shows each picked media item as a rounded thumbnail with a close icon, and tapping that icon
 * removes the item from the adapter's list.
 */
package com.vellador.mianfyqgq.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calbevik.common.util.ImageLoaderManager;
import com.luck.picture.lib.entity.LocalMedia;
import com.vellador.mianfyqgq.R;

import java.util.List;

public class FeedbackAdapter extends BaseQuickAdapter<LocalMedia, BaseViewHolder> {

    public FeedbackAdapter(List<LocalMedia> listData) {
        super(R.layout.item_feedback_layout, listData);

    }

    @Override
    protected void convert(BaseViewHolder holder, LocalMedia setData) {
        ImageView imgSet = holder.getView(R.id.img_set);
        ImageView imgClose = holder.getView(R.id.img_close);

        // Loads the image from the item's real path, with corner radius 10.
        ImageLoaderManager.loadRoundImage(getContext(), setData.getRealPath(), imgSet, 10);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes by item rather than by position, so the right entry goes even after
                // earlier removals have shifted rows.
                remove(setData);
            }
        });

    }
}

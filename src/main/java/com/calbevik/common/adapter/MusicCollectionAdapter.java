/*
 * List adapter for MusicData rows. Each row shows the track name in tv_title and uses the entry's
 * resource id as the icon in iv_icon.
 */
package com.calbevik.common.adapter;

import com.calbevik.common.R;
import com.calbevik.common.model.MusicData;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class MusicCollectionAdapter extends BaseQuickAdapter<MusicData, BaseViewHolder> {

    public MusicCollectionAdapter(List<MusicData> data) {
        // The base adapter inflates this one layout for every row.
        super(R.layout.music_fragment_list_1, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, MusicData item) {
        holder.setText(R.id.tv_title, item.getMusicName());
        holder.setImageResource(R.id.iv_icon, item.getResId());
    }
}

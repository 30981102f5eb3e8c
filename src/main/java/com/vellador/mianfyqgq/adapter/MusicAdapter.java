/*
 * Binds one music row: name, duration and a rank counted from 1. The where mode picks which of the
 * rank, the picture and the download icon are visible. The constructors differ only in which of
 * the mode and the flag they store, and each records the list size it was given.
 */
package com.vellador.mianfyqgq.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.vellador.mianfyqgq.R;
import com.vellador.mianfyqgq.model.MusicDetailData;

import java.util.List;
import java.util.Objects;

public class MusicAdapter extends BaseQuickAdapter<MusicDetailData, BaseViewHolder> {

    /**
     * Compared with Objects.equals, so null is allowed; a null or unknown value matches no branch
     * in convert and leaves each view's visibility as it is.
     */
    private String where;
    private boolean isShowATNativeAd = true;
    private int length;

    public MusicAdapter(List<MusicDetailData> listData) {
        super(R.layout.music_list_item, listData);
        // A null list leaves length at 0.
        if (listData != null) length = listData.size();
    }

    public MusicAdapter(List<MusicDetailData> listData, String where) {
        super(R.layout.music_list_item, listData);
        this.where = where;
        if (listData != null) length = listData.size();
    }


    public MusicAdapter(List<MusicDetailData> listData, String where, boolean isShowATNativeAd) {
        super(R.layout.music_list_item, listData);
        this.where = where;
        if (listData != null) length = listData.size();
        this.isShowATNativeAd = isShowATNativeAd;
    }

    /**
     * Rank subtracts the header count from the layout position. For example, with one header, the
     * row at layout position 1 is data item 0 and shows "1", and position 4 shows "4". The rank
     * text is set even when the mode hides its view.
     */
    @Override
    protected void convert(BaseViewHolder holder, MusicDetailData listData) {
        ImageView iv_local_profile = holder.getView(R.id.iv_local_profile);
        // setGone(id, true) hides the view. "picture" is the only mode that loads getPictureUrl
        // into the image. "collection" and "local" make the image view visible but load nothing
        // into it here.
        if (Objects.equals(where, "picture")) {
            holder.setGone(R.id.song_list_index, true);
            holder.setGone(R.id.iv_local_profile, false);
            Glide.with(getContext()).load(listData.getPictureUrl()).into(iv_local_profile);
        } else if (Objects.equals(where, "index")) {
            holder.setGone(R.id.song_list_index, false);
            holder.setGone(R.id.iv_local_profile, true);
        } else if (Objects.equals(where, "collection")) {
            holder.setGone(R.id.song_list_index, true);//排行数据
            holder.setGone(R.id.iv_local_profile, false);//图片
            holder.setGone(R.id.iv_download_icon, true);//下载按钮
        } else if (Objects.equals(where, "local")) {
            holder.setGone(R.id.song_list_index, true);//排行数据
            holder.setGone(R.id.iv_local_profile, false);//图片
            holder.setGone(R.id.iv_download_icon, true);//下载按钮
        }

        // The row's rank is its position in the list, counted from 1.
        holder.setText(R.id.song_list_index, holder.getLayoutPosition() - getHeaderLayoutCount() + 1 + "");
        // Name and duration are set in every mode.
        holder.setText(R.id.song_list_name, listData.getName());
        holder.setText(R.id.song_list_long, listData.getMp3Time());
    }
}

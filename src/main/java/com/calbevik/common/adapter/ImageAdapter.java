/*
 * Binds each Integer in the banner's list as a drawable resource id on the holder's ImageView. The
 * list goes straight to the banner library's base adapter.
 */
package com.calbevik.common.adapter;

import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

/**
 * Banner of mipmap resource ids.
 */
public class ImageAdapter extends BannerImageAdapter<Integer> {

    public ImageAdapter(List<Integer> data) {
        super(data);
    }

    @Override
    public void onBindView(BannerImageHolder holder, Integer data, int position, int size) {
        holder.imageView.setImageResource(data);
    }
}

/*
 * Shows a list of saved songs chosen by the "title" extra: the collection, download or history
 * rows of MusicDetailData, read from the LitePal database. The title is shown in the header, and
 * matching rows fill a vertical MusicAdapter list. The empty-state picture stays visible when no
 * rows match or when the title is none of the three. An interstitial ad is requested when the
 * screen opens, and the back icon acts like the back key.
 */
package com.vellador.mianfyqgq.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calbevik.common.ad.myinterface.IntersititialAdListener;
import com.calbevik.common.ad.util.InterstitialAdUtil;
import com.calbevik.common.base.BaseActivity;
import com.vellador.mianfyqgq.R;
import com.vellador.mianfyqgq.adapter.MusicAdapter;
import com.vellador.mianfyqgq.model.MusicDetailData;

import java.util.List;
import java.util.Objects;

import org.litepal.LitePal;

public class MineFragmentActivity extends BaseActivity {

    private RecyclerView rvList;
    private ImageView ivBack;
    private ImageView ivNoHistoryPicture;
    private TextView tvTitle;

    private List<MusicDetailData> musicCollectionList;
    private MusicAdapter adapter;
    @Override
    protected void setView() {
        rvList = fvbi(R.id.rv_list);
        ivBack = fvbi(R.id.iv_back);
        ivNoHistoryPicture = fvbi(R.id.no_history_picture);
        tvTitle = fvbi(R.id.tv_title);
    }

    @Override
    protected void setData() {
        // Objects.equals also covers a missing title, which then matches no branch and leaves only
        // the empty-state picture.
        String title = getIntent().getStringExtra("title");
        tvTitle.setText(title);
        if (Objects.equals(title, "我的收藏")) {
            // Each branch queries one flag column for the value "1". All three use the adapter's
            // "collection" mode, so the lists differ only in their rows.
            musicCollectionList = LitePal.where("isCollection = ?", "1").find(MusicDetailData.class);
            // The list is shown only when at least one row comes back; otherwise the empty picture
            // and the list keep the visibility set in the layout.
            if (musicCollectionList.size() > 0) {
                ivNoHistoryPicture.setVisibility(View.GONE);
                adapter = new MusicAdapter(musicCollectionList, "collection");
                rvList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                rvList.setAdapter(adapter);
                rvList.setVisibility(View.VISIBLE);
            }
        } else if (Objects.equals(title, "我的下载")){
            musicCollectionList = LitePal.where("isDownload = ?", "1").find(MusicDetailData.class);
            if (musicCollectionList.size() > 0) {
                ivNoHistoryPicture.setVisibility(View.GONE);
                adapter = new MusicAdapter(musicCollectionList, "collection");
                rvList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                rvList.setAdapter(adapter);
                rvList.setVisibility(View.VISIBLE);
            }
        } else if (Objects.equals(title, "历史记录")) {
            musicCollectionList = LitePal.where("isHistory = ?", "1").find(MusicDetailData.class);
            if (musicCollectionList.size() > 0) {
                ivNoHistoryPicture.setVisibility(View.GONE);
                adapter = new MusicAdapter(musicCollectionList, "collection");
                rvList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                rvList.setAdapter(adapter);
                rvList.setVisibility(View.VISIBLE);
            }
        }

        // Requested each time the screen opens, and shown as soon as it loads.
        InterstitialAdUtil.getInstance().loadAd(this, "插屏", new IntersititialAdListener() {
            @Override
            public void adLoaded() {
                InterstitialAdUtil.getInstance().showInterstitialFullAd();
            }
            @Override
            public void adLoadFail() {
            }

            @Override
            public void adClose() {

            }
        });
    }

    @Override
    protected void setClick() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_mine_fragment_child;
    }

    /**
     * This screen has no splash ad: both ids are null and isShowAd returns false.
     */
    @Override
    protected String getPlacementId() {
        return null;
    }

    @Override
    protected String getScenarioId() {
        return null;
    }

    @Override
    protected boolean isShowAd() {
        return false;
    }
}

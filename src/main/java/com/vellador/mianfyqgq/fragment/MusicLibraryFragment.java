/*
 * Builds a music library home screen from two stacked layouts: a main page with a four-image
 * banner, a horizontal row of five collections and two vertical lists of six songs each, and a
 * child page that lists every song in musicList. The songs are the LitePal rows of type "1",
 * loaded and shuffled in initAdapter. Tapping a collection, either "all" link or a category icon
 * hides the main page, requests an interstitial ad, reshuffles musicList and shows it in
 * rvChildList under a new title. Tapping any song plays it through MusicService.MusicControl,
 * flags it as history, saves it and opens SecondMusicPlayActivity. initView must run before
 * initData, because initBanner fills banner_data there, and initData must run before any click,
 * because it sets musicList.
 */
package com.vellador.mianfyqgq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calbevik.common.ad.myinterface.IntersititialAdListener;
import com.calbevik.common.ad.util.InterstitialAdUtil;
import com.calbevik.common.adapter.MusicCollectionAdapter;
import com.calbevik.common.base.BaseFragment;
import com.calbevik.common.model.MusicData;
import com.vellador.mianfyqgq.R;
import com.vellador.mianfyqgq.activity.MainActivity;
import com.vellador.mianfyqgq.activity.MineFragmentActivity;
import com.vellador.mianfyqgq.activity.SecondMusicPlayActivity;
import com.vellador.mianfyqgq.adapter.MusicAdapter;
import com.vellador.mianfyqgq.model.MusicDetailData;
import com.vellador.mianfyqgq.service.MusicService;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.LitePal;

/**
 * Switches between the parent layout and the childOne layout by visibility, and isSecond records
 * which of them is showing.
 */
public class MusicLibraryFragment extends BaseFragment {

    private Banner banner;
    /**
     * Drawable resource ids, one per banner page in display order, so a banner click position 0..3
     * indexes this list.
     */
    private List<Integer> banner_data;
    /**
     * rvList2 shows data3 and rvList3 shows data2, as wired at the end of initAdapter.
     */
    private RecyclerView rvList1, rvList2,rvList3;
    /**
     * adapter1 is replaced by a new instance each time the child page opens; adapter2 and adapter3
     * are built once in initAdapter.
     */
    private MusicAdapter adapter1,adapter2,adapter3;
    private TextView toAll1,toAll2,tvChildTitle;
    private RecyclerView rvChildList;
    /**
     * Exactly one of these two is visible after any handler runs; every handler that changes them
     * also sets isSecond to match.
     */
    private LinearLayout parent,childOne;
    /**
     * True while childOne is shown; onBackPressed reads it to decide whether to consume the back
     * press.
     */
    private boolean isSecond = false;
    /**
     * Null after the no-argument constructor until setMusicControl runs or a song tap fetches it
     * from MainActivity.
     */
    public MusicService.MusicControl musicControl;
    private ImageView ivChildFragmentBack,ivHotMusic,ivPureMusic,ivPhb,ivPop,iconHistory;
    /**
     * Static, so it is shared by every instance of this fragment and keeps the last tapped song
     * after the fragment is gone.
     */
    public static MusicDetailData currentMusicData;
    /**
     * Null until initAdapter runs; the child-page handlers shuffle and display this list directly.
     */
    List<MusicDetailData> musicList;
    /**
     * Returns the song from the most recent tap, or null if no song has been tapped yet.
     */
    public static MusicDetailData getCurrentMusicDetailData(){
        return currentMusicData;
    }
    @Override
    public Boolean onBackPressed() {
        // From the child page it restores the main page and returns true, so the caller treats the
        // back press as handled; on the main page it returns false and lets the caller handle it.
        if (isSecond){
            parent.setVisibility(View.VISIBLE);
            childOne.setVisibility(View.GONE);
            isSecond = false;
            return true;
        }else {
            return false;
        }
    }

    /**
     * Keeps the given controller; passing null is allowed, since a song tap looks the controller
     * up on MainActivity when this field is null.
     */
    public MusicLibraryFragment(MusicService.MusicControl musicControl) {
        this.musicControl = musicControl;
    }

    /** For the system, which re-creates the fragment with no arguments. */
    public MusicLibraryFragment() {
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_music_library;
    }

    @Override
    protected void initView() {
        banner = fvbi(R.id.banner);
        rvList1 = fvbi(R.id.lv_1);
        rvList2 = fvbi(R.id.lv_2);
        rvList3 = fvbi(R.id.lv_3);
        toAll1 = fvbi(R.id.tv_btn_toAll_1);
        toAll2 = fvbi(R.id.tv_btn_toAll_2);
        rvChildList = fvbi(R.id.rv_child_list);
        parent = fvbi(R.id.ll_parent_fragment);
        childOne = fvbi(R.id.ll_child_1);
        ivChildFragmentBack = fvbi(R.id.iv_child_fragment_back);
        tvChildTitle = fvbi(R.id.tv_child_fragment_title);
        ivHotMusic = fvbi(R.id.iv_hot_music);
        ivPureMusic = fvbi(R.id.iv_pure_music);
        ivPhb = fvbi(R.id.iv_paihangbang);
        ivPop = fvbi(R.id.iv_pop);
        iconHistory = fvbi(R.id.iv_icon_library_history);
        // Fills banner_data here, because initData hands that list to the banner adapter.
        initBanner();
    }

    @Override
    protected void initData() {
        // Runs first so musicList and the three song lists exist before any click handler can read
        // them.
        initAdapter();
        banner.setAdapter(new BannerImageAdapter<Integer>(banner_data) {
                    @Override
                    public void onBindView(BannerImageHolder holder, Integer data, int position, int size) {
                        // Each item is a drawable resource id, so the image is set straight from
                        // the resource.
                        holder.imageView.setImageResource(data);
                    }
                });
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
                // Cases fall through on purpose; positions outside 0..3 log nothing
                switch (position){
                    case 0:
                        Log.d("TAG", "OnBannerClick: ");
                    case 1:
                        Log.d("TAG", "OnBannerClick: ");
                    case 2:
                        Log.d("TAG", "OnBannerClick: ");
                    case 3:
                        break;
                    default:
                        return;
                }
                // Reached for positions 0 through 3; with fall-through, position 0 logs four times
                // in all, position 2 logs twice and position 3 logs once.
                Log.d("TAG", "OnBannerClick: ");
            }
        });

    }

    @Override
    protected void initClick() {
        // Opens MineFragmentActivity with only a title in the bundle.
        iconHistory.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("title","历史记录");
            toClass(MineFragmentActivity.class,bundle);
        });
        // Every handler that opens the child page follows one pattern: show childOne, ask for an
        // interstitial ad, set the title, then rebuild the list from a reshuffled musicList.
        toAll1.setOnClickListener(view -> {
            isSecond = true;
            parent.setVisibility(View.GONE);
            childOne.setVisibility(View.VISIBLE);
            // The ad is shown only once loading finishes, so it may appear after the list is
            // already visible; a close or a failed load changes nothing.
            InterstitialAdUtil.getInstance().loadAd(getActivity(), "插屏", new IntersititialAdListener() {
                @Override
                public void adLoaded() {
                    InterstitialAdUtil.getInstance().showInterstitialFullAd();
                }

                @Override
                public void adClose() {

                }

                @Override
                public void adLoadFail() {

                }
            });
            tvChildTitle.setText("私人专属好歌");
            // data2 and data3 on the main page are copies, so shuffling musicList leaves them as shown.
            Collections.shuffle(musicList);
            // The adapter and its click listener get the same list object, so a tapped position
            // indexes the song that row shows.
            adapter1 = new MusicAdapter(musicList, "picture");
            setAdapterItemClick(adapter1,musicList);
            rvChildList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            rvChildList.setAdapter(adapter1);
        });
        // This handler and the one above set no background, so childOne keeps whatever background
        // the last category or collection handler gave it.
        toAll2.setOnClickListener(view -> {
            isSecond = true;
            parent.setVisibility(View.GONE);
            childOne.setVisibility(View.VISIBLE);
            InterstitialAdUtil.getInstance().loadAd(getActivity(), "插屏", new IntersititialAdListener() {
                @Override
                public void adLoaded() {
                    InterstitialAdUtil.getInstance().showInterstitialFullAd();
                }

                @Override
                public void adClose() {

                }

                @Override
                public void adLoadFail() {

                }
            });
            tvChildTitle.setText("热门好歌精选");
            Collections.shuffle(musicList);
            adapter1 = new MusicAdapter(musicList, "picture");
            setAdapterItemClick(adapter1,musicList);
            rvChildList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            rvChildList.setAdapter(adapter1);
        });
        // Unlike the "all" links, each category icon also sets childOne's background before
        // listing the songs.
        ivHotMusic.setOnClickListener(view -> {
            isSecond = true;
            parent.setVisibility(View.GONE);
            childOne.setVisibility(View.VISIBLE);
            InterstitialAdUtil.getInstance().loadAd(getActivity(), "插屏", new IntersititialAdListener() {
                @Override
                public void adLoaded() {
                    InterstitialAdUtil.getInstance().showInterstitialFullAd();
                }

                @Override
                public void adClose() {

                }

                @Override
                public void adLoadFail() {

                }
            });
            tvChildTitle.setText("热门音乐");
            childOne.setBackgroundResource(R.mipmap.hot_music_bg);
            Collections.shuffle(musicList);
            adapter1 = new MusicAdapter(musicList, "picture");
            setAdapterItemClick(adapter1,musicList);
            rvChildList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            rvChildList.setAdapter(adapter1);
        });
        ivPureMusic.setOnClickListener(view -> {
            isSecond = true;
            parent.setVisibility(View.GONE);
            childOne.setVisibility(View.VISIBLE);
            InterstitialAdUtil.getInstance().loadAd(getActivity(), "插屏", new IntersititialAdListener() {
                @Override
                public void adLoaded() {
                    InterstitialAdUtil.getInstance().showInterstitialFullAd();
                }

                @Override
                public void adClose() {

                }

                @Override
                public void adLoadFail() {

                }
            });
            tvChildTitle.setText("纯音乐");
            childOne.setBackgroundResource(R.mipmap.pure_music_bg);
            Collections.shuffle(musicList);
            adapter1 = new MusicAdapter(musicList, "picture");
            setAdapterItemClick(adapter1,musicList);
            rvChildList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            rvChildList.setAdapter(adapter1);
        });
        ivPhb.setOnClickListener(view -> {
            isSecond = true;
            parent.setVisibility(View.GONE);
            childOne.setVisibility(View.VISIBLE);
            InterstitialAdUtil.getInstance().loadAd(getActivity(), "插屏", new IntersititialAdListener() {
                @Override
                public void adLoaded() {
                    InterstitialAdUtil.getInstance().showInterstitialFullAd();
                }

                @Override
                public void adClose() {

                }

                @Override
                public void adLoadFail() {

                }
            });
            tvChildTitle.setText("排行榜");
            childOne.setBackgroundResource(R.mipmap.phb_music_bg);
            Collections.shuffle(musicList);
            adapter1 = new MusicAdapter(musicList, "picture");
            setAdapterItemClick(adapter1,musicList);
            rvChildList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            rvChildList.setAdapter(adapter1);
        });
        ivPop.setOnClickListener(view -> {
            isSecond = true;
            parent.setVisibility(View.GONE);
            childOne.setVisibility(View.VISIBLE);
            InterstitialAdUtil.getInstance().loadAd(getActivity(), "插屏", new IntersititialAdListener() {
                @Override
                public void adLoaded() {
                    InterstitialAdUtil.getInstance().showInterstitialFullAd();
                }

                @Override
                public void adClose() {

                }

                @Override
                public void adLoadFail() {

                }
            });
            tvChildTitle.setText("流行旋律");
            childOne.setBackgroundResource(R.mipmap.pop_music_bg);
            Collections.shuffle(musicList);
            adapter1 = new MusicAdapter(musicList, "picture");
            setAdapterItemClick(adapter1,musicList);
            rvChildList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            rvChildList.setAdapter(adapter1);
        });
        // Does the same as onBackPressed's child-page branch, so the back icon and the system back
        // press leave the same state.
        ivChildFragmentBack.setOnClickListener(view -> {
            parent.setVisibility(View.VISIBLE);
            childOne.setVisibility(View.GONE);
            isSecond = false;
        });

    }

    /**
     * Builds the five fixed collections for rvList1, then loads the songs from LitePal and fills
     * the two six-song lists.
     */
    private void initAdapter() {
        List<MusicData> data1 = new ArrayList<>();
        MusicData musicData1 = new MusicData();
        musicData1.setMusicName("OST唱尽宿命感");
        musicData1.setResId(R.mipmap.music_data_icon_list_1);
        data1.add(musicData1);
        MusicData musicData2 = new MusicData();
        musicData2.setMusicName("回忆杀歌曲");
        musicData2.setResId(R.mipmap.music_data_icon_list_2);
        data1.add(musicData2);
        MusicData musicData3 = new MusicData();
        musicData3.setMusicName("耳机党宝藏歌曲");
        musicData3.setResId(R.mipmap.music_data_icon_list_3);
        data1.add(musicData3);
        MusicData musicData4 = new MusicData();
        musicData4.setMusicName("英文歌酥麻了");
        musicData4.setResId(R.mipmap.music_data_icon_list_4);
        data1.add(musicData4);
        MusicData musicData5 = new MusicData();
        musicData5.setMusicName("民谣诗人");
        musicData5.setResId(R.mipmap.music_data_icon_list_5);
        data1.add(musicData5);
        MusicCollectionAdapter musicCollectionAdapter1 = new MusicCollectionAdapter(data1);
        rvList1.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        rvList1.setAdapter(musicCollectionAdapter1);
        // Each of the five collections opens the child page with its own title and background, but
        // all of them list the same reshuffled musicList.
        musicCollectionAdapter1.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                isSecond = true;
                parent.setVisibility(View.GONE);
                childOne.setVisibility(View.VISIBLE);
                InterstitialAdUtil.getInstance().loadAd(getActivity(), "插屏", new IntersititialAdListener() {
                    @Override
                    public void adLoaded() {
                        InterstitialAdUtil.getInstance().showInterstitialFullAd();
                    }

                    @Override
                    public void adClose() {

                    }

                    @Override
                    public void adLoadFail() {

                    }
                });
                // Positions 0 to 4 match the five items of data1, in order; any other position
                // would keep the previous title and background.
                switch (position){
                    case 0:
                        tvChildTitle.setText("OST唱尽宿命感");
                        childOne.setBackgroundResource(R.mipmap.hot_music_bg);
                        break;
                    case 1:
                        tvChildTitle.setText("回忆杀歌曲");
                        childOne.setBackgroundResource(R.mipmap.pure_music_bg);
                        break;
                    case 2:
                        tvChildTitle.setText("耳机党宝藏歌曲");
                        childOne.setBackgroundResource(R.mipmap.phb_music_bg);
                        break;
                    case 3:
                        tvChildTitle.setText("英文歌酥麻了");
                        childOne.setBackgroundResource(R.mipmap.pop_music_bg);
                        break;
                    case 4:
                        tvChildTitle.setText("民谣诗人");
                        childOne.setBackgroundResource(R.mipmap.hot_music_bg);
                        break;
                }
                // Shuffling the shared list here reorders musicList itself, which is the same list
                // the child page shows.
                Collections.shuffle(musicList);
                adapter1 = new MusicAdapter(musicList, "picture");
                setAdapterItemClick(adapter1,musicList);
                rvChildList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
                rvChildList.setAdapter(adapter1);
            }
        });
        // Loads every MusicDetailData row whose type column equals "1"; the order is then
        // randomized below.
        musicList = LitePal.where("type = ?","1").find(MusicDetailData.class);
        Collections.shuffle(musicList);
        // data2 and data3 are copies of musicList's items at indexes 2 through 7. This requires at
        // least 8 rows of type "1", or subList throws.
        List<MusicDetailData> data2 = new ArrayList<>(musicList.subList(2, 8));
        this.adapter2 = new MusicAdapter(data2, "picture",false);
        // data2, taken after the first shuffle, goes to rvList3.
        rvList3.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        rvList3.setAdapter(adapter2);
        setAdapterItemClick(adapter2,data2);
        // A second shuffle gives data3 its own songs; later shuffles in the click handlers leave
        // both copies as they are.
        Collections.shuffle(musicList);
        List<MusicDetailData> data3 = new ArrayList<>(musicList.subList(2, 8));
        this.adapter3 = new MusicAdapter(data3, "picture",false);
        // data3, taken after the second shuffle, goes to rvList2, so the two lists on the page are
        // filled in the reverse order of their field names.
        rvList2.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        rvList2.setAdapter(adapter3);
        setAdapterItemClick(adapter3,data3);
    }

    /**
     * Creates a new list of four banner images on each call, so calling it again replaces any
     * earlier banner data.
     */
    private void initBanner() {
        banner_data = new ArrayList<>();
        banner_data.add(R.mipmap.music_library_banner_1);
        banner_data.add(R.mipmap.music_library_banner_2);
        banner_data.add(R.mipmap.music_library_banner_3);
        banner_data.add(R.mipmap.music_library_banner_4);
    }
    /**
     * Lets the host supply the playback controller after construction, for example when the system
     * re-creates the fragment with no arguments.
     */
    public void setMusicControl(MusicService.MusicControl musicControl) {
        this.musicControl = musicControl;
    }
    /**
     * Binds taps on adapter to playback; list must be the same list the adapter displays, so that
     * position selects the song shown in that row.
     */
    private void setAdapterItemClick(MusicAdapter adapter,List<MusicDetailData> list) {
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Requires the host activity to be MainActivity; the cast fails for any other
                // host.
                if (musicControl == null){
                    musicControl =  ((MainActivity)getActivity()).musicControl;
                }
                // If no controller can be found, nothing plays and nothing is saved, but the play
                // screen below still opens.
                if (musicControl != null) {
                    musicControl.play(list.get(position).getMp3Url(),
                            list.get(position));
                    // Marks the song as played and writes the flag through the LitePal save on the
                    // same object; the tapped item is also stored as currentMusicData.
                    list.get(position).setIsHistory(1);
                    currentMusicData = list.get(position);
                    list.get(position).save();
                    ((MainActivity)getActivity()).musicPlayControl(1, list.get(position));
                }
                // The tapped song goes to the play screen as a Serializable extra under
                // "currentPlaying".
                Intent intent = new Intent(getActivity(), SecondMusicPlayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("currentPlaying",list.get(position));
                intent.putExtras(bundle);
                // The activity starts this request, so the result with request code 1 goes to the
                // host activity's onActivityResult and not to this fragment's.
                getActivity().startActivityForResult(intent,1);
            }
        });
    }

}

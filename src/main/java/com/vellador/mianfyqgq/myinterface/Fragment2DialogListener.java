/*
 * Callback for passing one music item, or a list with its starting index.
 */
package com.vellador.mianfyqgq.myinterface;

import com.vellador.mianfyqgq.model.MusicDetailData;

import java.util.List;

public interface Fragment2DialogListener {
    void getMusicData(MusicDetailData musicDetailData);
    void getNextMusicList(List<MusicDetailData> musicList, int musicIndex);
}

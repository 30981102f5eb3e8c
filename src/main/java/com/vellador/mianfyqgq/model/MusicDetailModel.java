/*
 * Result wrapper from the common net package carrying a list of MusicDetailData.
 */
package com.vellador.mianfyqgq.model;

import com.calbevik.common.net.ResultBase;

import java.util.List;

public class MusicDetailModel extends ResultBase<List<MusicDetailData>> {
}

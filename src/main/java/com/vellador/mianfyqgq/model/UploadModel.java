/*
 * Result wrapper from the common net package carrying one UploadData payload.
 */
package com.vellador.mianfyqgq.model;

import com.calbevik.common.net.ResultBase;

public class UploadModel extends ResultBase<UploadData> {
}

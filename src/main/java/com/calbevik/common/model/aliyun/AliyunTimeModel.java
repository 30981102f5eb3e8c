/*
 * Response wrapper whose data is a list of AliyunTime entries.
 */
package com.calbevik.common.model.aliyun;

import com.calbevik.common.net.ResultBase;

import java.util.List;

public class AliyunTimeModel extends ResultBase<List<AliyunTime>> {
}

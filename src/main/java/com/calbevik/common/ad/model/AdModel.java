/*
 * Response wrapper whose data is the list of ad config entries.
 */
package com.calbevik.common.ad.model;

import com.calbevik.common.net.ResultBase;

import java.util.List;

public class AdModel extends ResultBase<List<AdData>> {
}

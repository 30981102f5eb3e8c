/*
 * Response wrapper whose data is a single PromoteWebData.
 */
package com.calbevik.common.model.promote;

import com.calbevik.common.net.ResultBase;

public class PromoteModel extends ResultBase<PromoteWebData> {
}

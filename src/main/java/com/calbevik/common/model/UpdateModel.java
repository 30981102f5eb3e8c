/*
 * Response wrapper whose data is one UpdateData.
 */
package com.calbevik.common.model;

import com.calbevik.common.net.ResultBase;

public class UpdateModel extends ResultBase<UpdateData> {
}

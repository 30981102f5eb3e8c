/*
 * Unwraps a ResultBase answer to its data. The result is null for a null model or any code but
 * 200, so one null check covers failures and empty successes.
 */
package com.calbevik.common.net;

import android.content.Context;

public class ConvertUtil<M extends ResultBase<D>, D> {
    private Context context;

    public ConvertUtil(Context context) {
        this.context = context;
    }

    /**
     * The data of a successful answer (code 200), else null.
     */
    public D convert(M model) {
        if (model != null && model.getCode() == 200) {
            return model.getData();
        }
        return null;
    }
}

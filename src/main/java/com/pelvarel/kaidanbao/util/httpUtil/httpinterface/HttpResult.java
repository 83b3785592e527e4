/*
 * Callback pair for one request: the reply text on success, or the error text otherwise.
 */
package com.pelvarel.kaidanbao.util.httpUtil.httpinterface;

import org.json.JSONException;

public interface HttpResult {
    void onSuccess(String result) throws JSONException;

    void onFailed(String error);
}

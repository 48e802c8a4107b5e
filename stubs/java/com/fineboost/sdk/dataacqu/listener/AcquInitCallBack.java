// Stand-in for the YF data agent (not served): the result of YFDataAgent.init.
package com.fineboost.sdk.dataacqu.listener;

public interface AcquInitCallBack {
    void onInitSuccess();

    void onInitFailed(String errorMsg);
}

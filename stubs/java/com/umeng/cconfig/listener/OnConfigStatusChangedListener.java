// Stand-in for Umeng remote config's status listener (com.umeng.cconfig), which is not served.
package com.umeng.cconfig.listener;

public interface OnConfigStatusChangedListener {
    void onFetchComplete();

    void onActiveComplete();
}

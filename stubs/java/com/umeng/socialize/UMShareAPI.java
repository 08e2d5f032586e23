package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the share SDK's UMShareAPI, which no registry here serves. The app passes it the
 * results its screens receive; sharing goes through Android's share sheet (see ShareAction), which
 * sends no result back, so there is nothing to finish.
 */
public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

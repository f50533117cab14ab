// Stand-in for the WeChat open SDK: the API object for talking to the WeChat app.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    /** Whether the request reached the WeChat app. */
    boolean sendReq(BaseReq req);
}

/*
 * Holds a type code next to two lists of native express ad objects, one from the com.bytedance
 * open ad SDK and one from the com.qq ads SDK. Nothing in the class checks the type or ties it to
 * either list. Both lists stay null until their setters run.
 */
package com.alvavia.cointrade.bean;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.NativeExpressADView;
import java.util.List;

public class ADGain {
    private int type;
    /**
     * Stored by reference and not copied, so changes the caller makes to the list show up here.
     */
    private List<TTNativeExpressAd> csjAds;
    private List<NativeExpressADView> txADList;

    public ADGain() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<TTNativeExpressAd> getCsjAds() {
        return csjAds;
    }

    public void setCsjAds(List<TTNativeExpressAd> csjAds) {
        this.csjAds = csjAds;
    }

    public List<NativeExpressADView> getTxADList() {
        return txADList;
    }

    public void setTxADList(List<NativeExpressADView> txADList) {
        this.txADList = txADList;
    }
}

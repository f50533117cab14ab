// Stand-in for the pull-to-refresh library (pull.refresh.view.control): the app's refresh handler.
package pull.refresh.view.control;

import android.view.View;

public interface PtrHandler {
    /** Whether a pull down may start now, e.g. the content is scrolled to its top. */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}

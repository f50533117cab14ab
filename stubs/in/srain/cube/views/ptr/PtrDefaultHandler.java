// Stand-in for the pull-to-refresh library ultra-ptr (in.srain.cube.views.ptr): the usual "may pull"
// check.
package in.srain.cube.views.ptr;

import android.view.View;
import android.widget.AbsListView;

public class PtrDefaultHandler {

    /** True when content is scrolled to its top, so pulling down cannot scroll it any further. */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        if (content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            return list.getChildCount() == 0
                    || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        return !content.canScrollVertically(-1);
    }
}

// Stand-in for the pull-to-refresh library (pull.refresh.view.control): the usual "may pull"
// check.
package pull.refresh.view.control;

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

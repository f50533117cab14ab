// Stand-in for the pull-to-refresh library (pull.refresh.view.control): how far the content is
// pulled down, and the header's height.
package pull.refresh.view.control;

public class PtrIndicator {
    int currentPosY;
    int headerHeight;

    public int getCurrentPosY() {
        return currentPosY;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }
}

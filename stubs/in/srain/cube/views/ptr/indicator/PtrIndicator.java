// Stand-in for the pull-to-refresh library ultra-ptr (in.srain.cube.views.ptr): how far the content is
// pulled down, and the header's height.
package in.srain.cube.views.ptr.indicator;

public class PtrIndicator {
    public int currentPosY;
    public int headerHeight;

    public int getCurrentPosY() {
        return currentPosY;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }
}

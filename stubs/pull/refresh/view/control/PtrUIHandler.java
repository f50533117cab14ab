// Stand-in for the pull-to-refresh library (pull.refresh.view.control): a view following the
// refresh states (usually the header).
package pull.refresh.view.control;

public interface PtrUIHandler {
    /** Back to the start: nothing pulled. */
    void onUIReset(PtrFrameLayout frame);

    /** A pull has started. */
    void onUIRefreshPrepare(PtrFrameLayout frame);

    void onUIRefreshBegin(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame);

    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}

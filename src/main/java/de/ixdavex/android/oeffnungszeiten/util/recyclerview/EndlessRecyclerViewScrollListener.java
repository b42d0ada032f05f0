package de.ixdavex.android.oeffnungszeiten.util.recyclerview;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Calls onLoadMore once the last visible item comes within visibleThreshold items of the end. It
 * starts in the loading state, so nothing loads until setIsLoading(false) is called.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    // Number of items left below the last visible one before more data is requested
    private int visibleThreshold = 5;
    // True if we are still waiting for the data to finish loading
    private boolean loading = true;
    RecyclerView.LayoutManager mLayoutManager;

    private boolean isEndReached = false;

    public EndlessRecyclerViewScrollListener(GridLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        // Grids scale the threshold by span count, so 5 items with 3 spans gives 15.
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    public EndlessRecyclerViewScrollListener(StaggeredGridLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    /**
     * Returns the highest position across all spans; an empty array gives 0.
     */
    public int getLastVisibleItem(int[] lastVisibleItemPositions) {
        int maxSize = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i];
            }
            else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i];
            }
        }
        return maxSize;
    }

    @Override public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = mLayoutManager.getItemCount();

        int lastVisibleItemPosition = 0;
        if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastVisibleItemPositions =
                ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(null);
            // get maximum element within the list
            lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions);
        } else if (mLayoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition =
                ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        } else if (mLayoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition =
                ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        }

        // If it isn't currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && !isEndReached && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            // With 40 items, last visible 36 and threshold 5, 41 > 40 triggers a load. This fires
            // on every scroll event until setIsLoading(true) is called.
            onLoadMore(totalItemCount);
        }
    }

    // Defines the process for actually loading more data
    public abstract void onLoadMore(int totalItemsCount);

    public void setIsLoading(boolean pIsLoading) {
        loading = pIsLoading;
    }

    /**
     * While true, no further loads are requested until it is set back to false.
     */
    public void setEndReached(boolean pEndReached) {
        isEndReached = pEndReached;
    }
}

/*
 * Stand-in for the Cast client's media queue: the item ids of the client's media session, their
 * positions, a cache of fetched items, the ids still to fetch, and a count of change
 * notifications.
 */
package remote;

import android.util.LruCache;
import android.util.SparseIntArray;

import castmedia.MediaStatus;
import castmedia.QueueItem;
import util.LogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class QueueState {
    public final RemoteClient client;
    public final LogHelper logger = new LogHelper("MediaQueue");
    public final LruCache<Integer, QueueItem> itemCache = new LruCache<>(20);
    public final ArrayList<Integer> pendingFetch = new ArrayList<>();
    public final SparseIntArray itemIndex = new SparseIntArray();
    public final Set<Object> callbacks = new HashSet<>();
    public ArrayList<Integer> itemIds = new ArrayList<>();
    public long mediaSessionId;
    public int openChanges;
    public int updates;

    public QueueState(RemoteClient client) {
        this.client = client;
    }

    public long currentSessionId() {
        MediaStatus status = client.getMediaStatus();
        return status == null ? 0L : status.mediaSessionId;
    }

    public void reset() {
        notifyWillChange();
        itemIds = new ArrayList<>();
        itemIndex.clear();
        itemCache.evictAll();
        pendingFetch.clear();
        notifyChanged();
    }

    public void reload() {
        reset();
        requestItems();
    }

    public void rebuildIndex() {
        itemIndex.clear();
        for (int i = 0; i < itemIds.size(); i++) {
            itemIndex.put(itemIds.get(i), i);
        }
    }

    // Ids whose item is not cached wait in pendingFetch until the items arrive.
    public void requestItems() {
        for (Integer id : itemIds) {
            if (itemCache.get(id) == null && !pendingFetch.contains(id)) {
                pendingFetch.add(id);
            }
        }
    }

    public void notifyWillChange() {
        openChanges++;
    }

    public void notifyChanged() {
        openChanges--;
    }

    public void notifyItemsUpdated() {
        updates++;
    }
}

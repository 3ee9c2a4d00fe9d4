/*
 * Routes media-client and session callbacks to one of four kinds of receiver, fixed by the
 * constructor that built the instance. Kind 0 feeds playback status into a CastSessionController,
 * kind 1 records status and media events in a CastSession's analytics tracker, kind 2 keeps a
 * QueueState's id list, id-to-position index and item cache in step with queue messages, and kind
 * 3 refreshes a MediaCallback. Each public method switches on kind and casts target to match, so
 * every other kind falls through to a plain return. The methods ending in NoOp and the other empty
 * final methods do nothing for any kind.
 */
package app.fenvarex.tv;

import android.util.Log;
import android.util.SparseIntArray;

import com.google.android.gms.internal.cast.L1;
import com.google.android.gms.internal.cast.L_2;
import com.google.android.gms.internal.cast.M;
import com.google.android.gms.internal.cast.n2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import castmedia.MediaStatus;
import castmedia.QueueItem;
import compat.Casts;
import controller.MediaCallback;
import remote.QueueState;
import remote.RemoteClient;
import session.CastSession;
import util.LogHelper;
import util.QueueUtils;

public final class StateDispatcher {
    // 0: CastSessionController, 1: CastSession, 2: QueueState, 3: MediaCallback
    public final int kind;
    /**
     * Must hold the type that matches kind, because every method casts it without checking. The
     * constructors for kinds 1 to 3 reject null, but the kind 0 constructor stores its argument
     * unchecked.
     */
    public final Object target;

    public StateDispatcher(final CastSessionController castSessionController) {
        this.kind = 0;
        this.target = castSessionController;
    }

    public void onSessionStarted() {
        // Only kind 3 reacts, by refreshing its MediaCallback; onStop, onPlayerPrepared and
        // onDisconnected follow the same pattern.
        switch (kind) {
            case 3:
                ((MediaCallback) target).refresh();
                return;
            default:
                return;
        }
    }

    public final void onReady() {
    }

    public void onStop() {
        switch (kind) {
            case 3:
                ((MediaCallback) target).refresh();
                return;
            default:
                return;
        }
    }

    public final void onResume() {
    }

    public void onPlayerPrepared() {
        switch (kind) {
            case 3:
                ((MediaCallback) target).refresh();
                return;
            default:
                return;
        }
    }

    public final void onPlayerReleased() {
    }

    public void onDisconnected() {
        switch (kind) {
            case 3:
                ((MediaCallback) target).refresh();
                return;
            default:
                return;
        }
    }

    public final void onMetadataChanged() {
    }

    public final void onPlaybackStateChanged() {
        switch (kind) {
            case 0: {
                CastSessionController controller = (CastSessionController) target;
                RemoteClient client = controller.remoteMediaClient;
                if (client != null) {
                    // The position is cached first, so an idle message sent below reports where
                    // playback stood at this update.
                    controller.lastPosition = client.getApproximatePosition();
                    // Player state 1 with idle reason 4 is reported as a "playback" error;
                    // reportError forwards only the first error until its flag is reset.
                    if (client.getPlayerState() == 1 && client.getIdleReason() == 4) {
                        controller.reportError("playback");
                    }
                    // idleReported latches so an idle message is sent once per stop; any player
                    // state other than 1 clears it. For states 2, then 1 with reason 1, then 1
                    // with reason 1 again, then 2, then 1 with reason 1, two idle messages go out.
                    // State 1 with any other reason neither sends nor clears.
                    if (client.getPlayerState() == 1 && client.getIdleReason() == 1) {
                        if (!controller.idleReported) {
                            controller.idleReported = true;
                            controller.sendState(controller.lastPosition, "idle", null);
                        }
                    } else if (client.getPlayerState() != 1) {
                        controller.idleReported = false;
                    }
                }
                return;
            }
            case 1: {
                CastSession session = (CastSession) target;
                RemoteClient client = session.remoteClient;
                MediaStatus status;
                if (client != null) {
                    status = client.getMediaStatus();
                } else {
                    status = null;
                }
                // Analytics is skipped when there is no remote client, because the status is then
                // null.
                n2 analytics = session.analytics;
                if (analytics != null && status != null) {
                    com.google.android.gms.internal.cast.a_2 tracker = analytics.a.d();
                    com.google.android.gms.internal.cast.p_2 statusInfo = new com.google.android.gms.internal.cast.p_2(status);
                    L1 entry = new L1();
                    entry.c = statusInfo.a;
                    entry.a = System.currentTimeMillis();
                    L1 current = tracker.m;
                    // The new status entry replaces tracker.m unless the current entry has c equal
                    // to 2, in which case the existing entry is kept.
                    if (current == null || current.c != 2) {
                        entry.b = tracker.h;
                        tracker.m = entry;
                    }
                }
                return;
            }
            case 2: {
                QueueState queue = (QueueState) target;
                long sessionId = queue.currentSessionId();
                // A changed media session id empties the queue. It is reloaded only for a nonzero
                // id, so switching to id 0 leaves it empty.
                if (sessionId != queue.mediaSessionId) {
                    queue.mediaSessionId = sessionId;
                    queue.reset();
                    if (queue.mediaSessionId != 0L) {
                        queue.reload();
                    }
                }
                return;
            }
            default:
                ((MediaCallback) target).refresh();
                return;
        }
    }

    public void onMediaEvent(String eventName, long currentPositionMillis, int eventCode, long remainingDurationMillis, long lastUpdateTimeMillis) {
        switch (kind) {
            case 1: {
                // Only kind 1 records media events: the event values go into an L_2, which is
                // wrapped in an M tagged with tracker.h and appended to tracker.d.
                n2 analytics = ((CastSession) target).analytics;
                if (analytics != null) {
                    com.google.android.gms.internal.cast.a_2 tracker = analytics.a.d();
                    L_2 event = new L_2(eventName);
                    event.b = currentPositionMillis;
                    event.c = eventCode;
                    event.d = remainingDurationMillis;
                    event.e = lastUpdateTimeMillis;
                    M record = new M(event);
                    record.f = tracker.h;
                    tracker.d.add(record);
                }
                return;
            }
            default:
                return;
        }
    }

    public final void onMediaEventLogged(String eventName, long currentPositionMillis, int eventCode, long remainingDurationMillis, long lastUpdateTimeMillis) {
    }

    public void onItemsChanged(int[] itemIds) {
        switch (kind) {
            case 2: {
                ArrayList list = QueueUtils.toList(itemIds);
                QueueState queue = (QueueState) target;
                // Nothing happens when the incoming ids equal the current list. Otherwise cached
                // items and pending fetches are dropped, because they belong to the old list.
                if (!queue.itemIds.equals(list)) {
                    queue.notifyWillChange();
                    queue.itemCache.evictAll();
                    queue.pendingFetch.clear();
                    queue.itemIds = list;
                    // itemIndex maps item ids to list positions, so it must be rebuilt after every
                    // change to itemIds and before anything reads it.
                    queue.rebuildIndex();
                    queue.requestItems();
                    queue.notifyChanged();
                }
                return;
            }
            default:
                return;
        }
    }

    public final void onItemsChangedNoOp(int[] itemIds) {
    }

    public void onItemsInserted(int[] itemIds, int beforeItemId) {
        switch (kind) {
            case 2: {
                int position;
                // A beforeItemId of 0 appends at the end. For ids [5, 7, 9], inserting [8] before
                // 9 finds position 2 and gives [5, 7, 8, 9].
                if (beforeItemId == 0) {
                    position = ((QueueState) target).itemIds.size();
                } else {
                    QueueState queue = (QueueState) target;
                    position = queue.itemIndex.get(beforeItemId, -1);
                    // An unknown anchor id means local state is out of step, so the whole queue is
                    // reloaded instead of guessing a position.
                    if (position == -1) {
                        queue.reload();
                        return;
                    }
                }
                QueueState queue = (QueueState) target;
                // notifyWillChange and notifyChanged bracket every edit in this class, so
                // listeners see a matched pair around each change.
                queue.notifyWillChange();
                queue.itemIds.addAll(position, QueueUtils.toList(itemIds));
                queue.rebuildIndex();
                Set callbacks = queue.callbacks;
                synchronized (callbacks) {
                    Iterator iterator = callbacks.iterator();
                    while (iterator.hasNext()) {
                        Casts.checkCast(iterator.next());
                    }
                }
                queue.notifyChanged();
                return;
            }
            default:
                return;
        }
    }

    public final void onItemsInsertedNoOp(int[] itemIds, int beforeItemId) {
    }

    public void onItemsRemoved(int[] itemIds) {
        switch (kind) {
            case 2: {
                ArrayList list = new ArrayList<>();
                QueueState queue = (QueueState) target;
                for (int i = 0; i < itemIds.length; i++) {
                    int itemId = itemIds[i];
                    queue.itemCache.remove(itemId);
                    // Each removed id has its cached item evicted first. If any id has no known
                    // position, the method reloads and returns, and evictions already made stay in
                    // place.
                    int index = queue.itemIndex.get(itemId, -1);
                    if (index == -1) {
                        queue.reload();
                        return;
                    }
                    list.add(Integer.valueOf(index));
                }
                // Positions are sorted ascending before the updated notification is sent.
                Collections.sort(list);
                queue.notifyWillChange();
                QueueUtils.toArray(list);
                queue.notifyItemsUpdated();
                queue.notifyChanged();
                return;
            }
            default:
                return;
        }
    }

    public final void onItemsRemovedNoOp(int[] itemIds) {
    }

    public void onItemsRemovedBatch(int[] itemIds) {
        switch (kind) {
            case 2: {
                ArrayList list = new ArrayList<>();
                for (int i = 0; i < itemIds.length; i++) {
                    int itemId = itemIds[i];
                    QueueState queue = (QueueState) target;
                    queue.itemCache.remove(itemId);
                    SparseIntArray itemIndex = queue.itemIndex;
                    int index = itemIndex.get(itemId, -1);
                    if (index == -1) {
                        queue.reload();
                        return;
                    }
                    // Each id is also deleted from itemIndex as it is found. An unknown id midway
                    // stops the loop and reloads, leaving earlier deletions in place.
                    itemIndex.delete(itemId);
                    list.add(Integer.valueOf(index));
                }
                // An empty input array leaves the list unchanged and sends no notifications.
                if (!list.isEmpty()) {
                    Collections.sort(list);
                    QueueState queue = (QueueState) target;
                    queue.notifyWillChange();
                    // For [5, 7, 9], removing [7] collects position 1 and leaves [5, 9], and
                    // rebuildIndex then moves 9 to position 1.
                    queue.itemIds.removeAll(QueueUtils.toList(itemIds));
                    queue.rebuildIndex();
                    QueueUtils.toArray(list);
                    Set callbacks = queue.callbacks;
                    synchronized (callbacks) {
                        Iterator iterator = callbacks.iterator();
                        while (iterator.hasNext()) {
                            Casts.checkCast(iterator.next());
                        }
                    }
                    queue.notifyChanged();
                }
                return;
            }
            default:
                return;
        }
    }

    public final void onItemsRemovedBatchNoOp(int[] itemIds) {
    }

    public void onItemsUpdated(QueueItem[] items) {
        switch (kind) {
            case 2: {
                // A set is used so that an id appearing twice in items contributes a single
                // position.
                HashSet set = new HashSet<>();
                QueueState queue = (QueueState) target;
                ArrayList pending = queue.pendingFetch;
                pending.clear();
                SparseIntArray itemIndex = queue.itemIndex;
                for (int i = 0; i < items.length; i++) {
                    QueueItem item = items[i];
                    int itemId = item.itemId;
                    // Each item is cached before its position is checked, so an item with an
                    // unknown id still stays in the cache when the reload begins.
                    queue.itemCache.put(itemId, item);
                    int index = itemIndex.get(itemId, -1);
                    if (index == -1) {
                        queue.reload();
                        return;
                    }
                    set.add(index);
                }
                for (Integer pendingId : (ArrayList<Integer>) pending) {
                    int index = itemIndex.get(pendingId.intValue(), -1);
                    if (index != -1) {
                        set.add(index);
                    }
                }
                pending.clear();
                ArrayList list = new ArrayList<>(set);
                Collections.sort(list);
                queue.notifyWillChange();
                QueueUtils.toArray(list);
                queue.notifyItemsUpdated();
                queue.notifyChanged();
                return;
            }
            default:
                return;
        }
    }

    public final void onItemsUpdatedNoOp(QueueItem[] items) {
    }

    public void onItemsMoved(ArrayList itemIds, ArrayList movedItemIds, int beforeItemId) {
        switch (this.kind) {
            case 2: {
                ArrayList indexes = new ArrayList<>();
                if (beforeItemId == 0) {
                    ((QueueState) target).itemIds.size();
                } else if (movedItemIds.isEmpty()) {
                    // An empty moved-ids list is logged as a warning, but the new order below is
                    // still applied.
                    QueueState queue = (QueueState) target;
                    Object[] args = new Object[0];
                    LogHelper logger = queue.logger;
                    Log.w(logger.tag,
                            logger.format("Received a Queue Reordered message with an empty reordered items IDs list.", args));
                } else {
                    SparseIntArray itemIndex = ((QueueState) target).itemIndex;
                    if (itemIndex.get(beforeItemId, -1) == -1) {
                        itemIndex.get(((Integer) movedItemIds.get(0)).intValue(), -1);
                    }
                }
                // Every moved id must already have a position; one unknown id triggers a full
                // reload and skips the reorder.
                for (Integer movedId : (ArrayList<Integer>) movedItemIds) {
                    int itemId = movedId;
                    QueueState queue = (QueueState) target;
                    int index = queue.itemIndex.get(itemId, -1);
                    if (index == -1) {
                        queue.reload();
                        return;
                    }
                    indexes.add(Integer.valueOf(index));
                }
                QueueState queue = (QueueState) target;
                queue.notifyWillChange();
                // The caller's list becomes the queue order directly, and the index is rebuilt
                // from it.
                queue.itemIds = itemIds;
                queue.rebuildIndex();
                Set callbacks = queue.callbacks;
                synchronized (callbacks) {
                    Iterator iterator = callbacks.iterator();
                    while (iterator.hasNext()) {
                        Casts.checkCast(iterator.next());
                    }
                }
                queue.notifyChanged();
                return;
            }
            default:
                return;
        }
    }

    public final void onItemsMovedNoOp(ArrayList itemIds, ArrayList movedItemIds, int beforeItemId) {
    }

    /**
     * Only kind 2 reacts, by reloading the whole queue.
     */
    public void onQueueRefresh() {
        switch (kind) {
            case 2:
                ((QueueState) target).reload();
                return;
            default:
                return;
        }
    }

    public final void onQueueRefreshNoOp() {
    }

    public StateDispatcher(final CastSession castSession) {
        this.kind = 1;
        this.target = Objects.requireNonNull(castSession);
    }

    public StateDispatcher(final QueueState queueState) {
        this.kind = 2;
        this.target = Objects.requireNonNull(queueState);
    }

    public StateDispatcher(final MediaCallback mediaCallback) {
        this.kind = 3;
        this.target = Objects.requireNonNull(mediaCallback);
    }
}

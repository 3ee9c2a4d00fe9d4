/*
 * Stand-in for a Cast queue item, known by its id.
 */
package castmedia;

public final class QueueItem {
    public final int itemId;

    public QueueItem(int itemId) {
        this.itemId = itemId;
    }
}

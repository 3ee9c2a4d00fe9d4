/*
 * Stand-in for the load that waits while the user picks a Cast route: what to play, from where,
 * and when it was asked (elapsedRealtime).
 */
package router;

public final class PendingLoad {
    public final String url;
    public final String title;
    public final boolean isLive;
    public final long duration;
    public final long createdAt;

    public PendingLoad(String url, String title, boolean isLive, long duration, long createdAt) {
        this.url = url;
        this.title = title;
        this.isLive = isLive;
        this.duration = duration;
        this.createdAt = createdAt;
    }
}

/*
 * Stand-in for the Cast client's pending load: the request for a client, answered once the device
 * has loaded it (see RemoteClient.enqueue).
 */
package remote;

import castmedia.MediaLoadRequest;

import com.google.android.gms.common.api.internal.BasePendingResult;

public final class LoadRequest extends BasePendingResult {
    public final RemoteClient client;
    public final MediaLoadRequest request;

    public LoadRequest(RemoteClient client, MediaLoadRequest request) {
        this.client = client;
        this.request = request;
    }
}

/*
 * Completes one asynchronous OkHttp POST of queued items. On a non-200 response or a transport
 * failure, the sent item set goes back to TraxManager.mergeQueue so it can be sent again later.
 */
package com.telsanex.android.tools.trax.service;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import com.telsanex.android.tools.trax.TraxManager;

import java.io.IOException;
import java.util.Set;

final class SendCallback implements Callback {

    final TraxDispatcherService service;
    final Request request;
    final Set pendingIds;

    SendCallback(TraxDispatcherService service, Request request, Set pendingIds) {
        this.service = service;
        this.request = request;
        this.pendingIds = pendingIds;
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {

        new StringBuilder("Data successfully sent : ").append(response);
        response.body().close();

        // Only status 200 counts as delivered; any other code, including another 2xx, reuses the
        // failure path with a null exception.
        if(response.code() != 200) {
            onFailure(call, null);
        }
    }

    @Override
    public final void onFailure(Call call, IOException exception) {
        new StringBuilder("Failed on sending data  : ").append(request);

        TraxManager.mergeQueue(service, pendingIds);
    }
}

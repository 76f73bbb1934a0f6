package com.telsanex.android.tools.trax.service;

import f.ba;
import f.bg;
import f.m;
import f.o;

import com.telsanex.android.tools.trax.TraxManager;

import java.io.IOException;
import java.util.Set;

final class SendCallback implements o {

    final TraxDispatcherService service;
    final ba request;
    final Set pendingIds;

    SendCallback(TraxDispatcherService service, ba request, Set pendingIds) {
        this.service = service;
        this.request = request;
        this.pendingIds = pendingIds;
    }

    @Override
    public final void onResponse(m call, bg response) throws IOException {

        new StringBuilder("Data successfully sent : ").append(response);

        if(response.c != 200) {
            onFailure(call, null);
        }
    }

    @Override
    public final void onFailure(m call, IOException exception) {
        new StringBuilder("Failed on sending data  : ").append(request);

        TraxManager.mergeQueue(service, pendingIds);
    }
}

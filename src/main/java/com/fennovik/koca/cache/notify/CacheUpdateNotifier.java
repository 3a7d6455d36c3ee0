/*
 * Passes a changed cache name to every SyncPolicy bean; BexCacheRefreshAspect calls it after a
 * reload.
 */
package com.fennovik.koca.cache.notify;

import com.fennovik.koca.cache.sync.SyncPolicy;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 把每次缓存变更告知各 SyncPolicy bean
 */
public class CacheUpdateNotifier {

    @Autowired
    private ObjectProvider<SyncPolicy> syncPolicies;

    public void notifyUpdate(String cacheName) {
        // Policies run in bean order. With none registered nothing happens, and an exception from
        // one policy stops the ones after it.
        syncPolicies.orderedStream().forEach(syncPolicy -> syncPolicy.sync(cacheName));
    }
}

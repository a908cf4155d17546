// Registers the stand-in for FCM's token service (InstanceIdStandIn) with Firebase's components;
// listed in the manifest's ComponentDiscoveryService.
package com.google.firebase.iid;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;

import java.util.Collections;
import java.util.List;

public class InstanceIdStandInRegistrar implements ComponentRegistrar {
    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(Component.builder(FirebaseInstanceIdInternal.class)
                .add(Dependency.required(Context.class))
                .factory(c -> new InstanceIdStandIn(c.get(Context.class)))
                .build());
    }
}

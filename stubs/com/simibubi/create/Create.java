// Stand-in for Create's main class: its mod id and resource helper.
package com.simibubi.create;

import net.minecraft.resources.ResourceLocation;

public final class Create {
    public static final String ID = "create";

    private Create() {
    }

    public static ResourceLocation asResource(String path) {
        return ResourceLocation.fromNamespaceAndPath(ID, path);
    }
}

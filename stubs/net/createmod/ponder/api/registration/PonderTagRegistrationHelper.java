// Stand-in for Ponder's tag registration helper: hands each (tag, component) pair to the index.
package net.createmod.ponder.api.registration;

import java.util.function.BiConsumer;
import net.minecraft.resources.ResourceLocation;

public final class PonderTagRegistrationHelper<T> {
    private final BiConsumer<ResourceLocation, T> sink;

    public PonderTagRegistrationHelper(BiConsumer<ResourceLocation, T> sink) {
        this.sink = sink;
    }

    public Tag addToTag(ResourceLocation tag) {
        return new Tag(tag);
    }

    public final class Tag {
        private final ResourceLocation tag;

        private Tag(ResourceLocation tag) {
            this.tag = tag;
        }

        public Tag add(T component) {
            sink.accept(tag, component);
            return this;
        }
    }
}

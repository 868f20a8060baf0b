// Stand-in for Minecraft's DataComponentType: an identity token for one kind of item stack component.
package net.minecraft.core.component;

public interface DataComponentType<T> {
    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    final class Builder<T> {
        public DataComponentType<T> build() {
            return new DataComponentType<>() {
            };
        }
    }
}

// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names, registered under minecraft ids.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
    public static final Block AIR = register("air", new Shaped(Properties.of().air().noCollission(), RenderShape.INVISIBLE, Shapes.empty()));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F)));
    public static final Block BRICKS = register("bricks", new Block(Properties.of().strength(2.0F)));
    public static final Block BARRIER = register("barrier", new Shaped(Properties.of().strength(-1.0F).noOcclusion(), RenderShape.INVISIBLE, Shapes.block()));
    public static final Block STRUCTURE_VOID = register("structure_void",
            new Shaped(Properties.of().noCollission(), RenderShape.INVISIBLE, Shapes.box(0.3125, 0.3125, 0.3125, 0.6875, 0.6875, 0.6875)));
    public static final Block MOVING_PISTON = register("moving_piston",
            new Shaped(Properties.of().strength(-1.0F).noOcclusion(), RenderShape.INVISIBLE, Shapes.empty()));
    /**
     * The game's piston head outline follows its facing and length, with an arm below the plate.
     * This one is always the top plate alone.
     */
    public static final Block PISTON_HEAD = register("piston_head",
            new Shaped(Properties.of().strength(1.5F), RenderShape.MODEL, Shapes.box(0, 0.75, 0, 1, 1, 1)));
    /**
     * The game's portal outline follows its axis property. This one always uses the slab along the
     * X axis.
     */
    public static final Block NETHER_PORTAL = register("nether_portal",
            new Shaped(Properties.of().noCollission().strength(-1.0F), RenderShape.MODEL, Shapes.box(0, 0, 0.375, 1, 1, 0.625)));
    public static final Block END_PORTAL = register("end_portal",
            new Shaped(Properties.of().noCollission().strength(-1.0F), RenderShape.INVISIBLE, Shapes.box(0, 0.375, 0, 1, 0.75, 1)));
    public static final Block END_GATEWAY = register("end_gateway",
            new Shaped(Properties.of().strength(-1.0F).noOcclusion(), RenderShape.INVISIBLE, Shapes.block()));

    private Blocks() {
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }

    // A block whose render shape and outline differ from a plain full cube.
    private static final class Shaped extends Block {
        private final RenderShape renderShape;
        private final VoxelShape shape;

        Shaped(Properties properties, RenderShape renderShape, VoxelShape shape) {
            super(properties);
            this.renderShape = renderShape;
            this.shape = shape;
        }

        @Override
        protected RenderShape getRenderShape(BlockState state) {
            return renderShape;
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
            return shape;
        }
    }
}

// Stand-in for Ponder's PonderScene: the record of one storyboard run at once on a PonderLevel.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class PonderScene {
    public final PonderLevel world = new PonderLevel();
    public String id;
    public String title;
    public int basePlateX;
    public int basePlateZ;
    public int basePlateSize;
    // Ticks idled so far; elements record the tick they appeared at.
    public int ticks;
    public boolean finished;
    public final Set<BlockPos> shown = new LinkedHashSet<>();
    public final List<Text> texts = new ArrayList<>();
    public final List<Controls> controls = new ArrayList<>();
    public final List<Line> lines = new ArrayList<>();
    public final List<Effect> effects = new ArrayList<>();

    public static PonderScene run(PonderStoryBoard board) {
        PonderScene scene = new PonderScene();
        board.program(new SceneBuilder(scene), new SceneBuildingUtil());
        return scene;
    }

    public record Line(PonderPalette color, Vec3 from, Vec3 to, int duration, int tick) {
    }

    public record Effect(String kind, BlockPos pos, int tick) {
    }

    public static final class Text {
        public final int duration;
        public final int tick;
        public String text = "";
        public Vec3 pointAt;
        public PonderPalette color = PonderPalette.WHITE;
        public boolean keyFrame;
        public boolean nearTarget;

        public Text(int duration, int tick) {
            this.duration = duration;
            this.tick = tick;
        }

        public Text text(String text) {
            this.text = text;
            return this;
        }

        public Text attachKeyFrame() {
            keyFrame = true;
            return this;
        }

        public Text pointAt(Vec3 vec) {
            pointAt = vec;
            return this;
        }

        public Text colored(PonderPalette color) {
            this.color = color;
            return this;
        }

        public Text placeNearTarget() {
            nearTarget = true;
            return this;
        }
    }

    public static final class Controls {
        public final Vec3 pos;
        public final Pointing pointing;
        public final int duration;
        public ItemStack item = ItemStack.EMPTY;
        public boolean rightClick;
        public boolean sneaking;

        public Controls(Vec3 pos, Pointing pointing, int duration) {
            this.pos = pos;
            this.pointing = pointing;
            this.duration = duration;
        }

        public Controls withItem(ItemStack stack) {
            item = stack;
            return this;
        }

        public Controls rightClick() {
            rightClick = true;
            return this;
        }

        public Controls whileSneaking() {
            sneaking = true;
            return this;
        }
    }
}

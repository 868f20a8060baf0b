/*
 * Defines an upgrade item that carries one upgrade type. The type is fixed in the constructor and
 * drives the tooltip: a gray description line, then a dark gray line showing the stacking rule.
 */
package com.zensano.powerjukebox.upgrade;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public final class JukeboxUpgradeItem extends Item {

    private final JukeboxUpgradeType type;

    public JukeboxUpgradeItem(JukeboxUpgradeType type, Properties properties) {
        super(properties);
        this.type = type;
    }

    public JukeboxUpgradeType getUpgradeType() {
        return type;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The key comes from the type, so RANGE gives "upgrade.powerjukebox.range.description".
        // Each type needs a matching lang entry.
        tooltip.add(Component.translatable(type.translationKey() + ".description")
                .withStyle(ChatFormatting.GRAY));

        // The tooltip shows the rule line that matches the same stacks flag that ModItems uses to
        // set stack size.
        tooltip.add(Component.translatable(type.stacks()
                                ? "upgrade.powerjukebox.rule.stacks"
                                : "upgrade.powerjukebox.rule.unique")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}

/*
 * Client screen for the powered jukebox menu, drawn entirely from flat colour fills instead of a
 * texture. The background pass draws the window, three panels, slot frames, the progress bar and
 * status lights. The label pass then reads live values from the menu's block entity for the system
 * panel, now-playing text and group panel. Speaker groups appear as up to four toggle buttons.
 * These are rebuilt on init, on scroll, and whenever a per-tick fingerprint of group names and
 * enabled flags changes. Pressing a button only sends a toggle request to the server; the button
 * reflects the result once synced state changes.
 */
package com.zensano.powerjukebox.client.screen;

import com.zensano.powerjukebox.blockentity.PoweredJukeboxBlockEntity;
import com.zensano.powerjukebox.config.PowerJukeboxServerConfig;
import com.zensano.powerjukebox.menu.PoweredJukeboxMenu;
import com.zensano.powerjukebox.network.ToggleSpeakerGroupPayload;
import com.zensano.powerjukebox.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

public final class PoweredJukeboxScreen extends AbstractContainerScreen<PoweredJukeboxMenu> {
    private static final int HEADER_HEIGHT = 24;
    private static final int LEFT_PANEL_X = 8;
    private static final int CENTER_PANEL_X = 102;
    private static final int RIGHT_PANEL_X = 290;
    private static final int SIDE_PANEL_WIDTH = 86;
    private static final int CENTER_PANEL_WIDTH = 180;
    private static final int PANEL_Y = 27;
    private static final int PANEL_HEIGHT = 195;
    /**
     * Buttons sit 7 px inside the right panel, which puts their left edge at 297 in GUI
     * coordinates.
     */
    private static final int GROUP_BUTTON_X = RIGHT_PANEL_X + 7;
    private static final int GROUP_BUTTON_Y = 48;
    private static final int GROUP_BUTTON_WIDTH = 72;
    private static final int GROUP_BUTTON_HEIGHT = 17;
    /**
     * Row pitch is the 17 px button height plus a 2 px gap.
     */
    private static final int GROUP_BUTTON_STEP = 19;
    private static final int VISIBLE_GROUPS = 4;

    private static final int COLOR_WINDOW_BORDER = 0xFF2D2923;
    private static final int COLOR_WINDOW = 0xFF8B806A;
    private static final int COLOR_HEADER = 0xFF403A31;
    private static final int COLOR_BRASS = 0xFFD2A84E;
    private static final int COLOR_PANEL_BORDER = 0xFF4B4439;
    private static final int COLOR_PANEL_LIGHT = 0xFFB7AA8C;
    private static final int COLOR_PANEL_DARK = 0xFF292E30;
    private static final int COLOR_SLOT_BORDER = 0xFF514A3E;
    private static final int COLOR_SLOT_RIM = 0xFF8D826C;
    private static final int COLOR_SLOT = 0xFF303537;
    private static final int COLOR_TEXT_LIGHT = 0xFFEEE6D1;
    private static final int COLOR_TEXT_MUTED = 0xFFBDB7A8;
    private static final int COLOR_TEXT_DARK = 0xFF3D3529;
    private static final int COLOR_ENABLED = 0xFF6FBD84;
    private static final int COLOR_DISABLED = 0xFFB06B67;

    /**
     * Holds the widgets this screen added, so a rebuild can remove exactly those from the screen's
     * widget lists.
     */
    private final List<GroupToggleButton> groupButtons = new ArrayList<>();

    /**
     * Index of the first group shown, kept between 0 and group count minus VISIBLE_GROUPS, or 0
     * when everything fits.
     */
    private int groupScroll;
    /**
     * Starts empty and is replaced by the first rebuild, so later ticks compare against the state
     * the buttons were built from.
     */
    private String groupFingerprint = "";

    public PoweredJukeboxScreen(PoweredJukeboxMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Every fill and label offset below is laid out for this 384 by 224 window.
        this.imageWidth = 384;
        this.imageHeight = 224;
        this.titleLabelX = 0;
        this.titleLabelY = 0;
        this.inventoryLabelX = 112;
        this.inventoryLabelY = 136;
    }

    @Override
    protected void init() {
        super.init();
        // Button positions use leftPos and topPos, which super.init computes, so the rebuild must
        // run after it.
        rebuildGroupButtons();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Group lists and enabled flags arrive from the server asynchronously, so each tick
        // compares a cheap string summary and rebuilds only when it differs. Because tooltips are
        // fixed at button creation, this is also what refreshes their enabled or disabled text.
        String nextFingerprint = createGroupFingerprint();

        if (!nextFingerprint.equals(groupFingerprint)) {
            rebuildGroupButtons();
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Runs after super.render so slot item tooltips draw over the widgets.
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int left = this.leftPos;
        int top = this.topPos;

        // Drop shadow offset 3 px down and right, followed by a 2 px border, the body, a header
        // band up to y 24 and a 2 px brass strip ending at y 26, just above the panels at y 27.
        graphics.fill(left + 3, top + 3, left + this.imageWidth + 3, top + this.imageHeight + 3, 0x66000000);
        graphics.fill(left, top, left + this.imageWidth, top + this.imageHeight, COLOR_WINDOW_BORDER);
        graphics.fill(left + 2, top + 2, left + this.imageWidth - 2, top + this.imageHeight - 2, COLOR_WINDOW);
        graphics.fill(left + 3, top + 3, left + this.imageWidth - 3, top + HEADER_HEIGHT, COLOR_HEADER);
        graphics.fill(left + 3, top + HEADER_HEIGHT, left + this.imageWidth - 3, top + HEADER_HEIGHT + 2, COLOR_BRASS);

        drawPanel(graphics, left + LEFT_PANEL_X, top + PANEL_Y, SIDE_PANEL_WIDTH, PANEL_HEIGHT, COLOR_PANEL_DARK);
        drawPanel(graphics, left + CENTER_PANEL_X, top + PANEL_Y, CENTER_PANEL_WIDTH, PANEL_HEIGHT, COLOR_PANEL_LIGHT);
        drawPanel(graphics, left + RIGHT_PANEL_X, top + PANEL_Y, SIDE_PANEL_WIDTH, PANEL_HEIGHT, COLOR_PANEL_DARK);

        // Slots and accents come after the panels so they paint over the panel fill.
        drawInventorySlots(graphics, left, top);
        drawPlaybackCard(graphics, left, top);
        drawStatusAccents(graphics, left, top);

        graphics.renderItem(ModItems.POWERED_JUKEBOX.toStack(), left + 6, top + 4);
    }

    /**
     * Two 3 by 9 grids share column offsets, one at y 42 and one at y 147, plus a hotbar row at y
     * 205. Each frame is 18 px and starts 1 px before the item position. For example, column 2,
     * row 1 of the upper grid starts at x 112 + 36 - 1 = 147, y 42 + 18 - 1 = 59.
     */
    private void drawInventorySlots(GuiGraphics graphics, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlot(graphics, left + 112 + column * 18 - 1, top + 42 + row * 18 - 1, true);
                drawSlot(graphics, left + 112 + column * 18 - 1, top + 147 + row * 18 - 1, true);
            }
        }

        for (int column = 0; column < 9; column++) {
            drawSlot(graphics, left + 112 + column * 18 - 1, top + 205 - 1, true);
        }

        // Upgrade slots wrap three per row from x 307, y 161; slot 4 lands at column 1, row 1, so
        // x 324, y 178. Slots at or beyond the server-config count are drawn in the greyed style,
        // so a config value of 2 lights only slots 0 and 1.
        for (int slot = 0; slot < PoweredJukeboxBlockEntity.UPGRADE_SLOT_COUNT; slot++) {
            boolean active = slot < PowerJukeboxServerConfig.UPGRADE_SLOT_COUNT.get();
            drawSlot(graphics, left + 307 + (slot % 3) * 18 - 1, top + 161 + (slot / 3) * 18 - 1, active);
        }
    }

    private void drawPlaybackCard(GuiGraphics graphics, int left, int top) {
        int cardX = left + CENTER_PANEL_X + 7;
        int cardY = top + 98;
        int cardWidth = 166;

        graphics.fill(cardX, cardY, cardX + cardWidth, cardY + 34, COLOR_PANEL_BORDER);
        graphics.fill(cardX + 1, cardY + 1, cardX + cardWidth - 1, cardY + 33, 0xFF34393B);

        PoweredJukeboxBlockEntity jukebox = this.menu.getBlockEntity();
        int progressX = cardX + 3;
        int progressY = cardY + 27;
        int progressWidth = cardWidth - 6;
        long duration = jukebox.getTrackDurationTicks();
        // Multiplies before dividing in long arithmetic so short tracks still advance smoothly.
        // With width 160, position 600 and duration 2400, the fill is 160 * 600 / 2400 = 40 px. A
        // zero or negative duration leaves the bar empty instead of dividing by zero, and the
        // clamp caps positions that run past the duration.
        int filled = duration <= 0L
                ? 0
                : Mth.clamp((int) (progressWidth * jukebox.getPlaybackPositionTicks() / duration), 0, progressWidth);

        graphics.fill(progressX, progressY, progressX + progressWidth, progressY + 4, 0xFF171B1D);

        // The lighter 1 px top line gives the filled part a highlight and is only drawn when there
        // is fill.
        if (filled > 0) {
            graphics.fill(progressX, progressY, progressX + filled, progressY + 4, COLOR_BRASS);
            graphics.fill(progressX, progressY, progressX + filled, progressY + 1, 0xFFFFD978);
        }
    }

    private void drawStatusAccents(GuiGraphics graphics, int left, int top) {
        PoweredJukeboxBlockEntity jukebox = this.menu.getBlockEntity();
        int playbackColor = jukebox.isPlaying() ? COLOR_ENABLED : COLOR_DISABLED;

        // Playback light: a 5 px dark frame with a 3 px coloured centre, beside the status text
        // drawn at x 26.
        graphics.fill(left + LEFT_PANEL_X + 8, top + 48, left + LEFT_PANEL_X + 13, top + 53, 0xFF15191A);
        graphics.fill(left + LEFT_PANEL_X + 9, top + 49, left + LEFT_PANEL_X + 12, top + 52, playbackColor);

        int shuffleColor = jukebox.isShuffleEnabled() ? COLOR_ENABLED : COLOR_DISABLED;
        graphics.fill(left + LEFT_PANEL_X + 8, top + 181, left + LEFT_PANEL_X + 12, top + 185, shuffleColor);

        // One-pixel divider between the group list area, which scrolling treats as ending at y
        // 138, and the upgrades section.
        graphics.fill(left + RIGHT_PANEL_X + 7, top + 139, left + RIGHT_PANEL_X + SIDE_PANEL_WIDTH - 7, top + 140, 0xFF555A58);
    }

    /**
     * Coordinates here are relative to the GUI origin, not the screen.
     */
    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        PoweredJukeboxBlockEntity jukebox = this.menu.getBlockEntity();

        drawCentered(graphics, this.title, this.imageWidth / 2, 8, COLOR_TEXT_LIGHT);

        graphics.drawString(this.font, Component.translatable("gui.powerjukebox.music_library"), 112, 31, COLOR_TEXT_DARK, false);
        graphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, COLOR_TEXT_DARK, false);

        graphics.drawString(this.font, Component.translatable("gui.powerjukebox.now_playing"), 112, 101, COLOR_BRASS, false);
        // Trimmed to 104 px so the song name does not run into the right-aligned time text.
        String songName = this.font.plainSubstrByWidth(jukebox.getCurrentSongName(), 104);
        graphics.drawString(this.font, songName, 112, 112, COLOR_TEXT_LIGHT, false);

        String time = formatTime(jukebox.getPlaybackPositionTicks()) + " / " + formatTime(jukebox.getTrackDurationTicks());
        // Right-aligns the time so it ends at x 274, just inside the card's right edge at 102 + 7
        // + 166 = 275.
        graphics.drawString(this.font, time, 274 - this.font.width(time), 112, COLOR_TEXT_MUTED, false);

        renderSystemPanel(graphics, jukebox);
        renderGroupsPanel(graphics, jukebox);
    }

    private void renderSystemPanel(GuiGraphics graphics, PoweredJukeboxBlockEntity jukebox) {
        // Centre of the left panel, 8 + 86 / 2 = 51.
        int centerX = LEFT_PANEL_X + SIDE_PANEL_WIDTH / 2;

        drawCentered(graphics, Component.translatable("gui.powerjukebox.system_status"), centerX, 33, COLOR_BRASS);
        Component playbackState = Component.translatable(jukebox.isPlaying()
                ? "gui.powerjukebox.status.playing"
                : "gui.powerjukebox.status.stopped");
        graphics.drawString(this.font, playbackState, 26, 47, COLOR_TEXT_LIGHT, false);

        drawCentered(graphics, Component.translatable("gui.powerjukebox.speakers_label"), centerX, 66, COLOR_TEXT_MUTED);
        drawCentered(graphics, Component.literal(jukebox.getActiveSpeakerCount() + " / " + jukebox.getConnectedSpeakerCount()),
                centerX, 77, COLOR_TEXT_LIGHT);

        drawCentered(graphics, Component.translatable("gui.powerjukebox.speaker_su"), centerX, 94, COLOR_TEXT_MUTED);
        drawCentered(graphics, Component.literal(decimal(jukebox.getUsedSpeakerSu()) + " / " + decimal(jukebox.getAvailableSpeakerSu())),
                centerX, 105, COLOR_TEXT_LIGHT);

        drawCentered(graphics, Component.translatable("gui.powerjukebox.rpm"), centerX, 122, COLOR_TEXT_MUTED);
        // Only the magnitude is shown, so either spin direction reads the same.
        drawCentered(graphics, Component.literal(decimal(Math.abs(jukebox.getRPM()))), centerX, 133, COLOR_TEXT_LIGHT);

        drawCentered(graphics, Component.translatable("gui.powerjukebox.playlist"), centerX, 150, COLOR_TEXT_MUTED);
        drawCentered(graphics, Component.translatable("gui.powerjukebox.disc_count", jukebox.getPlaylistSize()),
                centerX, 161, COLOR_TEXT_LIGHT);

        // Starts at x 25, just right of the 4 px shuffle square drawn at x 16 to 20.
        graphics.drawString(this.font, Component.translatable("gui.powerjukebox.shuffle"), 25, 179, COLOR_TEXT_MUTED, false);
        Component shuffleState = Component.translatable(jukebox.isShuffleEnabled()
                ? "gui.powerjukebox.status.enabled"
                : "gui.powerjukebox.status.disabled");
        drawCentered(graphics, shuffleState, centerX, 190,
                jukebox.isShuffleEnabled() ? COLOR_ENABLED : COLOR_DISABLED);

        drawCentered(graphics, Component.translatable("gui.powerjukebox.range", jukebox.getConnectionRange()),
                centerX, 207, COLOR_TEXT_MUTED);
    }

    private void renderGroupsPanel(GuiGraphics graphics, PoweredJukeboxBlockEntity jukebox) {
        int centerX = RIGHT_PANEL_X + SIDE_PANEL_WIDTH / 2;

        drawCentered(graphics, Component.translatable("gui.powerjukebox.speaker_groups"), centerX, 33, COLOR_BRASS);

        List<String> groups = jukebox.getSpeakerGroups();

        // Shows a placeholder when empty, and a range line only when the list overflows. With 7
        // groups and scroll 2, it reads first 3, last min(6, 7) = 6, of 7.
        if (groups.isEmpty()) {
            drawCentered(graphics, Component.translatable("gui.powerjukebox.no_groups"), centerX, 65, COLOR_TEXT_MUTED);
        } else if (groups.size() > VISIBLE_GROUPS) {
            int first = groupScroll + 1;
            int last = Math.min(groupScroll + VISIBLE_GROUPS, groups.size());
            drawCentered(graphics,
                    Component.translatable("gui.powerjukebox.group_scroll", first, last, groups.size()),
                    centerX, 126, COLOR_TEXT_MUTED);
        }

        drawCentered(graphics, Component.translatable("gui.powerjukebox.upgrades"), centerX, 146, COLOR_BRASS);
        // Shows the configured active count against the block entity's fixed slot total.
        drawCentered(graphics,
                Component.translatable("gui.powerjukebox.upgrade_slots", PowerJukeboxServerConfig.UPGRADE_SLOT_COUNT.get(), PoweredJukeboxBlockEntity.UPGRADE_SLOT_COUNT),
                centerX, 204, COLOR_TEXT_MUTED);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        List<String> groups = this.menu.getBlockEntity().getSpeakerGroups();
        // With 7 groups the window can start at index 0 to 3, so maxScroll is 3; with 4 or fewer
        // it is 0 and scrolling is passed on.
        int maxScroll = Math.max(0, groups.size() - VISIBLE_GROUPS);

        // Hit area is the right panel's width, from 8 px above the first button row down to y 138,
        // just above the divider.
        boolean overGroups = mouseX >= this.leftPos + RIGHT_PANEL_X
                && mouseX < this.leftPos + RIGHT_PANEL_X + SIDE_PANEL_WIDTH
                && mouseY >= this.topPos + GROUP_BUTTON_Y - 8
                && mouseY < this.topPos + 138;

        if (maxScroll > 0 && overGroups) {
            // Only the sign of the scroll is used, so any wheel-up moves the window one group
            // toward the start whatever the step size. The buttons are rebuilt at once to show the
            // new window.
            groupScroll = Mth.clamp(groupScroll - (int) Math.signum(scrollY), 0, maxScroll);
            rebuildGroupButtons();
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void rebuildGroupButtons() {
        // Widgets must be removed from the screen before the list is cleared; otherwise the old
        // buttons would keep drawing and taking clicks.
        this.groupButtons.forEach(this::removeWidget);
        this.groupButtons.clear();

        PoweredJukeboxBlockEntity jukebox = this.menu.getBlockEntity();
        List<String> groups = jukebox.getSpeakerGroups();
        // Re-clamps because the list may have shrunk since the last scroll; for example, scroll 3
        // with the list cut to 5 groups becomes 1.
        groupScroll = Mth.clamp(groupScroll, 0, Math.max(0, groups.size() - VISIBLE_GROUPS));

        // Builds only the visible window, placing each row by its offset from groupScroll. With
        // scroll 2, index 3 is row 1, at y 48 + 19 = 67.
        for (int index = groupScroll; index < Math.min(groups.size(), groupScroll + VISIBLE_GROUPS); index++) {
            String group = groups.get(index);
            // Read live on every frame, so button colours follow synced state without a rebuild.
            BooleanSupplier enabled = () -> jukebox.isSpeakerGroupEnabled(group);
            // The press action only asks the server to toggle this group at the jukebox's
            // position; local state changes once the server syncs it back.
            GroupToggleButton button = new GroupToggleButton(
                    this.leftPos + GROUP_BUTTON_X,
                    this.topPos + GROUP_BUTTON_Y + (index - groupScroll) * GROUP_BUTTON_STEP,
                    group,
                    enabled,
                    () -> PacketDistributor.sendToServer(new ToggleSpeakerGroupPayload(jukebox.getBlockPos(), group))
            );

            this.groupButtons.add(this.addRenderableWidget(button));
        }

        // Records the state the new buttons were built from, for comparison on the next tick.
        this.groupFingerprint = createGroupFingerprint();
    }

    private String createGroupFingerprint() {
        PoweredJukeboxBlockEntity jukebox = this.menu.getBlockEntity();

        // Group A enabled and B disabled gives "|A:true|B:false", and an empty list gives "". Any
        // rename, reorder, add, remove or toggle changes the string.
        return jukebox.getSpeakerGroups()
                .stream()
                .map(group -> group + ":" + jukebox.isSpeakerGroupEnabled(group))
                .reduce("", (left, right) -> left + "|" + right);
    }

    private void drawCentered(GuiGraphics graphics, Component text, int centerX, int y, int color) {
        // Integer halving of the text width; 31 px text centred on x 51 starts at 51 - 15 = 36.
        graphics.drawString(this.font, text, centerX - this.font.width(text) / 2, y, color, false);
    }

    /**
     * A 1 px offset shadow, a 2 px border, the fill, then a faint 1 px highlight along the top
     * inside edge.
     */
    private static void drawPanel(GuiGraphics graphics, int x, int y, int width, int height, int fillColor) {
        graphics.fill(x + 1, y + 1, x + width + 1, y + height + 1, 0x55000000);
        graphics.fill(x, y, x + width, y + height, COLOR_PANEL_BORDER);
        graphics.fill(x + 2, y + 2, x + width - 2, y + height - 2, fillColor);
        graphics.fill(x + 2, y + 2, x + width - 2, y + 3, 0x55FFFFFF);
    }

    /**
     * Inactive slots use greyer rims and darker wells. The inner fill starts 1 px further in than
     * the rim but ends at the same edge, so the rim shows only on the top and left sides.
     */
    private static void drawSlot(GuiGraphics graphics, int x, int y, boolean active) {
        graphics.fill(x, y, x + 18, y + 18, COLOR_SLOT_BORDER);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, active ? COLOR_SLOT_RIM : 0xFF5D5A52);
        graphics.fill(x + 2, y + 2, x + 17, y + 17, active ? COLOR_SLOT : 0xFF242728);
        graphics.fill(x + 2, y + 2, x + 16, y + 3, active ? 0xFF454B4D : 0xFF303334);
    }

    private static String decimal(float value) {
        // Locale.ROOT keeps a dot as the decimal mark in every client locale; 12.36 shows as
        // "12.4".
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private static String formatTime(long ticks) {
        // Negative ticks read as zero. At 20 ticks per second, 2450 ticks is 122 s, which formats
        // as "2:02".
        long seconds = Math.max(0L, ticks) / 20L;
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60L, seconds % 60L);
    }

    /**
     * Inner class, so rows share the screen's layout constants and colours.
     */
    private final class GroupToggleButton extends AbstractButton {
        private final String group;
        private final BooleanSupplier enabled;
        private final Runnable onPress;

        private GroupToggleButton(int x, int y, String group, BooleanSupplier enabled, Runnable onPress) {
            super(x, y, GROUP_BUTTON_WIDTH, GROUP_BUTTON_HEIGHT, Component.literal(group));
            this.group = group;
            this.enabled = enabled;
            this.onPress = onPress;
            // The tooltip state is captured once here and changes only when the screen rebuilds
            // the buttons.
            setTooltip(Tooltip.create(Component.literal(group)
                    .append(" • ")
                    .append(Component.translatable(enabled.getAsBoolean()
                            ? "gui.powerjukebox.status.enabled"
                            : "gui.powerjukebox.status.disabled"))));
        }

        @Override
        public void onPress() {
            onPress.run();
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            boolean groupEnabled = enabled.getAsBoolean();
            // Hover or keyboard focus switches the border to brass and brightens the background.
            int border = isHoveredOrFocused() ? COLOR_BRASS : 0xFF171B1C;
            int background = groupEnabled ? 0xFF385746 : 0xFF493A3A;
            int accent = groupEnabled ? COLOR_ENABLED : COLOR_DISABLED;

            if (isHoveredOrFocused()) {
                background = groupEnabled ? 0xFF456A55 : 0xFF604848;
            }

            graphics.fill(getX() + 1, getY() + 1, getX() + this.width + 1, getY() + this.height + 1, 0x55000000);
            graphics.fill(getX(), getY(), getX() + this.width, getY() + this.height, border);
            graphics.fill(getX() + 1, getY() + 1, getX() + this.width - 1, getY() + this.height - 1, background);
            graphics.fill(getX() + 2, getY() + 2, getX() + 5, getY() + this.height - 2, accent);

            Minecraft minecraft = Minecraft.getInstance();
            // Leaves 29 px of the 72 px width for the accent bar, padding and the right-aligned on
            // or off text.
            String label = minecraft.font.plainSubstrByWidth(group, this.width - 29);
            graphics.drawString(minecraft.font, label, getX() + 8, getY() + 5, COLOR_TEXT_LIGHT, false);

            Component state = Component.translatable(groupEnabled
                    ? "gui.powerjukebox.status.on"
                    : "gui.powerjukebox.status.off");
            graphics.drawString(minecraft.font, state, getX() + this.width - minecraft.font.width(state) - 5, getY() + 5,
                    accent, false);
        }

        @Override
        public void updateWidgetNarration(NarrationElementOutput output) {
            // Narrates the button message, which is the group name passed to the constructor.
            this.defaultButtonNarrationText(output);
        }
    }
}

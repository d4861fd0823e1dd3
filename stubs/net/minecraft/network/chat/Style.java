// Stand-in for Minecraft, which no registry serves here: only what this mod and the console host use.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** How a piece of chat text looks and what hovering over or clicking it does; immutable. */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null);

    private final ChatFormatting color;
    private final Boolean bold;
    private final HoverEvent hoverEvent;
    private final ClickEvent clickEvent;

    private Style(ChatFormatting color, Boolean bold, HoverEvent hoverEvent, ClickEvent clickEvent) {
        this.color = color;
        this.bold = bold;
        this.hoverEvent = hoverEvent;
        this.clickEvent = clickEvent;
    }

    public Style withColor(ChatFormatting color) {
        return new Style(color, bold, hoverEvent, clickEvent);
    }

    public Style withBold(Boolean bold) {
        return new Style(color, bold, hoverEvent, clickEvent);
    }

    public Style withHoverEvent(HoverEvent hoverEvent) {
        return new Style(color, bold, hoverEvent, clickEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, bold, hoverEvent, clickEvent);
    }

    public HoverEvent getHoverEvent() {
        return hoverEvent;
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }
}

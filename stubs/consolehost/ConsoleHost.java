// Console host standing in for the game, which no registry serves here: it loads the mod the way
// Fabric or NeoForge would on the side named, passes each line of standard input to the chat
// hooks as a player's chat line, and prints what the chat then shows.
package consolehost;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Predicate;

import com.syvilix.algebraiccalc.AlgebraicCalcClientMod;
import com.syvilix.algebraiccalc.AlgebraicCalcServerMod;
import com.syvilix.algebraiccalc.ChatCalculatorMod;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientChatEvent;
import net.neoforged.neoforge.event.ServerChatEvent;

/** Usage: ConsoleHost &lt;fabric|neoforge&gt; &lt;client|server&gt;, chat lines on standard input. */
public final class ConsoleHost {
    private static final String PLAYER_NAME = "Player";

    public static void main(String[] args) throws IOException {
        String mode = String.join(" ", args);
        Player player;
        Predicate<String> broadcast; // answers whether the chat line goes out to everyone
        switch (mode) {
            case "fabric client" -> {
                new AlgebraicCalcClientMod().onInitializeClient();
                player = Minecraft.getInstance().player;
                broadcast = ClientSendMessageEvents.ALLOW_CHAT.invoker()::allowSendChatMessage;
            }
            case "fabric server" -> {
                new AlgebraicCalcServerMod().onInitialize();
                ServerPlayer sender = new ServerPlayer();
                ChatType.Bound params = new ChatType.Bound(Component.literal(PLAYER_NAME));
                player = sender;
                broadcast = line -> ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker()
                        .allowChatMessage(new PlayerChatMessage(line), sender, params);
            }
            case "neoforge client" -> {
                IEventBus bus = neoForgeBus(Dist.CLIENT);
                player = Minecraft.getInstance().player;
                broadcast = line -> !bus.post(new ClientChatEvent(line)).isCanceled();
            }
            case "neoforge server" -> {
                IEventBus bus = neoForgeBus(Dist.DEDICATED_SERVER);
                ServerPlayer sender = new ServerPlayer();
                player = sender;
                broadcast = line -> !bus.post(new ServerChatEvent(sender, line)).isCanceled();
            }
            default -> {
                System.err.println("usage: <fabric|neoforge> <client|server>");
                System.exit(2);
                return;
            }
        }

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (broadcast.test(line)) System.out.println("<" + PLAYER_NAME + "> " + line);
            for (Component message : player.getReceivedMessages()) {
                System.out.println(message.getString());
                printDetails(message);
            }
            player.getReceivedMessages().clear();
        }
    }

    /** Constructs the @Mod class and registers its @EventBusSubscriber classes for this side. */
    private static IEventBus neoForgeBus(Dist dist) {
        new ChatCalculatorMod();
        IEventBus bus = BusBuilder.builder().build();
        // Only public member classes of ChatCalculatorMod are found, as getClasses returns,
        // whereas NeoForge finds @EventBusSubscriber classes anywhere in the mod through its
        // annotation scan.
        for (Class<?> handler : ChatCalculatorMod.class.getClasses()) {
            EventBusSubscriber subscriber = handler.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(dist)) bus.register(handler);
        }
        return bus;
    }

    /** Prints, below a message, each part's hover text and click action. */
    private static void printDetails(Component part) {
        if (!(part instanceof MutableComponent component)) return;
        Style style = component.getStyle();
        if (style.getHoverEvent() instanceof HoverEvent.ShowText showText) {
            System.out.println("  \"" + component.getText() + "\" hover:");
            System.out.println("      " + showText.value().getString().replace("\n", "\n      "));
        }
        if (style.getClickEvent() != null) {
            System.out.println("  \"" + component.getText() + "\" click: " + style.getClickEvent());
        }
        for (Component sibling : component.getSiblings()) printDetails(sibling);
    }
}

// Stand-in for the game and Fabric Loader: loads the mod's entrypoints, joins a world and runs typed lines.
package standin;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;

import org.lwjgl.glfw.GLFW;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaPlugin;

public final class Game {
    private static final String EOF = new String("EOF");
    private static final Identifier NOTE_BLOCK = Identifier.fromNamespaceAndPath("midiplayer_mc", "extended_note_block");
    private static PrintStream out = System.out;

    private final JsonObject entrypoints;
    private final Minecraft minecraft = new Minecraft();
    private final ServerLevel level = new ServerLevel();
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final Map<IServerDataProvider<BlockAccessor>, Class<?>> dataProviders = new LinkedHashMap<>();
    private final Map<IBlockComponentProvider, Class<?>> componentProviders = new LinkedHashMap<>();
    private final FabricClientCommandSource source = new FabricClientCommandSource() {
        @Override
        public void sendFeedback(Component message) {
            chat(message);
        }

        @Override
        public void sendError(Component message) {
            chat(message.withStyle(ChatFormatting.RED));
        }
    };
    private long nextTick;
    private int mouseX;
    private int mouseY;

    public Game() throws Exception {
        JsonObject mod = JsonParser.parseString(resource("fabric.mod.json")).getAsJsonObject();
        entrypoints = mod.getAsJsonObject("entrypoints");
        // Only the mod's en_us file fills the language table, whereas the game loads the chosen
        // locale from every resource pack.
        JsonParser.parseString(resource("assets/" + mod.get("id").getAsString() + "/lang/en_us.json")).getAsJsonObject()
                .entrySet().forEach(e -> Component.LANGUAGE.put(e.getKey(), e.getValue().getAsString()));
        // The stick is the only vanilla item registered here, whereas the game registers every
        // vanilla item.
        Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace("stick"), new Item(new Item.Properties()));

        for (ModInitializer init : this.<ModInitializer>entrypoints("main")) {
            init.onInitialize();
        }
        for (ClientModInitializer init : this.<ClientModInitializer>entrypoints("client")) {
            init.onInitializeClient();
        }
        for (IWailaPlugin plugin : this.<IWailaPlugin>entrypoints("jade")) {
            plugin.register(dataProviders::put);
            plugin.registerClient(componentProviders::put);
        }

        minecraft.level = level;
        minecraft.player = new Player();
        // A null build context is passed where the game supplies a real CommandBuildContext.
        ClientCommandRegistrationCallback.EVENT.invoke(l -> l.register(dispatcher, null));
        print("[game] joined the world");
    }

    public static void main(String[] args) throws Exception {
        Game game = new Game();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
            }
            lines.add(EOF);
        });
        reader.setDaemon(true);
        reader.start();
        for (String line; (line = lines.poll()) != EOF; ) {
            if (line != null) {
                game.run(line);
            }
            game.runFor(50);
        }
    }

    public static synchronized void setOutput(PrintStream output) {
        out = output;
    }

    public static synchronized void print(String line) {
        out.println(line);
    }

    public static void chat(Component message) {
        print("[chat] " + (message.getColor() == ChatFormatting.RED ? "error: " : "") + message.getString());
    }

    private static String resource(String name) throws Exception {
        try (InputStream in = Game.class.getClassLoader().getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> entrypoints(String name) throws Exception {
        List<T> result = new ArrayList<>();
        if (entrypoints.has(name)) {
            for (JsonElement className : entrypoints.getAsJsonArray(name)) {
                // Each entry must be a plain class name with a no-arg constructor; Fabric Loader
                // also accepts object entries with an adapter, and field or method references.
                result.add((T) Class.forName(className.getAsString()).getDeclaredConstructor().newInstance());
            }
        }
        return result;
    }

    public void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            minecraft.runAllTasks();
            draw();
            if (System.currentTimeMillis() >= nextTick) {
                ClientTickEvents.END_CLIENT_TICK.invoke(l -> l.onEndTick(minecraft));
                nextTick = System.currentTimeMillis() + 50;
            }
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    public boolean runUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            runFor(16);
        }
        return true;
    }

    private GuiGraphicsExtractor draw() {
        GuiGraphicsExtractor hud = new GuiGraphicsExtractor();
        HudElementRegistry.render(hud, new DeltaTracker() { });
        Screen screen = minecraft.gui.screen();
        if (screen == null) {
            return hud;
        }
        // With a screen open, only the screen's draws are returned and the HUD draws are dropped,
        // whereas the game draws both into one frame.
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, mouseX, mouseY, 0);
        return graphics;
    }

    public void run(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            if (line.startsWith("/")) {
                dispatcher.execute(line.substring(1), source);
                return;
            }
            Screen screen = minecraft.gui.screen();
            switch (w[0]) {
                case "key" -> {
                    int key = switch (w[1].toUpperCase()) {
                        case "ENTER" -> GLFW.GLFW_KEY_ENTER;
                        case "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE;
                        default -> w[1].toUpperCase().charAt(0);
                    };
                    if (screen != null) {
                        screen.keyPressed(new KeyEvent(key, 0, 0));
                    } else {
                        KeyMapping.click(key);
                    }
                }
                case "type" -> line.substring(line.indexOf("type") + 5).chars().forEach(c -> screen.charTyped((char) c));
                case "click" -> {
                    mouseX = Integer.parseInt(w[1]);
                    mouseY = Integer.parseInt(w[2]);
                    screen.mouseClicked(new MouseButtonEvent(mouseX, mouseY, 0), w.length > 3 && w[3].equals("double"));
                }
                case "scroll" -> screen.mouseScrolled(Double.parseDouble(w[1]), Double.parseDouble(w[2]), 0, Double.parseDouble(w[3]));
                case "frame" -> {
                    List<String> draws = draw().lines();
                    Files.write(Path.of(w[1]), draws);
                    print("[game] frame written to " + w[1] + " (" + draws.size() + " draws)");
                }
                case "tab" -> dispatcher.getCompletionSuggestions(line.substring(line.indexOf('/') + 1), source).join()
                        .getList().forEach(s -> print("[suggest] " + s));
                case "place" -> {
                    BlockState state = BuiltInRegistries.BLOCK.getValue(NOTE_BLOCK).defaultBlockState();
                    for (int i = 4; i < w.length; i++) {
                        String[] kv = w[i].split("=");
                        for (Property<?> p : state.getValues().keySet()) {
                            if (p.getName().equals(kv[0])) {
                                state = with(state, p, kv[1]);
                            }
                        }
                    }
                    level.setBlock(pos(w), state, 3);
                }
                case "use" -> {
                    minecraft.player.setItemInHand(w.length > 4 && w[4].equals("stick")
                            ? new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("stick"))) : ItemStack.EMPTY);
                    // This goes straight to useWithoutItem even when a stick is held; the game
                    // first calls useItemOn for the held item and falls back to useWithoutItem
                    // only when that passes.
                    level.getBlockState(pos(w)).useWithoutItem(level, minecraft.player, new BlockHitResult(pos(w)));
                }
                case "power" -> level.setSignal(pos(w), w[4].equals("on"));
                case "data" -> {
                    BlockEntity be = level.getBlockEntity(pos(w));
                    CompoundTag tag = new CompoundTag();
                    be.saveWithoutMetadata(tag);
                    tag.putFloat(w[4], Float.parseFloat(w[5]));
                    be.loadWithComponents(tag);
                    print("[world] data " + pos(w) + " " + tag);
                }
                case "look" -> look(pos(w));
                case "creative" -> {
                    for (Identifier id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
                        print("[creative] " + BuiltInRegistries.CREATIVE_MODE_TAB.getValue(id).getDisplayName().getString());
                        ResourceKey<CreativeModeTab> key = ResourceKey.create(BuiltInRegistries.CREATIVE_MODE_TAB.key(), id);
                        CreativeModeTabEvents.modifyOutputEvent(key).invoke(l -> l.modifyOutput(
                                item -> print("[creative]   " + BuiltInRegistries.ITEM.getKey(item.asItem()))));
                    }
                }
                case "config" -> {
                    for (ModMenuApi api : this.<ModMenuApi>entrypoints("modmenu")) {
                        minecraft.gui.setScreen(api.getModConfigScreenFactory().create(screen));
                    }
                }
                case "datagen" -> {
                    for (DataGeneratorEntrypoint gen : this.<DataGeneratorEntrypoint>entrypoints("fabric-datagen")) {
                        gen.onInitializeDataGenerator(new FabricDataGenerator());
                    }
                }
                default -> print("[game] unknown line: " + line);
            }
        } catch (CommandSyntaxException e) {
            chat(Component.literal(e.getMessage()).withStyle(ChatFormatting.RED));
        } catch (Exception e) {
            print("[game] cannot do '" + line + "': " + e);
        }
    }

    private static BlockPos pos(String[] w) {
        return new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return state.setValue(property, property.getValue(value).orElseThrow());
    }

    private void look(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BlockEntity be = level.getBlockEntity(pos);
        CompoundTag data = new CompoundTag();
        BlockAccessor accessor = new BlockAccessor() {
            @Override
            public BlockState getBlockState() {
                return state;
            }

            @Override
            public BlockEntity getBlockEntity() {
                return be;
            }

            @Override
            public CompoundTag getServerData() {
                return data;
            }
        };
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (id == null) {
            print("[jade] nothing");
            return;
        }
        print("[jade] " + Component.translatable("block." + id.namespace() + "." + id.path()).getString());
        dataProviders.forEach((provider, type) -> {
            if (type.isInstance(be)) {
                provider.appendServerData(data, accessor);
            }
        });
        componentProviders.forEach((provider, type) -> {
            if (type.isInstance(state.getBlock())) {
                // The plugin config is passed as null, and server data is filled in the same
                // process just before the tooltip, rather than sent from the server as Jade does.
                provider.appendTooltip(line -> print("[jade] " + line.getString()), accessor, null);
            }
        });
    }
}

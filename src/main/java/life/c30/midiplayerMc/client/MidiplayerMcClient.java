/*
 * Client entrypoint that connects the MIDI player to the game's input, commands and HUD. On client
 * start it registers the config with AutoConfig, sets up sounds, four key mappings, a /midi
 * command tree, a per-tick key handler and an overlay HUD element. Key presses and commands both
 * drive playback through the same static MidiPlayer and MidiOverlay calls, so they share one
 * player state. Commands report through the source's feedback or error and return 1 on success or
 * 0 on refusal. File loading runs asynchronously, and its result is handled back on the main
 * thread.
 */
package life.c30.midiplayerMc.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import life.c30.midiplayerMc.MidiplayerMc;
import life.c30.midiplayerMc.client.config.ClientConfig;
import life.c30.midiplayerMc.sound.MidiSounds;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.serializer.Toml4jConfigSerializer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public class MidiplayerMcClient implements ClientModInitializer {
    
    // キーバインディングカテゴリを定義
    private static final KeyMapping.Category KEY_CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("midiplayer_mc", "general"));
    
    /**
     * These fields stay null until registerKeyBindings runs. The tick handler reads them, so
     * bindings must be registered before any tick can fire, which the call order in
     * onInitializeClient ensures.
     */
    private static KeyMapping playPauseKeyBinding;
    private static KeyMapping stopKeyBinding;
    private static KeyMapping toggleOverlayKeyBinding;
    private static KeyMapping openFileDialogKeyBinding;

    @Override
    public void onInitializeClient() {
        // AWTを有効にする（ファイル選択ダイアログ用）
        System.setProperty("java.awt.headless", "false");
        
        MidiplayerMc.LOGGER.info("MidiplayerMcClient is initializing!");
        
        // クライアント設定の登録
        AutoConfig.register(ClientConfig.class, Toml4jConfigSerializer::new);
        
        // アイテムをクリエイティブタブに登録
        registerItemsToCreativeTabs();
        
        MidiSounds.initialize();
        registerKeyBindings();
        registerClientCommands();
        registerClientTickEvents();
        registerHudRenderCallback();
        
        MidiplayerMc.LOGGER.info("MidiplayerMcClient initialized successfully!");
    }
    
    /**
     * アイテムをクリエイティブタブに登録
     * 登録はサーバー側で行われるため、ここではログを出力するのみ
     */
    private void registerItemsToCreativeTabs() {
                MidiplayerMc.LOGGER.info("クリエイティブタブの登録はサーバー側で行われるため、クライアント側ではスキップします");
    }
    
    /**
     * HUD描画コールバックを登録
     * MIDIオーバーレイを描画
     */
    private void registerHudRenderCallback() {
        // addLast puts the overlay after the HUD elements registered so far, so it draws above
        // them. The tick counter is ignored, and MidiOverlay decides for itself whether to draw.
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("midiplayer_mc", "midi_overlay"), (context, tickCounter) -> {
            MidiOverlay.render(context);
        });
    }
    
    /**
     * Each mapping defaults to a letter key (P, O, I, L) under the mod's category. Players can
     * rebind them, so code must go through these mappings rather than test the raw keys.
     */
    private void registerKeyBindings() {
        // カスタムカテゴリを使用してキーバインディングを登録
        playPauseKeyBinding = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.midiplayer_mc.play_pause",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_P,
                KEY_CATEGORY
        ));
        
        stopKeyBinding = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.midiplayer_mc.stop",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_O,
                KEY_CATEGORY
        ));
        
        toggleOverlayKeyBinding = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.midiplayer_mc.toggle_overlay",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_I,
                KEY_CATEGORY
        ));
        
        openFileDialogKeyBinding = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.midiplayer_mc.open_file_dialog",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_L,
                KEY_CATEGORY
        ));
    }
    
    private void registerClientCommands() {
        // The command tree is /midi load <filename>, play, pause, stop, and channel <0-15>
        // enable|disable. Each leaf calls one execute method below and returns its result to
        // Brigadier.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(
                ClientCommands.literal("midi")
                    // /midi load <filename> - ファイル選択セグメントを使用
                    .then(ClientCommands.literal("load")
                        .then(ClientCommands.argument("filename", FilePathArgumentType.filePath())
                            .executes(context -> {
                                String filename = context.getArgument("filename", String.class);
                                return executeMidiLoadCommand(context.getSource(), filename);
                            })
                        )
                    )
                    // /midi play - 再生開始
                    .then(ClientCommands.literal("play")
                        .executes(context -> {
                            return executeMidiPlayCommand(context.getSource());
                        })
                    )
                    // /midi pause - 再生一時停止
                    .then(ClientCommands.literal("pause")
                        .executes(context -> {
                            return executeMidiPauseCommand(context.getSource());
                        })
                    )
                    // /midi stop - 再生停止
                    .then(ClientCommands.literal("stop")
                        .executes(context -> {
                            return executeMidiStopCommand(context.getSource());
                        })
                    )
                    // /midi channel <channel> enable/disable - チャンネル制御
                    .then(ClientCommands.literal("channel")
                        .then(ClientCommands.argument("channel", IntegerArgumentType.integer(0, 15))
                            .then(ClientCommands.literal("enable")
                                .executes(context -> {
                                    int channel = IntegerArgumentType.getInteger(context, "channel");
                                    return executeChannelEnableCommand(context.getSource(), channel, true);
                                })
                            )
                            .then(ClientCommands.literal("disable")
                                .executes(context -> {
                                    int channel = IntegerArgumentType.getInteger(context, "channel");
                                    return executeChannelEnableCommand(context.getSource(), channel, false);
                                })
                            )
                        )
                    )
            );
        });
    }
    
    private void registerClientTickEvents() {
        // consumeClick takes one queued press per call. Each binding is checked once per tick, so
        // several presses within one tick are handled over the following ticks.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // P: 再生/一時停止
            if (playPauseKeyBinding.consumeClick()) {
                // While playing, P toggles pause. While stopped, it starts playback only if a
                // loaded file has a nonzero length. Otherwise the press does nothing and shows no
                // message.
                if (MidiPlayer.isPlaying()) {
                    // 再生中なら一時停止/再開を切り替え
                    MidiPlayer.togglePause();
                } else {
                    // 停止中で読み込まれたMIDIがある場合は再生
                    if (MidiPlayer.getTotalTicks() > 0) {
                        MidiPlayer.playMidiFile(null); // nullの場合は現在読み込まれているMIDIファイルを使用
                    }
                }
            }
            
            // O: 停止
            if (stopKeyBinding.consumeClick()) {
                MidiPlayer.stopPlayback();
            }
            
            // I: オーバーレイ表示切替
            if (toggleOverlayKeyBinding.consumeClick()) {
                MidiOverlay.toggleVisibility();
                // The state is read after the toggle, so the message describes the new visibility.
                String message = MidiOverlay.isVisible() ? "オーバーレイを表示しました" : "オーバーレイを非表示にしました";
                // With no player, such as outside a world, the overlay still toggles but no chat
                // message is sent.
                if (client.player != null) {
                    client.player.sendSystemMessage(Component.literal(message));
                }
            }
            
            // L: ファイル選択画面を開く
            if (openFileDialogKeyBinding.consumeClick()) {
                // The selection screen opens only when no other screen is showing, so the key
                // never replaces one. The null argument is the parent screen.
                if (client.gui.screen() == null) {
                    client.gui.setScreen(new MidiFileSelectionScreen(null));
                }
            }
        });
    }
    
    /**
     * /midi load <filename> コマンドの実行
     */
    private int executeMidiLoadCommand(FabricClientCommandSource source, String filename) {
        // The method returns 1 as soon as the load is queued. Success here means only that loading
        // has started, and load failures are reported later through sendError.
        MidiplayerMc.LOGGER.info("Executing /midi load command with filename: " + filename);
        
        // ファイル読み込み開始メッセージ
        source.sendFeedback(Component.literal("MIDIファイルを読み込んでいます: " + filename));
        
        // 非同期でファイルを読み込み
        MidiPlayer.loadMidiFileAsync(filename).thenAccept(midiFile -> {
            // メインスレッドに戻って結果を処理
            Minecraft.getInstance().execute(() -> {
                // A null result means the load failed. A successful load starts playing at once,
                // with no separate /midi play needed.
                if (midiFile != null) {
                    source.sendFeedback(Component.literal("MIDIファイルを読み込みました: " + filename));
                    
                    // 読み込み完了後、即座に再生開始
                    MidiPlayer.playMidiFile(midiFile);
                    source.sendFeedback(Component.literal("再生を開始しました"));
                    
                } else {
                    source.sendError(Component.literal("MIDIファイルの読み込みに失敗しました: " + filename));
                }
            });
        });
        
        return 1;
    }
    
    /**
     * /midi play コマンドの実行
     */
    private int executeMidiPlayCommand(FabricClientCommandSource source) {
        // There are three cases. Paused playback resumes. A stopped player with a loaded,
        // nonzero-length file starts. Anything else, including playback already running, is
        // refused with 0.
        if (MidiPlayer.isPlaying() && MidiPlayer.isPaused()) {
            // 一時停止中の場合は再開
            MidiPlayer.togglePause();
            source.sendFeedback(Component.literal("再生を再開しました"));
            return 1;
        } else if (!MidiPlayer.isPlaying() && MidiPlayer.getTotalTicks() > 0) {
            // 停止中で読み込まれたMIDIがある場合は再生開始
            MidiPlayer.playMidiFile(null);
            source.sendFeedback(Component.literal("再生を開始しました"));
            return 1;
        } else {
            source.sendError(Component.literal("再生可能なMIDIファイルがありません"));
            return 0;
        }
    }
    
    /**
     * /midi pause コマンドの実行
     */
    private int executeMidiPauseCommand(FabricClientCommandSource source) {
        // Unlike the P key, this only pauses and never resumes; resuming goes through /midi play.
        if (MidiPlayer.isPlaying() && !MidiPlayer.isPaused()) {
            MidiPlayer.togglePause();
            source.sendFeedback(Component.literal("再生を一時停止しました"));
            return 1;
        } else {
            source.sendError(Component.literal("再生中のMIDIファイルがありません"));
            return 0;
        }
    }
    
    /**
     * /midi stop コマンドの実行
     */
    private int executeMidiStopCommand(FabricClientCommandSource source) {
        // The command is refused when nothing is playing, so stopping an already stopped player
        // reports an error instead of succeeding silently.
        if (MidiPlayer.isPlaying()) {
            MidiPlayer.stopPlayback();
            source.sendFeedback(Component.literal("再生を停止しました"));
            return 1;
        } else {
            source.sendError(Component.literal("再生中のMIDIファイルがありません"));
            return 0;
        }
    }
    
    /**
     * /midi channel <channel> enable/disable コマンドの実行
     */
    private int executeChannelEnableCommand(FabricClientCommandSource source, int channel, boolean enabled) {
        // No playback state is checked, so a channel can be enabled or disabled before any file is
        // loaded, and the command always returns 1.
        MidiPlayer.setChannelEnabled(channel, enabled);
        source.sendFeedback(Component.literal("MIDIチャンネル " + channel + " を" + (enabled ? "有効" : "無効") + "にしました"));
        return 1;
    }
}

// Stand-in for Minecraft's client: the task queue the game's loop runs, the player, the level, the GUI and sounds.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static Minecraft instance;

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final SoundManager soundManager = new SoundManager();
    private final Window window = new Window();
    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    public Player player;
    public Level level;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        // Always queues, even on the game's own thread, where Minecraft can run the task at once.
        tasks.add(task);
    }

    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public Window getWindow() {
        return window;
    }
}

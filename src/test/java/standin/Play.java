package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Starts one stand-in game per test JVM, records what it prints, and writes small MIDI files. */
public final class Play {
    /**
     * Playback threads may print while a test reads, hence a copy-on-write list.
     */
    private static final List<String> PRINTED = new CopyOnWriteArrayList<>();
    private static Game game;

    /** Starts the game with the given settings file text (null: no settings file). */
    public static Game start(String configToml) throws Exception {
        // Only the first call per JVM starts a game; later calls ignore configToml and return that
        // game.
        if (game == null) {
            Path config = Path.of("config", "midiplayer_mc_client.toml");
            // Deleting first makes null mean no settings file, even if an earlier run left one.
            Files.deleteIfExists(config);
            if (configToml != null) {
                Files.createDirectories(config.getParent());
                Files.writeString(config, configToml);
            }
            Game.setOutput(new PrintStream(OutputStream.nullOutputStream(), true) {
                @Override
                public void println(String line) {
                    PRINTED.add(line);
                }
            });
            game = new Game();
        }
        return game;
    }

    /** Runs one typed line and returns what it printed at once. */
    public static List<String> run(String line) {
        int from = PRINTED.size();
        game.run(line);
        // Lines printed after this returns, such as notes played later, need mark and await.
        return since(from);
    }

    public static int mark() {
        return PRINTED.size();
    }

    public static List<String> since(int from) {
        return List.copyOf(PRINTED.subList(from, PRINTED.size()));
    }

    /** Lets the game run until a line printed since the mark contains the text; returns the lines since the mark. */
    public static List<String> await(int from, String text) {
        if (!game.runUntil(() -> since(from).stream().anyMatch(l -> l.contains(text)), 5000)) {
            throw new AssertionError("no line with '" + text + "' in " + since(from));
        }
        return since(from);
    }

    /** Writes the draw calls of one frame (the open screen, else the HUD) and returns them. */
    public static List<String> frame() throws IOException {
        Path file = Files.createTempFile("frame", ".txt");
        game.run("frame " + file);
        return Files.readAllLines(file);
    }

    /** A MIDI file: format 1 header and one MTrk chunk per track (events with their delta times, end of track added). */
    public static Path midi(Path dir, String name, int division, int[]... tracks) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Length 6, format 1, a one-byte track count, then the division as two big-endian bytes
        // (480 gives 0x01, 0xE0).
        out.writeBytes(new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, (byte) tracks.length,
                (byte) (division >> 8), (byte) division});
        for (int[] events : tracks) {
            // Four more bytes for the end-of-track event added below.
            int length = events.length + 4;
            out.writeBytes(new byte[] {'M', 'T', 'r', 'k', (byte) (length >> 24), (byte) (length >> 16), (byte) (length >> 8), (byte) length});
            // Bytes go out as given, so delta times must already be encoded (959 as 0x87, 0x3F).
            for (int b : events) {
                out.write(b);
            }
            out.writeBytes(new byte[] {0, (byte) 0xFF, 0x2F, 0});
        }
        Path file = dir.resolve(name);
        Files.write(file, out.toByteArray());
        return file;
    }
}

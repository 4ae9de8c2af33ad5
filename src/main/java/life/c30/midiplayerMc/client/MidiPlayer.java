/*
 * Loads a Standard MIDI file by memory-mapping each track chunk, then plays it in real time on a
 * scheduled thread that turns elapsed wall-clock time and the current tempo into MIDI ticks.
 * Tracks are merged by a priority queue of per-track cursors ordered by the absolute tick of their
 * next event, and each event updates shared static state: tempo, per-channel pitch bend and RPN
 * selection, held-note tables and the sound-instance maps. Sound play and stop requests are not
 * sent from the playback thread; they are queued and flushed on the client main thread with a
 * per-flush play budget. The usual order is loadMidiFile or loadMidiFileAsync, then playMidiFile,
 * which stops any previous playback, rewinds the cursors and starts the scheduler. seekTo and
 * processPlayback lock on the class, while the getters let a UI read tick, tempo, bend and
 * held-note state.
 */
package life.c30.midiplayerMc.client;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import life.c30.midiplayerMc.MidiplayerMc;
import life.c30.midiplayerMc.client.config.ClientConfigs;
import life.c30.midiplayerMc.sound.MidiSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvent;

public class MidiPlayer {    
    /**
     * The file being played. stopPlayback leaves it set, so playMidiFile(null) can play it again
     * from the start.
     */
    private static volatile MidiFile currentMidiFile;
    private static volatile String currentMidiFilePath;
    
    // 高速I/O用の非同期プリロードエグゼキュータ
    // 非同期（予約）読み込みやプリロードで仮想スレッドを使う
    private static final ExecutorService LOAD_EXECUTOR = Executors.newVirtualThreadPerTaskExecutor();
    
    /**
     * processPlayback and playSound check both flags and do nothing unless playing and not paused;
     * isPlaying stays true while paused.
     */
    private static final AtomicBoolean isPlaying = new AtomicBoolean(false);
    private static final AtomicBoolean isPaused = new AtomicBoolean(false);
    /**
     * A new executor is created by each playMidiFile call. It is left non-null when stopPlayback
     * runs on the playback thread itself, and the next stop cleans it up.
     */
    private static ScheduledExecutorService playbackExecutor;
    /**
     * stopPlayback compares the current thread's name with this value to detect that it was called
     * from inside playback.
     */
    private static final String PLAYBACK_THREAD_NAME = "MIDI-Playback-Thread";
    /**
     * Tick reached by the last processPlayback pass; set to the target by seekTo and to 0 by stop
     * and play.
     */
    private static volatile long currentTick = 0;
    /**
     * Zero means there is no time baseline yet. The next processPlayback run only records the
     * clock and processes nothing.
     */
    private static long lastPlaybackTime = 0;
    /**
     * Microseconds per quarter note. 500000 is the MIDI default and equals 60000000 / 500000 = 120
     * BPM; each play and seek resets to it before replaying events.
     */
    private static volatile int currentTempo = 500000; 
    
    // Pitch bend関連設定
    private static final float[] channelPitchBend = new float[16];
    /**
     * Bend range in semitones for each channel. Only an RPN 0/0 data-entry controller changes it.
     */
    private static float[] channelPitchBendRangeSemitones = new float[16];
    private static final int DEFAULT_PITCH_BEND_RANGE_SEMITONES = 2; 
    
    // UI表示用: 生のピッチベンド値（0-16383の範囲、中心値8192）
    private static final int[] channelRawPitchBendValue = new int[16];
    
    /**
     * Currently selected RPN number for each channel (controllers 101 and 100); -1 means nothing
     * has been selected, so data entry is ignored.
     */
    private static final int[] rpnMsb = new int[16];
    private static final int[] rpnLsb = new int[16];

    // 再生中の音を管理
    static class SoundInstanceInfo {
        /**
         * Entry in allActiveSounds that links an instance to its channel and note, so polyphony
         * eviction can also remove it from the per-channel map.
         */
        final SimpleSoundInstance instance;
        final long startTime;
        final int channel;
        final int note;
        
        SoundInstanceInfo(SimpleSoundInstance instance, long startTime, int channel, int note) {
            this.instance = instance;
            this.startTime = startTime;
            this.channel = channel;
            this.note = note;
        }
    }
    
    /**
     * channel -> note -> the instance started by the most recent note-on still sounding there. A
     * retriggered note replaces and stops the earlier instance.
     */
    private static final Map<Integer, Map<Integer, SimpleSoundInstance>> activeSoundInstances = new ConcurrentHashMap<>();
    /**
     * Kept in start order, so index 0 is the oldest sound that polyphony eviction removes first.
     * Every access synchronizes on this list.
     */
    private static final List<SoundInstanceInfo> allActiveSounds = new ArrayList<>();
    private static final Map<Integer, Integer> activeNoteChannels = new ConcurrentHashMap<>();

    // 再生スレッドから直接SoundManagerを触るとスレッド不一致で破綻するため
    // Play/Stopはキューに積み、クライアントのメインスレッドで実行する
    private static final ConcurrentLinkedQueue<SimpleSoundInstance> pendingStops = new ConcurrentLinkedQueue<>();
    /**
     * Queued by the playback thread and drained by flushSoundOps on the main thread.
     */
    private static final ConcurrentLinkedQueue<SimpleSoundInstance> pendingPlays = new ConcurrentLinkedQueue<>();
    /**
     * True while a flush task is queued on the main thread, so a burst of requests creates one
     * task instead of one per note.
     */
    private static final AtomicBoolean soundOpsFlushScheduled = new AtomicBoolean(false);

    /**
     * Queues a stop for the main thread. The flush ignores it unless the instance was actually
     * started.
     */
    private static void enqueueStop(SimpleSoundInstance inst) {
        pendingStops.add(inst);
        scheduleSoundFlush();
    }


    /**
     * Queues a play for the main thread. The flush may drop it if the per-flush budget is used up.
     */
    private static void enqueuePlay(SimpleSoundInstance inst) {
        pendingPlays.add(inst);
        scheduleSoundFlush();
    }

    // まだ予約されていなければ、メインスレッドでのフラッシュを1回だけ予約する
    private static void scheduleSoundFlush() {
        // Only the caller that changes the flag from false to true submits a task; other callers
        // rely on that pending task to drain their entries.
        if (soundOpsFlushScheduled.compareAndSet(false, true)) {
            // Minecraft.execute runs the task on the client thread, the only thread that touches
            // the SoundManager here.
            Minecraft.getInstance().execute(MidiPlayer::flushSoundOps);
        }
    }

    // 実際に再生を開始したインスタンスを記録（弱参照）
    private static final Set<SimpleSoundInstance> startedSounds =
            Collections.newSetFromMap(new WeakHashMap<>());
    
    /**
     * Runs on the main thread. It drains every queued play first, then every queued stop, so a
     * sound both started and released in the same batch is started and then stopped in this same
     * call.
     */
    private static void flushSoundOps() {
        // The flag is cleared before draining. An enqueue that lands after the drain then
        // schedules a new flush instead of being stranded behind a flag that still reads true.
        soundOpsFlushScheduled.set(false);

        Minecraft client = Minecraft.getInstance();
        SoundManager sm = client != null ? client.getSoundManager() : null;

        // Without a SoundManager, queued operations are discarded rather than kept for later.
        if (sm == null) {
            pendingStops.clear();
            pendingPlays.clear();
            return;
        }

        try {
            // 1回のフラッシュあたりの再生数を制限する
            int budget = Math.max(1, ClientConfigs.getClientConfig().max_notes_per_frame);
            int played = 0;

            // 予算を超えた再生要求は破棄する
            for (SimpleSoundInstance inst; (inst = pendingPlays.poll()) != null; ) {
                // Requests beyond the budget are still polled and simply dropped. Their later
                // stops are skipped because they never enter startedSounds.
                if (played < budget) {
                    sm.play(inst);
                    startedSounds.add(inst);
                    played++;
                }
            }

            // 再生を開始した音だけを停止する
            for (SimpleSoundInstance inst; (inst = pendingStops.poll()) != null; ) {
                // remove returns true only for an instance started and not yet stopped, so a
                // second stop of the same instance does nothing.
                if (startedSounds.remove(inst)) {
                    sm.stop(inst);
                }
            }
        } catch (Exception e) {
            MidiplayerMc.LOGGER.error("サウンド操作の実行中にエラー: " + e.getMessage());
        }
    }

    // イベント駆動再生コア
    // トラックをそのままByteBufferとしてマップし、
    // 1トラックにつき1カーソルを持ち、次のイベントtickの小さい順に優先度キューで処理する。
    static final class TrackCursor {
        final ByteBuffer data;    // マップされたトラックデータ
        int pos;                  // data内の次の未読バイト
        int runningStatus;        // 直前のランニングステータス
        long nextTick;            // 次のイベントのtick（キューの並び順に使用）
        /**
         * True once the cursor should leave the queue: end-of-track meta, data exhausted, or an
         * event truncated by the end of the mapped data.
         */
        boolean ended;

        TrackCursor(ByteBuffer data) { this.data = data; }

        /**
         * Rewinds to the start of the track and reads the first delta, so nextTick becomes the
         * absolute tick of the first event. An empty track, or one whose only content is a delta,
         * starts out ended.
         */
        void reset() {
            pos = 0;
            runningStatus = 0;
            nextTick = 0;
            ended = data.limit() == 0;
            if (!ended) {
                nextTick = readVarLen(this);
                if (pos >= data.limit())
                    ended = true;
            }
        }
    }

    // 可変長数値（デルタタイム等）の読み取り
    private static long readVarLen(TrackCursor c) {
        // Reads a variable-length quantity, most significant group first, with 7 bits per byte and
        // the high bit meaning another byte follows. For example, 0x81 0x00 gives (1 << 7) | 0 =
        // 128. It reads at most five bytes and returns whatever was built if the data runs out.
        long value = 0;
        int end = c.data.limit();

        int i = 0;
        while (c.pos < end) {
            int b = c.data.get(c.pos++) & 0xff;
            value = (value << 7) | (b & 0x7F);
            i++;
            
            if ((b & 0x80) == 0)
                break;
            // i counts bytes already read, so this stops after the fifth byte even if its
            // continuation bit is set.
            if (i > 4) 
                break;
        }

        return value;
    }

    // ビッグエンディアンの値をバイト単位で読み取る
    private static int be16(ByteBuffer b, int pos) {
        // Absolute get calls do not move the buffer position, so these readers work on the shared
        // mapped buffers from any thread.
        return ((b.get(pos) & 0xff) << 8) | (b.get(pos + 1) & 0xff);
    }

    /**
     * Built in a long so that values of 2^31 and above, such as a bogus chunk length, stay
     * positive.
     */
    private static long be32(ByteBuffer b, int pos) {
        return ((long) (b.get(pos) & 0xff) << 24) | ((long) (b.get(pos + 1) & 0xff) << 16) |
                ((long) (b.get(pos + 2) & 0xff) << 8) | (b.get(pos + 3) & 0xff);
    }

    /**
     * Reads only the 14-byte header chunk for listing purposes; the tracks are not examined. Any
     * failure is logged and returns null.
     */
    public static MidiFileInfo loadMidiFileInfo(String filename) {
        try (FileChannel channel = FileChannel.open(Paths.get(filename), StandardOpenOption.READ)) {
            long fileSize = channel.size();

            // チャンクヘッダ(8バイト) + フォーマット(2バイト) + トラック数(2バイト) + 時間分解能(2バイト)
            if (fileSize < 14) {
                MidiplayerMc.LOGGER.error("File too short to contain MIDI header: " + filename);
                return null;
            }

            ByteBuffer header = ByteBuffer.allocate(14);
            readFully(channel, header, 0);

            // Compares the four-byte chunk ID at the start of the file to the header chunk ID;
            // anything else is rejected.
            if (header.get(0) != 0x4D || header.get(1) != 0x54 || header.get(2) != 0x68 || header.get(3) != 0x64) {
                MidiplayerMc.LOGGER.error("Invalid MIDI header: " + filename);
                return null;
            }

            // A header chunk length other than 6 (format, track count and division, 2 bytes each)
            // is rejected here. loadMidiFile does not make this check.
            long headerLength = be32(header, 4);
            if (headerLength != 6) {
                MidiplayerMc.LOGGER.error("Invalid MIDI header length: " + headerLength);
                return null;
            }

            MidiFileInfo info = new MidiFileInfo();
            info.filename = filename;
            info.formatType = (short) be16(header, 8);
            info.numberOfTracks = (short) be16(header, 10);
            info.timeDivision = (short) be16(header, 12);
            info.fileSize = fileSize;

            return info;
        } catch (IOException e) {
            MidiplayerMc.LOGGER.error("Error loading MIDI file info", e);
            return null;
        } catch (Exception e) {
            MidiplayerMc.LOGGER.error("Unexpected error loading MIDI file info", e);
            return null;
        }
    }

    // ファイルの途中で詰まった場合にループで完全に埋める
    private static void readFully(FileChannel channel, ByteBuffer buffer, long pos) throws IOException {
        // Each read uses the absolute file offset pos plus the bytes already filled, so partial
        // reads continue where they stopped. The buffer must be cleared before the call, and it is
        // flipped so callers can read from index 0.
        while (buffer.hasRemaining()) {
            int n = channel.read(buffer, pos + buffer.position());
            if (n < 0)
                throw new IOException("unexpected EOF");
        }
        buffer.flip();
    }

    /**
     * Runs loadMidiFile on a virtual thread. The future completes with null on failure, and it
     * does not change what is currently playing.
     */
    public static CompletableFuture<MidiFile> loadMidiFileAsync(String filename) {
        return CompletableFuture.supplyAsync(() -> loadMidiFile(filename), LOAD_EXECUTOR);
    }

    /**
     * Maps every MTrk chunk found after the header into its own cursor and computes the file's
     * length in ticks. It returns null on a short file, a bad header ID, an oversized track or any
     * exception.
     */
    public static MidiFile loadMidiFile(String filename) {
        try {
            MidiplayerMc.LOGGER.info("Loading MIDI file: " + filename);
            long t0 = System.nanoTime();
            MidiFile midiFile = new MidiFile();

            try (FileChannel channel = FileChannel.open(Paths.get(filename), StandardOpenOption.READ)) {
                long fileSize = channel.size();
                if (fileSize < 14) {
                    MidiplayerMc.LOGGER.error("File too short to contain MIDI header");
                    return null;
                }

                ByteBuffer header = ByteBuffer.allocate(14);
                readFully(channel, header, 0);

                if (header.get(0) != 0x4D || header.get(1) != 0x54 || header.get(2) != 0x68 || header.get(3) != 0x64) {
                    MidiplayerMc.LOGGER.error("Invalid MIDI header");
                    return null;
                }

                long headerSize = be32(header, 4);
                int formatType = be16(header, 8);
                int numberOfTracks = be16(header, 10);
                midiFile.Division = be16(header, 12);

                MidiplayerMc.LOGGER.info("Format Type: " + formatType);
                MidiplayerMc.LOGGER.info("Track Count: " + numberOfTracks);
                MidiplayerMc.LOGGER.info("Time Division: " + midiFile.Division);

                // MTrkチャンクを探してマップする
                ByteBuffer chunk = ByteBuffer.allocate(8);
                // The first chunk after the header starts at 8 bytes of chunk header plus the
                // declared header length, normally 8 + 6 = 14.
                long pos = 8 + headerSize;
                // Scans while a full 8-byte chunk header still fits before the end of the file.
                while (pos + 8 <= fileSize) {
                    chunk.clear();
                    readFully(channel, chunk, pos);
                    if (chunk.get(0) != 0x4D || chunk.get(1) != 0x54 ||
                            chunk.get(2) != 0x72 || chunk.get(3) != 0x6B) {
                        // A non-track chunk is not skipped by its length. The scan steps forward
                        // one byte and searches for the next track ID.
                        pos += 1;
                        continue;
                    }
                    long len = be32(chunk, 4);
                    // A MappedByteBuffer is indexed by int, so a declared length above
                    // Integer.MAX_VALUE fails the whole load.
                    if (len > Integer.MAX_VALUE) {
                        MidiplayerMc.LOGGER.error("Track is too large to map: " + len + " bytes");
                        return null;
                    }
                    pos += 8;
                    // A track claiming more bytes than remain is cut at end of file. For example,
                    // length 1000 at offset 100 in a 600-byte file maps 500 bytes.
                    long end = Math.min(fileSize, pos + len);
                    int size = (int) (end - pos);
                    // A read-only mapping stays valid after the channel is closed by
                    // try-with-resources, so cursors keep reading the file during playback.
                    ByteBuffer mapped = channel.map(FileChannel.MapMode.READ_ONLY, pos, size);
                    midiFile.cursors.add(new TrackCursor(mapped));
                    pos = end;
                }
            }

            if (midiFile.cursors.isEmpty()) {
                MidiplayerMc.LOGGER.warn("MIDI file loaded but no tracks were found. TotalTicks set to 0.");
                midiFile.TotalTicks = 0;
            } else {
                // The song length is the longest track's tick count. The scans run in parallel,
                // which works because scanTrackTotalTicks only uses absolute reads and keeps its
                // own position.
                midiFile.TotalTicks = midiFile.cursors.parallelStream()
                        .mapToLong(c -> scanTrackTotalTicks(c.data))
                        .max().orElse(0);
            }
            double loadMs = (System.nanoTime() - t0) / 1e6;
            MidiplayerMc.LOGGER.info(String.format("MIDI file mapped in %.1f ms (%d tracks). Total ticks: %d",
                    loadMs, midiFile.cursors.size(), midiFile.TotalTicks));

            midiFile.FilePath = filename; // 再生中の曲を差し替えないよう、currentMidiFileへの反映はplayMidiFileで行う

            return midiFile;
        } catch (IOException e) {
            MidiplayerMc.LOGGER.error("Error loading MIDI file", e);
            return null;
        } catch (Exception e) {
            MidiplayerMc.LOGGER.error("Unexpected error parsing MIDI file", e);
            return null;
        }
    }

    /**
     * Walks a track with the same length rules as parseAndDispatch but dispatches nothing, summing
     * deltas. It returns the tick of the end-of-track event, or of the last delta read before
     * truncation.
     */
    private static long scanTrackTotalTicks(ByteBuffer data) {
        int p = 0, end = data.limit();
        int running = 0;
        long tick = 0;
        while (p < end) {
            long delta = 0;
            int vb = 0;
            while (p < end) {
                int b = data.get(p++) & 0xff;
                delta = (delta << 7) | (b & 0x7F);
                if ((b & 0x80) == 0 || ++vb > 4)
                    break;
            }
            tick += delta;
            // A delta that ends the data is still counted, matching advanceToNextEvent, which adds
            // it to nextTick before marking the cursor ended.
            if (p >= end)
                break;

            int b = data.get(p) & 0xff;
            int status;
            // A data byte with no running status to reuse is skipped, and the loop reads a fresh
            // delta from the next byte.
            if (b < 0x80) {
                if (running == 0) {
                    p++;
                    continue;
                }
                status = running;
            } else {
                status = b;
                p++;
                // Only channel statuses below 0xF0 become the running status; meta and system
                // messages leave it unchanged.
                if (status < 0xF0)
                    running = status;
            }

            int kind = status & 0xF0;
            if (status == 0xFF) {
                if (p >= end)
                    break;
                int metaType = data.get(p++) & 0xff;
                long len = 0;
                vb = 0;
                while (p < end) {
                    int vbb = data.get(p++) & 0xff;
                    len = (len << 7) | (vbb & 0x7F);
                    if ((vbb & 0x80) == 0 || ++vb > 4)
                        break;
                }
                // End-of-track stops the scan, as does a meta length that would pass the end of
                // the data.
                if (metaType == 0x2F || end - p < len)
                    break; 
                p += (int) len;
            } else if (status == 0xF0 || status == 0xF7) {
                long len = 0;
                vb = 0;
                while (p < end) {
                    int vbb = data.get(p++) & 0xff;
                    len = (len << 7) | (vbb & 0x7F);
                    if ((vbb & 0x80) == 0 || ++vb > 4)
                        break;
                }
                if (end - p < len)
                    break;
                p += (int) len;
            } else if (kind == 0xC0 || kind == 0xD0) {
                p += 1;
            } else if (kind >= 0x80 && kind <= 0xE0) {
                p += 2;
            }
        }
        return tick;
    }

    /**
     * Plays the given file, or the current one when the argument is null, always from tick 0. With
     * neither available, it stops playback and clears the current file.
     */
    public static void playMidiFile(MidiFile midiFile) {
        midiFile = midiFile != null ? midiFile : currentMidiFile; // nullの場合は読み込み済みのMIDIファイルを再生する
        if (midiFile == null) {
            MidiplayerMc.LOGGER.error("Cannot play null MIDI file. Stopping playback if active.");
            if (isPlaying.get()) {
                stopPlayback();
            }
            currentMidiFile = null;
            return;
        }

        // 1. 再生状態をリセットし、スレッドを安全のためにクリーンアップ
        stopPlayback();
        currentMidiFile = midiFile;
        currentMidiFilePath = midiFile.FilePath;

        // 2. 再生状態を初期化
        currentTick = 0;
        // tickFraction is declared further down; static fields are usable here because methods run
        // only after class initialization.
        tickFraction = 0.0;
        lastPlaybackTime = 0;
        currentTempo = 500000; // デフォルトテンポにリセット

        for (int i = 0; i < 16; i++) {
            channelPitchBend[i] = 1.0f;
            channelPitchBendRangeSemitones[i] = DEFAULT_PITCH_BEND_RANGE_SEMITONES;
            channelRawPitchBendValue[i] = 8192; // デフォルト値（ピッチベンドなし）
            rpnMsb[i] = -1;
            rpnLsb[i] = -1;
        }
        for(int i=0; i<128; i++) activeNoteSourceChannel[i] = -1;

        // Rewinds every cursor, so a file object that was played or seeked before starts again at
        // its first event.
        midiFile.rebuildQueue();

        // 3. 0tickのイベントを無音で処理し、冒頭のテンポ等を反映
        processTicksUpTo(0, true);

        // The flags are set before scheduling so the first scheduled run is not skipped.
        isPlaying.set(true);
        isPaused.set(false);

        // 4. 再生スレッドを起動
        playbackExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, PLAYBACK_THREAD_NAME);
            thread.setPriority(Thread.MAX_PRIORITY); 
            thread.setDaemon(true);
            return thread;
        });

        // Runs every 5 ms starting immediately. The first run only sets the time baseline because
        // lastPlaybackTime is 0.
        playbackExecutor.scheduleAtFixedRate(MidiPlayer::processPlayback, 0, 5, TimeUnit.MILLISECONDS);

        MidiplayerMc.LOGGER.info("Started MIDI playback for: " + currentMidiFilePath);
    }

    /**
     * Fractional ticks carried from one processPlayback run to the next. Play, stop, seek and a
     * live tempo change reset it to zero.
     */
    private static double tickFraction = 0.0;

    // seekToと同じロックでキューとカーソルを操作する
    private static synchronized void processPlayback() {
        // Converts elapsed milliseconds to ticks as elapsed × division ÷ (tempo / 1000). For 5 ms,
        // division 480 and tempo 500000, that is 5 × 480 / 500 = 4.8: four ticks are processed and
        // 0.8 is carried. The next run gets 4.8 + 0.8, so it processes 5 ticks and keeps 0.6.
        try {
            if (!isPlaying.get() || isPaused.get() || currentMidiFile == null) {
                return;
            }

            long currentTimeMillis = System.currentTimeMillis();
            // After start, stop or seek-free resets, the first run only records the clock so
            // earlier idle time is not counted.
            if (lastPlaybackTime == 0) {
                lastPlaybackTime = currentTimeMillis;
                return;
            }

            long elapsedTime = currentTimeMillis - lastPlaybackTime;
            lastPlaybackTime = currentTimeMillis;
            
            // 時間経過の異常値対処
            if (elapsedTime > 100) { 
                elapsedTime = 100; 
            } else if (elapsedTime <= 0) {
                elapsedTime = 1; 
            }

            long ticksToProcess = 0;
            
            try {
                int tempoValue = currentTempo;
                if (tempoValue <= 0) {
                    tempoValue = 500000;
                    currentTempo = tempoValue;
                }
                
                int division = currentMidiFile.Division;
                // Division comes from an unsigned 16-bit read and cannot be negative, so this
                // fallback applies only to a zero division.
                if (division <= 0) {
                    division = 480;
                }
                
                double tempoInMs = tempoValue / 1000.0;
                
                if (tempoInMs < 0.1) {
                    tempoInMs = 0.1;
                }
                
                double tickIncrement = (elapsedTime * division) / tempoInMs;
                
                
                if (tickIncrement > 100000.0) {
                    tickIncrement = 100000.0;
                }
                
                if (Double.isNaN(tickIncrement) || Double.isInfinite(tickIncrement)) {
                    tickIncrement = 100000.0; 
                }
                
                double fractionalPart = tickIncrement - Math.floor(tickIncrement);
                tickFraction += fractionalPart;
                
                ticksToProcess = (long) Math.floor(tickIncrement);
                
                if (tickFraction >= 1.0) {
                    long additionalTicks = (long) Math.floor(tickFraction);
                    ticksToProcess += additionalTicks;
                    tickFraction -= additionalTicks;
                }
                
                if (tickFraction < 0.0) {
                    tickFraction = 0.0;
                }
                
                if (ticksToProcess > 1000000) {
                    ticksToProcess = 1000000;
                }
                
            } catch (Exception e) {
                MidiplayerMc.LOGGER.error("ティック増分の計算中にエラーが発生しました: " + e.getMessage());
                ticksToProcess = 1;
            }

            long newTick = currentTick + ticksToProcess;

            // No event pass runs until at least one whole tick has built up, unless the carry has
            // reached 0.9.
            if (ticksToProcess == 0 && tickFraction < 0.9) {
                return;
            }

            // 指定tick以下の全イベントを時刻順に処理
            processTicksUpTo(newTick, false);
            currentTick = newTick;

            // キューが空になった(=全トラック終端)か、tickが総tickを超えたら終了
            MidiFile file = currentMidiFile;
            // An empty queue means every cursor has ended, whatever TotalTicks says.
            boolean allEnded = file != null && file.eventQueue.isEmpty();
            if (allEnded || (file != null && file.TotalTicks > 0 && currentTick >= file.TotalTicks)) {
                MidiplayerMc.LOGGER.info("Playback completed - reached end of file at tick " + currentTick);
                // This call happens on the playback thread, so stopPlayback skips waiting for its
                // own executor to terminate.
                stopPlayback();
            }
            
        } catch (Exception e) {
            MidiplayerMc.LOGGER.error("再生処理中に致命的なエラーが発生しました: " + e.getMessage(), e);
            // Resets the baseline so the next run measures time from after the failure instead of
            // including the failed interval.
            lastPlaybackTime = System.currentTimeMillis();
        }
    }

    // 次のイベントtickが upToTick 以下である限り、最小のnextTickを持つトラックから1イベントずつ処理する
    private static void processTicksUpTo(long upToTick, boolean silent) {
        // Takes the cursor with the smallest nextTick, handles exactly one event from it, and puts
        // it back with its new nextTick. This merges the tracks in tick order; PriorityQueue
        // breaks ties between tracks at the same tick in no defined order.
        MidiFile file = currentMidiFile;
        if (file == null) return;
        PriorityQueue<TrackCursor> queue = file.eventQueue;
        for (;;) {
            TrackCursor c = queue.peek();
            // Events exactly at upToTick are processed; the loop stops at the first cursor whose
            // next event lies later.
            if (c == null || c.nextTick > upToTick) return;
            // The cursor is removed before parseAndDispatch changes its nextTick, because changing
            // the sort key of an element still inside a PriorityQueue would corrupt its order.
            queue.poll();
            parseAndDispatch(c, silent);
            if (!c.ended) {
                queue.offer(c);
            }
        }
    }

    /**
     * Reads one event at the cursor's position, updates state or dispatches a channel event, then
     * reads the following delta so nextTick names the next event. Any event that runs past the
     * data ends the cursor instead.
     */
    private static void parseAndDispatch(TrackCursor c, boolean silent) {
        ByteBuffer d = c.data;
        int end = d.limit();

        if (c.pos >= end) {
            c.ended = true;
            return;
        }

        int b = d.get(c.pos) & 0xff;
        int status;
        // A byte below 0x80 where a status is expected reuses the running status. The byte is left
        // in place to be read as the first data byte.
        if (b < 0x80) {
            status = c.runningStatus;
            // With no running status, the byte is skipped and a delta is read from the next byte,
            // matching scanTrackTotalTicks.
            if (status == 0) {
                c.pos++;
                advanceToNextEvent(c);
                return;
            }
            // ランニングステータス: このバイトはデータバイトとして読む
        } else {
            status = b;
            c.pos++;
            if (status < 0xF0)
                c.runningStatus = status;
        }

        int command = status & 0xF0;
        int channel = status & 0x0F;

        if (status == 0xFF) {
            if (c.pos >= end) {
                c.ended = true;
                return;
            }
            int metaType = d.get(c.pos++) & 0xff;
            long len = readVarLen(c);

            // End-of-track ends the cursor even if bytes remain after it.
            if (metaType == 0x2F) {
                c.ended = true;
                return; 
            }

            if (c.pos + len > end) {
                c.ended = true;
                return;
            }

            // The tempo is three big-endian bytes. For example, 0x07 0xA1 0x20 gives 7 × 65536 +
            // 161 × 256 + 32 = 500000, which is 120 BPM.
            if (metaType == 0x51 && len == 3) { // テンポイベントタイプのチェック
                int tempo = ((d.get(c.pos) & 0xff) << 16) | ((d.get(c.pos + 1) & 0xff) << 8) |
                        (d.get(c.pos + 2) & 0xff);
                if (tempo > 0) {
                    currentTempo = tempo;
                    // During live playback, the carry is dropped and the next run measures elapsed
                    // time from this moment. In silent passes, playMidiFile and seekTo set these
                    // values themselves.
                    if (!silent) {
                        tickFraction = 0.0;
                        lastPlaybackTime = System.currentTimeMillis();
                    }
                } else {
                    if (currentTempo <= 0) {
                        currentTempo = 500000; 
                    }
                }
            }
            c.pos += (int) len;

        } else if (status == 0xF0 || status == 0xF7) {
            long len = readVarLen(c);
            if (c.pos + len > end) {
                c.ended = true;
                return;
            }
            c.pos += (int) len;

        } else {
            int data1;
            int data2 = -1;
            
            if (command >= 0x80 && command <= 0xE0) {
                // Program change and channel pressure carry one data byte; data2 stays -1 for
                // them.
                if (command == 0xC0 || command == 0xD0) {
                    if (c.pos >= end) {
                        c.ended = true;
                        return;
                    }
                    data1 = d.get(c.pos++) & 0xff;
                } else {
                    // Two data bytes require positions pos and pos + 1 to lie inside the data.
                    if (c.pos + 1 >= end) {
                        c.ended = true;
                        return;
                    }
                    data1 = d.get(c.pos++) & 0xff;
                    data2 = d.get(c.pos++) & 0xff;
                }
                
                dispatchChannelEvent(command, channel, data1, data2, silent);
            } else {
                // The remaining system messages (0xF1–0xFE, apart from those handled above) are
                // skipped as if they carried one data byte.
                if (c.pos >= end) {
                    c.ended = true;
                    return;
                }
                c.pos++;
            }
        }

        advanceToNextEvent(c);
    }

    // 次のイベントのデルタタイムを読み、nextTickを進める
    private static void advanceToNextEvent(TrackCursor c) {
        // Adds the delta to the running tick, so nextTick stays absolute. For example, nextTick
        // 960 with delta bytes 0x83 0x60 gives 3 × 128 + 96 = 480, so nextTick becomes 1440.
        if (c.pos >= c.data.limit()) {
            c.ended = true;
            return;
        }
        long delta = readVarLen(c);
        c.nextTick += delta;
        // A delta with no event byte after it ends the cursor.
        if (c.pos >= c.data.limit())
            c.ended = true;
    }

    // チャンネルイベントを種類ごとに振り分ける（silent時は音を鳴らさず状態のみ更新）
    private static void dispatchChannelEvent(int command, int channel, int data1, int data2, boolean silent) {
        // Controller, program and pitch-bend events are applied even in silent mode, so state
        // after a seek matches the target position. Only note events switch between the silent and
        // sounding paths, and in silent mode a note-on with velocity 0 counts as a note-off.
        if (channel < 0 || channel >= 16) {
            return;
        }
        
        switch (command) {
            case 0x90:
                if (silent) {
                    if (data2 > 0) {
                        silentNoteOn(channel, data1);
                    } else {
                        silentNoteOff(channel, data1);
                    }
                } else {
                    handleNoteOn(channel, data1, data2);
                }
                break;
            case 0x80:
                if (silent) {
                    silentNoteOff(channel, data1);
                } else {
                    handleNoteOff(channel, data1, data2);
                }
                break;
            case 0xB0:
                handleControlChange(channel, data1, data2);
                break;
            case 0xC0:
                handleProgramChange(channel, data1);
                break;
            case 0xE0:
                handlePitchBend(channel, data1, data2);
                break;
            default:
                break;
        }
    }

    // 音を鳴らさずにノートの状態だけを更新する
    private static void silentNoteOn(int channel, int note) {
        // Records a held note without sound and without checking channelEnabled, so a seek marks
        // notes on disabled channels too.
        if (note < 0 || note >= 128) {
            return;
        }
        activeNotes[channel][note] = true;
        activeNoteSourceChannel[note] = channel;
    }

    /**
     * Clears the note on this channel. The UI source channel then falls back to the
     * lowest-numbered channel that still holds the same note, or -1 if none does.
     */
    private static void silentNoteOff(int channel, int note) {
        if (note < 0 || note >= 128) {
            return;
        }
        activeNotes[channel][note] = false;
        
        boolean stillActive = false;
        for (int cch = 0; cch < 16; cch++) {
            if (activeNotes[cch][note]) {
                activeNoteSourceChannel[note] = cch;
                stillActive = true;
                break;
            }
        }
        
        if (!stillActive) {
            activeNoteSourceChannel[note] = -1;
        }
    }

    /**
     * All 16 channels start enabled. Neither play, stop nor seek resets this array.
     */
    private static final boolean[] channelEnabled = new boolean[16];
    /**
     * activeNotes[channel][note] is true while a note-on has not yet been matched by a note-off on
     * that channel.
     */
    private static final boolean[][] activeNotes = new boolean[16][128];
    
    // 各ノートが使用されているソースチャンネルを記録（未使用の場合は-1）
    private static final int[] activeNoteSourceChannel = new int[128]; 
    
    static {
        // Static initializers run in text order, so the arrays and maps declared above this block
        // already exist when it fills them.
        for (int i = 0; i < 16; i++) {
            channelEnabled[i] = true;
            for (int j = 0; j < 128; j++) {
                activeNotes[i][j] = false;
            }
            // Pre-creates a note map for each of the 16 channels; stopPlayback and seekTo replace
            // them with fresh maps.
            activeSoundInstances.put(i, new ConcurrentHashMap<>());
            channelPitchBend[i] = 1.0f;
            channelPitchBendRangeSemitones[i] = DEFAULT_PITCH_BEND_RANGE_SEMITONES;
            channelRawPitchBendValue[i] = 8192; // デフォルト値（ピッチベンドなし）
            rpnMsb[i] = -1;
            rpnLsb[i] = -1;
        }
        
        for (int i = 0; i < 128; i++) {
            activeNoteSourceChannel[i] = -1;
        }
    }
    
    /**
     * Out-of-range channels are ignored. Disabling a channel does not stop its sounding notes, but
     * handleNoteOff still releases them later.
     */
    public static void setChannelEnabled(int channel, boolean enabled) {
        if (channel >= 0 && channel < 16) {
            channelEnabled[channel] = enabled;
            MidiplayerMc.LOGGER.info("Channel " + channel + " " + (enabled ? "enabled" : "disabled"));
        }
    }
    
    /**
     * Volume is min(1, (velocity / 127)² × 1.2). Velocity 64 gives about 0.305, and velocity 60
     * gives about 0.268, which playSound drops for being below 0.276; so velocities under 61 make
     * no sound. The pitch uses the channel's bend multiplier at the moment the note starts.
     */
    private static void handleNoteOn(int channel, int note, int velocity) {
        if (!channelEnabled[channel]) {
            return;
        }
        if (note < 0 || note >= 128) {
            return;
        }

        // ヴェロシティが0の場合はノート・オフとして処理
        if (velocity == 0) {
            handleNoteOff(channel, note, 0);
            return;
        }

        // アクティブなノートとして記録
        activeNotes[channel][note] = true;
        activeNoteSourceChannel[note] = channel;

        SoundEvent soundEvent = MidiSounds.getSoundEventForNote(note, channel);
        if (soundEvent != null) {
            float baseVolume = velocity / 127.0f;
            float volume = Math.min(1.0f, baseVolume * baseVolume * 1.2f); // ヴェロシティの二乗を1.2倍し、1.0で頭打ち
            float basePitch = 1.0f;
            
            float finalPitch = basePitch * channelPitchBend[channel];
            
            playSound(soundEvent, volume, finalPitch, note, channel);
        }
    }

    /**
     * Releases the sound started for this channel and note, then updates the held-note tables. The
     * velocity argument is not used.
     */
    private static void handleNoteOff(int channel, int note, int velocity) {
        if (note < 0 || note >= 128) {
            return;
        }
        if (!channelEnabled[channel] && !activeNotes[channel][note]) { // 無効化前に鳴り始めた音は止める
            return;
        }

        // Sounds on channel 9 are not stopped by note-off. They end only when the same note
        // retriggers, polyphony evicts them, or a seek or stop clears everything.
        if (channel != 9) {
            Minecraft client = Minecraft.getInstance();
            if (client != null && client.getSoundManager() != null) {
                Map<Integer, SimpleSoundInstance> channelSounds = activeSoundInstances.get(channel);
                if (channelSounds != null) {
                    // remove returns the exact instance, so that object is the one queued for stop
                    // and removed from allActiveSounds by identity.
                    SimpleSoundInstance instanceToStop = channelSounds.remove(note);
                    if (instanceToStop != null) {
                        SoundManager soundManager = client.getSoundManager();
                        if (soundManager != null) {
                            enqueueStop(instanceToStop);
                            synchronized (allActiveSounds) { 
                                allActiveSounds.removeIf(info -> info.instance == instanceToStop);
                            }
                        }
                    }
                }
            }
        }

        // アクティブなノートとして記録を無効にする
        activeNotes[channel][note] = false;
        
        // As in silentNoteOff, the UI source channel falls back to the lowest-numbered channel
        // still holding the note, or -1.
        boolean stillActive = false;
        for (int c = 0; c < 16; c++) {
            if (activeNotes[c][note]) {
                activeNoteSourceChannel[note] = c;
                stillActive = true;
                break;
            }
        }
        
        if (!stillActive) {
            activeNoteSourceChannel[note] = -1;
        }
    }

    /**
     * Tracks RPN selection through controllers 101 and 100. Data entry (controller 6) sets the
     * bend range in semitones only while RPN 0/0 is selected; for example, CC101 = 0, CC100 = 0,
     * CC6 = 12 gives a 12-semitone range. Other controllers are ignored.
     */
    private static void handleControlChange(int channel, int controller, int value) {
        if (channel < 0 || channel >= 16) {
            return;
        }
        switch (controller) {
            case 101: 
                rpnMsb[channel] = value;
                break;
            case 100:
                rpnLsb[channel] = value;
                break;
            case 6: 
                if (rpnMsb[channel] == 0 && rpnLsb[channel] == 0) {
                    channelPitchBendRangeSemitones[channel] = value;
                }
                break;
            default:
                break;
        }
    }

    private static void handleProgramChange(int channel, int program) {
    }
    
    /**
     * Combines the 14-bit value LSB-first and maps it to a frequency multiplier of 2^(semitones /
     * 12). 8192 gives 1.0; with a 2-semitone range, 16383 gives about 1.122 and 0 gives about
     * 0.891. Only notes started after this call use the new multiplier, and a later range change
     * does not recompute it.
     */
    private static void handlePitchBend(int channel, int lsb, int msb) {
        if (channel < 0 || channel >= 16) {
            return;
        }
        
        int bendValue = (msb << 7) | lsb; 
        
        channelRawPitchBendValue[channel] = bendValue;
        
        float normalizedBend = (bendValue - 8192.0f) / 8192.0f;
        
        float currentChannelPitchBendRange = getChannelPitchBendRangeSemitones(channel); // RPNベースの範囲を使用
        float semitonesOffset = normalizedBend * currentChannelPitchBendRange;
        
        float multiplier = (float) Math.pow(2.0, semitonesOffset / 12.0);
        
        channelPitchBend[channel] = multiplier;
        
    }

    /**
     * Evicts the oldest sounds until fewer than the limit remain, leaving room for the sound about
     * to be added; for example, with polyphony 8 and 8 sounding, one is evicted. A limit of 0 or
     * less disables eviction.
     */
    private static void enforcePolyphonyLimit() {
        int maxPolyphony = ClientConfigs.getClientConfig().polyphony;
        if (maxPolyphony <= 0) {
            return; 
        }
        
        synchronized (allActiveSounds) {
            while (allActiveSounds.size() >= maxPolyphony) {
                if (!allActiveSounds.isEmpty()) {
                    // The evicted sound is also removed from the per-channel map, so a later
                    // note-off for it finds nothing to stop.
                    SoundInstanceInfo oldestSound = allActiveSounds.remove(0);
                    
                    Minecraft client = Minecraft.getInstance();
                    if (client != null && client.getSoundManager() != null) {
                        SoundManager soundManager = client.getSoundManager();
                        if (soundManager != null) {
                            enqueueStop(oldestSound.instance);
                        }
                    }
                    
                    Map<Integer, SimpleSoundInstance> channelSounds = activeSoundInstances.get(oldestSound.channel);
                    if (channelSounds != null) {
                        channelSounds.remove(oldestSound.note);
                    }
                    
                }
            }
        }
    }

    /**
     * Registers a new non-positional UI sound for the note on the playback thread and queues the
     * actual play for the main thread. It returns without sound when paused or stopped, when the
     * volume is under 0.276, or when there is no player or level.
     */
    private static void playSound(SoundEvent soundEvent, float volume, float pitch, int note, int channel) {
        try {
            if (!isPlaying.get() || isPaused.get()) {
                return;
            }
            
            if (volume < 0.276) {
                return;
            }

            Minecraft client = Minecraft.getInstance();
            if (client == null || client.player == null || client.level == null) {
                return;
            }
            
            if (client.getSoundManager() == null) {
                return;
            }
            
            volume = Math.max(0.0f, Math.min(1.0f, volume));
            // Pitch is clamped to 0.5–2.0, so bends that would go past one octave either way are
            // flattened at that limit.
            pitch = Math.max(0.5f, Math.min(2.0f, pitch));
            
            Map<Integer, SimpleSoundInstance> channelSounds = activeSoundInstances.computeIfAbsent(channel, k -> new ConcurrentHashMap<>());
            
            // Retriggering a note that is still sounding on the same channel first stops the
            // earlier instance, so each channel and note holds at most one instance.
            SimpleSoundInstance oldInstance = channelSounds.remove(note); 
            if (oldInstance != null) {
                SoundManager soundManager = client.getSoundManager();
                if (soundManager != null) {
                    enqueueStop(oldInstance); 
                    
                    // allActiveSoundsから該当項目も削除
                    synchronized (allActiveSounds) {
                        allActiveSounds.removeIf(info -> info.instance == oldInstance);
                    }
                }
            }

            // Eviction runs after the old instance is removed, so a retrigger does not also evict
            // an unrelated oldest sound for the same slot.
            enforcePolyphonyLimit();

            SimpleSoundInstance newInstance = SimpleSoundInstance.forUI(soundEvent, pitch, volume);
            channelSounds.put(note, newInstance); // 2階層目に登録
            
            long currentTime = System.currentTimeMillis();
            synchronized (allActiveSounds) {
                allActiveSounds.add(new SoundInstanceInfo(newInstance, currentTime, channel, note));
            }
            
            SoundManager soundManager = client.getSoundManager();
            if (soundManager != null) {
                enqueuePlay(newInstance);
            }
            
        } catch (Exception e) {
            // Errors are logged only when the current tick is a multiple of 1000, which limits log
            // output during a burst of failures.
            if (currentTick % 1000 == 0) {
                MidiplayerMc.LOGGER.error("サウンド再生エラー: " + e.getMessage());
            }
        }
    }

    /**
     * Clears the flags first so a running processPlayback or playSound bails out, then resets
     * timing and channel state. It shuts the executor down, queues stops for every registered
     * sound and empties the note tables. currentMidiFile and currentTempo are left unchanged.
     */
    public static void stopPlayback() {
        try {
            isPlaying.set(false);
            isPaused.set(false);
            lastPlaybackTime = 0;
            tickFraction = 0.0;
            
            
            currentTick = 0;

            for (int i = 0; i < 16; i++) {
                channelPitchBend[i] = 1.0f;
                channelPitchBendRangeSemitones[i] = DEFAULT_PITCH_BEND_RANGE_SEMITONES;
                channelRawPitchBendValue[i] = 8192; // デフォルト値（ピッチベンドなし）
                rpnMsb[i] = -1;
                rpnLsb[i] = -1;
            }
            for(int i=0; i<128; i++) {
                activeNoteSourceChannel[i] = -1;
            }
            
            if (playbackExecutor != null) {
                playbackExecutor.shutdown();
                // 曲の終端で再生スレッド自身から呼ばれた場合は、自身の終了を待たず参照も残す（次の停止・再生開始で片付ける）
                boolean onPlaybackThread = Thread.currentThread().getName().equals(PLAYBACK_THREAD_NAME);
                
                try {
                    // From another thread, it waits up to 500 ms for the current pass to finish,
                    // then interrupts and waits another 100 ms.
                    if (!onPlaybackThread && !playbackExecutor.awaitTermination(500, TimeUnit.MILLISECONDS)) {
                        playbackExecutor.shutdownNow();
                        
                        if (!playbackExecutor.awaitTermination(100, TimeUnit.MILLISECONDS)) {
                            MidiplayerMc.LOGGER.warn("再生スレッドの停止に失敗しました");
                        }
                    }
                } catch (InterruptedException e) {
                    playbackExecutor.shutdownNow();
                    Thread.currentThread().interrupt();
                } finally {
                    // When called from the playback thread, the reference is kept because the
                    // executor is still running this call. The next stopPlayback, including the
                    // one inside playMidiFile, shuts it down and clears it.
                    if (!onPlaybackThread) playbackExecutor = null; // 参照をクリア
                }
            }
            
            Minecraft client = Minecraft.getInstance();
            if (client != null && client.getSoundManager() != null) {
                activeSoundInstances.forEach((chan, noteMap) -> {
                    // The values are copied before the map is cleared. The queued stops reach the
                    // SoundManager only for instances the flush actually started.
                    List.copyOf(noteMap.values()).forEach(MidiPlayer::enqueueStop);
                    
                    noteMap.clear();
                });
            }
            for (int i = 0; i < 16; i++) {
                activeSoundInstances.put(i, new ConcurrentHashMap<>());
            }
            
            synchronized (allActiveSounds) {
                allActiveSounds.clear();
            }

            for (int chan = 0; chan < 16; chan++) {
                for (int note = 0; note < 128; note++) {
                    activeNotes[chan][note] = false;
                }
            }
            
            
            
            MidiplayerMc.LOGGER.info("MIDI再生を停止しました");
        } catch (Exception e) {
            MidiplayerMc.LOGGER.error("再生停止中にエラーが発生しました: " + e.getMessage());
            
            isPlaying.set(false);
            isPaused.set(false);
            playbackExecutor = null; // 参照をクリア
        }
    }
    
    /**
     * Has no effect unless playing. Sounding notes keep playing while paused. On resume the
     * baseline moves to now, so paused time is not counted as elapsed.
     */
    public static void togglePause() {
        if (isPlaying.get()) {
            isPaused.set(!isPaused.get());
            if (isPaused.get()) {
                MidiplayerMc.LOGGER.info("Paused MIDI playback");
            } else {
                lastPlaybackTime = System.currentTimeMillis();
                MidiplayerMc.LOGGER.info("Resumed MIDI playback");
            }
        }
    }
    
    public static boolean isPlaying() {
        return isPlaying.get();
    }
    
    public static boolean isPaused() {
        return isPaused.get();
    }
    
    public static long getCurrentTick() {
        return currentTick;
    }
    
    /**
     * Returns 0 when no file is loaded; the value is the longest track's length in ticks.
     */
    public static long getTotalTicks() {
        MidiFile file = currentMidiFile;
        return file != null ? file.TotalTicks : 0;
    }
    
    public static int getCurrentTempo() {
        return currentTempo;
    }

    public static MidiFile getCurrentMidiFile() {
        return currentMidiFile;
    }
    
    public static String getCurrentMidiFilePath() {
        return currentMidiFilePath;
    }
    
    /**
     * Channels outside 0–15 report the default range of 2 semitones.
     */
    public static float getChannelPitchBendRangeSemitones(int channel) {
        if (channel >= 0 && channel < 16) {
            return channelPitchBendRangeSemitones[channel];
        }
        return DEFAULT_PITCH_BEND_RANGE_SEMITONES;
    }

    public static float getChannelPitchBendMultiplier(int channel) {
        if (channel >= 0 && channel < 16) {
            return channelPitchBend[channel];
        }
        return 1.0f;
    }
    
    public static boolean isChannelEnabled(int channel) {
        if (channel >= 0 && channel < 16) {
            return channelEnabled[channel];
        }
        return false;
    }

    /**
     * 8192 is the centre of the 0–16383 range and means no bend; out-of-range channels report it.
     */
    public static int getChannelRawPitchBendValue(int channel) {
        if (channel >= 0 && channel < 16) {
            return channelRawPitchBendValue[channel];
        }
        return 8192; // デフォルト値
    }

    /**
     * True while at least one channel holds the note, based on activeNoteSourceChannel.
     */
    public static boolean isNoteActive(int note) {
        if (note >= 0 && note < 128) {
            return activeNoteSourceChannel[note] != -1;
        }
        return false;
    }

    public static int getActiveNoteSourceChannel(int note) {
        if (note >= 0 && note < 128) {
            return activeNoteSourceChannel[note];
        }
        return -1;
    }
    
    /**
     * Counts sounds registered by playSound and not yet released or evicted. Requests dropped by
     * the flush budget are still counted here.
     */
    public static int getCurrentPolyphony() {
        synchronized (allActiveSounds) {
            return allActiveSounds.size();
        }
    }
    
    public static int getMaxPolyphony() {
        return ClientConfigs.getClientConfig().polyphony;
    }
    
    /**
     * Shares the class lock with processPlayback, so no tick pass runs while the queue is rebuilt.
     * It works only while playing, paused included. It clamps the target to 0..TotalTicks, clears
     * all sounds and state, then replays every event from tick 0 to the target in silent mode so
     * tempo, bends, RPN and held notes match. Notes held across the target are marked active but
     * are not sounded.
     */
    public static synchronized void seekTo(long targetTick) {
        MidiFile file = currentMidiFile; 
        if (file == null || !isPlaying.get()) {
            return;
        }
        
        if (targetTick < 0) {
            targetTick = 0;
        } else if (targetTick > file.TotalTicks) {
            targetTick = file.TotalTicks;
        }
        
        Minecraft client = Minecraft.getInstance();
        if (client != null && client.getSoundManager() != null) {
            activeSoundInstances.forEach((chan, noteMap) -> {
                List.copyOf(noteMap.values()).forEach(MidiPlayer::enqueueStop);
                
                noteMap.clear();
            });
        }
        
        for (int i = 0; i < 16; i++) {
            activeSoundInstances.put(i, new ConcurrentHashMap<>());
        }
        
        synchronized (allActiveSounds) {
            allActiveSounds.clear();
        }
        
        for (int chan = 0; chan < 16; chan++) {
            for (int note = 0; note < 128; note++) {
                activeNotes[chan][note] = false;
            }
        }
        
        for (int i = 0; i < 128; i++) {
            activeNoteSourceChannel[i] = -1;
        }
        
        currentTempo = 500000; 
        tickFraction = 0.0;
        
        for (int i = 0; i < 16; i++) {
            channelPitchBend[i] = 1.0f;
            channelPitchBendRangeSemitones[i] = DEFAULT_PITCH_BEND_RANGE_SEMITONES;
            channelRawPitchBendValue[i] = 8192; // デフォルト値（ピッチベンドなし）
            rpnMsb[i] = -1;
            rpnLsb[i] = -1;
        }


        // Cursors only move forward, so every seek, even a backward one, rewinds to the start and
        // replays.
        file.rebuildQueue();
        processTicksUpTo(targetTick, true);
        
        currentTick = targetTick;
        // Restarts timing from now, so the time spent seeking is not counted as playback.
        lastPlaybackTime = System.currentTimeMillis();
        
        // 60000000 divided by microseconds per quarter note gives BPM; for example, 500000 gives
        // 120.
        MidiplayerMc.LOGGER.info("再生位置を移動: " + targetTick + " ティック. 新しいテンポ: " + 
                               (60000000.0 / currentTempo) + " BPM");
    }
    
    /**
     * Header summary returned by loadMidiFileInfo for listing files without mapping their tracks.
     */
    public static class MidiFileInfo {
        String filename;
        short formatType;
        short numberOfTracks;
        short timeDivision;
        long fileSize;
        
        /**
         * Strips a lower-case .mid or .midi suffix only; for example, song.mid becomes song, but
         * song.MID is returned unchanged.
         */
        public String getDisplayName() {
            if (filename == null) return "Unknown";
            String name = new File(filename).getName();
            if (name.endsWith(".mid") || name.endsWith(".midi")) {
                return name.substring(0, name.lastIndexOf('.'));
            }
            return name;
        }
        
        public String getFormatDescription() {
            return switch (formatType) {
                case 0 -> "Format 0 (Single Track)";
                case 1 -> "Format 1 (Multi Track)";
                case 2 -> "Format 2 (Multi Song)";
                default -> "Unknown Format (" + formatType + ")";
            };
        }
        
        /**
         * Uses 1024-based units; for example, 1536 bytes gives "1.5 KB".
         */
        public String getFileSizeDescription() {
            if (fileSize < 1024) {
                return fileSize + " B";
            } else if (fileSize < 1024 * 1024) {
                return String.format("%.1f KB", fileSize / 1024.0);
            } else {
                return String.format("%.1f MB", fileSize / (1024.0 * 1024.0));
            }
        }
    }
    
    public static class MidiFile {
        // イベントストリーム駆動の再生状態
        // TrackCursorをnextTickの小さい順に取り出せるよう優先度キューで保持する
        final List<TrackCursor> cursors = new ArrayList<>();
        /**
         * Orders cursors by absolute next-event tick, so peek always returns the track whose event
         * is due soonest.
         */
        final PriorityQueue<TrackCursor> eventQueue =
                new PriorityQueue<>((a, b) -> Long.compare(a.nextTick, b.nextTick));

        /**
         * Resets every cursor to its first event and queues those not already ended. A freshly
         * loaded file has an empty queue until this runs, which playMidiFile and seekTo do before
         * processing events.
         */
        void rebuildQueue() {
            eventQueue.clear();
            for (TrackCursor c : cursors) {
                c.reset();
                if (!c.ended)
                    eventQueue.offer(c);
            }
        }

        /**
         * Ticks per quarter note from the header; processPlayback treats 0 as 480.
         */
        int Division;
        /**
         * Length of the longest track in ticks, computed at load; playback stops when currentTick
         * reaches it, if it is above 0.
         */
        long TotalTicks;
        String FilePath;
    }
}

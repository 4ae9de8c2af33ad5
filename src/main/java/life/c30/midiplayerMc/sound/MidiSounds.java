/*
 * Registers 128 pitched sounds named mpp.N and 128 drum sounds named drum.N as variable-range
 * sound events and caches them in maps keyed by number. getSoundEventForNote turns a note and a
 * MIDI channel into one of them. It sends channel 9 to the drum map first. When an entry is
 * missing it falls back to the pitched map, then middle C, then the vanilla harp sound. initialize
 * fills both caches; if the note map is still empty at lookup time, the lookup registers
 * everything itself.
 */
package life.c30.midiplayerMc.sound;

import java.util.HashMap;
import java.util.Map;

import life.c30.midiplayerMc.MidiplayerMc;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * MIDI再生に使用するノートサウンドを管理するクラス。
 * MPPノートサウンド（音程別）とドラムサウンドの登録・取得を担当します。
 */
public class MidiSounds {
    /**
     * インスタンス化を防ぐプライベートコンストラクタ
     */
    private MidiSounds() {}

    /**
     * MPPノート番号(0-127)とサウンドイベントのマッピング。
     * 各ノート番号に対応するサウンドを保持します。
     */
    private static final Map<Integer, SoundEvent> NOTE_SOUNDS = new HashMap<>();
    
    /**
     * ドラムサウンド番号(0-127)とサウンドイベントのマッピング。
     * MIDIドラムトラック用のサウンドを保持します。
     */
    private static final Map<Integer, SoundEvent> DRUM_SOUNDS = new HashMap<>();
    
    /**
     * MIDIノート番号(0-127)に対応するサウンドイベントの配列。
     */
    private static final SoundEvent[] MIDI_NOTES = new SoundEvent[128];

    /**
     * サウンドイベントをMinecraftレジストリに登録します。
     * 
     * @param name サウンドの名前（例: "mpp.60", "drum.35"）
     * @param isDrumSound ドラムサウンドの場合はtrue、ノートサウンドの場合はfalse
     * @return 登録されたサウンドイベント、失敗時はnull
     */
    private static SoundEvent registerSound(String name, boolean isDrumSound) {
        Identifier id = Identifier.fromNamespaceAndPath("midiplayer_mc", name);
        // Any exception while creating or registering is caught and turned into null, so one
        // failing name does not stop the remaining registrations.
        try {
            // 可変範囲のサウンドイベントを作成
            SoundEvent soundEventInstance = SoundEvent.createVariableRangeEvent(id);

            // Registry.register の戻り値を取得
            SoundEvent registeredEvent = Registry.register(BuiltInRegistries.SOUND_EVENT, id, soundEventInstance);

            // デバッグ用ログ（ドラムサウンドの場合）
            if (isDrumSound) {
                MidiplayerMc.LOGGER.info("ドラムサウンドを登録/取得試行: " + id);
                MidiplayerMc.LOGGER.info("  - SoundEvent.createVariableRangeEvent(id) インスタンス (ID): " + id);
                MidiplayerMc.LOGGER.info("  - Registry.register 結果 (ID): " + id);
                if (soundEventInstance == registeredEvent) {
                    MidiplayerMc.LOGGER.info("  - Registry.register は新しいインスタンスを返しました (新規登録または再登録)。");
                } else {
                    MidiplayerMc.LOGGER.info("  - Registry.register は既存のインスタンスを返しました (既に登録済み)。");
                }
            } else if (name.equals("mpp.60")) {
                MidiplayerMc.LOGGER.info("サウンドイベントを登録/取得しました: " + id + " (イベント ID: " + id + ")");
            }
            return registeredEvent;
        } catch (Exception e) {
            // 登録に失敗した場合は警告ログのみ（エラーで処理を止めない）
            MidiplayerMc.LOGGER.warn("サウンドイベントの登録/取得に失敗しました: " + name + " (ID: " + id + "). おそらくsounds.jsonに定義されていないか、他のエラーが発生しました。", e);
            return null;
        }
    }

    /**
     * 指定したノート番号に対応するサウンドイベントを取得します。
     * ドラムチャンネル(9)の場合、キャッシュからドラムサウンドを取得します。
     * 
     * @param noteNumber MIDIノート番号（0-127）
     * @param channel MIDIチャンネル
     * @return サウンドイベント、見つからない場合はデフォルトのハープサウンド
     */
    public static SoundEvent getSoundEventForNote(int noteNumber, int channel) {
		// Out-of-range notes are clamped, so -5 becomes 0 and 200 becomes 127, keeping lookups
		// within the keys the init loops use.
		if (noteNumber < 0) {
			noteNumber = 0;
		} else if (noteNumber > 127) {
			noteNumber = 127;
		}

        // チャンネル9はドラム
        if (channel == 9) {
            // デバッグログ：キャッシュの内容を確認
            if (DRUM_SOUNDS.isEmpty() && !NOTE_SOUNDS.isEmpty()) { // ノートサウンドは登録されているのにドラムは空
                 MidiplayerMc.LOGGER.warn("DRUM_SOUNDSキャッシュが空です。初期化処理を確認してください。");
            }
			
			// Only a drum entry for this exact number is used. A missing one logs a warning and
			// falls through to the pitched lookup below, so channel 9 note 36 without drum.36
			// plays mpp.36.
			SoundEvent drumSound = DRUM_SOUNDS.get(noteNumber);
			if (drumSound != null) {
				return drumSound;
			}
			
			// 見つからなければノートサウンドにフォールバック
             MidiplayerMc.LOGGER.warn("キャッシュされたドラムサウンドが見つかりません: drum." + noteNumber + " (初期化時に登録失敗した可能性あり). 通常のノートサウンドにフォールバックします。");
        }
		
        // ノートサウンドを取得
        // 初期化されているはず
        if (NOTE_SOUNDS.isEmpty()) {
            MidiplayerMc.LOGGER.warn("NOTE_SOUNDSキャッシュが空です。初期化処理を呼び出します。");
            // This fills both maps, because that method registers the drum set as well.
            initializeNoteSoundMap(); // 緊急的に初期化
        }

		SoundEvent soundEvent = NOTE_SOUNDS.get(noteNumber);
		if (soundEvent == null) {
            MidiplayerMc.LOGGER.warn("ノート番号に対応するサウンド(mpp." + noteNumber + ")がキャッシュに見つかりません。ミドルC（mpp.60）を試みます。");
			// A second fallback to mpp.60. If that is also absent, a new harp event is built on
			// each call and is not registered here.
			soundEvent = NOTE_SOUNDS.get(60); // ミドルCでフォールバック
			if (soundEvent == null) { // それでもnullの場合
                 MidiplayerMc.LOGGER.error("ミドルC（mpp.60）のサウンドもキャッシュに見つかりません！Minecraftのデフォルトサウンドを使用します。");
                return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block.note_block.harp")); // 最終手段
			}
		}
		return soundEvent;
    }

    /**
     * MPPノートサウンド(0-127)とドラムサウンド(0-127)を登録し、ログで確認しながらマップに格納する。
     */
    private static void initializeNoteSoundMap() {
      // MPPサウンドを登録
      MidiplayerMc.LOGGER.info("MIDIノートサウンドマップ (mpp および drum) を初期化しています...");
      int mppRegisteredCount = 0;
      // Failed names leave a null in MIDI_NOTES but no entry in NOTE_SOUNDS, so the count includes
      // only successes and lookups for the gaps return null.
      for (int i = 0; i < 128; i++) {
        String noteName = "mpp." + i;
        SoundEvent soundEvent = registerSound(noteName, false);
        if (soundEvent != null) {
            NOTE_SOUNDS.put(i, soundEvent);
            mppRegisteredCount++;
        }
        MIDI_NOTES[i] = soundEvent;
      }
      MidiplayerMc.LOGGER.info("MPPノートサウンドマップの初期化が完了しました（" + mppRegisteredCount + "/128 音登録成功）");
      // Middle C is checked on its own because getSoundEventForNote uses it as its fallback note.
      if (!NOTE_SOUNDS.containsKey(60)) {
        MidiplayerMc.LOGGER.error("ミドルC（mpp.60）のサウンドが登録されていません！");
      }

      // DRUMサウンドを登録
      int drumRegisteredCount = 0;
      for (int i = 0; i < 128; i++) {
        String drumName = "drum." + i;
        SoundEvent drumEvent = registerSound(drumName, true);
        if (drumEvent != null) {
            DRUM_SOUNDS.put(i, drumEvent);
            drumRegisteredCount++;
        }
      }
      MidiplayerMc.LOGGER.info("DRUMサウンドマップの初期化が完了しました（" + drumRegisteredCount + "/128 音登録成功）");

      // ドラムサウンドのサンプルを確認ログ (例としてノート35/36チェック)
      boolean majorDrumSoundFound = DRUM_SOUNDS.containsKey(35) || DRUM_SOUNDS.containsKey(36);
      if (drumRegisteredCount > 0 && majorDrumSoundFound) {
         MidiplayerMc.LOGGER.info("いくつかのドラムサウンド（ノート35/36などを含む可能性あり）が登録されています。");
      } else if (drumRegisteredCount > 0) {
         MidiplayerMc.LOGGER.info(drumRegisteredCount + "個のドラムサウンドが登録されましたが、ノート35/36は含まれていないようです。");
      } else {
         MidiplayerMc.LOGGER.warn("ドラムサウンドが全く登録されませんでした。sounds.jsonの 'drum.X' 定義を確認してください。");
      }
  }

  /**
   * MIDI用のサウンドを登録します。
   */
  public static void initialize() {
    // Wraps one call to initializeNoteSoundMap, which fills both caches, with start and end log
    // lines.
    MidiplayerMc.LOGGER.info("MIDIサウンドイベントを登録しています");

    // ノートサウンドマップを初期化
    initializeNoteSoundMap();

    MidiplayerMc.LOGGER.info("MIDIサウンドイベントの登録が完了しました");
  }
}

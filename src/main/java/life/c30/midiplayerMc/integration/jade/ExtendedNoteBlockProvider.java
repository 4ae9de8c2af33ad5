/*
 * Builds Jade's client-side tooltip for extended note blocks. Note number, velocity and drum flag
 * are read straight from the block state, so they need no server data. Pitch bend comes from the
 * tag filled by ExtendedNoteBlockDataProvider and is shown only when it is nonzero.
 */
package life.c30.midiplayerMc.integration.jade;

import life.c30.midiplayerMc.blocks.ExtendedNoteBlock;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/**
 * Jade: クライアント側コンポーネントプロバイダー。
 * 拡張ノートブロック固有のツールチップ情報を表示します。
 */
public enum ExtendedNoteBlockProvider implements IBlockComponentProvider {
    INSTANCE;

    /**
     * プロバイダーの一意識別子
     */
    private static final Identifier UID = Identifier.fromNamespaceAndPath("midiplayer_mc", "extended_note_block");

    /**
     * 音名配列（C, C#, D, D#, E, F, F#, G, G#, A, A#, B）
     */
    private static final String[] NOTE_NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    /**
     * MIDIノート番号から音名とオクターブ（例: 60 → "C4"）を生成します。
     * 
     * @param note MIDIノート番号（0-127）
     * @return 音名文字列
     */
    private static String noteName(int note) {
        // The octave is note / 12 minus 1, so 60 gives index 0 and octave 4, "C4", and 69 gives
        // index 9 and octave 4, "A4".
        return NOTE_NAMES[note % 12] + (note / 12 - 1);
    }

    /**
     * ツールチップに表示する情報を追加します。
     * ノート番号、ベロシティ、ドラムモード、ピッチベンドを表示。
     * 
     * @param tooltip ツールチップビルダー
     * @param accessor ブロックアクセサー
     * @param config プラグイン設定
     */
    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        BlockState state = accessor.getBlockState();
        int note = state.getValue(ExtendedNoteBlock.NOTE);
        int velocity = state.getValue(ExtendedNoteBlock.VELOCITY);
        boolean isDrum = state.getValue(ExtendedNoteBlock.IS_DRUM);

        // The translation receives both the raw number and its name as arguments.
        tooltip.add(Component.translatable("midiplayer_mc.jade.note", note, noteName(note)));
        tooltip.add(Component.translatable("midiplayer_mc.jade.velocity", velocity));
        if (isDrum) {
            tooltip.add(Component.translatable("midiplayer_mc.jade.drum"));
        }

        CompoundTag data = accessor.getServerData();
        // A missing key reads as 0, which hides the pitch-bend line, and so does a real bend of
        // exactly zero.
        float pitch = data.getFloatOr("midi_pitch", 0.0f);
        if (pitch != 0.0f) {
            // The range defaults to 2 when absent. For example, pitch 0.5 with range 12 is shown
            // as "+0.50" and "12".
            float range = data.getFloatOr("midi_pitch_range", 2.0f);
            tooltip.add(Component.translatable("midiplayer_mc.jade.pitch_bend", String.format("%+.2f", pitch), String.format("%.0f", range)));
        }
    }

    /**
     * プロバイダーの一意識別子を取得します。
     * 
     * @return プロバイダーID
     */
    @Override
    public Identifier getUid() {
        return UID;
    }
}

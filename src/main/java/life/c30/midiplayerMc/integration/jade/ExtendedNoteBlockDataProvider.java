/*
 * Runs on the server for Jade: when a player looks at an extended note block, it copies the block
 * entity's pitch and pitch range into the NBT tag Jade sends to the client.
 * ExtendedNoteBlockProvider reads them back under the same two keys, so the key strings must match
 * on both sides.
 */
package life.c30.midiplayerMc.integration.jade;

import life.c30.midiplayerMc.blocks.ExtendedNoteBlockEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IServerDataProvider;

/**
 * Jade: サーバー側データプロバイダー。
 * ブロックエンティティから拡張情報（ピッチ、範囲）をNBTタグとして収集・送信します。
 */
public enum ExtendedNoteBlockDataProvider implements IServerDataProvider<BlockAccessor> {
    INSTANCE;

    /**
     * プロバイダーの一意識別子
     */
    private static final Identifier UID = Identifier.fromNamespaceAndPath("midiplayer_mc", "extended_note_block_data");

    /**
     * サーバー側でブロックエンティティからデータを収集し、NBTタグに追加します。
     * 
     * @param data サーバーデータを格納するタグ
     * @param accessor ブロックアクセサー
     */
    @Override
    public void appendServerData(CompoundTag data, BlockAccessor accessor) {
        // Other block entities leave the tag untouched, so the client tooltip falls back to its
        // defaults.
        if (accessor.getBlockEntity() instanceof ExtendedNoteBlockEntity be) {
            data.putFloat("midi_pitch", be.getPitch());
            data.putFloat("midi_pitch_range", be.getPitchRange());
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

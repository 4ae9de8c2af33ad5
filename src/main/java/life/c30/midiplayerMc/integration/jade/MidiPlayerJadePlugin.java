/*
 * Entry point Jade finds through the @WailaPlugin annotation. It pairs the two providers: the
 * common registration attaches the server data provider to ExtendedNoteBlockEntity, and the client
 * registration attaches the tooltip provider to ExtendedNoteBlock, so the tooltip can show the
 * pitch data the server collected.
 */
package life.c30.midiplayerMc.integration.jade;

import life.c30.midiplayerMc.blocks.ExtendedNoteBlock;
import life.c30.midiplayerMc.blocks.ExtendedNoteBlockEntity;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

/**
 * Jadeとの統合クラス。
 * ExtendedNoteBlockのツールチップ情報をJadeに提供します。
 */
@WailaPlugin
public class MidiPlayerJadePlugin implements IWailaPlugin {

    /**
     * 共通レジストレーション。
     * ExtendedNoteBlockEntityに対してサーバー側データプロバイダーを登録します。
     * 
     * @param registration Jade共通登録インターフェース
     */
    @Override
    public void register(IWailaCommonRegistration registration) {
        // Keyed by the block entity class, because pitch is read from the entity rather than from
        // the block state.
        registration.registerBlockDataProvider(ExtendedNoteBlockDataProvider.INSTANCE, ExtendedNoteBlockEntity.class);
    }

    /**
     * クライアント側レジストレーション。
     * ExtendedNoteBlockに対してクライアント側コンポーネントプロバイダーを登録します。
     * 
     * @param registration Jadeクライアント登録インターフェース
     */
    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerBlockComponent(ExtendedNoteBlockProvider.INSTANCE, ExtendedNoteBlock.class);
    }
}

/*
 * Registers items in the vanilla item registry under the "midiplayer_mc" namespace. register
 * returns whatever Registry.register gives back for the built identifier, and init holds no code.
 */
package life.c30.midiplayerMc.items;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * 拡張ノートブロックアイテムの登録を管理するクラス。
 * Minecraftレジストリにアイテムを登録するユーティリティメソッドを提供します。
 */
public class ExtendedNoteItems {
    /**
     * アイテムをMinecraftレジストリに登録します。
     * 
     * @param item 登録するアイテムのインスタンス
     * @param id アイテムの登録ID（"midiplayer_mc"名前空間内）
     * @return 登録されたアイテムインスタンス
     */
    public static Item register(Item item, String id) {
        // アイテムIDを生成してレジストリに登録
	    Identifier itemID = Identifier.fromNamespaceAndPath("midiplayer_mc", id);
        return Registry.register(BuiltInRegistries.ITEM, itemID, item);
    }

    /**
     * アイテム登録の初期化処理。
     * 現在は空実装。
     */
    public static void init() {
    }
}

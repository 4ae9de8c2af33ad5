/*
 * Supplies Mod Menu with a factory that opens this mod's settings screen, which AutoConfig builds
 * from the ClientConfig class.
 */
package life.c30.midiplayerMc.client.integration;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import life.c30.midiplayerMc.client.config.ClientConfig;

import me.shedaniel.autoconfig.AutoConfigClient;

/**
 * ModMenuとの統合クラス。
 * ModMenuに本Modの設定画面を提供します。
 */
public class MidiPlayerMcModMenu implements ModMenuApi {

    /**
     * 設定画面の作成ファクトリを返します。
     * AutoConfigを使用して自動生成される設定画面を開くようにします。
     * @return 設定画面ファクトリ
     */
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // get() unwraps what AutoConfig returns, so a new screen is built each time Mod Menu calls
        // the factory.
        return parent -> AutoConfigClient.getConfigScreen(ClientConfig.class, parent).get();
    }
}

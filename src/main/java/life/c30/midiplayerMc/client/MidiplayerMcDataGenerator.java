/*
 * Data generation entrypoint that creates a pack but adds no providers to it, then logs that it
 * ran.
 */
package life.c30.midiplayerMc.client;

import life.c30.midiplayerMc.MidiplayerMc;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;

public class MidiplayerMcDataGenerator implements DataGeneratorEntrypoint {
	
	/**
	 * データジェネレーターを初期化
	 */
	@Override
	public void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator) {
		// データパックを作成
		fabricDataGenerator.createPack();
		
		MidiplayerMc.LOGGER.info("データジェネレーターが初期化されました");
	}
}

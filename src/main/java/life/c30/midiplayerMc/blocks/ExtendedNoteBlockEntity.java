/*
 * Stores a per-block pitch bend and bend range that ExtendedNoteBlock reads each time it plays.
 * Both values are written on save and read on load. Each setter marks the entity changed so that a
 * new value gets saved.
 */
package life.c30.midiplayerMc.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ExtendedNoteBlockEntity extends BlockEntity {

	/**
	 * Bend amount. Multiplied by pitchRange it gives the shift in semitones, so 0 means no bend.
	 */
	private float pitch = 0f;
	private float pitchRange = 2f;

	public ExtendedNoteBlockEntity(BlockPos pos, BlockState state) {
		super(ExtendedNoteBlockEntities.EXTENDED_NOTE_BLOCK_ENTITY, pos, state);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putFloat("pitch", pitch);
		output.putFloat("pitchRange", pitchRange);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// Missing keys fall back to the same defaults as a fresh entity.
		pitch = input.getFloatOr("pitch", 0f);
		pitchRange = input.getFloatOr("pitchRange", 2f);
	}

	public float getPitch() {
		return pitch;
	}

	public void setPitch(float pitch) {
		this.pitch = pitch;
		setChanged();
	}

	public float getPitchRange() {
		return pitchRange;
	}

	public void setPitchRange(float pitchRange) {
		this.pitchRange = pitchRange;
		setChanged();
	}

}

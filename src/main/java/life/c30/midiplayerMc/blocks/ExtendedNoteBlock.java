/*
 * A note block that plays one of 128 per-note sounds, drum or melodic, chosen from its block
 * state, when it gets redstone or a click. Its state holds the note, velocity, a powered flag and
 * a drum flag, and its block entity supplies the pitch bend and bend range. tick, onPlace and
 * neighborChanged compare the live redstone signal with the stored flag and play only when the
 * signal turns on. A right-click either replays the note or advances it by one. All sound and
 * particle work happens in playBlockSound, on the server only.
 */
package life.c30.midiplayerMc.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class ExtendedNoteBlock extends NeighborUpdate implements EntityBlock {
    /**
     * MIDI-style note number. Each value from 0 to 127 selects its own sound event id, so reaching
     * a note needs no octave wrap.
     */
    public static final IntegerProperty NOTE = IntegerProperty.create("note", 0, 127);
    public static final IntegerProperty VELOCITY = IntegerProperty.create("velocity", 0, 127);
    /**
     * Last seen redstone state, kept so that a steady signal plays once instead of on every
     * update.
     */
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");
    public static final BooleanProperty IS_DRUM = BooleanProperty.create("is_drum");
    
    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ExtendedNoteBlockEntity(pos, state);
    }

    /**
     * Reads note and velocity from the state passed in, not from the world, so callers can pass
     * the state they have just written.
     */
    private void playBlockSound(Level level, BlockPos pos, BlockState state) {
        if (!level.isClientSide()) {
            int noteNumber = state.getValue(NOTE);
            int velocity = state.getValue(VELOCITY);

            // These defaults apply when no ExtendedNoteBlockEntity is present, and they give a
            // multiplier of exactly 1.
            float pitchBend = 0f;
            float pitchRange = 2f;
            BlockEntity be = level.getBlockEntity(pos);
            // Example: a bend of 0.5 with a range of 2 is 1 semitone, so the rate becomes
            // 2^(1/12), about 1.059.
            if (be instanceof ExtendedNoteBlockEntity noteBe) {
                pitchBend = noteBe.getPitch();
                pitchRange = noteBe.getPitchRange();
            }
            // bend in semitones converted to a playback rate
            float pitchMultiplier = (float) Math.pow(2.0, (pitchBend * pitchRange) / 12.0);

            // Velocity maps linearly to volume with a floor: 127 gives 1.0, 64 gives about 0.50,
            // and 0 is raised to 0.1.
            float volume = Math.max(0.1f, velocity / 127.0f);

            boolean isDrum = state.getValue(IS_DRUM);
            // The sound id is midiplayer_mc:drum.<n> or midiplayer_mc:mpp.<n>. The event is built
            // from that id at play time rather than taken from a registered field.
            String soundPath = isDrum ? "drum." + noteNumber : "mpp." + noteNumber;
            SoundEvent soundEvent = SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("midiplayer_mc", soundPath));
            // A null player sends the sound to every nearby player, including whoever triggered
            // it.
            level.playSound(null, pos, soundEvent, SoundSource.RECORDS, volume, pitchMultiplier);

            // note % 24 spans two octaves, so note 60 gives 12/24 = 0.5. The value stays between 0
            // and 23/24 and is passed as the particle's speed argument. The ServerLevel cast
            // relies on the isClientSide check above.
            float noteColor = (noteNumber % 24) / 24.0f;
            ((ServerLevel) level).sendParticles(ParticleTypes.NOTE,
                pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5,
                1, 0.0, 0.0, 0.0, noteColor);
        }
    }

    /**
     * A new block starts at note 0, full velocity, unpowered and melodic.
     */
    public ExtendedNoteBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
            .setValue(NOTE, 0)
            .setValue(VELOCITY, 127)
            .setValue(POWERED, false)
            .setValue(IS_DRUM, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NOTE, VELOCITY, POWERED, IS_DRUM);
    }

    /**
     * Runs only when a tick is scheduled for this block. It applies the same on/off edge logic as
     * neighborChanged, with the level already typed as ServerLevel.
     */
    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        boolean isPowered = level.hasNeighborSignal(pos);
        boolean wasPowered = state.getValue(POWERED);
        
        if (isPowered && !wasPowered) {
            playBlockSound(level, pos, state);
            level.setBlock(pos, state.setValue(POWERED, true), Block.UPDATE_ALL);
        } else if (!isPowered && wasPowered) {
            level.setBlock(pos, state.setValue(POWERED, false), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Skips state changes of this same block, such as the POWERED writes below, so setting the
        // flag does not re-run the placement logic. A block placed where a signal is already
        // present plays at once.
        if (!oldState.is(state.getBlock()) && !level.isClientSide()) {
            boolean isPowered = level.hasNeighborSignal(pos);
            if (isPowered != state.getValue(POWERED)) {
                if (isPowered) {
                    playBlockSound(level, pos, state);
                }
                level.setBlock(pos, state.setValue(POWERED, isPowered), Block.UPDATE_ALL);
            }
        }
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block sourceBlock, @Nullable Orientation orientation, boolean movedByPiston) {
        if (!level.isClientSide()) {
            boolean isPowered = level.hasNeighborSignal(pos);
            boolean wasPowered = state.getValue(POWERED);
            
            // Acts only on a change. Off to on plays the note and then stores true; on to off only
            // stores false. The note therefore sounds once per pulse.
            if (isPowered != wasPowered) {
                if (isPowered) {
                    playBlockSound(level, pos, state);
                }
                level.setBlock(pos, state.setValue(POWERED, isPowered), Block.UPDATE_ALL);
            }
        }
        // Runs on both sides, after the server-side update above.
        super.neighborChanged(state, level, pos, sourceBlock, orientation, movedByPiston);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide()) {
            int noteNumber = state.getValue(NOTE);
            ItemStack heldItem = player.getMainHandItem();
            // Compares the held item's registry id with minecraft:stick. An empty hand skips the
            // lookup and counts as not holding a stick.
            boolean isHoldingStick = !heldItem.isEmpty() && BuiltInRegistries.ITEM.getKey(heldItem.getItem()).toString().equals("minecraft:stick");

            if (isHoldingStick) {
                playBlockSound(level, pos, state);
            } else {
                // Wraps at the top of the range, so 127 goes to 0.
                int nextNoteNumber = (noteNumber + 1) % 128;
                BlockState newState = state.setValue(NOTE, nextNoteNumber);
                level.setBlock(pos, newState, Block.UPDATE_ALL);
                // Plays newState rather than state, because state still holds the old note.
                playBlockSound(level, pos, newState);
            }
        }
        // Returns SUCCESS on client and server alike, so every click counts as handled.
        return InteractionResult.SUCCESS;
    }
}

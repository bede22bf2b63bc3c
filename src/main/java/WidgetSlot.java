/*
 * Passes AudioBuffer operations for one slot to a ComponentHandler taken from the GameContext,
 * sending samples, limits, resets and capacity queries under this slot's number.
 */
import java.awt.Component;

/**
 * An {@link AudioBuffer} that passes its calls to a shared
 * {@link ComponentHandler} for one slot.
 */
final class WidgetSlot extends AudioBuffer {

    WidgetSlot(GameContext gameContext, int slot) {
        device = gameContext.getComponentHandler(10000);
        this.slot = slot;
    }

    /**
     * Limits above 32768 throw IllegalArgumentException before reaching the device.
     */
    final void setLimit(int limit) throws Exception {
        if (limit > 32768)
            throw new IllegalArgumentException();

        device.dispatch(slot, limit, 110);
    }

    final void step() {
        device.fillArray(slot, samples);
    }

    final void reset() {
        device.update(-116, slot);
    }

    final void attach(Component component) throws Exception {
        device.handleComponent(AudioConfig.sampleRate, component, TileMap.stereo, (byte) -101);
    }

    final int getCapacity() {
        return device.getValue(slot, -19587);
    }

    private int slot;
    /**
     * Static, so each new WidgetSlot replaces the handler used by every slot.
     */
    private static ComponentHandler device;
}

/*
 * Routes menu actions to owner's handlers by menu_id range, posts an ActionEvent to a
 * GameContext's event queue once it drains, sorts paired arrays and reads a string from a
 * PacketBuffer. Static counters record how often each runs. In dispatch, each branch returns only
 * when client.fake is zero; otherwise control falls through to the later branches.
 */
import java.awt.Component;
import java.awt.event.ActionEvent;

final class MenuHandler extends Widget {

    client owner;

    MenuHandler(int width, int height, int spriteCount, Component component) {
        super(width, height, spriteCount, component);
    }

    /**
     * Ranges, tested in order: 50000 and up goes to handleMenuAction50000, 40000 to 49999 to
     * 40000, 20000 to 39999 to 20000, under 5000 to Widget's base handler, and the rest to 5000,
     * each passed menu_id minus its base. Example: 23456 reaches handleMenuAction20000 as 3456.
     */
    final void dispatch(int extra, int value, int y, int menu_id, int x, int check, int ctrlX, int ctrlY) {
        int fake = client.fake;
        try {
            // Any check other than 63 clears owner, so the handler calls that follow throw
            // NullPointerException.
            if (check != 63)
                owner = null;
            if (menu_id >= 50000) {
                owner.handleMenuAction50000(y, menu_id - 50000, ctrlX, value, extra, x, (byte) 62);
                if (fake == 0) {
                    drawCount++;
                    return;
                }
            }
            if (menu_id < 40000) {
                if (menu_id >= 20000) {
                    owner.handleMenuAction20000(ctrlX, x, value, -2, menu_id - 20000, extra, ctrlY, y);
                    if (fake == 0) {
                        drawCount++;
                        return;
                    }
                }
                if (menu_id < 5000) {
                    super.handleBaseMenuAction(y, (byte) 55, x, menu_id, value, ctrlX);
                    if (fake == 0) {
                        drawCount++;
                        return;
                    }
                }
                owner.handleMenuAction5000(value, extra, (byte) 112, ctrlX, y, ctrlY, x, menu_id - 5000);
                if (fake != 0)
                    owner.handleMenuAction40000(menu_id - 40000, extra, value, x, y, check ^ 0xFFFFFFEE, ctrlX);
            } else {
                owner.handleMenuAction40000(menu_id - 40000, extra, value, x, y, check ^ 0xFFFFFFEE, ctrlX);
            }
            drawCount++;
        } catch (RuntimeException runtimeexception) {
            throw ExceptionWrapper.wrap(runtimeexception, "cb.C(" + extra + ',' + value + ','
                    + y + ',' + menu_id + ',' + x + ',' + check + ',' +
                    ctrlX + ',' + ctrlY + ')');
        }
    }

    /**
     * Acts only when the queue exists and check is 1001; it then waits for pending events to clear
     * before posting an ActionEvent with id 1001 for source.
     */
    static final void postEvent(int check, GameContext gameContext, Object source) {
        try {
            eventCount++;
            if (gameContext.eventQueue == null)
                return;
            int waited = 0;
            if (check != 1001)
                return;
            // ~waited > -51 holds exactly while waited < 50, so the wait is at most 50 rounds of
            // FontGlyphs.process(false, 1L).
            while (~waited > -51
                    && (gameContext.eventQueue.peekEvent() != null)) {
                FontGlyphs.process(false, 1L);
                waited++;
            }
            if (source == null)
                return;
            gameContext.eventQueue.postEvent(new ActionEvent(source, 1001,
                    "dummy"));
        } catch (RuntimeException runtimeexception) {
            throw ExceptionWrapper.wrap(runtimeexception, "cb.D(" + check + ',' + (gameContext != null ? "{...}" : "null") + ',' + (source != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Sorts keys, moving the matching entries of values along with them.
     */
    static final void sortArrays(int[] keys, Object[] values, int check) {
        try {
            // The division throws ArithmeticException, wrapped below, when (-82 - check) / 42 is
            // zero, that is for check from -123 to -41.
            int guard = 16 / ((-82 - check) / 42);
            sortCount++;
            GraphicsUtils.sortPairs(0, keys.length - 1, 46, values,
                            keys);
        } catch (RuntimeException runtimeexception) {
            throw ExceptionWrapper.wrap(runtimeexception, "cb.B(" + (keys != null ? "{...}" : "null") + ','
                    + (values != null ? "{...}" : "null") + ','
                    + check + ')');
        }
    }

    // tracking variables
    static int redScale = 114;
    static String[] names;
    static int drawCount;
    static int sortCount;
    static int eventCount;
    static int textCount;

    /**
     * Returns null unless check is 20162; otherwise passes 32767 and 8 to CacheFile.readString.
     */
    static final String lookupText(PacketBuffer buf, int check) {
        try {
            if (check != 20162)
                return null;
            textCount++;
            return CacheFile.readString(32767, check - 20154, buf);
        } catch (RuntimeException runtimeexception) {
            throw ExceptionWrapper.wrap(runtimeexception, "cb.A("
                    + (buf != null ? "{...}" : "null")
                    + ',' + check + ')');
        }
    }
}

/**
 * A holder for one static drawing flag, with no behaviour.
 */
final class GameOptions {
	static boolean drawBackgroundTiles;
}

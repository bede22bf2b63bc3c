/**
 * A holder for one static text layout setting, with no behaviour.
 */
final class TextSettings {
	static int lineGap;
}

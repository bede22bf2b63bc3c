/**
 * Holds the two lines of the skip-tutorial confirmation prompt, with count and index fields.
 */
final class TutorialStrings {
    static int count = 0;
    static int index = 0;

    static String[] messages = new String[] {
            "Are you sure you wish to skip the tutorial",
            "and teleport to Lumbridge?"
    };
}

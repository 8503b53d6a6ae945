package text;

public final class StringSearch {
    private StringSearch() {
    }

    /**
     * Returns the index of the first occurrence of other in text, or -1. Bit 2 of mask marks
     * ignoreCase as left at its default, false.
     */
    public static int indexOf(String text, String other, boolean ignoreCase, int mask) {
        if ((mask & 2) != 0) {
            ignoreCase = false;
        }
        for (int i = 0; i + other.length() <= text.length(); i++) {
            if (text.regionMatches(ignoreCase, i, other, 0, other.length())) {
                return i;
            }
        }
        return -1;
    }
}

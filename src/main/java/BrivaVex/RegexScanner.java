package BrivaVex;

import java.util.regex.Matcher;

/**
 * A simple regex scanner, built as a wrapper on Java's Matcher class.
 */
class RegexScanner {

    // Regex matcher for matching tokens until no more can be found.
    private Matcher matcher = null;

    // Start location of the current token.
    private int matchStart = 0;

    // End location of the current token.
    private int matchEnd = 0;

    // End of the previous token.
    private int previousEnd = 0;

    // Flag indicating whether a match could be found. Used to indicate end of token stream.
    private boolean found = false;

    // The input (buffer) from which tokens are retrieved.
    private String input = "";

    /**
     * The constructor ends in reset, which already advances to the first token, so isFound is
     * meaningful straight away.
     */
    public RegexScanner(String input, Matcher matcher) {
        this.input = input;
        this.matcher = matcher;
        reset();
    }

    public boolean isFound() {
        return found;
    }

    /** Advances input, saving matcher info for the token.
     * @return indication of whether a token could be found in the buffer
     */
    public boolean advance() {
        boolean result = false;
        // With no matcher nothing is ever found.
        if (matcher != null) {
            result = matcher.find();
            if (result) {
                // Positions change only on a successful find; after a miss they still describe the
                // last token.
                previousEnd = matchEnd;
                matchStart = matcher.start();
                matchEnd = matcher.end();
            }
        }
        found = result;
        return result;
    }

    /** Returns the text that matched at the given group.
     * @param group regex group index
     */
    public String group(int group) {
        // Valid only while isFound is true; after a failed find the Matcher throws
        // IllegalStateException.
        return matcher.group(group);
    }

    /** Resets the scanner buffer.
     */
    public void reset() {
        if (matcher != null) {
            matcher.reset();
        }
        matchStart = 0;
        matchEnd = 0;
        previousEnd = 0;
        // Reset leaves the scanner on the first token, not before it.
        found = advance();
    }
}

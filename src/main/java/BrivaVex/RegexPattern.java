/*
 * Wraps a compiled java.util.regex.Pattern, translating its own flag bits into Pattern flags, and
 * hands out scanners bound to a target string.
 */
package BrivaVex;

import java.util.regex.Pattern;

class RegexPattern {
    private int m_flags = 0;
    private Pattern m_pattern = null;

    public RegexPattern(String pattern) {
        this(pattern, 0);
    }

    public RegexPattern(String pattern, int flags) {
        m_flags = 0;

        // Bits combine independently: flags 5 gives DOTALL plus CASE_INSENSITIVE, and any bits
        // other than 1, 2 and 4 are ignored.
        if ((flags & 1) == 1) {
            // dot matches line terminators
            m_flags |= Pattern.DOTALL;
        }
        if ((flags & 2) == 2) {
            // multiline
            m_flags |= Pattern.MULTILINE;
        }
        if ((flags & 4) == 4) {
            // ignore case
            m_flags |= Pattern.CASE_INSENSITIVE;
        }

        m_pattern = Pattern.compile(pattern, m_flags);
    }

    public RegexScanner matcher(String target) {
        return new RegexScanner(target, m_pattern.matcher(target));
    }
}

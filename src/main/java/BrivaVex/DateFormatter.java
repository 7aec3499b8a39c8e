package BrivaVex;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;

/**
 * A point in time with its UTC offset, parsed from text and formatted with .NET-style or Java patterns.
 */
public class DateFormatter {

	// --- area 10 (ODataWriter) ---
	/** .NET ticks (100 ns units since 0001-01-01) at 1970-01-01T00:00:00Z. */
	private static final long EPOCH_TICKS = 621355968000000000L;

	/** yyyy-MM-dd, then optionally 'T' or ' ' and HH:mm[:ss[.fraction]], then optionally Z or an offset; no offset is UTC. */
	private static final DateTimeFormatter PARSER = new DateTimeFormatterBuilder().parseCaseInsensitive()
		.append(DateTimeFormatter.ISO_LOCAL_DATE)
		.optionalStart().optionalStart().appendLiteral('T').optionalEnd().optionalStart().appendLiteral(' ').optionalEnd()
		.appendPattern("HH:mm").optionalStart().appendPattern(":ss")
		.optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd().optionalEnd().optionalEnd()
		.optionalStart().appendOffset("+HH:MM", "Z").optionalEnd()
		.optionalStart().appendOffset("+HHMM", "Z").optionalEnd()
		.parseDefaulting(ChronoField.HOUR_OF_DAY, 0).parseDefaulting(ChronoField.OFFSET_SECONDS, 0)
		.toFormatter();

	private final OffsetDateTime value;

	private DateFormatter(OffsetDateTime value) {
		this.value = value;
	}

	public static DateFormatter parse(String text) throws DriverException {
		try {
			return new DateFormatter(OffsetDateTime.parse(text.trim(), PARSER));
		} catch (RuntimeException ex) {
			throw new DriverException("DateFormat", "Unable to parse the date value [" + text + "].", ex);
		}
	}

	public long getTicks() {
		return EPOCH_TICKS + value.toEpochSecond() * 10000000L + value.getNano() / 100;
	}

	/**
	 * Formats with a pattern: .NET fractions (f...) and offset (zzz, as +HH:MM) are taken as such,
	 * the rest as java.time patterns; quoted text stays literal.
	 */
	public String format(String pattern) {
		StringBuilder p = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			quoted ^= c == '\'';
			if (!quoted && c == 'f') {
				p.append('S');
			} else if (!quoted && pattern.startsWith("zzz", i)) {
				p.append("xxx");
				i += 2;
			} else {
				p.append(c);
			}
		}
		return value.format(DateTimeFormatter.ofPattern(p.toString()));
	}
}

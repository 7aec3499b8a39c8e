package BrivaVex;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;

/**
 * A point in time with its UTC offset, parsed from text and formatted with .NET-style or Java patterns.
 */
public class DateFormatter {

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

	/**
	 * Only addDays changes this in place. plusHours and the zone methods return new objects.
	 */
	private OffsetDateTime value;

	private DateFormatter(OffsetDateTime value) {
		this.value = value;
	}

	/** Now, in UTC. */
	public DateFormatter() {
		this(OffsetDateTime.now(ZoneOffset.UTC));
	}

	public DateFormatter(java.util.Date date) {
		this(OffsetDateTime.ofInstant(java.time.Instant.ofEpochMilli(date.getTime()), ZoneOffset.UTC));
	}

	public static DateFormatter now() {
		return new DateFormatter();
	}

	public static DateFormatter parse(String text, boolean exact, boolean utc) throws DriverException {
		return parse(text);
	}

	public static DateFormatter valueOf(String text) throws DriverException {
		return parse(text);
	}

	/** The same wall-clock date and time taken in the given zone. */
	public static DateFormatter shiftToZone(DateFormatter date, String zone) {
		// Keeps the wall clock, not the instant. 10:00 at +00:00 moved to a zone at +02:00 becomes
		// 10:00+02:00, two hours earlier.
		return fromZoned(date.getDateTime(), zone);
	}

	public static DateFormatter fromZoned(LocalDateTime dateTime, String zone) {
		// A time the zone skips is moved later by the gap's length. A time it repeats takes the
		// earlier offset.
		return new DateFormatter(dateTime.atZone(ZoneId.of(zone)).toOffsetDateTime());
	}

	public LocalDateTime getDateTime() {
		return value.toLocalDateTime();
	}

	public void addDays(int days) {
		value = value.plusDays(days);
	}

	public DateFormatter plusHours(int hours) {
		return new DateFormatter(value.plusHours(hours));
	}

	/** This time less the other, in days (unit 0) or milliseconds (any other unit). */
	public long difference(DateFormatter other, int unit) {
		java.time.Duration d = java.time.Duration.between(other.value, value);
		// Both are truncated toward zero: 36 hours gives 1 day. An earlier this gives a negative
		// result.
		return unit == 0 ? d.toDays() : d.toMillis();
	}

	public java.sql.Timestamp toTimestamp() {
		return java.sql.Timestamp.from(value.toInstant());
	}

	/** Formats the time as seen in the given zone (its own offset when none is given). */
	public String format(String pattern, String timeZone) {
		// ZoneId.of throws on an unknown zone id.
		return StringUtils.isEmpty(timeZone) ? format(pattern) : new DateFormatter(value.atZoneSameInstant(ZoneId.of(timeZone)).toOffsetDateTime()).format(pattern);
	}

	/** The current time in UTC, formatted. */
	public String formatNow(String pattern) {
		return new DateFormatter().format(pattern);
	}

	@Override
	public String toString() {
		return format("yyyy-MM-dd'T'HH:mm:ssXXX");
	}

	public static DateFormatter parse(String text) throws DriverException {
		try {
			// A date alone gives midnight, and a missing offset gives UTC, by the parser's
			// defaults.
			return new DateFormatter(OffsetDateTime.parse(text.trim(), PARSER));
		} catch (RuntimeException ex) {
			try {
				// the classic Twitter form, "Tue Jan 30 16:00:00 +0000 2024"
				return new DateFormatter(OffsetDateTime.parse(text.trim(), DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss xx yyyy", java.util.Locale.ENGLISH)));
			} catch (RuntimeException ignored) {
				// not that form either
			}
			// The error carries the first parser's exception, not the fallback's.
			throw new DriverException("DateFormat", "Unable to parse the date value [" + text + "].", ex);
		}
	}

	public long getTicks() {
		// 1970-01-01T00:00:00.0000001Z gives 621355968000000001. Nanoseconds below 100 are
		// dropped.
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
			// Each quote toggles literal text. A doubled quote toggles twice and so changes
			// nothing.
			quoted ^= c == '\'';
			// Each f becomes S: "fff" gives milliseconds, "fffffff" gives seven fraction digits.
			if (!quoted && c == 'f') {
				p.append('S');
			} else if (!quoted && pattern.startsWith("zzz", i)) {
				p.append("xxx");
				// Skips the rest of zzz. A lone z or zz passes to java.time unchanged.
				i += 2;
			} else {
				p.append(c);
			}
		}
		return value.format(DateTimeFormatter.ofPattern(p.toString()));
	}
}

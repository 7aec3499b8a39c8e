/*
 * Formats a java.sql.Date or DateFormatter value as text for a column, using the column's format,
 * or yyyy-MM-dd when none is set, together with the column's time zone.
 */
package BrivaVex;

import java.sql.Date;

class DateValueCaster
	implements ValueCaster
{
	@Override
	public Object castDateValue (Object value,
		ColumnOptions options) throws Exception
	{
		if (null == value)
			return null;

		String dateFormat = "yyyy-MM-dd";

		if (!SettingsUtil.isEmpty (options.format))
			dateFormat = options.format;

		if (value instanceof Date)
		{
			return (
				new DateFormatter (
					(Date) value)).format (
						dateFormat, options.timeZone);
		}
		// Any type other than Date or DateFormatter throws; a null value has already returned
		// null.
		if (value instanceof DateFormatter)
		{
			return ((DateFormatter) value).format (
				dateFormat, options.timeZone);
		}
		else
		{
			throw new DriverException(
				"DateValueCast",
				"The column type() is not the same as the object type(" +
					value.getClass().getName() + ")");
		}
	}
}

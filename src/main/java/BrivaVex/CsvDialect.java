/*
 * SQL dialect for CSV connections that starts from the base dialect's options, turns on statement
 * limiting and blocks CREATE, DROP, ALTER, INSERT and BULKINSERT.
 */
package BrivaVex;

public class CsvDialect extends BaseDialect
{
	public CsvDialect (ConnectionProperties props) {
		super (props);
	}

	/**
	 * Matches "csv" or the CSV driver class name, ignoring case; an empty string gives false.
	 */
	public static boolean isCsv (String connectionString)
	{
		if (SettingsUtil.isEmpty (connectionString))
			return false;

		if (SettingsUtil.equalsIgnoreCase (connectionString, "csv") ||
			SettingsUtil.equalsIgnoreCase (connectionString, "cdata.jdbc.csv.CSVDriver"))
		{
			return true;
		}
		return false;
	}

	@Override
	public DialectState getOptions()
	{
		DialectState o = super.getOptions();

		o.limitStatements = true;
		o.blockedStatements = new String[] {"CREATE", "DROP",
			"ALTER", "INSERT", "BULKINSERT"};

		return o;
	}

	@Override
	public String getProviderName() {
		return "CDataCSV";
	}
}

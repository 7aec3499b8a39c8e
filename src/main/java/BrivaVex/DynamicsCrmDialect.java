/*
 * Describes a provider dialect. It recognizes the provider's connection strings, turns its options
 * on after base initialization, and reports the column types it offers for creating and mapping
 * tables. buildTypeInfo starts with a fixed list of fifteen built-in types. It then reads the
 * driver's own type metadata and adds a UUID entry only when the driver lists that type. The
 * connection, options and type lookup come from BaseDialect; the methods here only fill in
 * provider-specific values.
 */
package BrivaVex;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DynamicsCrmDialect extends BaseDialect {

	public DynamicsCrmDialect(ConnectionProperties ctx) {
		super(ctx);		
	}
	
	@Override
	public String getProviderName() {
		return "DynamicsCRM";
	}
	
	/**
	 * Base initialization runs first, so the enabled flag set by configureDefaults is applied on
	 * top of whatever options the base setup produced.
	 */
	@Override
	protected void initialize(boolean resetDatabase) throws Exception {
		super.initialize(resetDatabase);
		configureDefaults();
	}
	
	/**
	 * 	Determines whether this dialect handles the given connection string or
	 *  driver class name.
	 */
	public static boolean acceptsUrl(String connectUrl) {
		// Either substring is enough to match, the provider name or the driver class name; null or
		// empty input returns false before any search.
		return !StringUtils.isNullOrEmpty(connectUrl) && (StringUtils.contains(connectUrl, "DynamicsCRM") || 
				StringUtils.contains(connectUrl, "cdata.jdbc.dynamicscrm.DynamicsCRMDriver"));
	}

	
	/**
	 * Replaces the configuration field with the result of getOptions and forces it on, overwriting
	 * any earlier disabled setting.
	 */
	private void configureDefaults() {
		this.configuration = getOptions();
		this.configuration.enabled = true;
	}
	
	/**
	 * Length-based types use Integer.MAX_VALUE as their precision, giving no upper limit. The
	 * createFormat placeholders {0} and {1} line up in order with the names in createParams, so
	 * DECIMAL takes precision, then scale.
	 */
	@Override
	protected Vector buildTypeInfo() throws SQLException {
		Vector types = new Vector();

		SqlTypeInfo typeInfo = new SqlTypeInfo();
		typeInfo.typeName = "VARCHAR";
		typeInfo.sqlType = Types.VARCHAR;
		typeInfo.precision = Integer.MAX_VALUE;
		typeInfo.createFormat = "VARCHAR({0})";
		typeInfo.createParams = "length";
		typeInfo.localTypeName = "VARCHAR";
		typeInfo.fixedLength = false;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;
		types.add(typeInfo);

		typeInfo = new SqlTypeInfo();
		typeInfo.typeName = "CHAR";
		typeInfo.sqlType = Types.CHAR;
		typeInfo.precision = Integer.MAX_VALUE;
		typeInfo.createFormat = "CHAR({0})";
		typeInfo.createParams = "length";
		typeInfo.localTypeName = "CHAR";
		typeInfo.fixedLength = false;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;
		types.add(typeInfo);

		typeInfo = new SqlTypeInfo();
		typeInfo.typeName = "BIT";
		typeInfo.sqlType = Types.BOOLEAN;
		typeInfo.precision = 1;
		typeInfo.createFormat = "BIT";
		typeInfo.createParams = null;
		typeInfo.localTypeName = "BIT";
		typeInfo.fixedLength = true;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;
		types.add(typeInfo);

		typeInfo = new SqlTypeInfo();
		typeInfo.typeName = "BINARY";
		typeInfo.sqlType = Types.BINARY;
		typeInfo.precision = Integer.MAX_VALUE;
		typeInfo.createFormat = "BINARY({0})";
		typeInfo.createParams = "length";
		typeInfo.localTypeName = "BINARY";
		typeInfo.fixedLength = false;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;
		types.add(typeInfo);

		typeInfo = new SqlTypeInfo();
		typeInfo.typeName = "VARBINARY";
		typeInfo.sqlType = Types.VARBINARY;
		typeInfo.precision = Integer.MAX_VALUE;
		typeInfo.createFormat = "VARBINARY({0})";
		typeInfo.createParams = "length";
		typeInfo.localTypeName = "VARBINARY";
		typeInfo.fixedLength = false;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;
		types.add(typeInfo);

		typeInfo = new SqlTypeInfo();
		typeInfo.typeName = "BIGINT";
		typeInfo.sqlType = Types.BIGINT;
		typeInfo.precision = 19;
		typeInfo.createFormat = "BIGINT";
		typeInfo.createParams = null;
		typeInfo.localTypeName = "BIGINT";
		typeInfo.fixedLength = true;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;
		types.add(typeInfo);

		typeInfo = new SqlTypeInfo();
		typeInfo.typeName = "INTEGER";
		typeInfo.sqlType = Types.INTEGER;
		typeInfo.precision = 10;
		typeInfo.createFormat = "INTEGER";
		typeInfo.createParams = null;
		typeInfo.localTypeName = "INTEGER";
		typeInfo.fixedLength = true;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;
		types.add(typeInfo);

		typeInfo = new SqlTypeInfo();
		typeInfo.typeName = "SMALLINT";
		typeInfo.sqlType = Types.SMALLINT;
		typeInfo.precision = 5;
		typeInfo.createFormat = "SMALLINT";
		typeInfo.createParams = null;
		typeInfo.localTypeName = "SMALLINT";
		typeInfo.fixedLength = true;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;
		types.add(typeInfo);

		typeInfo = new SqlTypeInfo();
		typeInfo.typeName = "FLOAT";
		typeInfo.sqlType = Types.FLOAT;
		typeInfo.precision = 24;
		typeInfo.createFormat = "FLOAT";
		typeInfo.createParams = null;
		typeInfo.localTypeName = "FLOAT";
		typeInfo.fixedLength = true;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;		
		types.add(typeInfo);

		typeInfo = new SqlTypeInfo();
		typeInfo.typeName = "DOUBLE";
		typeInfo.sqlType = Types.DOUBLE;
		typeInfo.precision = 53;
		typeInfo.createFormat = "DOUBLE";
		typeInfo.createParams = null;
		typeInfo.localTypeName = "DOUBLE";
		typeInfo.fixedLength = true;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;
		types.add(typeInfo);

		// DECIMAL is the only built-in entry with a default precision and scale, 38 and 0, and it
		// is also marked not searchable.
		typeInfo = new SqlTypeInfo();
		typeInfo.typeName = "DECIMAL";
		typeInfo.sqlType = Types.DECIMAL;
		typeInfo.precision = 38;
		typeInfo.createFormat = "DECIMAL({0},{1})";
		typeInfo.createParams = "precision, scale";
		typeInfo.localTypeName = "DECIMAL";
		typeInfo.fixedLength = true;
		typeInfo.searchable = false;
		typeInfo.defaultPrecision = "38";
		typeInfo.defaultScale = "0";
		types.add(typeInfo);

		typeInfo = new SqlTypeInfo();
		typeInfo.typeName = "DATE";
		typeInfo.sqlType = Types.DATE;
		typeInfo.precision = 3;
		typeInfo.createFormat = "DATE";
		typeInfo.createParams = null;
		typeInfo.localTypeName = "DATE";
		typeInfo.fixedLength = true;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;
		types.add(typeInfo);

		typeInfo = new SqlTypeInfo();
		typeInfo.typeName = "TIME";
		typeInfo.sqlType = Types.TIME;
		typeInfo.precision = 5;
		typeInfo.createFormat = "TIME";
		typeInfo.createParams = null;
		typeInfo.localTypeName = "TIME";
		typeInfo.fixedLength = true;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;
		types.add(typeInfo);

		// Two entries share the TIMESTAMP create format and base type. This one reports the
		// standard TIMESTAMP code under its own type name, while the next carries a separate
		// numeric code with the local name TIMESTAMP_TZ, so a lookup by SQL type code can tell
		// them apart.
		typeInfo = new SqlTypeInfo();
		typeInfo.typeName = "TimeZoneIndependent";
		typeInfo.sqlType = Types.TIMESTAMP;
		typeInfo.baseType = Types.TIMESTAMP;
		typeInfo.precision = 8;
		typeInfo.createFormat = "TIMESTAMP";
		typeInfo.createParams = null;
		typeInfo.localTypeName = "TIMESTAMP";
		typeInfo.fixedLength = true;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;
		types.add(typeInfo);

		typeInfo = new SqlTypeInfo();
		typeInfo.typeName = "TIMESTAMP"; 
		typeInfo.sqlType = 132184; 
		typeInfo.baseType = Types.TIMESTAMP;
		typeInfo.precision = 8;
		typeInfo.createFormat = "TIMESTAMP";
		typeInfo.createParams = null;
		typeInfo.localTypeName = "TIMESTAMP_TZ";
		typeInfo.fixedLength = true;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;		
		types.add(typeInfo);
		
		// If the connection cannot supply type metadata, the fifteen built-in entries are returned
		// unchanged.
		ResultSet rs = null;
		try {
			rs = connection.getMetaData().getTypeInfo();
		} catch (Exception e) {
			// type metadata is unavailable: return the built-in types only
			return types;
		}
		
		List<String> typeNames = new ArrayList<String>();
		
		// Save the list of type names into typeNames
		try {
			// Names are uppercased so that a driver reporting uuid in any case still matches the
			// check below. The finally block closes the result set even when reading a row fails.
			while(rs != null && rs.next()) {
				typeNames.add(rs.getString("TYPE_NAME").toUpperCase());
			}
		} finally {
			if (rs != null) rs.close();
		}
		
		// The result holds fifteen entries, or sixteen when the driver lists UUID; several UUID
		// rows in the metadata still add only one entry.
		if (typeNames.contains("UUID")) {
			typeInfo = new SqlTypeInfo();
			typeInfo.typeName = "UUID";
			typeInfo.sqlType = 66647;
			typeInfo.precision = 16;
			typeInfo.createFormat = "UUID";
			typeInfo.createParams = null;
			typeInfo.localTypeName = "UUID";
			typeInfo.fixedLength = false;
			typeInfo.searchable = false;
			typeInfo.defaultPrecision = null;
			typeInfo.defaultScale = null;
			types.add(typeInfo);
		}
		
		return types;
	}		
}

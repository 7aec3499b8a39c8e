package BrivaVex;

/**
 * The driver's own operations that the system scripts call: coreListIndexes (the key columns of the
 * tables, or of the table named by the TableName input), coreClearMetadataCache (drops what the
 * connection and the script engine keep of the scripts) and coreInstallLicense (asks the licence server,
 * which answers with a refusal: this driver makes no licence key itself).
 */
public class CoreOperation implements RequestListener {

  static final String LICENSE_URL = "https://licensing.provider.example/activate";

  private String name;
  private StatementContext context;

  public CoreOperation(String name, StatementContext context) {
    this.name = name;
    this.context = context;
  }

  public String getName() {
    return name;
  }

  public void execute(OperationContext ctx) throws DriverException {
    // Names match without case. Any name other than the two handled here lists key columns.
    if (name.equalsIgnoreCase("coreClearMetadataCache")) {
      context.clearMetadataCache();
      ScriptCache.clear();
      return;
    }
    if (name.equalsIgnoreCase("coreInstallLicense")) {
      // Every input of the call goes into the form, with a missing value as an empty string.
      java.util.Hashtable form = new java.util.Hashtable();
      for (String field : ctx.getInputRow().getNames()) {
        form.put(field, StringUtils.nullToEmpty(ctx.getProperty(field)));
      }
      new TwitterClient(ctx).post(ctx, LICENSE_URL, null, form);
      // Whatever the server answers, the operation ends in this error.
      throw new DriverException("License", "The licence server did not issue a licence.");
    }
    String only = ctx.getProperty("TableName");
    for (Table t : context.getTables()) {
      // Procedures are left out. With TableName given, only that table (any case) is listed.
      if (t.isProcedure() || (!SettingsUtil.isEmpty(only) && !t.getName().equalsIgnoreCase(only))) {
        continue;
      }
      for (ColumnDescriptor c : t.getColumns()) {
        if (c.isKey()) {
          // One row is pushed per key column, and all key columns of a table share the index name
          // PK_<table>.
          ctx.setOutputValue("IndexName", "PK_" + t.getName());
          ctx.setOutputValue("ColumnName", c.getName());
          ctx.setOutputValue("CatalogName", TwitterAdsDatabaseMetaData.CATALOG);
          ctx.setOutputValue("SchemaName", TwitterAdsDatabaseMetaData.SCHEMA);
          ctx.setOutputValue("TableName", t.getName());
          ctx.setOutputValue("IsUnique", "true");
          ctx.setOutputValue("IsPrimary", "true");
          ctx.setOutputValue("Type", String.valueOf(java.sql.DatabaseMetaData.tableIndexOther));
          ctx.setOutputValue("SortOrder", "A");
          ctx.pushRow();
        }
      }
    }
  }
}

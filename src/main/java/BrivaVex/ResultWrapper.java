/*
 * Exposes one ResultCore, built from a query string and optional connection options, through the
 * ResultSource interface, mostly under different method names.
 */
package BrivaVex;

/**
 * Delegates all operations to a ResultCore instance.
 */
public final class ResultWrapper implements ResultSource
{
  /**
   * Fixed at construction; the wrapper holds no other state.
   */
  private final ResultCore core;

  public ResultWrapper(String qry)
  {
    core = new ResultCore(qry);
  }

  public ResultWrapper(String qry, ConnectionOptions opts)
  {
    core = new ResultCore(qry, opts);
  }

  public boolean isOpen()
  {
    return core.isActive();
  }

  public Token getCurrentRow() throws Exception
  {
    return core.current();
  }

  public Token[] getRows(int count) throws Exception
  {
    return core.fetch(count);
  }

  public Token getNextRow() throws Exception
  {
    return core.next();
  }

  public Token getPreviousRow() throws Exception
  {
    return core.previous();
  }

  public Exception createError(String msg) throws Exception
  {
    return core.error(msg);
  }

  public void setQuery(String query) throws Exception
  {
    core.applyQuery(query);
  }

  public void setCommand(String cmd) throws Exception
  {
    core.applyCommand(cmd);
  }

  public int getCount() throws Exception
  {
    return core.count();
  }

  public int getFetchSize() throws Exception
  {
    return core.fetchSize();
  }

  /**
   * This method and the metadata, catalog and schema getters are the only members that declare no
   * checked exception.
   */
  public void setFetchSize(int size)
  {
    core.updateFetchSize(size);
  }

  public Token getMetadata()
  {
    return core.metadata();
  }

  public String getCatalog()
  {
    return core.catalog();
  }

  public String getSchema()
  {
    return core.schema();
  }

  /**
   * Shuts the core down; the wrapper itself has nothing else to release.
   */
  public void close() throws Exception
  {
    core.shutdown();
  }

  /**
   * A static helper that needs no wrapper instance; ResultCore.qualifiedName builds the qualified
   * column name.
   */
  public static String formatName(TableRef tableRef, ColumnRef columnRef)
  {
    return ResultCore.qualifiedName(tableRef, columnRef);
  }


}

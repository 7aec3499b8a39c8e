package BrivaVex;

import java.util.ArrayList;

/**
 * The hooks of an operation that reads pages of rows: one call for each row (its context holds the row),
 * and one for each page.
 */
public interface PageableRequest {
  void addRow(OperationContext context) throws DriverException;

  void processRows(ArrayList<ResultRow> rows) throws DriverException;
}

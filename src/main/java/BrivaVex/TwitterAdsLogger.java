/*
 * Formats log messages and errors and routes each entry to two possible sinks: a named logger
 * invoked through the connector, and a java.util.logging logger. logError builds an error line
 * suited to the exception type, then a debug line with the stack traces of the whole cause chain.
 * writeLog normalizes the script path and maps the entry type to a logging level.
 */
package BrivaVex;

import java.util.logging.Logger;

public class TwitterAdsLogger
{
  public static String providerName = "Twitter Ads Data Provider";
  private static Logger logger = null;

  private Connector connector = null;

  TwitterAdsLogger(Connector connector)
  {
    this.connector = connector;
  }

  public void logException(String workflow, Exception e) 
  {
    logError(workflow, "", e);
  }

  public void logError(String workflow, String msg, Throwable e)
  {
    String sb = "";
    if (msg != null) 
    {
      sb += msg + " \n";
    }
    
    // A SilentException produces no output at all, not even the supplied message.
    if(e instanceof SilentException)
      return;
    else
    if (e instanceof SqlSyntaxException)
    {
      SqlSyntaxException ex = (SqlSyntaxException) e;
      sb += ex.getErrorCode() + ": " + ex.getMessage() + " \n" + ex.getDetails();    	
    }
    else if (e instanceof DriverException)
    {
      DriverException ex = (DriverException) e;
      sb += ex.getCode() + ": " + ex.getMessage();    	
    }
    else
    {
      sb += CodedException.getMessageOf(e);
    }
    writeLog(workflow, "error", sb);
    
    String stackTrace = LogUtils.stackTraceOf(e);
    // Walks the cause chain to its root and appends each inner message and stack trace, so one
    // debug entry holds the whole chain.
    Throwable cause = e;
    while (cause.getCause() != null)
    {
      cause = cause.getCause();
      stackTrace += System.getProperty("line.separator");
      stackTrace += "InnerException: " + cause.getMessage() + System.getProperty("line.separator");
      stackTrace += LogUtils.stackTraceOf(cause);
    }
    
    writeLog(workflow, "debug", "StackTrace: " + stackTrace);
  }

  public void logMessage(String workflow, String msg) 
  {
    writeLog("", workflow, msg);
  }

  public void writeLog(String workflow, String type, String msg) 
  {
    // Null or empty messages are dropped before any sink is touched.
    if(msg != null && msg.length() > 0)
    {
      // Paths are made home-relative: 'a\b.rsb' becomes '~/a/b.rsb', '/x' becomes '~/x', and '~/x'
      // stays as it is.
      String script = LogUtils.resolveScript(workflow).replaceAll("\\\\", "/");
      if (script.startsWith("/"))
      {
        script = "~" + script;
      }
      if (!script.startsWith("~"))
      {
        script = "~/" + script;
      }
      // The connector sink is used only when LogConfig has a logger name configured.
      if (connector != null && !StringUtils.isNullOrEmpty(LogConfig.loggerName))
      {
        LogEntry le = new LogEntry();
        le.put("script", script);
        le.put("type", type);
        le.put("message", msg);
        le.put("timestamp", timestamp());
        le.put("skipjul", "true");
        if (connector != null)
        {
          connector.invoke(LogConfig.loggerName, le, null);
        }
      }
      if (logger != null)
      {
        if (LogUtils.textEquals(type, "info"))
        {
          logger.info(msg);
        }
        else if (LogUtils.textEquals(type, "error"))
        {
          logger.severe(msg);
        }
        else if (LogUtils.textEquals(type, "warning"))
        {
          logger.warning(msg);
        }
        else if (LogUtils.textEquals(type, "debug"))
        {
          logger.fine(msg);
        }
        else if (LogUtils.textEquals(type, "verbose"))
        {
          logger.finer(msg);
        }
        else
        {
          // Both verbose and any unrecognized type log at FINER.
          logger.finer(msg);
        }
      }
    }
  }
  public static String timestamp() {
    return new DateFormatter().formatNow("yyyy-MM-dd'T'HH:mm:ss.fff");
  }
}

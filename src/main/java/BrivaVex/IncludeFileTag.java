package BrivaVex;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * Copies the bytes of the file named by the tag's file or document attribute into the engine
 * output.
 */
public class IncludeFileTag implements ExecutableNode
{
	final static TagSet INCLUDEC_TAGS =
		new TagSet (
				"includec",
				"rsb:includec",
				"api:includec",
				"arc:includec");

	private String name = null;
	private ScriptExpression pathSource;
	private StatementNode context;
	private String basePath = null;

	public String getName() {
		return name;
	}

	public IncludeFileTag (StatementNode context) throws SqlSyntaxException
	{
		this.context = context;
		name = INCLUDEC_TAGS.resolve (context);
		basePath = this.context.script.directory;

		// Attribute names starting with "file" or "document", in any case, set the path, and the
		// last one enumerated wins. Any other attribute fails construction.
		for (Enumeration en = this.context.attributes.elements();
			en.hasMoreElements();)
		{
			Attribute ia = (Attribute) en.nextElement();
			String attributeName = ia.getName();
			String attributeValue = ia.getValue();

			if (attributeName.toLowerCase().startsWith("file") ||
				attributeName.toLowerCase().startsWith("document"))
			{
				pathSource = new ScriptExpression (
					attributeValue, this.context);
			}
			else
				throw new SqlSyntaxException (getName(),
					"Unknown attribute " + attributeName + ".", this.context);
		}
	}

	@Override
	public void evaluate (ExecutionContext engineContext) throws DriverException
	{
		// exitElement runs in finally so enter and exit stay paired. A failure is reported, then
		// rethrown.
		engineContext.setPosition (this.context.line);
		engineContext.enterElement (this);

		try {
			includeFile (this, engineContext);
		}
		catch (DriverException ex) {
			engineContext.reportError (this, ex);
			throw ex;
		}
		finally {
			engineContext.exitElement (this);
		}
	}

	public static void includeFile (IncludeFileTag it,
		ExecutionContext engineContext) throws DriverException
	{
		OutputStream out = engineContext.getOutput();

		// With no output stream, the path is not even evaluated or opened.
		if (null == out)
			return;
		String fileName = it.pathSource.evaluate (engineContext);

		try {
			// A null or empty path writes nothing.
			if (null != fileName && !fileName.equals (""))
			{
				String basePath = it.basePath;

				// paths containing '~' are resolved on their own, others relative to the base path
				if (-1 != fileName.indexOf ('~'))
					fileName = LogUtils.resolveHomePath (engineContext, fileName);
				else
				if (null != basePath)
					fileName = LogUtils.resolveRelativePath (
						engineContext, basePath, fileName);
				fileName = LogUtils.mapPath (engineContext, fileName).path;
				InputStream is = null;

				try {
					is = new StreamOpener (engineContext).open (
						fileName, "r", false);
					int bytesRead = 0;
					byte[] buffer = new byte [
						10240];

					while ((bytesRead = is.read (buffer, 0,
						buffer.length)) > 0)
					{
						// Only the bytes actually read are written, so a short final read does not
						// repeat stale buffer contents.
						byte[] dbuf = ByteUtils.copyRange (
							buffer, 0, bytesRead);

						out.write (dbuf);
					}
				}
				finally {
					// A failure while closing is ignored so it cannot replace an error from the
					// read.
					try {
						if (null != is)
							is.close();
					}
					catch (Exception ex) {}
				}
			}
		}
		catch (Exception ex) {
			// Any failure while resolving, opening or copying is rethrown as a syntax error that
			// names the file.
			throw new SqlSyntaxException (it.getName(),
				"Could not include file " + fileName + ". " +
				CodedException.getMessageOf (ex), it.context);
		}
	}
}

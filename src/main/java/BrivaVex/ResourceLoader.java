/*
 * Loads a script from a path and runs it as a child step of an ExecutionContext, acting as the row
 * sink the script writes to. The constructor picks a source by scheme prefix (resource, jar,
 * compiled, database, template) or, without one, from context text, a disk file or a compiled
 * cache entry; .xlsx and .xltx paths become workbook templates. execute pushes the compiled result
 * on the shared script stack, builds a child context with copied hints and input rows, runs the
 * script and pops the stack in a finally block. Emitted rows pass through addRow to the parent
 * resolver and, when mapping is enabled, into results applied after the run.
 */
package BrivaVex;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class ResourceLoader
	implements RowSink, ScriptRunner
{
	private String path = null;
	private RowSink parentResolver = null;
	private ExecutionContext context = null;
	private LogEntry inputTable = null;
	private LogEntry outputTable = null;
	private LogEntry sourceTable = null;
	private boolean hasCompleted = false;

	@Override
	public void execute(ExecutionContext engineContext, boolean repeatPass) throws DriverException
	{
		// A precompiled script is loaded lazily on the first run, using this engine context.
		ensureLoaded(engineContext);
		OutputStream output = null;
		OutputStream queryResult = null;
		// Tables, resolver and context are kept in fields so that addRow, which is called back
		// while the script runs, can reach them.
		this.sourceTable =
			engineContext.getSourceTable();
		inputTable =
			engineContext.getInputTable();
		parentResolver =
			engineContext.getResolver();
		outputTable =
			engineContext.getOutputTable();
		context =
			engineContext;
		// This push is matched by the pop in the finally block, which keeps the stack balanced
		// even when the script throws.
		this.context.state.scriptStack.push
			(this.source.getCompiledResult());
		// Only a repeat pass hands the engine's output and result streams to the child, and only
		// then are they copied back after the run; otherwise the child gets null for both.
		if (repeatPass)
		{
			output = engineContext.output;
			queryResult = engineContext.getResultStream();
		}
		ExecutionContext scriptContext =
			context.createChild (
				this, output, queryResult);
		// The child shares the parent's state object, so the script stack and hint names are the
		// same for both.
		scriptContext.state =
			this.context.state;
		int count =
			scriptContext.state.hintNames.
				size();

		// Copies each hint that is listed in the shared state and set on this context; unset hints
		// are skipped rather than copied as null.
		for (int i = 0; i < count; i++)
		{
			String hintName =
				(String) context.state.hintNames.get(i);

			if (context.hints.get(hintName) != null)
				scriptContext.hints.put (hintName,
					context.hints.get(hintName));
		}
		LogEntry inputRow =
			scriptContext.getTable ("_input");

		// The child's _input table is combined with the loader's inputRows first and then with the
		// engine's input table.
		inputRow.append (inputRows);
		inputRow.append (inputTable);
		scriptContext.reset();
		scriptContext.parameters =
			engineContext.parameters;
		// results is renewed on each run, so rows collected by an earlier run are not applied
		// again.
		results = new Vector();

		try
		{
			source.execute (
				scriptContext);

			// The output mapping is applied to the engine context only when addRow collected rows,
			// and it is skipped when the script throws.
			if (null != results && results.size() > 0)
				source.getCompiledResult().getOutputMapping().apply
					(engineContext, results);
		}
		finally {
			// Flushes only if some row has reached addRow; hasCompleted is never reset, so once it
			// is set every later run also flushes.
			if (this.hasCompleted)
				context.flush();

			context.state.scriptStack.pop();
			if (repeatPass)
			{
				engineContext.output =
					scriptContext.output;
				engineContext.setResultStream
					(scriptContext.getResultStream());
			}
		}
	}

	/**
	 * Copies the emitted row into the shared source table, clearing that table's name before and
	 * after forwarding it to the parent resolver.
	 */
	@Override
	public void addRow(ExecutionContext engineContext, LogEntry row) throws DriverException
	{
		this.sourceTable.setName (null);
		this.sourceTable.copyFrom (row, false);
		LogEntry srcTable =
			engineContext.getCurrentTable();
		LogEntry dstTable =
			engineContext.getOutputTable();

		// When the engine's current table differs from its output table, the output table is
		// appended to the current one before it becomes this context's current table.
		if (srcTable != dstTable)
			srcTable.append (dstTable);
		this.context.setCurrentTable (srcTable);
		this.hasCompleted = true;
		parentResolver.addRow (context, this.sourceTable);
		this.sourceTable.setName (null);
		if (source.getCompiledResult() != null &&
			source.getCompiledResult().getOutputMapping() != null)
		{

			OutputMapping mapping =
				source.getCompiledResult().getOutputMapping();
			if (!mapping.isEmpty() && mapping.enabled)
			{
				// The first collected entry is a copy of the output table, then one copy per row;
				// e.g. three emitted rows give four entries.
				if (results.size() == 0)
				{
					results.add(LogEntry.copyOf
						(outputTable,
							false));
				}
				results.add(LogEntry.copyOf (
					row,
						false));
			}
		}
	}

	protected CompiledScript source;
	protected Vector results = new Vector();
	protected LogEntry inputRows = new LogEntry();
	private String resourceName = "";

	public ResourceLoader (ExecutionContext context, String path)
			throws DriverException
	{
		this (context, path, null);
	}

	public ResourceLoader (ExecutionContext context, String path,
		String basePath) throws DriverException
	{
		boolean isResource = false;
		boolean isJar = false;
		boolean isCompiledVm = false;
		boolean isDatabase = false;
		boolean isTemplate = false;

		if (path.startsWith
			("resource://"))
		{
			resourceName = path.substring (
				"resource://".length());
			isResource = true;
		}
		else
			if (path.startsWith
				("jar://"))
			{
				resourceName = path.substring (
					"jar://".length());
				isJar = true;
			}
			else
				if (path.startsWith (
					"compiled://"))
				{
					resourceName = path.substring (
						"compiled://".length());
					isCompiledVm = true;
				}
				else if (path.startsWith("database://"))
				{
					resourceName = path.substring("database://".length());
					isDatabase = true;
				}
				else if (path.startsWith("template://"))
				{
					resourceName = path.substring("template://".length());
					isTemplate = true;
				}
				else
				{
					resourceName = path;
				}

		this.path = LogUtils.resolvePath
			(this.resourceName, inputRows);

		// The template flag can also come from an .xlsx or .xltx ending on the resolved path.
		if ((!isTemplate) && (null != this.path))
		{
			if (this.path.endsWith (".xlsx") ||
				this.path.endsWith (".xltx"))
			{
				isTemplate = true;
			}
		}

		if (isCompiledVm)
			source =
				new PrecompiledScript (
					this.path, basePath);
		else if (isDatabase)
		{
			source = new ScriptSource(
				null);

			((ScriptSource) source).load(null,
				this.path,
					LogUtils.readDatabaseScript (context,
						resourceName),
							null, null);
		}
		else if (isTemplate)
		{
			InputStream reader = null;

			// A template opened through the context takes the path's parent directory as its base;
			// with no context or no stream, the default template is loaded with the given
			// basePath.
			if (null != context)
				reader = context.openStream (
					this.path);

			if (null != reader)
			{
				this.source = new WorkbookTemplate (
					this.path,
						new File (this.path).getParent());

				((WorkbookTemplate) this.source).loadFrom (
					reader);
			}
			else
			{
				this.source = new WorkbookTemplate (
					this.path,
						basePath);

				((WorkbookTemplate) this.source).loadDefault();
			}
		}
		else if (isJar)
		{
			this.source = new ScriptSource (
				null);

			((ScriptSource) this.source).cacheable =
				false;

			((ScriptSource) this.source).load (null,
				this.path, LogUtils.readJarResource
					(this.path),
						null, null);
		}
		else if (!isResource)
		{
			// For unprefixed paths, script text supplied by the context comes first, and in that
			// case the path's parent directory replaces basePath.
			String code = null;

			if (null != context)
				code = context.readScript
					(this.path);

			if (null != code)
			{
				basePath = new File (this.path).getParent();
				this.source = new ScriptSource (
					null);

				((ScriptSource) this.source).load (basePath,
					this.path, code,
						null,
							null);
			}
			else if (this.path.length() > 0 && new File(this.path).exists())
			{
				this.source = LogUtils.isBlank
					(basePath) ?
					new ScriptSource (
						this.path) :
						new ScriptSource (
							this.path,
								basePath);

				((ScriptSource) this.source).loadFile();
			}
			else
			{
				String compiledPath = LogUtils.toCompiledName(this.path);

				if (context != null && context.getCache().lookup (
						PathUtils.getName (compiledPath) +
						"." + PathUtils.getExtension (compiledPath),
							ScriptCache.COMPILED) != null)
				{
					source = new PrecompiledScript (
						compiledPath, basePath);
				}
				else
				{
					source = LogUtils.isBlank (
						basePath) ? new ScriptSource (
							this.path) : new ScriptSource (
								this.path,
									basePath);

					((ScriptSource) source).loadFile();
				}
			}
		}
		else
		{
			source = new ScriptSource (
				null);

			((ScriptSource) source).load (null,
				this.path, LogUtils.readResource
					(this.path),
						null, null);
		}
	}

	/**
	 * Loads a precompiled script once, on first use; every other source kind is loaded by the
	 * constructor.
	 */
	private void ensureLoaded (ExecutionContext engineContext) throws DriverException
	{
		if (source instanceof PrecompiledScript) {
			PrecompiledScript cs = (PrecompiledScript) source;
			if (false == cs.isLoaded()) {
				cs.load (engineContext);
			}
		}
	}
}

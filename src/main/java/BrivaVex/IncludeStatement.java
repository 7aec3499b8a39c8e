/*
 * Include tag node that pulls another script into the current one. The constructor reads the tag's
 * file or document, resolvelocal and language attributes. With resolvelocal on and no language
 * set, it loads the file at parse time and sets the root's compiled result. At run time evaluate
 * takes the file name from the expression, loads or reuses a compiled script, and runs it with its
 * compiled result pushed on the shared include stack. When a language is set, evaluate does
 * nothing, and readContent reads the file's text.
 */
package BrivaVex;

import java.util.Enumeration;
import java.util.Hashtable;

public class IncludeStatement implements ExecutableNode {
    /**
     * getName returns the name resolved from this set, and every error raised here reports it.
     */
    static final TagSet INCLUDE_TAGS = new TagSet("include", "rsb:include", "api:include", "arc:include");

    private String resolvedName = null;

    private StatementNode context;
    private ScriptExpression fileSource;
    /**
     * Shared by loadInclude, which keys compiled scripts by the file source as passed, and
     * readContent, which keys file text by resolved path; entries are cast to the type each user
     * expects.
     */
    private Hashtable cache = new Hashtable();
    private String language = null;
    private String baseDir = null;

    public IncludeStatement(StatementNode context) throws SqlSyntaxException {
        this.context = context;
        resolvedName = INCLUDE_TAGS.resolve(context);
        this.baseDir = this.context.script.directory;
        Enumeration attributes = this.context.attributes.elements();
        boolean resolveLocal = false;
        while (attributes.hasMoreElements()) {
            Attribute a = (Attribute) attributes.nextElement();
            String key = a.getName();
            String value = a.getValue();
            // Attribute names match by lowercase prefix, so e.g. "FileName" or "documentpath" both
            // set the source; a later match overwrites an earlier one.
            if (key.toLowerCase().startsWith("file") || key.toLowerCase().startsWith("document")) {
                fileSource = new ScriptExpression(value, this.context);
            } else if (key.toLowerCase().startsWith("resolvelocal")) {
                // Only the value true, in any case, turns on local resolution; other values leave
                // it off.
                if (value.toLowerCase().equals("true"))
                    resolveLocal = true;
            } else if (key.toLowerCase().startsWith("language")) {
                language = value;
            } else {

                // Any other attribute is rejected at parse time.
                throw new SqlSyntaxException(getName(),
                        "Unknown attribute " + key + ".", this.context);
            }
        }
        //verify if a file name is present or not
        if (language != null && (fileSource == null || fileSource.toString().equals(""))) {
            // A language include needs a non-empty file here because evaluation skips it and
            // readContent reads from this path.
            throw new SqlSyntaxException(getName(), "The file to be included must be specified when language is set.", this.context);
        }
        //parse and generate the new context if the resolveLocal is true and language is not set
        if (resolveLocal && (language == null)) {
            // Parse-time load with no execution context, using the expression's text rather than
            // an evaluated value.
            if (fileSource != null) {
                CompiledScript compiledScript = loadInclude(null, fileSource.toString(), true);
                if (compiledScript != null)
                    this.context.getRoot().compiledResult = compiledScript.getCompiledResult();
            }
        }
    }

    @Override
    public void evaluate(ExecutionContext rscope) throws DriverException {
        // Language includes are not run here.
        if (language != null)
            return;

        // Position and element tracking bracket the include so errors point at this tag;
        // exitElement runs even when the include fails.
        rscope.setPosition(context.line);
        rscope.enterElement(this);
        try {
            processInclude(this, rscope);
        } catch (DriverException ex) {
            // The error is recorded against this node and then rethrown.
            rscope.reportError(this, ex);
            throw ex;
        } finally {
            rscope.exitElement(this);
        }
    }

    public static void processInclude(IncludeStatement include, ExecutionContext rscope) throws DriverException {
        if (include.language != null)
            return;
        // The file is required at run time, although the constructor lets it be missing when no
        // language is set.
        if (include.fileSource == null)
            throw new SqlSyntaxException(include.getName(), "The file to be included must be specified.", include.context);
        // The name is evaluated on each run, so it can change between executions, and each
        // distinct name gets its own cache entry.
        String fileName = include.fileSource.evaluate(rscope);
        CompiledScript compiledScript = include.loadInclude(rscope, fileName, false);
        if (compiledScript != null) {
            // Depth guard: once the stack holds more than 200 entries, the include is treated as
            // circular and fails before anything is pushed.
            if (rscope.state.includeStack.size() > 200)
                throw new SqlSyntaxException(include.getName(), "Unable to include file because scripts circular references.", include.context);
            rscope.state.includeStack.push(compiledScript.getCompiledResult());
            try {
                compiledScript.execute(rscope);
            } finally {
                // The pop happens in finally so a failing include does not leave its entry on the
                // stack.
                rscope.state.includeStack.pop();
            }
        }
    }

    public String getLanguage() {
        return this.language;
    }

    /**
     * Reads the content of the included file, using the cache if it was already read.
     */
    public String readContent() throws SqlSyntaxException {
        // Resolved against the base directory with no execution context; the resolved path is the
        // cache key, so repeated calls read the file only once.
        String filePath = LogUtils.resolvePath(null, baseDir, fileSource.toString());
        if (cache.containsKey(filePath)) {
            return (String) cache.get(filePath);
        }
        String fileContent;
        try {
            fileContent = LogUtils.readFile(null, filePath);
        } catch (DriverException ex) {
            throw new SqlSyntaxException(this.getName(), "Unable to read the file specified in include." + CodedException.getMessageOf(ex), context);
        }
        cache.put(filePath, fileContent);
        return fileContent;
    }

    /**
     * Returns a cached or newly loaded compiled script, or null for an empty name; rscope is null
     * at parse time, which skips the file info lookup. Any failure is rethrown as a syntax error
     * that names the file.
     */
    private CompiledScript loadInclude(ExecutionContext rscope, String fileSource, boolean resolveLocal) throws SqlSyntaxException {
        String moduleName;
        String innerFileSource;
        try {
            moduleName = innerFileSource = fileSource;
            // The lookup uses the name as passed in, before the prefix is stripped and the path
            // resolved, so one file named two ways is loaded twice.
            if (cache.containsKey(innerFileSource)) {
                return (CompiledScript) cache.get(innerFileSource);
            }
            CompiledScript compiledScript;
            if (fileSource == null || fileSource.equals(""))
                return null;
            String directoryName = baseDir;
            //strip the compiled:// prefix
            if(fileSource.startsWith("compiled://"))
                fileSource = fileSource.substring("compiled://".length());
            //expand paths containing '~'
            if (fileSource.indexOf('~') != -1)
                fileSource = moduleName = LogUtils.expandPath(rscope, fileSource);
            //otherwise resolve relative to the base directory
            else if (directoryName != null)
                fileSource = LogUtils.resolvePath(rscope, directoryName, fileSource);
            // Directory and reference default to the path itself; with an execution context they
            // are replaced by the resolved file info.
            String dirNm = LogUtils.getParentPath(fileSource);
            String partReference = fileSource;
            if (rscope != null) {
                FileInfo fileInfo = LogUtils.resolveFile(rscope, fileSource);
                dirNm = fileInfo.directory;
                partReference = fileInfo.path;
            }
            // Local resolution keeps the including script's base directory for the loaded script.
            if (resolveLocal)
                dirNm = directoryName;
            compiledScript = null;

            // Loading order: precompiled first when feature flag 1 is on, then script loading,
            // then precompiled again, and last a placeholder that parses the file itself.
            if (FeatureFlags.isEnabled(1)) {
                compiledScript = LogUtils.loadCompiled(rscope, partReference, dirNm);
            }
            if (compiledScript == null) {
                compiledScript = LogUtils.loadScript(rscope, fileSource, baseDir, moduleName);
            }
            if (compiledScript == null)
                compiledScript = LogUtils.loadCompiled(rscope, partReference, dirNm);
            if (compiledScript == null) {
                compiledScript = new PlaceholderScript(partReference, dirNm);
                ((PlaceholderScript) compiledScript).parse();
            }
            // A placeholder's root node is attached under this include tag, so it joins the
            // including script's tree.
            if (compiledScript instanceof PlaceholderScript && context != null) {
                StatementNode loc = ((PlaceholderScript) compiledScript).location;
                context.addChild(loc);
                loc.setParent(context);
            }
            // Cached under the original name; the placeholder step means a non-null script is
            // stored here.
            cache.put(innerFileSource, compiledScript);
            return compiledScript;
        } catch (Exception e) {
            // By this point fileSource may already hold the stripped or resolved path, so the
            // message can differ from the name as given.
            throw new SqlSyntaxException(this.getName(), "Could not include file " + fileSource + ". " + CodedException.getMessageOf(e), context);
        }

    }

    public String getName() {
        return resolvedName;
    }
}

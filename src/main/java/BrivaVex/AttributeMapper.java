/*
 * Copies named values from an input item to an output item of the execution context, following a
 * map string such as "a -> b" taken from the element's attributes. The constructor only checks the
 * attributes and wraps each one in a ScriptExpression. evaluate wraps applyMapping in enterElement
 * and exitElement, and reports any DriverException to the context before rethrowing it.
 * applyMapping parses the map string into the mappings table and caches both the table and
 * mapString on the instance, so a non-dynamic map is parsed only on the first call. It then copies
 * each mapped value list, under numbered target names, through copyValues.
 */
package BrivaVex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The AttributeMapper class handles the <b>map</b> XML element.
 */
public class AttributeMapper implements ExecutableNode
{
    /** Attribute name */
    private String attributeName = null;

    /** The XML element. */
    private StatementNode element;

    // Map keywords
    static final TagSet MAP_ALIASES =
        new TagSet("map", "rsb:map", "api:map", "arc:map");

    /** Map keywords (in) */
    private ScriptExpression fromExpr;
    
    /** Map keywords  (out) */
    private ScriptExpression toExpr;

    /** Map keywords (map) */
    private ScriptExpression mapExpr;

    /** Hashtable of attribute mappings. */
    Hashtable mappings = null;
    
    /** The String describing the mappings */
    String mapString = null;
    
    /** 
     * Public constructor.
     */
    public AttributeMapper(StatementNode element)
        throws SqlSyntaxException
    {
        this.element = element;
        
        // Store the name of the attribute
        attributeName = MAP_ALIASES.resolve(element);

        int iAttCount = 0;
        // Iterate through attributes
        Enumeration eAttributes = this.element.attributes.elements();
        while(eAttributes.hasMoreElements())
        {
            Attribute oAtt = (Attribute)eAttributes.nextElement();
            String attName = oAtt.getName();
            String attValue = oAtt.getValue();
    
            // Matching is by prefix, so an attribute such as "input" also sets the source
            // expression, and "output" sets the target one. A repeated attribute replaces the
            // earlier expression.
            if (attName.equals("from") || attName.startsWith("in"))
            {
                fromExpr = new ScriptExpression(attValue, this.element);
            }
            else if (attName.equals("to") || attName.startsWith("out"))
            {
                toExpr = new ScriptExpression(attValue, this.element);
            }
            else if (attName.equals("map"))
            {
                mapExpr = new ScriptExpression(attValue, this.element);
            }
            else
            {
                // Any other attribute name rejects the element at construction time, before any
                // evaluation.
                throw new SqlSyntaxException(getName(),
                    "Unknown attribute \"" + attName + "\".", this.element);
            }
            iAttCount++;
        }
        // All three are required, and the check runs after the loop so the attributes may appear
        // in any order.
        if (fromExpr == null || toExpr == null || mapExpr == null)
        {
            throw new SqlSyntaxException(getName(),
                "The \"from\", \"to\" and \"map\" attributes must " +
                "be specified.", this.element);
        }
    }

    /**
     * Writes every value of the named source into the target under 1-based numbered names: source
     * values ["x", "y"] with target "b" become "b#1" = "x" and "b#2" = "y". A null value list
     * copies nothing.
     */
    private static void copyValues(String sourceName, String targetName, LogEntry source, LogEntry target) throws DriverException {
        Vector vSourceValues = source.getValues(sourceName, true);
        if(vSourceValues == null)
        {
            return;
        }
        for(int s = 0; s < vSourceValues.size(); s++)
        {
            String sTargetName = targetName + "#" + (s+1);
            
            target.addValue(sTargetName, (String)vSourceValues.elementAt(s));
        }
    }

    /**
     * The error is reported before rethrowing, and exitElement runs in every case, so enterElement
     * and exitElement stay paired even when the mapping fails.
     */
    @Override
    public void evaluate(ExecutionContext context) throws DriverException {
        // Set the element node
        context.setNode(this.element.node);

        // Set the execution artifact
        context.enterElement(this);
        
        try
        {
            // Attempt to perform mapping
            applyMapping(this, context);
        }
        catch(DriverException e)
        {
            // Set the cause of failure
            context.reportError(this, e);

            // Re-throw the exception to propagate up the stack
            throw e;
        }
        finally
        {
            // Reset the execution artifact
            context.exitElement(this);
        }
    }
    
    /**
     * The from and to expressions are evaluated on every call. The map expression is evaluated
     * only when no string is cached yet or when it is dynamic.
     */
    public static void applyMapping(AttributeMapper mapper, ExecutionContext context) throws DriverException
    {
        // Retrieve the In Values item
        LogEntry ivInValues = context.getInputItem(mapper.fromExpr.evaluate(context));
        if (ivInValues == null)
        {
            throw new SqlSyntaxException(mapper.getName(), "The input item " +
                mapper.fromExpr.evaluate(context) + " could not be found.", mapper.element);
        }

        // Retrieve the Out Values item
        LogEntry ivOutValues = context.getOutputItem(mapper.toExpr.evaluate(context));
    
        // Retrieve the Map Values
        if (mapper.mapString == null ||
          mapper.mapExpr.isDynamic()) {
              // Cached on the mapper, so later calls with a non-dynamic map reuse the mappings
              // without parsing again.
              mapper.mapString = mapper.mapExpr.evaluate(context);
              mapper.mappings = new Hashtable();
              
              String sCurrent = "";
              // The state alternates between MAP_FROM and MAP_TO: the first token of each pair
              // becomes the key and the second token becomes its value.
              int mapStringState = 1, 
                  MAP_FROM = 1, MAP_TO = 2,
                  keyIndex, valueIndex;

              String sFrom = null;
              
              for (keyIndex = 0; keyIndex < mapper.mapString.length(); keyIndex++)
              {
                  char c = mapper.mapString.charAt(keyIndex);
                  valueIndex = keyIndex + 1;
                  
                  // Token characters. A '-' counts only when another character follows and that
                  // character is not '>', so the arrow "->" acts as a separator and a final '-' is
                  // dropped.
                  if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || 
                      (c >= '0' && c <= '9') || (c == ':') || (c == '@') || 
                      (c == '#') || (c == '_') || (c == '*') ||
                      (c == '-' && valueIndex < mapper.mapString.length() 
                      && mapper.mapString.charAt(valueIndex) != '>'))
                  {
                      sCurrent += c;
                  }
                  else
                  {
                      // Runs of separators such as " -> " produce empty tokens, which are skipped
                      // without changing the state.
                      if (sCurrent.equals(""))
                      {
                          continue;
                      }                   

                      if (mapStringState == MAP_FROM)
                      {
                          sFrom = sCurrent;
                          sCurrent = "";
                          mapStringState = MAP_TO;
                      }
                      else
                      {
                          mapStringState = MAP_FROM;
                          // A repeated key replaces the earlier pair in the Hashtable.
                          mapper.mappings.put(sFrom, sCurrent);
                          sCurrent = "";
                      }
                  }
              }
              
              // Trace of "a -> b": "a" ends at the space and becomes sFrom, the spaces and arrow
              // are skipped, and "b" is left here in the MAP_TO state, so the pair a=b is stored.
              // An empty map string stores nothing and raises no error.
              if (!sCurrent.equals(""))
              {
                  // A leftover token in the MAP_FROM state has no partner, as in "a -> b c", and
                  // is rejected.
                  if (mapStringState != MAP_TO)
                  {
                      throw new SqlSyntaxException(mapper.getName(),
                          "Invalid map string.", mapper.element);
                  }
                  mapper.mappings.put(sFrom, sCurrent);
              }
              else
              {
                  // A key with nothing after it, such as "a ->", leaves the state at MAP_TO and is
                  // rejected.
                  if (mapStringState == MAP_TO)
                  {
                      throw new SqlSyntaxException(mapper.getName(),
                          "Invalid map string.", mapper.element);
                  }
              }
          }
          boolean aggMap = false;
          // an aggregate map with any other mapping is refused before anything is copied
          for (Enumeration eValues = mapper.mappings.elements(); eValues.hasMoreElements();)
              aggMap |= ((String)eValues.nextElement()).indexOf('*') != -1 && mapper.mappings.size() > 1;
          for (Enumeration eKeys = mapper.mappings.keys();
              eKeys.hasMoreElements();)
          {
              if (aggMap)
              {
                  throw new SqlSyntaxException(mapper.getName(),
                      "The map can have only one mapping if an aggregate " +
                      "map (foo:* -> bar:*) is used.", mapper.element);
              }
              String sKey = (String)eKeys.nextElement();
              String sValue = (String)mapper.mappings.get(sKey);
              
              int sKeyIndex = sKey.indexOf('*');
              int sValueIndex = sValue.indexOf('*');
              
              // The right-hand token names what is read from the input item, and the left-hand key
              // names what is written to the output item.
              if (sValueIndex != -1)
              {
                  aggMap = true;
                                     
                  // A wildcard source needs a wildcard key, because every matched name gets its
                  // own target.
                  if (sKeyIndex == -1)
                  {
                      throw new SqlSyntaxException(mapper.getName(),
                          "If the source maps to more than one attribute, the " +
                          "destination cannot be a single attribute.", mapper.element);
                  }
                  // Trace with key "bar:*" and value "foo:*": both '*' sit at index 4, so an input
                  // name "foo:id" is written as "bar:" + "id" = "bar:id".
                  Vector vFrom = ivInValues.getNames(sValue);
                  for (int v = 0; v < vFrom.size(); v++)
                  {
                      String sKeyPrefix = "";
                      sKeyPrefix += sKey.substring(0, sKeyIndex);
                      String sSourceName = (String)vFrom.elementAt(v);
                      
                      copyValues(sSourceName, sKeyPrefix + sSourceName.substring(sValueIndex), ivInValues, ivOutValues);
                  }
              }
              else
              {
                  // Plain pair: for "a -> b", the values of input "b" are written to the output
                  // names "a#1", "a#2" and so on.
                  copyValues(sValue, sKey, ivInValues, ivOutValues);
              }
          }
    }

    /**
     * Retrieves the name of this Custom Element.
     * @return The name of the Custom Element
     */
    public String getName()
    {
        return attributeName;
    }
}

package BrivaVex;

/**
 * Holds a set of text buffers and flags that can be reset and cloned.
 */
public class QueryState implements Cloneable
{
	private TextBuffer	nameOrText	= new TextBuffer();
	private TextBuffer	bufferC		= new TextBuffer();
	private TextBuffer	bufferD		= new TextBuffer();
	private TextBuffer	name		= new TextBuffer();
	private TextBuffer	bufferF		= new TextBuffer();
	private TextBuffer	bufferG		= new TextBuffer();
	private TextBuffer	value		= new TextBuffer();
	private TextBuffer	bufferI		= new TextBuffer();
	private TextBuffer	type		= new TextBuffer();
	private TextBuffer	bufferK		= new TextBuffer();
	private TextBuffer	bufferL		= new TextBuffer();
	private TextBuffer	bufferM		= new TextBuffer();
	private TextBuffer	bufferN		= new TextBuffer();
	private TextBuffer	state		= new TextBuffer();
	private boolean		dirty;
	private long		length;
	private boolean		quoted;
	private TextBuffer	valueB		= new TextBuffer();
	private boolean		finished;
	private int			hashKeyLow;
	private boolean		escaped;
	private TextBuffer	bufferV		= new TextBuffer();

	/**
	 * Default constructor that initializes all values to zero and clears the buffers
	 */
	public QueryState()
	{
		reset();
	}

	/**
	 * Resets all flags and counters and clears the buffers
	 */
	public void reset()
	{
		// Buffers are cleared in place rather than replaced, which keeps any references to them
		// valid.
		this.dirty = false;
		this.length = 0;
		this.quoted = false;
		this.finished = false;
		this.hashKeyLow = 0;
		this.escaped = false;
		nameOrText.clear();
		bufferC.clear();
		bufferD.clear();
		name.clear();
		bufferF.clear();
		bufferG.clear();
		value.clear();
		bufferI.clear();
		type.clear();
		bufferK.clear();
		bufferL.clear();
		bufferM.clear();
		bufferN.clear();
		state.clear();
		valueB.clear();
		bufferV.clear();
	}

	/**
	 * This returns the current name
	 * @return The current name
	 */
	public String getName()
	{
		return name.getText();
	}

	/**
	 * This returns the current value
	 * @return The current value
	 */
	public String getValue()
	{
		return value.getText();
	}

	/**
	 * This returns the current element type
	 * @return The current element type
	 */
	public String getType()
	{
		return type.getText();
	}

	/**
	 * This returns the current state text
	 * @return The current state text
	 */
	public String getState()
	{
		return state.getText();
	}

	/**
	 * Object.clone copies field references, so the copy shares every TextBuffer with the original
	 * and reset on either clears both. The flags and counters are separate copies.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}

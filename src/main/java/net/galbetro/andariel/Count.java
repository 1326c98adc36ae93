/*
 * Counts the delimiter-separated tokens in a text, taken either from a named project property or
 * given directly, and stores the count as a decimal string in an output property.
 */
package net.galbetro.andariel;

import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Counts the tokens in a Comma Separated Value List.
 * 
 * This class is part of the andariel library.
 */
public class Count extends Task {

	private String param = null;
	private String value = null;
	private String outputproperty = null;
	private String delimiter = ",";
	
	public void execute() throws BuildException {
		String arg = null;
		
		// At least one source is required; when both are set, the property named by param takes
		// precedence over value.
		if ((this.param == null) && (this.value == null)) {
			throw new BuildException("You must specify the param or the value.");
		}

		if (this.param != null) {
			arg = this.getProject().getProperty(this.param);
			if (arg == null) {
				throw new BuildException("The specified property doesn't exists.");
			}
		}
		else {
			arg = this.value;
		}

		// Each character of delimiter is a separate separator and runs of separators yield no
		// empty tokens, so with "," the text "a,,b" counts 2 and an empty text counts 0.
		StringTokenizer st = new StringTokenizer(arg, this.delimiter);
		
		// An unset output property is created, and an existing one is overwritten, so repeated
		// runs update the same count.
		if (this.getProject().getProperty(this.outputproperty) == null) {
			this.getProject().setNewProperty(this.outputproperty, Integer.toString(st.countTokens()));
		}
		else {
			this.getProject().setProperty(this.outputproperty, Integer.toString(st.countTokens()));
		}
	}
 	
	public void setParam(String param) { this.param = param; }
	public void setValue(String value) { this.value = value; }
	public void setOutputproperty(String p) { this.outputproperty = p; }
	public void setDelimiter(String d) { this.delimiter = d; }
}

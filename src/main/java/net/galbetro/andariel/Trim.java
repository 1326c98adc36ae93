/*
 * Strips leading and trailing whitespace from a named property's value, writing the result back to
 * that property or to a separate output property.
 */
package net.galbetro.andariel;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class Trim extends Task {
	
	private String name = null;
	private String outputproperty = null;
	
	public void execute() throws BuildException {
		
		if (this.name == null) {
			throw new BuildException("The target property hasn't been specified.");
		}
		
		String val = this.getProject().getProperty(this.name);
		if (val == null) {
			throw new BuildException("The specified property doesn't exists.");
		}
		
		// An empty value returns early, so the output property is neither created nor changed.
		if (val.length() == 0) {
			// empty string
			return;
		}
		
		// String.trim removes every leading and trailing character at or below U+0020, including
		// tabs and newlines.
		val = val.trim();
		
		// Without an output property, the source property itself is overwritten with the trimmed
		// text.
		if (this.outputproperty == null) {
			this.getProject().setProperty(this.name, val);
		}
		else {
			if (this.getProject().getProperty(this.outputproperty) == null) {
				this.getProject().setNewProperty(this.outputproperty, val);
			}
			else {
				this.getProject().setProperty(this.outputproperty, val);
			}
		}
		
	}

	
	public void setName(String name) { this.name = name; }
	public void setOutputproperty(String p) { this.outputproperty = p; }

}

/*
 * Subtracts a step, 1 by default, from an integer project property, treating an unset property as
 * zero.
 */
package net.galbetro.andariel;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Do a decrement an integer property.
 * 
 * This class is part of the andariel library.
 */
public class Decrease extends Task {
	
	private String name = "";
	private int value = 1;
	
	public void execute() throws BuildException {
		String v = this.getProject().getProperty(this.name);
		if (v == null) {
			// Unset property: it is created holding the negated step, so a step of 1 gives "-1".
			this.getProject().setNewProperty(this.name, Integer.toString(-this.value));
		}
		else {
			// Integer.parseInt throws NumberFormatException on non-integer text, and int
			// subtraction wraps on overflow.
			int propval = Integer.parseInt(v) - this.value;
			this.getProject().setProperty(this.name, Integer.toString(propval));
		}
	}
	
	public void setName(String name) { this.name = name; }
	public void setValue(String value) { this.value = Integer.parseInt(value); }

}

package net.galbetro.andariel;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Obtain the dimensions of an image.
 * 
 * This class is part of the andariel library.
 */
public class ImageInfo extends Task {
	
	private String file = null;
	private String outputwidth = null;
	private String outputheight = null;
	
	private int imageWidth = -1;
	private int imageHeight = -1;
	
	public void execute() throws BuildException {
		
		if (this.file == null) {
			throw new BuildException("You must specify a file or url in the 'file' attribute.");
		}
		
		File f = new File(this.file);
		if (! f.exists() || ! f.isFile()) {
			throw new BuildException("The specified file doesn't exists.");
		}
		if (! f.canRead()) {
			throw new BuildException("The file cannot be readed.");
		}
		
		// read the image
		Image image = Toolkit.getDefaultToolkit().getImage(this.file);
		
		// Toolkit loads images asynchronously; the observer keeps each dimension once positive and
		// returns true, asking for more updates, while either is still unknown.
		ImageObserver io = new ImageObserver() {
			public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
				if (width > 0) imageWidth = width;
				if (height > 0) imageHeight = height;
				
				if ((width < 0) || (height < 0)) {
					return true;
				}
				else {
					return false;
				}
			}
		};
		
		// wait until we have the image dimension
		while ((imageWidth < 0) || (imageHeight < 0)) {
			// Both getters return -1 until the size is known and register io for notification; the
			// loop polls every 50 ms until both are non-negative, or fails once the image can't be decoded.
			imageWidth = image.getWidth(io);
			imageHeight = image.getHeight(io);
			
			if ((imageWidth < 0) || (imageHeight < 0)) {
				if ((Toolkit.getDefaultToolkit().checkImage(image, -1, -1, null) & ImageObserver.ERROR) != 0) {
					throw new BuildException("The file isn't a readable image.");
				}
				// Interruption is ignored and polling continues.
				try { Thread.sleep(50); }
				catch (Exception e) { }
			}
		}
		
		// store the dimensions in the output properties
		if (this.outputwidth != null) {
			this.setProperty(this.outputwidth, Integer.toString(imageWidth));
		}
		if (this.outputheight != null) {
			this.setProperty(this.outputheight, Integer.toString(imageHeight));
		}
	}
	
	// set methods
	public void setFile(String file) { this.file = file; }
	public void setOutputwidth(String outputwidth) { this.outputwidth = outputwidth; }
	public void setOutputheight(String outputheight) { this.outputheight = outputheight; }
	
	// private methods
	private void setProperty(String key, String value) {
		// Creates the property if absent, otherwise overwrites it.
		if (this.getProject().getProperty(key) == null) {
			this.getProject().setNewProperty(key, value);
		}
		else {
			this.getProject().setProperty(key, value);
		}
	}
	
}

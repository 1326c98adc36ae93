/*
 * Runs the Andariel Ant tasks end to end: before each test a fresh Ant Project loads the test
 * build file, then each test runs one named target and reads back the properties it set. Tests
 * that need files on disk create them in a per-test temporary folder and pass their paths in as
 * properties before running the target. Failure cases expect a BuildException whose message
 * matches exactly, except the malformed-XML case, where only the start of the message is checked.
 */
package net.galbetro.andariel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the tasks from src/test/resources/andariel-test.xml, as Ant does for a user's build file.
 */
public class AndarielTasksTest {

	/**
	 * JUnit creates a new folder before each test and deletes it afterwards, so files from
	 * writePng and the malformed XML never carry over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Project project;

	@Before
	public void configure() throws Exception {
		this.project = new Project();
		// init() loads Ant's default task and type definitions, which must be in place before the
		// build file is parsed.
		this.project.init();
		File buildFile = new File(getClass().getResource("/andariel-test.xml").toURI());
		// Surefire passes Maven's basedir as a system property; the build file's folder replaces it.
		this.project.setBasedir(buildFile.getParent());
		// Parses the build file and registers its targets; nothing runs until executeTarget is
		// called.
		ProjectHelper.configureProject(this.project, buildFile);
	}

	@Test
	public void countsTokensOfParamAndOfValue() {
		this.project.executeTarget("count");
		assertEquals("3", this.project.getProperty("listcount"));
		assertEquals("2", this.project.getProperty("valuecount"));
	}

	@Test
	public void increaseAndDecreaseCreateThenStep() {
		this.project.executeTarget("increase-decrease");
		assertEquals("6", this.project.getProperty("up"));
		assertEquals("-4", this.project.getProperty("down"));
	}

	@Test
	public void trimsIntoOutputAndInPlace() {
		this.project.executeTarget("trim");
		assertEquals("a b", this.project.getProperty("trimmed"));
		// The source property keeps its padding, which shows that trimming into an output property
		// leaves the input unchanged.
		assertEquals("  a b  ", this.project.getProperty("padded"));
		assertEquals("c", this.project.getProperty("inplace"));
	}

	@Test
	public void readsImageWidthAndHeight() throws Exception {
		// These properties must be set before executeTarget so the target can expand them; 3x2 and
		// 5x7 use different numbers, so swapped width and height would be caught.
		this.project.setProperty("small", writePng("small.png", 3, 2));
		this.project.setProperty("large", writePng("large.png", 5, 7));
		this.project.executeTarget("imageinfo");
		assertEquals("3", this.project.getProperty("smallwidth"));
		assertEquals("2", this.project.getProperty("smallheight"));
		assertEquals("5", this.project.getProperty("largewidth"));
		assertEquals("7", this.project.getProperty("largeheight"));
	}

	@Test
	public void joinsXPathResultsWithDelimiterAndNamespace() {
		this.project.executeTarget("xpath");
		assertEquals("a,b", this.project.getProperty("ids"));
		assertEquals("a|b", this.project.getProperty("piped"));
		assertEquals("c", this.project.getProperty("named"));
	}

	/**
	 * The timeout fails the test if a target blocks instead of ending.
	 */
	@Test(timeout = 60000)
	public void checkedErrorsFailTheBuild() throws Exception {
		File malformed = this.folder.newFile("malformed.xml");
		// An unclosed element makes the XML parse fail.
		Files.write(malformed.toPath(), "<a>".getBytes("UTF-8"));
		this.project.setProperty("malformed", malformed.getPath());

		assertFails("count-neither", "You must specify the param or the value.");
		assertFails("count-missing", "The specified property doesn't exists.");
		assertFails("trim-missing", "The specified property doesn't exists.");
		assertFails("imageinfo-missing", "The specified file doesn't exists.");
		assertFails("imageinfo-notimage", "The file isn't a readable image.");
		assertFails("xpath-noexpression", "The expression attribute hasn't been specified.");
		String message = assertThrows(BuildException.class, () -> this.project.executeTarget("xpath-malformed")).getMessage();
		assertTrue(message, message.startsWith("'" + malformed.getPath() + "' is NOT well-formed."));
	}

	private void assertFails(String target, String message) {
		// assertThrows returns the thrown exception, and its message must match the expected text
		// exactly.
		assertEquals(message, assertThrows(BuildException.class, () -> this.project.executeTarget(target)).getMessage());
	}

	private String writePng(String name, int width, int height) throws Exception {
		File file = this.folder.newFile(name);
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file.getPath();
	}
}

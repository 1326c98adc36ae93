/*
 * Evaluates an XPath expression with Saxon over an XML file parsed into a DOM, and joins the
 * results into one delimited string stored in an output property. Nested namespace elements,
 * collected through createNamespace, supply prefix bindings that are declared on the static
 * context before evaluation. Parsing, wrapping and evaluation failures are all rethrown as
 * BuildException.
 */
package net.galbetro.andariel;

import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;

import net.sf.saxon.Configuration;
import net.sf.saxon.dom.DocumentWrapper;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.xpath.StandaloneContext;
import net.sf.saxon.xpath.XPathEvaluator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XPath extends Task {
	
	private String delimiter = ",";
	private String file = null;
	private String expression = null;
	private String outputproperty = null;
	private boolean backwardscompatible = false;
	
	/**
	 * Filled by createNamespace and read only in execute, where each entry's prefix and URI are
	 * declared in insertion order.
	 */
	Vector namespaces = new Vector();
	
	public void execute() throws BuildException {
		
		// All three attributes are mandatory and are checked before the file is opened.
		if (this.file == null) {
			throw new BuildException("The file attribute hasn't been specified.");
		}
		if (this.expression == null) {
			throw new BuildException("The expression attribute hasn't been specified.");
		}
		if (this.outputproperty == null) {
			throw new BuildException("The outputproperty attribute hasn't been specified.");
		}
		
		NodeInfo xpathcontext = null;
		String result = "";
		
		try {
			DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
			javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
			
			// load the doc
			org.w3c.dom.Document dom = db.parse(new InputSource(new FileInputStream(new java.io.File(this.file))));
			
			DOMSource source = new DOMSource(dom);
			// DocumentWrapper exposes the DOM as a Saxon NodeInfo tree, and the wrapped document
			// node becomes the context node for the evaluation.
			xpathcontext = (new DocumentWrapper(dom, null, new Configuration())).wrap(dom);
			xpathcontext.getDocumentRoot();
			
			// namespaces
			StandaloneContext context = new StandaloneContext(new Configuration());
			Enumeration e = this.namespaces.elements();
			while (e.hasMoreElements()) {
				Namespace ns = (Namespace)e.nextElement();
				context.declareNamespace(ns.getPrefix(), ns.getUri());
			}
			
			// xpath query
			XPathEvaluator xpe = new XPathEvaluator();
			xpe.setSource(source);
			xpe.setContextNode(xpathcontext);
			xpe.setStaticContext(context);
			xpe.setBackwardsCompatible(this.backwardscompatible);
			
			// Each returned item is either a DOM node or some other value; both branches append
			// it, preceded by the delimiter once result is non-empty.
			java.util.List list = xpe.evaluate(this.expression);
			
			Iterator i = list.iterator();
			while (i.hasNext()) {
				Object o = i.next();
				if (o instanceof org.w3c.dom.Node) {
					org.w3c.dom.Node n = (org.w3c.dom.Node)o;
					String nodeValue = n.getNodeValue();
					// Nodes whose value is null or empty are skipped, and under DOM rules an
					// element node's value is null. Example: values "a", "", "b" with "," give
					// "a,b".
					if ((nodeValue != null) && (nodeValue.length() > 0)) {
						// add the delimiter
						if (result.length() > 0) {
							result += this.delimiter;
						}
						result += nodeValue;
					}
				}
				else {
					// add the delimiter
					if (result.length() > 0) {
						result += this.delimiter;
					}
					// Non-node items use toString() and are not checked for emptiness, so an empty
					// item after "a" leaves "a,".
					result += o.toString();
				}
			}
		}
		catch (SAXException sxe) {
			throw new BuildException("'" + this.file + "' is NOT well-formed.\n" + sxe.toString());
		}
		catch (FactoryConfigurationError fce) {
			throw new BuildException(fce.toString());
		}
		catch (ParserConfigurationException pce) {
			throw new BuildException(pce.toString());
		}
		catch (Exception ex) {
			ex.printStackTrace();
			throw new BuildException(ex.toString());
		}

		// Reached only after success; no match still sets the property, to the empty string.
		if (this.getProject().getProperty(this.outputproperty) == null) {
			this.getProject().setNewProperty(this.outputproperty, result);
		}
		else {
			this.getProject().setProperty(this.outputproperty, result);
		}
	}
	
	public void setFile(String file) { this.file = file; }
	public void setExpression(String expression) { this.expression = expression; }
	public void setOutputproperty(String outputproperty) { this.outputproperty = outputproperty; }
	/**
	 * new Boolean(String) yields true only for "true" in any letter case, and any other text,
	 * including null, gives false.
	 */
	public void setBackwardscompatible(String backwardscompatible) { this.backwardscompatible = new Boolean(backwardscompatible).booleanValue(); }
	public void setDelimiter(String delimiter) { this.delimiter = delimiter; }
	
	/**
	 * Ant calls this once for each nested namespace element and then sets prefix and uri on the
	 * returned object, so the list keeps build-file order.
	 */
	public Namespace createNamespace() {
		Namespace nspace = new Namespace();
		this.namespaces.add(nspace);
		return nspace;
	}
	
	public class Namespace {
		private String prefix, uri;
		
		public void setPrefix(String prefix) { this.prefix = prefix; }
		public String getPrefix() { return this.prefix; }
		
		public void setUri(String uri) { this.uri = uri; }
		public String getUri() { return this.uri; }
	}
	
}

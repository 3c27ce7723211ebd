/*
 * Parses an XML stream with the standard DOM parser and flattens the root's direct child elements
 * into a map from tag to text.
 */
package com.norromex.utility.update;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

public class ParseXmlService {
	/**
	 * The text of each element under the root of the upgrade document, by tag name (version,
	 * title, message, ok, cancel, url).
	 */
	public HashMap<String, String> parseXml(InputStream inStream) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inStream);
		NodeList children = document.getDocumentElement().getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Text and comment nodes between elements are skipped, and nested elements contribute
			// only through getTextContent.
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				// A repeated tag keeps the last one's text, and surrounding whitespace is trimmed.
				hashMap.put(child.getNodeName(), child.getTextContent().trim());
			}
		}
		return hashMap;
	}
}

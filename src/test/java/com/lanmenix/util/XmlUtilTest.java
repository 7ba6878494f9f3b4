/*
 * Builds request bodies with XmlUtil's string helpers and reads them back with the JDK DOM parser,
 * checking both the exact text produced and what a parser sees in it.
 */
package com.lanmenix.util;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** Request bodies are built with XmlUtil; the server reads them as XML. */
public class XmlUtilTest {

    /**
     * Maps each direct child of the root to its text; a repeated name keeps only the last one, and
     * whitespace between elements would show up as "#text" entries.
     */
    private static Map<String, String> children(String xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        Map<String, String> map = new HashMap<String, String>();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            map.put(n.getNodeName(), n.getTextContent());
        }
        return map;
    }

    @Test
    public void nestedNodesFormAReadableRequest() throws Exception {
        String body = XmlUtil.createNodePre("r")
                + XmlUtil.createNode("n", "alice")
                + XmlUtil.createCDATANode("s", "a < b & c")
                + XmlUtil.createAttrNode("u", "i", "7")
                + XmlUtil.createNodeSuf("r");
        // The CDATA section keeps "<" and "&" raw in the text, yet the parser still returns them
        // as plain text; attributes are written with single quotes.
        assertEquals("<r><n>alice</n><s><![CDATA[a < b & c]]></s><u i='7'/></r>", body);
        Map<String, String> map = children(body);
        assertEquals("alice", map.get("n"));
        assertEquals("a < b & c", map.get("s"));
    }

    @Test
    public void attributeNodesKeepTheirAttributes() throws Exception {
        String xml = XmlUtil.createDComplexNode("m", "hi", "a", "1", "b", "2");
        Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        assertEquals("1", e.getAttribute("a"));
        assertEquals("2", e.getAttribute("b"));
        assertEquals("hi", e.getTextContent());
        // The Pre form leaves the element open, so it is only compared as a string and not parsed.
        assertEquals("<x a='1' b='2' c='3'>", XmlUtil.createTComplexNodePre("x", "a", "1", "b", "2", "c", "3"));
    }
}

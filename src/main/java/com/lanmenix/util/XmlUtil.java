package com.lanmenix.util;

import java.util.Locale;

/**
 * Builds XML fragments by plain string formatting. Names and values go in as given, with no
 * escaping, so '<', '&' or quotes in them reach the output unchanged. A value containing "]]>"
 * ends a CDATA section early. Null arguments appear as the text "null".
 */
public class XmlUtil {

    /**
     * 构建形如<nodeName>nodeValue</nodeName>的节点
     *
     * @param nodeName
     * @param nodeValue
     * @return
     */
    public static String createNode(String nodeName, String nodeValue) {
        // The locale has no effect on the output, because every placeholder is %s with a String
        // argument.
        return String.format(Locale.getDefault(), "<%s>%s</%s>", nodeName, nodeValue, nodeName);
    }

    /**
     * 构建形如<nodeName><![CDATA[value]]></nodeName>的节点
     *
     * @param nodeName
     * @param nodeValue
     * @return
     */
    public static String createCDATANode(String nodeName, String nodeValue) {
        return String.format(Locale.getDefault(), "<%s><![CDATA[%s]]></%s>", nodeName, nodeValue, nodeName);
    }

    /**
     *  构建形如<nodeName attr='value'/>的节点
     *
     * @param nodeName
     * @param attr
     * @param attrValue
     * @return
     */
    public static String createAttrNode(String nodeName, String attr, String attrValue) {
        // Attribute values are wrapped in single quotes in this and every other attribute builder.
        return String.format(Locale.getDefault(), "<%s %s='%s'/>", nodeName, attr, attrValue);
    }

    /**
     *  构建形如<nodeName attr="value">nodeValue</nodeName>的节点
     *
     * @param nodeName
     * @param nodeValue
     * @param attr
     * @param attrValue
     * @return
     */
    public static String createComplexNode(String nodeName, String nodeValue, String attr, String attrValue) {
        return String.format(Locale.getDefault(), "<%s %s='%s'>%s</%s>", nodeName, attr, attrValue, nodeValue, nodeName);
    }

    /**
     *  构建形如<nodeName attr="value"><![CDATA[ .... ]]></nodeName>的节点
     *
     * @param nodeName
     * @param nodeValue
     * @param attr
     * @param attrValue
     * @return
     */
    public static String createCDATAComplexNode(String nodeName, String nodeValue, String attr, String attrValue) {
        return String.format(Locale.getDefault(), "<%s %s='%s'><![CDATA[%s]]></%s>", nodeName, attr, attrValue, nodeValue, nodeName);
    }

    /**
     *  构建形如<nodeName attr="value" attr2="value2">nodeValue</nodeName>的节点
     *
     * @param nodeName
     * @param nodeValue
     * @param attr
     * @param attrValue
     * @param attr2
     * @param attr2Value
     * @return
     */
    public static String createDComplexNode(String nodeName, String nodeValue, String attr, String attrValue, String attr2, String attr2Value) {
        return String.format(Locale.getDefault(), "<%s %s='%s' %s='%s'>%s</%s>", nodeName, attr, attrValue, attr2, attr2Value, nodeValue, nodeName);
    }

    /**
     *  构建形如<nodeName attr="value" attr2="value2"><![CDATA[ ... ]]></nodeName>的节点
     *
     * @param nodeName
     * @param nodeValue
     * @param attr
     * @param attrValue
     * @param attr2
     * @param attr2Value
     * @return
     */
    public static String createCDATADComplexNode(String nodeName, String nodeValue, String attr, String attrValue, String attr2, String attr2Value) {
        // Two spaces separate the attributes here; XML treats this the same as one space.
        return String.format(Locale.getDefault(), "<%s %s='%s'  %s='%s'><![CDATA[%s]]></%s>", nodeName, attr, attrValue, attr2, attr2Value, nodeValue, nodeName);
    }

    /**
    *  构建形如<nodeName attr="value" attr2="value2" attr3="value3">nodeValue</nodeName>的节点
    *
     * @param nodeName
     * @param nodeValue
     * @param attr
     * @param attrValue
     * @param attr2
     * @param attr2Value
     * @param attr3
     * @param attr3Value
     * @return
     */
    public static String createTComplexNode(String nodeName, String nodeValue, String attr, String attrValue, String attr2, String attr2Value, String attr3, String attr3Value) {
        return String.format(Locale.getDefault(), "<%s %s='%s' %s='%s' %s='%s'>%s</%s>", nodeName, attr, attrValue, attr2, attr2Value, attr3, attr3Value, nodeValue, nodeName);
    }

    /**
     * Opening tag only, with no body or closing tag. Close it with createNodeSuf after writing the
     * content.
     */
    public static String createTComplexNodePre(String nodeName, String attr, String attrValue, String attr2, String attr2Value, String attr3, String attr3Value) {
        return String.format(Locale.getDefault(), "<%s %s='%s' %s='%s' %s='%s'>", nodeName, attr, attrValue, attr2, attr2Value, attr3, attr3Value);
    }

    /**
     *  构建形如<nodeName attr="value" attr2="value2" attr3="value3"><![CDATA[ ... ]]></nodeName>的节点
     *
     * @param nodeName
     * @param nodeValue
     * @param attr
     * @param attrValue
     * @param attr2
     * @param attr2Value
     * @param attr3
     * @param attr3Value
     * @return
     */
    public static String createCDATATComplexNode(String nodeName, String nodeValue, String attr, String attrValue, String attr2, String attr2Value, String attr3, String attr3Value) {
        return String.format(Locale.getDefault(), "<%s %s='%s' %s='%s' %s='%s'><![CDATA[%s]]></%s>", nodeName, attr, attrValue, attr2, attr2Value, attr3, attr3Value, nodeValue, nodeName);
    }

    /**
     *  构建<nodeName>形式的节点
     *
     * @param nodeName
     * @return
     */
    public static String createNodePre(String nodeName) {
        // Pair with createNodeSuf using the same name to wrap nested content built separately.
        return String.format(Locale.getDefault(), "<%s>", nodeName);
    }

    /**
     *  构建</nodeName>形式的节点
     *
     * @param nodeName
     * @return
     */
    public static String createNodeSuf(String nodeName) {
        return String.format(Locale.getDefault(), "</%s>", nodeName);
    }
}

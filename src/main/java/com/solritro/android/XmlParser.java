package com.solritro.android;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class XmlParser
{

    Document doc = null;
    NodeList nodeList = null;

    public XmlParser(String xml, String elementTag) throws ParserConfigurationException, IOException, SAXException
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        // Never resolve external entities
        db.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // An empty source makes any external DTD or entity read as nothing, so parsing
                // never fetches files or network resources.
                return new InputSource(new StringReader(""));
            }
        });
        // Escape ampersands that do not start an entity reference
        xml = xml.replaceAll("&([^;]+(?!(?:\\w|;)))", "&amp;$1");
        xml = xml.replaceAll("& ", "&amp; ");
        // The text is already decoded, so it is parsed as characters and the encoding named in its
        // XML declaration is not applied to it again.
        StringReader in = new StringReader(xml);
        doc = db.parse(new InputSource(in));
        doc.getDocumentElement().normalize();

        // Matches elements with this tag at any depth, in document order; getNb returns their
        // count.
        nodeList = doc.getElementsByTagName(elementTag);
        in.close();
        
    }

    public int getNb()
    {
        return nodeList.getLength();
    }

    /**
     * Returns the value of the first child of the first matching descendant, or "" when either is
     * missing.
     */
    public String getValueFromName(Element element, String tagName)
    {
        String s="";
        try
        {
        	Element nodeElement = ((Element) element.getElementsByTagName(tagName).item(0));
        	s =  nodeElement.getChildNodes().item(0).getNodeValue();
        }
        catch(Exception e)
        {
        	// No node or NullPointer exception
        }
        return s;
    }
}

/*
 * Turns each "publicity" element of the server's XML, taken from XmlParser's node list, into a
 * PublicityManager.Publicity. getPublicity() returns one object per element in document order, and
 * getPublicity(index) builds a single one.
 */
package com.solritro.android;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class PublicityXmlParser extends XmlParser
{
	public PublicityXmlParser(String xml) throws ParserConfigurationException, IOException, SAXException
	{
		super(xml, "publicity");		
	}
	public PublicityManager.Publicity getPublicity(int index)
	{
		// Uses getClassPublicity because Publicity is an inner class that needs an enclosing
		// instance.
		PublicityManager.Publicity pub= PublicityManager.getClassPublicity();
		
			
			Element elmnt;
			Node node = nodeList.item(index);
			elmnt = (Element) node;
			// An address without a scheme gets "http://".
			pub.url= getValueFromName(elmnt,"url");
			if(!pub.url.startsWith("http://") && !pub.url.startsWith("https://"))
				pub.url=  "http://" + getValueFromName(elmnt,"url");
			pub.onClickUrl=  getValueFromName(elmnt,"onClickUrl");
			if(!pub.onClickUrl.startsWith("http://") && !pub.onClickUrl.startsWith("https://"))
				pub.onClickUrl=  "http://" + getValueFromName(elmnt,"onClickUrl");
			// Kept as raw text; PublicityManager parses it as the end of validity.
			pub.lastDate= getValueFromName(elmnt,"lastDate");
			return pub;
		
	}
	
	public List<PublicityManager.Publicity> getPublicity()
	{
		List<PublicityManager.Publicity> listPub = new ArrayList<PublicityManager.Publicity>();
		// getNb gives the number of matched elements; a count of 0 yields an empty list.
		for(int i =0;i < getNb();i++)
			listPub.add(getPublicity(i));
		return listPub;
	}
}

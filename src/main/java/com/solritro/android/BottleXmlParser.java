/*
 * Turns XML text into BottleXML objects: the constructor passes the text and the element name
 * "bottle" to XmlParser, and getBottle copies one element's child values into a new bottle.
 */
package com.solritro.android;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class BottleXmlParser  extends XmlParser {

	public BottleXmlParser(String content)
			throws ParserConfigurationException, IOException, SAXException {
		super(content, "bottle");
		
	}

	/**
	 * index picks an entry of the inherited nodeList, which is cast to Element, so that entry must
	 * be an element node. Each field is read through getValueFromName with a child name spelled
	 * like the field, so renaming a BottleXML field does not change the name read from the XML.
	 */
	public BottleXML getBottle(int index){
		BottleXML bottle = new BottleXML();
		Node nodeBottle = nodeList.item(index); 
		Element elementBottle = (Element)nodeBottle;
		
		bottle.pays = getValueFromName(elementBottle, "pays");
		bottle.couleur = getValueFromName(elementBottle, "couleur");
		bottle.region = getValueFromName(elementBottle, "region");
		bottle.appellation = getValueFromName(elementBottle, "appellation");
		bottle.description = getValueFromName(elementBottle, "description");
		bottle.codeBarre = getValueFromName(elementBottle, "codeBarre");
		bottle.annee = getValueFromName(elementBottle, "annee");
		bottle.contenance = getValueFromName(elementBottle, "contenance");
		bottle.note = getValueFromName(elementBottle, "note");
		bottle.conservation = getValueFromName(elementBottle, "conservation");
		bottle.nomvigneron = getValueFromName(elementBottle, "nomvigneron");
		bottle.adresse = getValueFromName(elementBottle, "adresse");
		bottle.achat = getValueFromName(elementBottle, "achat");
		bottle.prix = getValueFromName(elementBottle, "prix");
		bottle.nom = getValueFromName(elementBottle, "nom");
		bottle.classification = getValueFromName(elementBottle, "classification");
		bottle.coupdecoeur = getValueFromName(elementBottle, "coupdecoeur");
		bottle.bonplan = getValueFromName(elementBottle, "bonplan");
	
		return bottle;
	}
}

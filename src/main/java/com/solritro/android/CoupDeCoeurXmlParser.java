/*
 * Turns an XML reply made of "coupdecoeur" elements into CoupDeCoeur objects. The XmlParser base
 * receives the text and the element name, getCoupDeCoeur reads the child values of the element at
 * one index, and getCoupDeCoeurs collects indexes 0 to getNb() minus 1 in order.
 */
package com.solritro.android;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class CoupDeCoeurXmlParser extends XmlParser {

	public CoupDeCoeurXmlParser(String xml) throws ParserConfigurationException, IOException, SAXException {
		super(xml, "coupdecoeur");
	}
	
	public CoupDeCoeurManager.CoupDeCoeur getCoupDeCoeur(int index) {
		// Created through the manager's static factory because CoupDeCoeur needs an enclosing
		// manager instance.
		CoupDeCoeurManager.CoupDeCoeur coupdecoeur = CoupDeCoeurManager.getClassCoupDeCoeur();

		String value;
		long annee;
		long ficheid;
				
		Node node = nodeList.item(index);
		Element elt = (Element) node;
		
		// A missing or non-numeric year, e.g. an empty value, becomes 0, and the title is built
		// with that 0; ficheId and professionnel fall back the same way.
		try {
			value = getValueFromName(elt, "annee");
			annee = Long.parseLong(value);
		} catch (Exception e) { annee = 0;}

		try {
			value = getValueFromName(elt, "ficheId");
			ficheid = Long.parseLong(value);
		} catch (Exception e) { ficheid = 0;}
		coupdecoeur.ficheID = ficheid;
		// The title combines name, appellation, region, colour, parsed year and classification
		// through WineCursor.formatTitle.
		coupdecoeur.titre = WineCursor.formatTitle(getValueFromName(elt,"nom"), getValueFromName(elt,"appellation"), getValueFromName(elt,"region"),
				getValueFromName(elt,"couleur"), annee, getValueFromName(elt,"classification"));
		coupdecoeur.note = getValueFromName(elt,"note");
		coupdecoeur.commentaire = getValueFromName(elt,"commentaire");
		coupdecoeur.date = getValueFromName(elt,"date");		
		coupdecoeur.lieninternet = getValueFromName(elt,"lieninternet");
		coupdecoeur.offrepays = getValueFromName(elt,"offrepays");
		
		int pro = 0;
		try {			
			pro = Integer.parseInt(getValueFromName(elt, "professionnel"));
		} catch (Exception e) { pro = 0;}
		coupdecoeur.pro = pro;
		return coupdecoeur;
	}
	
	/**
	 * Returns a new list with one item per element, empty when the reply holds none.
	 */
	public List<CoupDeCoeurManager.CoupDeCoeur> getCoupDeCoeurs() {
		List<CoupDeCoeurManager.CoupDeCoeur> listCoupDeCoeur = new ArrayList<CoupDeCoeurManager.CoupDeCoeur>();
		for (int i = 0; i < getNb(); i++) {
			listCoupDeCoeur.add(getCoupDeCoeur(i));
		}
		return listCoupDeCoeur;
	}
}

/*
 * Turns a server XML reply into a list of BonPlan objects. The constructor passes the text and the
 * element name "bonplan" to XmlParser, and getBonPlans walks the inherited nodeList by index up to
 * getNb(), building one BonPlan per position with getBonPlan. Numeric fields that are missing or
 * badly formed fall back to zero instead of failing the item.
 */
package com.solritro.android;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class BonPlanXmlParser extends XmlParser {
	
	public BonPlanXmlParser(String xml)	throws ParserConfigurationException, IOException, SAXException 
	{
		super(xml, "bonplan");
	}
	
	public BonPlanManager.BonPlan getBonPlan(int position) 
	{			
		// BonPlan is an inner class, so it needs an enclosing BonPlanManager; getClassBonPlan
		// provides one.
		BonPlanManager.BonPlan bonplan = BonPlanManager.getClassBonPlan();
		Node nNode = nodeList.item(position);
		Element eElement = (Element) nNode;

		// annee stays 0 if the tag is absent or not a number; it is only used to build the title.
		long annee = 0;
		try {
			String anneestring = getValueFromName(eElement, "annee");
			annee = Long.parseLong(anneestring);
		} catch (Exception e) {
		}
		
		bonplan.pays = getValueFromName(eElement, "pays");
		bonplan.adresse = getValueFromName(eElement, "adresse");
		bonplan.prix = getValueFromName(eElement, "prix");
		bonplan.adresseInternet = getValueFromName(eElement, "lieninternet");
		bonplan.commentaire = getValueFromName(eElement, "commentaire");
		bonplan.date = getValueFromName(eElement, "date");
		bonplan.pays = getValueFromName(eElement, "pays");
		bonplan.offrepays = getValueFromName(eElement, "offrepays");
		bonplan.vendeur = getValueFromName(eElement, "vendeur");
		// The bottle fields are not stored one by one but joined into the display title.
		bonplan.titre = WineCursor.formatTitle(getValueFromName(eElement, "nom"), getValueFromName(eElement, "appellation"), getValueFromName(eElement, "region"), getValueFromName(eElement, "couleur"), annee, getValueFromName(eElement, "classification"));
		
		int pro = 0;
		try {
			String proString = getValueFromName(eElement, "professionnel");
			pro = Integer.parseInt(proString);
		} catch (Exception e) {
		}
		bonplan.pro = pro;
		
		// ficheId is 0 when it cannot be parsed, so callers should treat 0 as no sheet.
		long ficheId = 0;
		try {
			String ficheidString = getValueFromName(eElement, "ficheId");
			ficheId = Long.parseLong(ficheidString);
		} catch (Exception e) {
		}
		bonplan.ficheId = ficheId;
		
		return bonplan;
	}
	
	public List<BonPlanManager.BonPlan> getBonPlans() 
	{
		List<BonPlanManager.BonPlan> listBonPlan = new ArrayList<BonPlanManager.BonPlan>();
		
		// Items keep the document order of the parsed nodes.
		for(int i = 0; i < getNb(); i++)
		{
			listBonPlan.add(getBonPlan(i));
		}
		
		return listBonPlan;
	}
}

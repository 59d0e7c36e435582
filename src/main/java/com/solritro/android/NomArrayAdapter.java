/*
 * Feeds a completion list with names that contain the typed text, ignoring case. The adapter first
 * shows the list given to its constructor, and getFilter hands out its single MyFilter. Filter
 * runs MyFilter's performFiltering off the UI thread; it gathers matches first from the array
 * returned by VinDatabase.GetNom, then from a built-in list, and a cap of about 80 applies only
 * while the built-in part is scanned. publishResults then replaces the adapter's items with those
 * matches on the UI thread, keeping the order in which they were found. The built-in list lives in
 * a static field, filled on first use and shared by every adapter instance.
 */
package com.solritro.android;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Raw ArrayAdapter whose items are Strings in practice, because publishResults adds only the
 * String values collected by performFiltering. Since getFilter is replaced, any caller that asks
 * this adapter for its filter gets MyFilter rather than ArrayAdapter's own filtering.
 */
public class NomArrayAdapter extends ArrayAdapter {
    /**
     * Result list of the latest filter pass. At first it refers to the constructor's list, but
     * performFiltering assigns a fresh ArrayList on every pass and hands that same object out as
     * the result values, so after any filtering it no longer refers to the caller's list.
     */
    private List<String> suggestions;
    /**
     * One filter per adapter, created in the constructor and returned by every getFilter call, so
     * all filtering requests on this adapter go through one Filter instance.
     */
    private final MyFilter filter;
    /**
     * Built-in names, null until the first getSugestList call fills it. Being static, the filled
     * list is reused by every NomArrayAdapter in the process, and no code here modifies it after
     * it is filled.
     */
    private  static   ArrayList<String> sugestList=null;

    /**
     * The objects list supplies the items shown before any filtering and is passed to
     * ArrayAdapter, which renders each row with the layout resource given by textViewResourceId.
     */
    public NomArrayAdapter(final Context context, final int textViewResourceId, final List objects) {
        super(context, textViewResourceId, objects);
        // getFilter returns this field as it stands, so the filter has to be created here; without
        // this line getFilter would return null.
        filter = new MyFilter(); // instantiating filter
        // This value matters only until the first filter pass reassigns suggestions; the initial
        // items are held by ArrayAdapter through the super call.
        suggestions = objects;
    }

    /**
     * Returns the same MyFilter every time. A caller starts a pass with filter(constraint); Filter
     * then calls performFiltering and later passes its result to publishResults.
     */
    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Inner class so it can reach the outer adapter: it reads getContext() and getSugestList(),
     * writes the suggestions field, and calls the adapter's clear, add and notify methods.
     */
    private class MyFilter extends Filter {
        /**
         * Runs on a worker thread chosen by Filter, so it only builds a new list and leaves the
         * adapter's items alone. The result holds all database matches in GetNom order, then
         * built-in matches in list order. No de-duplication is done, so a name found in both
         * sources, or repeated in one of them, appears more than once.
         */
        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            // A fresh list on each pass leaves the previous result, which may still be displayed,
            // untouched. This is also the final result when the constraint is null, giving count
            // 0.
            suggestions = new ArrayList<String>();
            // A null constraint skips both loops, so neither the database nor the built-in list is
            // read on such a pass.
            if (constraint != null) {
                // Counts matches from both sources together; only the check after each built-in
                // entry reads it.
                int nbSuggestions=0;
                // The query and each candidate are both upper-cased with the same default-locale
                // toUpperCase, which makes the contains test case-insensitive. Example: "mont"
                // becomes "MONT", found in "CHEVALIER-MONTRACHET". An empty constraint becomes "",
                // which every string contains, so every non-null database name matches and the
                // built-in part runs until the cap stops it.
                final String upperName = constraint.toString().toUpperCase();
                // A new VinDatabase is created and GetNom is called on every filter pass. GetNom
                // must return a non-null array, since iterating a null array throws
                // NullPointerException here on the worker thread.
                final String[] Noms=new VinDatabase(getContext()).GetNom();
                for (final String nom : Noms) {
                    // Null entries returned by GetNom are skipped and not counted in nbSuggestions.
                    if ((nom!=null) &&(nom.toUpperCase().contains(upperName))) {
                        suggestions.add(nom);
                      nbSuggestions++;
                    }
                }

                // getSugestList fills the built-in list on the first pass only; later passes
                // iterate the same static list. Every entry is a non-null literal, so this loop
                // needs no null check.
                for (final String sug : getSugestList() ) {
                    // Matching is accent-sensitive because upper-casing keeps accents. Example:
                    // "romanee" becomes "ROMANEE", which matches "La Romanee" but not "La Romanée"
                    // or "Romanée-conti", whose upper-cased forms contain "É".
                    if (sug.toUpperCase().contains(upperName)) {
                        suggestions.add(sug);
                        nbSuggestions++;
                    }
                    // The cap is tested only here, after each fixed-list entry, and nbSuggestions already
                    // counts every database match. Database matches are never limited. If they
                    // alone reach 80, this loop still runs once, so at most one fixed entry is
                    // added before the break. Example: 95 database matches give 95 or 96
                    // suggestions. 30 database matches and plenty of fixed matches give exactly
                    // 80, because the break comes when the 50th fixed match is added.
                    if (nbSuggestions >=80) break;
                }
            }

            // Packs the list and its size; Filter delivers this object to publishResults.
            final FilterResults fr = new FilterResults();
            if  (suggestions!=null) {
                // values is the very list built above, not a copy, so publishResults iterates the
                // same ArrayList that the suggestions field now points to.
                fr.values = suggestions;
            }
            // publishResults branches on count; 0 covers both a null constraint and a query that
            // matched nothing.
            fr.count = suggestions.size();
            return fr;
        }

        /**
         * Runs on the UI thread after performFiltering, which makes it the place where the
         * adapter's items may be replaced.
         */
        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {

            // Only a non-empty result replaces the items. When nothing matched, the items from the
            // previous pass, or the constructor's list before any pass, stay in the adapter.
            if (results.count > 0) {
                // Clearing first makes the adapter hold exactly the new matches rather than
                // appending them to the old ones.
                clear();
                // The cast holds because performFiltering always stores an ArrayList of String in
                // values.
                for (final String string : (List<String>) results.values) {
                    // Appending in result order puts database matches first in the adapter,
                    // followed by built-in matches.
                    add(string);

                }
                // Tells registered observers that the items changed, so views bound to this
                // adapter redraw from the new list.
                notifyDataSetChanged();
            } else {
                // Observers are told the current data is no longer valid, while the adapter's
                // items are left as they were.
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Lazily fills and returns the static built-in list. The first call adds 724 names in a fixed
     * order, repeats included. Later calls return that same list object, so every caller shares
     * one mutable ArrayList.
     */
    public ArrayList<String> getSugestList() {
       // The early return stops the list from being filled again; without it, each call would
       // build a new list and replace the shared one.
       if (sugestList !=null) return sugestList;
        sugestList = new ArrayList<String>();
        // Entries are matched exactly as written, including case, accents, hyphens and trailing
        // spaces, and their order here is the order in which matches are suggested.
        sugestList.add("Chevalier-montrachet");
        sugestList.add("Romanée-conti");
        sugestList.add("A l'Ecu");
        sugestList.add("Abbaye de Morgeot");
        sugestList.add("Agneux");
        sugestList.add("Arvelets");
        sugestList.add("Au Closeau");
        sugestList.add("Au-dessus des Malconsorts");
        sugestList.add("Aux Argillas");
        sugestList.add("Aux beaux Bruns");
        sugestList.add("Aux Boudots");
        sugestList.add("Aux Bousselots");
        sugestList.add("Aux Brulées");
        sugestList.add("Aux Chaignots");
        sugestList.add("Aux Champs Perdrix");
        sugestList.add("Aux Charmes");
        sugestList.add("Aux Cheseaux");
        sugestList.add("Aux Clous");
        sugestList.add("Aux Combottes");
        // Repeated entry: each copy is matched and suggested separately. Example: "combottes"
        // yields this name twice from this list, along with "Les Combottes".
        sugestList.add("Aux Combottes");
        sugestList.add("Aux Coucherias");
        sugestList.add("Aux Cras");
        sugestList.add("Aux Cras");
        sugestList.add("Aux Echanges");
        sugestList.add("Aux Fourneaux");
        sugestList.add("Aux Gravains");
        sugestList.add("Aux Guettes");
        sugestList.add("Aux Malconsorts");
        sugestList.add("Aux Murgers");
        sugestList.add("Aux Perdrix");
        sugestList.add("Aux Raignots");
        sugestList.add("Aux Serpentières");
        sugestList.add("Aux Thorey");
        sugestList.add("Aux Vignerondes");
        sugestList.add("Bas de Vermarain à l'est");
        sugestList.add("Bas des Duresses");
        sugestList.add("Basses Mourottes");
        sugestList.add("Basses Vergelesses");
        sugestList.add("Bataillière");
        sugestList.add("batard-montrachet");
        sugestList.add("batard-montrachet");
        sugestList.add("Beauregard");
        sugestList.add("Beaurepaire");
        sugestList.add("Beauroy");
        sugestList.add("Bel Air");
        sugestList.add("Belissand");
        sugestList.add("Berdiot");
        sugestList.add("Beugnons");
        sugestList.add("bienvenues-batard-montrachet");
        sugestList.add("Blanches Fleurs");
        sugestList.add("Blanchot Dessus");
        sugestList.add("Bois de Chassagne");
        sugestList.add("Bois Roussot");
        // The trailing space is part of the entry. Example: "mares " with the space matches only
        // this entry, while "clos-de-tart et bonnes-mares" ends right after "mares" and does not
        // match.
        sugestList.add("bonnes-mares ");
        sugestList.add("Boudriotte");
        sugestList.add("Butteaux");
        sugestList.add("Cailleret");
        sugestList.add("Carelle sous la Chapelle");
        sugestList.add("Carelles");
        sugestList.add("Cellier aux Moines");
        sugestList.add("Vaudésir");
        sugestList.add("Blanchot");
        sugestList.add("Bougros");
        sugestList.add("Grenouilles");
        sugestList.add("Les Clos");
        sugestList.add("Preuses");
        sugestList.add("Valmur");
        sugestList.add("Carteaux");
        sugestList.add("Chambertin");
        sugestList.add("Chambertin-clos-de-bèze");
        sugestList.add("Champ Canet");
        sugestList.add("Champ Chevrey");
        sugestList.add("Champ Gain");
        sugestList.add("Champ Toizeau");
        sugestList.add("Champans");
        sugestList.add("Champeaux");
        sugestList.add("Champonnet");
        sugestList.add("Champs Cloux");
        sugestList.add("Champs Jendreau");
        sugestList.add("Champs Pimont");
        sugestList.add("Chanlin");
        sugestList.add("Chapelle-chambertin");
        sugestList.add("Chapelot");
        sugestList.add("Chapitre");
        sugestList.add("Charlemagne");
        sugestList.add("Charmes");
        sugestList.add("charmes-chambertin");
        sugestList.add("Chassagne");
        sugestList.add("Chassagne du Clos St Jean");
        sugestList.add("Chatains");
        sugestList.add("Chateau Batailley");
        sugestList.add("Chateau Belgrave");
        sugestList.add("Chateau Beychevelle");
        sugestList.add("Chateau Boyd-Cantenac");
        sugestList.add("Chateau Branaire-Ducru");
        sugestList.add("Chateau Brane-Cantenac");
        sugestList.add("Chateau Calon-Ségur");
        sugestList.add("Chateau Camensac");
        sugestList.add("Chateau Cantenac-Brown");
        sugestList.add("Chateau Cantermerle");
        sugestList.add("Chateau Clerc-Milon");
        sugestList.add("Chateau Cos-d'Estournel");
        sugestList.add("Chateau Cos-Labory");
        sugestList.add("Chateau Croizet-Bages");
        sugestList.add("Chateau Dauzac");
        sugestList.add("Chateau Desmirail");
        sugestList.add("Chateau d'Issan");
        sugestList.add("Chateau du Tertre");
        sugestList.add("Chateau Ducru-Beaucaillou");
        sugestList.add("Chateau Duhart-Milon-Rothschild");
        sugestList.add("Chateau Durfort-Viviens");
        sugestList.add("Chateau Ferrière");
        sugestList.add("Chateau Giscours");
        sugestList.add("Chateau Grand-Puy-Ducasse");
        sugestList.add("Chateau Grand-Puy-Lacoste");
        sugestList.add("Chateau Gris");
        sugestList.add("Chateau Gruaud-Larose");
        sugestList.add("Chateau Haut-Bages-Libéral");
        sugestList.add("Chateau Haut-Batailley");
        sugestList.add("Chateau Haut-Brion");
        sugestList.add("Chateau Kirwan");
        sugestList.add("Chateau La Lagune");
        sugestList.add("Chateau La Tour-Carnet");
        sugestList.add("Chateau Lafite-Rothschild");
        sugestList.add("Chateau Lafon-Rochet");
        sugestList.add("Chateau Lagrange");
        sugestList.add("Chateau Langoa-Barton");
        sugestList.add("Chateau Lascombes");
        // Spelled with "ä", so the query "chateau" misses this entry while matching the other
        // Chateau entries; "latour" still finds it.
        sugestList.add("Chäteau Latour");
        sugestList.add("Chateau Léoville-Barton");
        sugestList.add("Chateau Léoville-Las-Cases");
        sugestList.add("Chateau Léoville-Poyferré");
        sugestList.add("Chateau Lynch-Bages");
        sugestList.add("Chateau Lynch-Moussas");
        sugestList.add("Chateau Malescot-Saint-Exupéry");
        sugestList.add("Chateau Margaux");
        sugestList.add("Chateau Marquis d'Alesme-Becker");
        sugestList.add("Chateau Marquis-de-Terme");
        sugestList.add("Chateau Monton d'Armailhac");
        sugestList.add("Chateau Montrose");
        sugestList.add("Chateau Mouton-Rothschild");
        sugestList.add("Chateau Palmer");
        sugestList.add("Chateau Pédesclaux");
        sugestList.add("Chateau Pichon-Lalande");
        sugestList.add("Chateau Pichon-Longueville Baron");
        sugestList.add("Chateau Pontet-Canet");
        sugestList.add("Chateau Pouget");
        sugestList.add("Chateau Prieuré-Lichine");
        sugestList.add("Chateau Rausan-Ségla");
        sugestList.add("Chateau Rauzan-Gassies");
        sugestList.add("Chateau Saint-Pierre");
        sugestList.add("Chateau Talbot");
        sugestList.add("Chaume de Talvat");
        sugestList.add("Chazelle");
        sugestList.add("Cherbaudes");
        sugestList.add("Clavaillon");
        sugestList.add("Climat du Val");
        sugestList.add("Clos Arlot");
        sugestList.add("Clos Baulet");
        sugestList.add("Clos Blanc");
        sugestList.add("Clos Chareau");
        sugestList.add("Clos Charle");
        sugestList.add("Clos de la Barraude");
        sugestList.add("Clos de la Barre");
        sugestList.add("Clos de La Bousse d'Or");
        sugestList.add("Clos de la Cave des Ducs");
        sugestList.add("Clos de la Chapelle");
        sugestList.add("Clos de la Commaraine");
        sugestList.add("Clos de la Feguine");
        sugestList.add("Clos de la Fussière");
        sugestList.add("Clos de la Garenne");
        sugestList.add("Clos de la Maréchale");
        sugestList.add("Clos de la Mouchère");
        sugestList.add("Clos de la Mousse");
        sugestList.add("Clos de la Perrière");
        sugestList.add("Clos de la Perrière");
        sugestList.add("Clos de la Rougeotte");
        sugestList.add("Clos de l'Audignac");
        sugestList.add("Clos de l'Ecu");
        sugestList.add("Clos de Paradis");
        sugestList.add("Clos de Tavannes");
        sugestList.add("Clos de Verger");
        sugestList.add("Clos des Argillières");
        sugestList.add("Clos des Avaux");
        sugestList.add("Clos des Barraults");
        sugestList.add("Clos des Chênes");
        sugestList.add("Clos des Corvées");
        sugestList.add("Clos des Corvées Pagets");
        sugestList.add("Clos des Ducs");
        sugestList.add("Clos des Epeneaux");
        sugestList.add("Clos des Forêts-St-Georges");
        sugestList.add("Clos des grandes Vignes");
        sugestList.add("Clos des grands Voyens");
        sugestList.add("Clos des Marechaudes");
        sugestList.add("Clos des Montaigus");
        sugestList.add("Clos des Mouches");
        sugestList.add("Clos des Myglands");
        sugestList.add("Clos des Ormes");
        sugestList.add("Clos des Perrières");
        sugestList.add("Clos des Porrets Saint-Georges");
        sugestList.add("Clos des Reas");
        sugestList.add("Clos des Santenots");
        sugestList.add("Clos des Ursules");
        sugestList.add("Clos des Varoilles");
        sugestList.add("Clos du Chaigne à Jean de Franc");
        sugestList.add("Clos du Chapitre");
        sugestList.add("Clos du Chapitre");
        sugestList.add("Clos du Chapître");
        sugestList.add("Clos du Chateau de Montaigu");
        sugestList.add("Clos du Chateau des Ducs");
        sugestList.add("Clos du Cras Long");
        sugestList.add("Clos du Roi");
        sugestList.add("Clos du Val");
        sugestList.add("Clos du Vernoy");
        sugestList.add("Clos du Verseuil");
        sugestList.add("Clos Faubard");
        sugestList.add("Clos Jus");
        sugestList.add("Clos Marceaux");
        sugestList.add("Clos Marcilly");
        sugestList.add("Clos Marole");
        sugestList.add("Clos Napoléon");
        sugestList.add("Clos Parentous");
        sugestList.add("Clos Pitois");
        sugestList.add("Clos Prieur");
        sugestList.add("Clos Rousseau");
        sugestList.add("Clos Saint-Jacques");
        sugestList.add("Clos Saint-Landry");
        sugestList.add("Clos Saint-Marc");
        sugestList.add("Clos Saint-Paul");
        sugestList.add("Clos Saint-Pierre");
        sugestList.add("Clos Salomon");
        sugestList.add("Clos Sorbe");
        sugestList.add("Clos St Jacques");
        sugestList.add("Clos St Jean");
        sugestList.add("Clos Tonnerre");
        sugestList.add("Clos Voyens");
        sugestList.add("clos-de-la-roche");
        sugestList.add("clos-des-lambrays");
        sugestList.add("clos-de-tart et bonnes-mares");
        sugestList.add("clos-saint-denis");
        sugestList.add("clos-vougeot\u00a0");
        sugestList.add("Cloux");
        sugestList.add("Combe au Moine");
        sugestList.add("Cornevent");
        sugestList.add("Corton");
        sugestList.add("Corton-charlemagne");
        sugestList.add("Côte de Brechain");
        sugestList.add("Côte de Cuissy");
        sugestList.add("Côte de Fontenay");
        sugestList.add("Côte de Jouan");
        sugestList.add("Côte de Lechet");
        sugestList.add("Côte de Savant");
        sugestList.add("Côte de Vaubarousse");
        sugestList.add("Côte des Pres Girots");
        sugestList.add("Côte Rotie");
        sugestList.add("Craipillot");
        sugestList.add("Crauzot");
        sugestList.add("Cremillons");
        sugestList.add("Creux de beaux Champs");
        sugestList.add("Creux de la Net");
        sugestList.add("criots-batard-montrachet ");
        sugestList.add("De la Boutiere");
        sugestList.add("Dent de Chien");
        sugestList.add("Derrière chez Edouard");
        sugestList.add("Derrière la Grange");
        sugestList.add("Derrière la Tour");
        sugestList.add("Derrière Saint-Jean");
        sugestList.add("Echaille");
        sugestList.add("échezeaux");
        sugestList.add("En Cailleret");
        sugestList.add("En Caradeux");
        sugestList.add("En Chevret");
        sugestList.add("En Choue");
        sugestList.add("En Créot");
        sugestList.add("En Ergot");
        sugestList.add("En Genêt");
        sugestList.add("En la Perrière Noblot");
        sugestList.add("En la Ranche");
        sugestList.add("En Largillière");
        sugestList.add("En l'Orme");
        sugestList.add("En l'Ormeau");
        sugestList.add("En Montceau");
        sugestList.add("En Orveaux");
        sugestList.add("En Remilly");
        sugestList.add("En Remilly");
        sugestList.add("En Virondot");
        sugestList.add("En Vollon à l'Est");
        sugestList.add("Es Champs");
        sugestList.add("Estournelles St Jacques");
        sugestList.add("Ez Crets");
        sugestList.add("Ez Crottes");
        sugestList.add("Fonteny");
        sugestList.add("Forêts");
        sugestList.add("Fourchaume");
        sugestList.add("Francemont");
        sugestList.add("Fremiets");
        sugestList.add("Fremiets - Clos de la Rougeotte");
        sugestList.add("Genevrières");
        sugestList.add("Grand Clos Fortoul");
        sugestList.add("Grand Clos Rousseau");
        sugestList.add("Grand-échezeaux");
        sugestList.add("Grande-rue");
        sugestList.add("Gresigny");
        sugestList.add("Griffères");
        sugestList.add("Griotte-chambertin");
        sugestList.add("Guerchere");
        sugestList.add("Hameau de Blagny");
        sugestList.add("Hameau de Blagny");
        sugestList.add("Hautes Mourottes");
        sugestList.add("Hervelets");
        sugestList.add("Ile des Vergelesses");
        sugestList.add("Issarts");
        sugestList.add("La Bondue");
        sugestList.add("La Bossière");
        sugestList.add("La Bressande");
        sugestList.add("La Bussière");
        sugestList.add("La Cailloute");
        sugestList.add("La Cardeuse");
        sugestList.add("La Chanière");
        sugestList.add("La Chapelle");
        sugestList.add("La Chapelle");
        sugestList.add("La Chassière");
        sugestList.add("La Chatenière");
        sugestList.add("La Combe d'Orveau");
        sugestList.add("La Comme");
        sugestList.add("La Condemine du veux Chateau");
        sugestList.add("La Corvée");
        sugestList.add("La coutiere");
        sugestList.add("La Croix Rameau");
        sugestList.add("La Dominode");
        sugestList.add("La Fosse");
        sugestList.add("La Fussiere");
        sugestList.add("La Garenne");
        sugestList.add("La garenne ou sur la garenne");
        sugestList.add("La Gigotte");
        sugestList.add("La grande Berge");
        sugestList.add("La grande Borne");
        sugestList.add("La grande Montagne");
        sugestList.add("La grande Pièce");
        sugestList.add("La Jeunellotte");
        sugestList.add("La Jeunelotte");
        sugestList.add("La Levrière");
        sugestList.add("La Maladière");
        sugestList.add("La Maltroie");
        sugestList.add("La Marechaude");
        sugestList.add("La Micaude");
        sugestList.add("La Mignotte");
        sugestList.add("La Mission");
        sugestList.add("La Moullière");
        sugestList.add("La Perrière");
        sugestList.add("La piece sous le bois");
        sugestList.add("La pièce sous le Bois");
        sugestList.add("La Plante");
        sugestList.add("La Platière");
        sugestList.add("La Pucelle");
        sugestList.add("La Refene");
        sugestList.add("La Renarde");
        sugestList.add("La Richemone");
        sugestList.add("La Riotte");
        // The unaccented and accented spellings are separate entries. "romanee" finds this one,
        // and "romanée" finds the next one along with "Romanée", "Romanée-conti" and
        // "Romanée-saint-vivant".
        sugestList.add("La Romanee");
        sugestList.add("La Romanée");
        sugestList.add("La Roquemaure");
        sugestList.add("La Taupine");
        sugestList.add("La toppe au vert");
        sugestList.add("La Truffière");
        sugestList.add("Lassolles");
        sugestList.add("la-tache");
        sugestList.add("latricières-chambertin ");
        sugestList.add("Lavaut St Jacques");
        sugestList.add("Le Bas de Gamay à l'Est");
        sugestList.add("Le bas des Teurons");
        sugestList.add("Le Cailleret");
        sugestList.add("Le Cas Rougeot");
        sugestList.add("Le Charmois");
        sugestList.add("le Chateau Gaillard");
        sugestList.add("Le Clos Blanc");
        sugestList.add("Le Clos Chaudron");
        sugestList.add("Le clos des Loyeres");
        sugestList.add("Le clos des Mouches");
        sugestList.add("Le clos des Rois");
        sugestList.add("Le Clos du Roy");
        sugestList.add("Le Clos Gauthey");
        sugestList.add("Le Clos L'Evêque");
        sugestList.add("Le Clos Micot");
        sugestList.add("Le clou d'Orge");
        sugestList.add("Le Cloux");
        sugestList.add("Le Clouzot");
        sugestList.add("Le Crois Moines");
        sugestList.add("Le Meix Bataille");
        sugestList.add("Le Meix Cadot");
        sugestList.add("Le Meix Caillet");
        sugestList.add("Le Paradis");
        sugestList.add("Le petit Pretan");
        sugestList.add("Le Porusot");
        sugestList.add("Le Puits");
        sugestList.add("Le Ronceret");
        sugestList.add("Le vieux Chateau");
        sugestList.add("Le Vigron");
        // Four identical entries; a query such as "village" puts all four into the suggestions,
        // and each one counts toward the cap.
        sugestList.add("Le Village");
        sugestList.add("Le Village");
        sugestList.add("Le Village");
        sugestList.add("Le Village");
        sugestList.add("L'epaule");
        sugestList.add("Les Aigrots");
        sugestList.add("Les Amoureuses");
        sugestList.add("Les Angles");
        sugestList.add("Les Argillières");
        sugestList.add("Les Arvelets");
        sugestList.add("Les Aussy");
        sugestList.add("Les Avaux");
        sugestList.add("Les Bassets");
        sugestList.add("Les Baudes");
        sugestList.add("Les Baudines");
        sugestList.add("Les Beauregards");
        sugestList.add("Les Beaux Champs");
        sugestList.add("Les Beaux Monts");
        sugestList.add("Les Bertins");
        sugestList.add("Les Blanchards");
        sugestList.add("Les Boirettes");
        sugestList.add("Les Bois Chevaux");
        sugestList.add("Les Bois Gautiers");
        sugestList.add("Les Bondure");
        sugestList.add("Les Bonneveaux");
        sugestList.add("Les Bordes");
        sugestList.add("Les Borniques");
        sugestList.add("Les Bouchères");
        sugestList.add("Les Boucherotes");
        sugestList.add("Les Boucherottes");
        sugestList.add("Les Bouchots");
        sugestList.add("Les Bressandes");
        sugestList.add("Les Breterins");
        sugestList.add("Les Brouillards");
        sugestList.add("Les Brussonnes");
        sugestList.add("Les Burnins");
        sugestList.add("Les Byots");
        sugestList.add("Les Caillerets");
        sugestList.add("Les Caillerets");
        // Digits are matched like any other character, so the query "60" finds this entry.
        sugestList.add("Les Caillerets - Clos des 60 Ouvrées");
        sugestList.add("Les Cailles");
        sugestList.add("Les Carrières");
        sugestList.add("Les Castets");
        sugestList.add("Les Cazetiers");
        sugestList.add("Les centes Vignes");
        sugestList.add("Les Chabiots");
        sugestList.add("Les Chaboeufs");
        sugestList.add("Les Chaffots");
        sugestList.add("Les chaillots");
        sugestList.add("Les Chalumaux");
        sugestList.add("Les Champlots");
        sugestList.add("Les Champs Fulliots");
        sugestList.add("Les Champs Gain");
        sugestList.add("Les Champs Martin");
        sugestList.add("Les Chaniots");
        sugestList.add("Les Chanlins Bas");
        sugestList.add("Les Chaponnières");
        sugestList.add("Les Charmelottes");
        sugestList.add("Les Charmes");
        sugestList.add("Les Charmots");
        sugestList.add("Les Charnières");
        sugestList.add("Les Charrières");
        sugestList.add("Les Chatelots");
        sugestList.add("Les Chaumees");
        sugestList.add("Les Chaumes");
        sugestList.add("Les Chaumes");
        sugestList.add("Les Chenevery");
        sugestList.add("Les Chenevottes");
        sugestList.add("Les Chouacheux");
        sugestList.add("Les Clos Rousseots");
        sugestList.add("Les Coeres");
        sugestList.add("Les Combards");
        sugestList.add("Les Combes");
        sugestList.add("Les Combes");
        sugestList.add("Les Combes au Sud");
        sugestList.add("Les Combes Dessus");
        sugestList.add("Les Combettes");
        sugestList.add("Les Combins");
        sugestList.add("Les Combottes");
        sugestList.add("Les Commes");
        sugestList.add("Les Cortons");
        sugestList.add("Les Coudrettes");
        sugestList.add("Les Craboulettes");
        sugestList.add("Les Cras");
        sugestList.add("Les Cras");
        sugestList.add("Les Cras");
        sugestList.add("Les Crêts");
        sugestList.add("Les Crobeaux");
        sugestList.add("Les Croichots");
        sugestList.add("Les Crois Noires");
        sugestList.add("Les Crots");
        sugestList.add("Les Damodes");
        sugestList.add("Les Demoiselles");
        sugestList.add("Les Didiers");
        sugestList.add("Les Duresses");
        sugestList.add("Les Duresses");
        sugestList.add("Les Ecussaux");
        sugestList.add("Les Embazees");
        sugestList.add("Les Epenotes");
        sugestList.add("Les Epinnotes");
        sugestList.add("Les Faconnières");
        sugestList.add("Les Fairendes");
        sugestList.add("Les Feusselottes");
        sugestList.add("Les Feves");
        sugestList.add("Les Fichots");
        sugestList.add("Les Folatières");
        sugestList.add("Les Fourneaux");
        sugestList.add("Les Fourneaux");
        sugestList.add("Les fournieres");
        sugestList.add("Les Fremiers");
        sugestList.add("Les Frionnes");
        sugestList.add("Les Fuees");
        sugestList.add("Les Garchères");
        sugestList.add("Les Gaudichots");
        sugestList.add("Les Genavrières");
        sugestList.add("Les Goulots");
        sugestList.add("Les Gouresses");
        sugestList.add("Les Gouttes d'Or");
        sugestList.add("Les grandes Ruchottes");
        sugestList.add("Les grandes Vignes");
        sugestList.add("Les grands Champs");
        sugestList.add("Les Grands Champs");
        sugestList.add("Les grands Clos");
        sugestList.add("Les Grands Epenots");
        sugestList.add("Les grands Pretans");
        sugestList.add("Les Gravières");
        sugestList.add("Les Gravières - Clos de Tavannes");
        sugestList.add("Les Greves");
        sugestList.add("Les Groseilles");
        sugestList.add("Les Gruenchers");
        sugestList.add("Les Gruenchers");
        sugestList.add("Les guerets");
        sugestList.add("Les Haut Jarrons");
        sugestList.add("Les hauts Dois");
        sugestList.add("Les Hauts Marconnets");
        sugestList.add("Les Hauts Pruliers");
        sugestList.add("Les Jardins");
        sugestList.add("Les Jarolières");
        sugestList.add("Les Jarrons");
        sugestList.add("Les Joyeuses");
        sugestList.add("Les Las");
        sugestList.add("Les Lavières");
        sugestList.add("Les Lavrottes");
        sugestList.add("Les Lurets");
        sugestList.add("Les Lys");
        sugestList.add("Les Macherelles");
        sugestList.add("Les Macles");
        sugestList.add("Les Marconnets");
        sugestList.add("Les Marconnets");
        sugestList.add("Les Marechaudes");
        sugestList.add("Les Maroques");
        sugestList.add("Les Milandes");
        sugestList.add("Les Mitans");
        sugestList.add("Les Montaigus");
        sugestList.add("Les Montrevenots");
        sugestList.add("Les Moutottes");
        sugestList.add("Les Murees");
        sugestList.add("Les Murgers des Dents de Chien");
        sugestList.add("Les Narbantons");
        sugestList.add("Les Naugues");
        sugestList.add("Les Noirots");
        sugestList.add("Les Paillets");
        sugestList.add("Les Paquiers");
        sugestList.add("Les Parrières");
        sugestList.add("Les Pasquelles");
        sugestList.add("Les Paulands");
        sugestList.add("Les Perrieres");
        sugestList.add("Les Perrières");
        sugestList.add("Les Perrières");
        sugestList.add("Les Perrières");
        sugestList.add("Les petites Fairendes");
        sugestList.add("Les Petites Lolières");
        sugestList.add("Les petits Clos");
        sugestList.add("Les Petits Epenots");
        sugestList.add("Les Petits Monts");
        sugestList.add("Les Petits Plets");
        sugestList.add("Les Petits Vougeots");
        sugestList.add("Les Peuillets");
        sugestList.add("Les Pezerolles");
        sugestList.add("Les Pidances");
        sugestList.add("Les Pierres");
        sugestList.add("Les Places");
        sugestList.add("Les Plantes");
        sugestList.add("Les Platieres");
        sugestList.add("Les Plures");
        sugestList.add("Les Porrets Saint-Georges");
        sugestList.add("Les Poulettes");
        sugestList.add("Les Poutures");
        sugestList.add("Les Proces");
        sugestList.add("Les Pruliers");
        sugestList.add("Les Pucelles");
        sugestList.add("Les Rebichets");
        sugestList.add("Les Referts");
        sugestList.add("Les Resses");
        sugestList.add("Les Reverses");
        sugestList.add("Les Riottes");
        sugestList.add("Les Rouges");
        sugestList.add("Les Rouvrettes");
        sugestList.add("Les Ruchots");
        sugestList.add("Les Ruelles");
        sugestList.add("Les Rugiens Bas");
        sugestList.add("Les Rugiens Hauts");
        sugestList.add("Les Saints-Georges");
        sugestList.add("Les Santenots Blancs");
        sugestList.add("Les Santenots du Milieu");
        sugestList.add("Les Saumonts");
        sugestList.add("Les Saussilles");
        sugestList.add("Les Sceaux");
        sugestList.add("Les Sentiers");
        sugestList.add("Les Seurey");
        sugestList.add("Les Sizies");
        sugestList.add("Les Sorbes");
        sugestList.add("Les Suchots");
        sugestList.add("Les Talmettes");
        sugestList.add("Les Terres Blanches");
        sugestList.add("Les Teurons");
        sugestList.add("Les Toussaints");
        sugestList.add("Les Travers de Marinot");
        sugestList.add("Les Treufferes");
        sugestList.add("Les Tuvilains");
        sugestList.add("Les Vallerots");
        sugestList.add("Les Valozières");
        sugestList.add("Les Vasees");
        sugestList.add("Les Vaucrains");
        sugestList.add("Les Velley");
        sugestList.add("Les Vercots");
        sugestList.add("Les Vergelesses");
        sugestList.add("Les Vergers");
        sugestList.add("Les Veroilles");
        sugestList.add("Les Vignes Derrière");
        sugestList.add("Les Vignes des Pres");
        sugestList.add("Les vignes Franches");
        sugestList.add("Les Vignes Longues");
        sugestList.add("Les Vignes Rondes");
        sugestList.add("L'homme mort");
        sugestList.add("Margotes");
        sugestList.add("Marinot");
        sugestList.add("Marissou");
        sugestList.add("mazis-chambertin");
        sugestList.add("mazoyères-chambertin");
        sugestList.add("Melinots");
        sugestList.add("Molesme");
        sugestList.add("Mont de Milieu");
        sugestList.add("Mont Laurent");
        sugestList.add("Montcuchot");
        sugestList.add("Montee de Tonnerre");
        sugestList.add("Montée Rouge");
        sugestList.add("Montmains");
        sugestList.add("Montorge");
        sugestList.add("Montpalais");
        sugestList.add("Montrachet");
        sugestList.add("Monts Luisants");
        sugestList.add("Morein");
        sugestList.add("Morgeot");
        sugestList.add("Musigny");
        sugestList.add("Passetemps");
        sugestList.add("Perrières");
        sugestList.add("Pertuisots");
        sugestList.add("Petangeret");
        sugestList.add("Petit Marole");
        sugestList.add("Petite Chapelle");
        sugestList.add("Petits Cazetiers");
        sugestList.add("Petits Godeaux");
        sugestList.add("Pied d'Aloup");
        sugestList.add("Pillot");
        sugestList.add("Pitangeret");
        sugestList.add("Pitures dessus");
        sugestList.add("Pointes d'Angles");
        sugestList.add("Poissenot");
        sugestList.add("Porusot");
        sugestList.add("Preaux");
        sugestList.add("Rabource");
        sugestList.add("Raclot");
        sugestList.add("Redrescul");
        sugestList.add("Reugne");
        sugestList.add("richebourg");
        sugestList.add("Robardelle");
        sugestList.add("Romanée");
        sugestList.add("Romanée-saint-vivant");
        sugestList.add("Roncière");
        sugestList.add("Roncières");
        sugestList.add("Ruchottes-chambertin");
        sugestList.add("Rue de Chaux");
        sugestList.add("Saint-Morille");
        sugestList.add("Saint-Ytages");
        sugestList.add("Santenots");
        sugestList.add("Sazenay");
        sugestList.add("Secher");
        sugestList.add("Servoisine");
        sugestList.add("Sous Blagny");
        sugestList.add("Sous Blagny");
        sugestList.add("Sous le dos d'Ane");
        sugestList.add("Sous le dos d'ane");
        sugestList.add("Sous le Puits");
        sugestList.add("Sous le Puits");
        sugestList.add("Sous les Feilles");
        sugestList.add("Sous Roche Dumay");
        sugestList.add("Sur Gamay");
        sugestList.add("Sur la Velle");
        sugestList.add("Sur le Sentier du Clou");
        sugestList.add("Sur les Greves");
        sugestList.add("Sur les Greves - Clos Ste-Anne");
        sugestList.add("Taille Pieds");
        sugestList.add("Tête du Clos");
        sugestList.add("Tonton Marcel");
        sugestList.add("Troesmes");
        sugestList.add("Vaillons");
        sugestList.add("Vau de Vey");
        sugestList.add("Vau Ligneau");
        sugestList.add("Vaucoupin");
        sugestList.add("Vaugiraut");
        sugestList.add("Vaulorent");
        sugestList.add("Vaupulent");
        sugestList.add("Vauvray");
        sugestList.add("Vaux Ragons");
        sugestList.add("Vergelesses");
        sugestList.add("Vide Bourse");
        sugestList.add("Vigne Blanche");
        sugestList.add("Vigne Derrière");
        sugestList.add("Vigne du Soleil");
        sugestList.add("Vigne Rouge");
        sugestList.add("Vignes Couland");
        sugestList.add("Vignes Moingeon");
        sugestList.add("Vignes Saint-Pierre");
        sugestList.add("Vignes sur le Cloux");
        // Last entry. Because the cap stops the scan, entries late in this list appear only when
        // fewer than 80 matches were collected before them. Example: an empty query with no
        // database names collects the first 80 entries and never reaches this one.
        sugestList.add("Vosgros");

        // Returns the shared list itself, not a copy, so anything a caller adds to or removes from
        // it changes what every later filter pass searches.
        return sugestList;

    }
}

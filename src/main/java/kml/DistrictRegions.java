package kml;

/**
 * Montreal boroughs and municipalities, with whether parking information
 * is available for each of them.
 */
public enum DistrictRegions {

	/**
	 * Constant names are only numbered, and several constants share one region name (LaSalle
	 * appears fourteen times), so a name does not identify a single constant.
	 */
	DISTRICT1 ("Mont-Royal"),
	DISTRICT2 ("Sud-Ouest"),
	DISTRICT3 ("Westmount",false),
	DISTRICT4 ("Dollard-des-Ormeaux",false),
	DISTRICT5 ("Villeray-Saint-Michel-Parc-Extension"), //Villeray
	DISTRICT6 ("Pierrefonds-Roxboro",false),
	DISTRICT7 ("Pierrefonds-Roxboro",false),
	DISTRICT8 ("Pierrefonds-Roxboro",false),
	DISTRICT9 ("Pierrefonds-Roxboro",false),
	DISTRICT10 ("L'Île-Bizard-Sainte-Geneviève",false),
	DISTRICT11 ("L'Île-Bizard-Sainte-Geneviève",false),
	DISTRICT12 ("L'Île-Bizard-Sainte-Geneviève",false),
	DISTRICT13 ("L'Île-Bizard-Sainte-Geneviève",false),
	DISTRICT14 ("Pierrefonds-Roxboro",false),
	DISTRICT15 ("L'Île-Bizard-Sainte-Geneviève",false),
	DISTRICT16 ("Senneville",false),
	DISTRICT17 ("Senneville",false),
	DISTRICT18 ("Sainte-Anne-de-Bellevue",false),
	DISTRICT19 ("Senneville",false),
	DISTRICT20 ("Sainte-Anne-de-Bellevue",false),
	DISTRICT21 ("Baie-d'Urfé",false),
	DISTRICT22 ("Beaconsfield",false),
	DISTRICT23 ("Pointe-Claire",false),
	DISTRICT24 ("Dorval",false),
	DISTRICT25 ("Dorval",false),          
	DISTRICT26 ("L'Île-Dorval",false),
	DISTRICT27 ("Dorval",false),
	DISTRICT28 ("Montréal-Ouest",false),
	DISTRICT29 ("Côte-Saint-Luc",false),
	DISTRICT30 ("Hampstead",false),
	DISTRICT31 ("Côte-Saint-Luc",false),
	DISTRICT32 ("Côte-Saint-Luc",false),
	DISTRICT33 ("Rivière-des-Prairies-Pointe-aux-Trembles"),
	DISTRICT34 ("Senneville",false),
	DISTRICT35 ("Kirkland",false),
	DISTRICT36 ("Montréal-Est",false),
	DISTRICT37 ("Côte-des-Neiges-Notre-Dame-de-Grâce"),
	DISTRICT38 ("Montréal-Nord"),
	DISTRICT39 ("Ahuntsic-Cartierville"),
	DISTRICT40 ("Ahuntsic-Cartierville"),
	DISTRICT41 ("Ahuntsic-Cartierville"),
	DISTRICT42 ("Plateau-Mont-Royal"), //Plateau
	DISTRICT43 ("Saint-Léonard"), //Saint-Leonard
	DISTRICT44 ("Anjou"), 
	DISTRICT45 ("Rosemont-Petite-Patrie"), //Rosemont
	DISTRICT46 ("Ville-Marie"),
	DISTRICT47 ("Mercier-Hochelaga-Maisonneuve"), //Mercier
	DISTRICT48 ("Outremont"),
	DISTRICT49 ("LaSalle",false),
	DISTRICT50 ("LaSalle",false), 
	DISTRICT51 ("LaSalle",false),
	DISTRICT52 ("LaSalle",false),
	DISTRICT53 ("LaSalle",false),
	DISTRICT54 ("LaSalle",false),
	DISTRICT55 ("LaSalle",false),
	DISTRICT56 ("LaSalle",false),
	DISTRICT57 ("LaSalle",false),
	DISTRICT58 ("LaSalle",false),
	DISTRICT59 ("LaSalle",false),
	DISTRICT60 ("LaSalle",false),
	DISTRICT61 ("LaSalle",false),
	DISTRICT62 ("Verdun",false),
	DISTRICT63 ("Verdun",false),
	DISTRICT64 ("LaSalle",false),
	DISTRICT65 ("Lachine"),
	DISTRICT66 ("Saint-Laurent"),
	DISTRICT67 ("Pierrefonds-Roxboro",false),
	DISTRICT68 ("L'Île-Bizard-Sainte-Geneviève",false),
	DISTRICT69 ("Pierrefonds-Roxboro",false);
	
	/**
	 * The constructor always overwrites this initializer; the default of true comes from the
	 * one-argument constructor.
	 */
	private boolean parkingAvailable = true;
	/** String name of the region corresponding to the enum */
	private String name;

	/**
	 * Creates an enum with given names
	 * 
	 * @param name
	 * 			String name of corresponding enum
	 */
	DistrictRegions(String name, boolean isInformationAvailable) {
		// Passing false marks a region with no parking information.
		this.name = name;
		this.parkingAvailable = isInformationAvailable;
	}
	
	/**
	 * Creates an enum with given names
	 * 
	 * @param name
	 * 			String name of corresponding enum
	 */
	DistrictRegions (String name) {
		// The one-argument form treats the region as having parking information.
		this(name,true);
	}

	/**
	 * Get the name of the enum value
	 * 
	 * @return name of enum
	 */
	public String getName(){
		return name;
	}
	
	/**
	 * Returns false only for constants declared with an explicit false.
	 */
	public boolean isInformationAvailable () {
		return parkingAvailable;
	}
}

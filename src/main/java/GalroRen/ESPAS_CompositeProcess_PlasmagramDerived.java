/*
 * Maps each combination of four flags (human, insitu, traces, profile) to an integer id and to the
 * URL of a plasmagram-derived composite process description. A lookup by flags goes through
 * getIdByComputations and then get(int). The five flag tuples are all distinct, so each tuple
 * matches at most one constant. get and getIdByComputations are instance methods, so a caller
 * needs any constant to reach them.
 */
package GalroRen;

public enum ESPAS_CompositeProcess_PlasmagramDerived {
	/**
	 * The only constant whose human flag is false. It sets insitu and traces but not profile.
	 */
	PLASMAGRAM_DERIVED_AUTOMATIC(0,
		"http://resources.espas-fp7.eu/compositeProcess/uml/IMAGE_RPI_Plasmagram_AutoprospectingBestManual_T03/1",
		false, true, true, false),
	PLASMAGRAM_DERIVED_INSITU(1,
		"http://resources.espas-fp7.eu/compositeProcess/uml/IMAGE_RPI_PlasmagramDerived_ManualInsitu/1",
		true, true, false, false),
	PLASMAGRAM_DERIVED_TRACES(2,
		"http://resources.espas-fp7.eu/compositeProcess/uml/IMAGE_RPI_PlasmagramDerived_ManualTraces/1",
		true, false, true, false),
	PLASMAGRAM_DERIVED_INSITU_TRACES(3,
		"http://resources.espas-fp7.eu/compositeProcess/uml/IMAGE_RPI_PlasmagramDerived_ManualInsituTraces/1",
		true, true, true, false),
	PLASMAGRAM_DERIVED_PROFILE(4,
		"http://resources.espas-fp7.eu/compositeProcess/uml/IMAGE_RPI_PlasmagramDerived_ManualProfile/1",
		true, true, true, true);

	/**
	 * The ids 0 to 4 follow declaration order, but get(int) compares each id explicitly rather
	 * than indexing values().
	 */
	private final int id;
	private final String url;
	private final boolean human;
	private final boolean insitu;
	private final boolean traces;
	private final boolean profile;

	private ESPAS_CompositeProcess_PlasmagramDerived(int id, String url, boolean human,
		boolean insitu,	boolean traces, boolean profile) {
		this.id = id;
		this.url = url;
		this.human = human;
		this.insitu = insitu;
		this.traces = traces;
		this.profile = profile;
	}

	public String getUrl() {
		return url;
	}

	public int getId() {
		return id;
	}

	public boolean getHuman() {
		return human;
	}

	public boolean getInsitu() {
		return insitu;
	}

	public boolean getTraces() {
		return traces;
	}

	public boolean getProfile() {
		return profile;
	}

	/**
	 * Returns null for any id outside 0 to 4, including the -1 produced by getIdByComputations.
	 */
	public ESPAS_CompositeProcess_PlasmagramDerived get(int id) {
		if(id==PLASMAGRAM_DERIVED_AUTOMATIC.getId())
			return ESPAS_CompositeProcess_PlasmagramDerived.PLASMAGRAM_DERIVED_AUTOMATIC;
		if(id==PLASMAGRAM_DERIVED_INSITU.getId())
			return ESPAS_CompositeProcess_PlasmagramDerived.PLASMAGRAM_DERIVED_INSITU;
		if(id==PLASMAGRAM_DERIVED_TRACES.getId())
			return ESPAS_CompositeProcess_PlasmagramDerived.PLASMAGRAM_DERIVED_TRACES;
		if(id==PLASMAGRAM_DERIVED_INSITU_TRACES.getId())
			return ESPAS_CompositeProcess_PlasmagramDerived.PLASMAGRAM_DERIVED_INSITU_TRACES;
		if(id==PLASMAGRAM_DERIVED_PROFILE.getId())
			return ESPAS_CompositeProcess_PlasmagramDerived.PLASMAGRAM_DERIVED_PROFILE;
		return null;
	}

	/**
	 * Scans values() in declaration order and returns the first exact match on all four flags, or
	 * -1. For example, (true, true, true, false) matches only PLASMAGRAM_DERIVED_INSITU_TRACES and
	 * yields 3. All-false matches nothing and yields -1.
	 */
	public int getIdByComputations(boolean human, boolean insitu, boolean traces, boolean profile) {
		for (ESPAS_CompositeProcess_PlasmagramDerived derived : ESPAS_CompositeProcess_PlasmagramDerived.values()) {
			if(derived.human == human && derived.insitu == insitu && derived.traces == traces &&
				derived.profile == profile){
				return derived.id;
			}
		}
		return -1;
	}

	/**
	 * An unmatched combination gives -1 here, which get(int) turns into null, so callers must
	 * handle null.
	 */
	public ESPAS_CompositeProcess_PlasmagramDerived get(boolean human, boolean insitu, boolean traces, boolean profile) {
		int id = getIdByComputations(human, insitu, traces, profile);
		return get(id);
	}
}

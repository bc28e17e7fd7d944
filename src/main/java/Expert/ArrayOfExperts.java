/*
 * Builds parallel lists of expert idents, full names and log names from the experts active on a
 * session, an optionally forced expert and the connected expert, optionally sorted by name. Pseudo
 * entries for the enabled use flags and the four aggregate idents are placed ahead of the real
 * experts. Lookups convert between list position, ident and name by linear search. The lists are
 * null until a create call, and the use flags are read only during create.
 */
package Expert;

import General.Sort;

import GalroRen.QueryUtil;
import GalroRen.RPIConnect;
import GalroRen.RPI_ControlPar;

import java.util.ArrayList;
import java.util.List;

public class ArrayOfExperts {
    
    public static final int ANY_EXPERT = 0;
    public static final int ANY_HUMAN_EXPERT = -10;
    public static final int LORDELIA_EXCLUSIVE_EXPERT = -11;
    public static final int ANY_LORDELIA_EXPERT = -12;
    
    /**
     * Passed as the forced ident when none is wanted, and also returned by getIdent for a position
     * outside the list.
     */
    private static final int NO_FORCE_FOR_INCLUDING_EXPERT = -999;
    /**
     * Makes create skip the session query and take every expert from the full list.
     */
    private static final int INCLUDE_ALL_EXPERTS = -100;
    
    /**
     * Listed in this order, so the aggregate entries appear as -1, -4, -2, -3.
     */
    private static final int[] AGGREGATE_EXPERT_IDENTS = {
        -1, 
        -4, 
        -2, 
        -3,
    };
    
    private RPI_ControlPar cp;
    private RPIConnect connect;
    
    private boolean useAnyExpert;
    private boolean useAggregateExpert = true;
    private boolean useAnyHumanExpert;
    private boolean useLORDELIAExclusiveExpert;
    private boolean useAnyLORDELIAExpert;
    
    private boolean sortNames = true;
    
    private List<String> allExpertNames;
    private List<String> allExpertLogNames;
    private List<Integer> allExpertIdents;
    
    /**
     * Leaves the lists null; a create call is needed before any accessor is used.
     */
    public ArrayOfExperts(RPI_ControlPar cp) {
        this.cp = cp;
        connect = cp.getDbConnect();
    }
    
    public ArrayOfExperts(RPI_ControlPar cp, long time_of_session) {
        // The session is looked up by time and create runs at once, so use flags set afterwards
        // only take effect on a later create.
        this(cp, QueryUtil.getSessionIdent(cp.getDbConnect(), time_of_session));
    }
    
    public ArrayOfExperts(RPI_ControlPar cp, long time_of_session, 
            int expertIdentForIncluding) {
        this(cp, QueryUtil.getSessionIdent(cp.getDbConnect(), time_of_session), 
                expertIdentForIncluding);
    }
    
    private ArrayOfExperts(RPI_ControlPar cp, int sessionIdent) {
        this(cp, sessionIdent, NO_FORCE_FOR_INCLUDING_EXPERT);
    }
    
    private ArrayOfExperts(RPI_ControlPar cp, int sessionIdent, 
            int expertIdentForIncluding) {
        this.cp = cp;
        connect = cp.getDbConnect();
        create(sessionIdent, expertIdentForIncluding);
    }
    
    public void create() {
        create(-1, INCLUDE_ALL_EXPERTS);
    }
    
    public void create(int sessionIdent) {
        create(sessionIdent, NO_FORCE_FOR_INCLUDING_EXPERT);
    }

    public boolean getUseAnyExpert() {
        return useAnyExpert;
    }

    public void setUseAnyExpert(boolean useAnyExpert) {
        this.useAnyExpert = useAnyExpert;
    }

    public boolean getUseAggregateExpert() {
        return useAggregateExpert;
    }
    
    public void setUseAggregateExpert(boolean useAggregateExpert) {
        this.useAggregateExpert = useAggregateExpert;
    }

    public boolean getUseAnyHumanExpert() {
        return useAnyHumanExpert;
    }

    public void setUseAnyHumanExpert(boolean useAnyHumanExpert) {
        this.useAnyHumanExpert = useAnyHumanExpert;
    }

    public boolean getUseLORDELIAExclusiveExpert() {
        return useLORDELIAExclusiveExpert;
    }

    public void setUseLORDELIAExclusiveExpert(boolean useLORDELIAExclusiveExpert) {
        this.useLORDELIAExclusiveExpert = useLORDELIAExclusiveExpert;
    }

    public boolean getUseAnyLORDELIAExpert() {
        return useAnyLORDELIAExpert;
    }

    public void setUseAnyLORDELIAExpert(boolean useAnyLORDELIAExpert) {
        this.useAnyLORDELIAExpert = useAnyLORDELIAExpert;
    }
    
    public void setUseSortNames(boolean sortNames) {
        this.sortNames = sortNames;
    }

    /**
     * Real experts are gathered into local lists and sorted there, then appended after the pseudo
     * entries, so sorting never moves the pseudo entries.
     */
    public void create(int sessionIdent, int expertIdentForIncluding) {
        Experts allExperts = new Experts(cp, true);
        
        List<String> expertNames = new ArrayList<String>(128);
        List<String> expertLogNames = new ArrayList<String>(128);
        List<Integer> expertIdents = new ArrayList<Integer>(128);
        
        allExpertNames = new ArrayList<String>(128);
        allExpertLogNames = new ArrayList<String>(128);
        allExpertIdents = new ArrayList<Integer>(128);
        
        //---------------
        // all experts active on session
        
        if(expertIdentForIncluding == INCLUDE_ALL_EXPERTS)
            sessionIdent = -1;
        // A nonpositive session ident, including the -1 forced by INCLUDE_ALL_EXPERTS, skips the
        // session experts.
        if (sessionIdent > 0) {
            Experts experts = new ActiveOnSessionExperts(cp, sessionIdent);
            Experts.ExpertsEnumeration expEnum = experts.getEnum();
            Expert expert;
            while (expEnum.hasMoreElements()) {
                expert = expEnum.nextElement();
                expertIdents.add(expert.getIdent());
                expertNames.add(expert.getFullName());
                expertLogNames.add(expert.getLogName());
            }
        }
        
        // INCLUDE_ALL_EXPERTS appends every expert from the full list; any other ident is checked
        // against the experts gathered so far.
        if(expertIdentForIncluding != NO_FORCE_FOR_INCLUDING_EXPERT) {
            if(expertIdentForIncluding == INCLUDE_ALL_EXPERTS) {
                Experts.ExpertsEnumeration expEnum = allExperts.getEnum();
                while (expEnum.hasMoreElements()) {
                    Expert expert = expEnum.nextElement();
                    expertIdents.add(expert.getIdent());
                    expertNames.add(expert.getFullName());
                    expertLogNames.add(expert.getLogName());
                }
            } else {
                // Added only when absent, so an expert active on the session is not listed twice.
                if(getIndex(expertIdentForIncluding, expertIdents) == -1) {
                    // force inclusion of selected expert even if not active on session
                    expertIdents.add(expertIdentForIncluding);
                    expertNames.add(allExperts.getByIdent(expertIdentForIncluding).getFullName());
                    expertLogNames.add(allExperts.getByIdent(expertIdentForIncluding).getLogName());
                }
            }
        }
        
        if(connect.isExpert()) {
            // The connected expert is appended when missing, with a name built from first and last
            // name and the connection user as log name.
            if(getIndex(connect.getExpertIdent(), expertIdents) == -1) {
                // include current expert if not already present and connecting as user/expert
                expertIdents.add(connect.getExpertIdent());
                expertNames.add(connect.getExpertFirstName() + " "  + connect.getExpertLastName());
                expertLogNames.add(connect.getUser());
            }
        }
        
        if(sortNames) {
            // The Sort is built from the names and applied to each of the three lists, which must
            // share one order to stay aligned by position.
            Sort sort = new Sort(expertNames);
            expertNames = sort.doSort(expertNames);
            expertLogNames = sort.doSort(expertLogNames);
            expertIdents = sort.doSort(expertIdents);
        }
        
        // aggregate experts
        
        if(useAnyExpert) {
            // Each enabled flag adds one pseudo entry, in the fixed order any, any human,
            // exclusive, any LORDELIA, before the aggregates.
            allExpertIdents.add(ANY_EXPERT);
            allExpertNames.add("Any Expert");
            allExpertLogNames.add("AnyExpertLogName");
        }
        
        if(useAnyHumanExpert) {
            allExpertIdents.add(ANY_HUMAN_EXPERT);
            allExpertNames.add("Any Human");
            allExpertLogNames.add("AnyHumanLogName");
        }
        
        if(useLORDELIAExclusiveExpert) {
            allExpertIdents.add(LORDELIA_EXCLUSIVE_EXPERT);
            allExpertNames.add("LORDELIA exclusive");
            allExpertLogNames.add("LORDELIAExclusiveLogName");
        }
        
        if(useAnyLORDELIAExpert) {
            allExpertIdents.add(ANY_LORDELIA_EXPERT);
            allExpertNames.add("Any LORDELIA");
            allExpertLogNames.add("AnyLORDELIALogName");
        }
        
        // With the defaults only this flag is on: with three real experts the result holds the
        // four aggregates at positions 0 to 3 and the experts at 4 to 6.
        if(useAggregateExpert) {
            for (int i = 0; i < AGGREGATE_EXPERT_IDENTS.length; i++) {
                allExpertIdents.add(AGGREGATE_EXPERT_IDENTS[i]);
                allExpertNames.add(Expert.getAggregateFullName(AGGREGATE_EXPERT_IDENTS[i]));
                allExpertLogNames.add(Expert.getAggregateLogName(AGGREGATE_EXPERT_IDENTS[i]));
            }
        }
        
        // regular experts
        
        for (int i = 0; i < expertIdents.size(); i++) {
            allExpertIdents.add(expertIdents.get(i));
            allExpertNames.add(expertNames.get(i));
            allExpertLogNames.add(expertLogNames.get(i));
        }
    }
    
    //-------------------
    // accessor methods
    
    public List<String> getNames() {
        return allExpertNames;
    }
    
    public String getName(int i) {
        String name = null;
        if(i >= 0 && i < allExpertNames.size())
            name = allExpertNames.get(i);
        return name;
    }
    
    /**
     * An unknown ident gives position -1, so null is returned.
     */
    public String getNameByIdent(int ident) {
        return getName(getIndex(ident));
    }
    
    /**
     * An unknown name gives position -1, so NO_FORCE_FOR_INCLUDING_EXPERT (-999) is returned
     * rather than a real ident.
     */
    public int getIdentByName(String name) {
        return  getIdent(getIndex(name));
    }
    
    public int getIdent(int i) {
        int ident = NO_FORCE_FOR_INCLUDING_EXPERT;
        if(i >= 0 && i < allExpertIdents.size())
            ident = allExpertIdents.get(i);
        return ident;
    }
    
    public int getIndex(int ident) {
        return getIndex(ident, allExpertIdents);
    }
    
    public int getIndex(String name) {
        return getIndex(name, allExpertNames);
    }
    
    /**
     * Returns the first match; each Integer is unboxed for the comparison, so equal idents match
     * regardless of boxing identity.
     */
    private int getIndex(int ident, List<Integer> list) {
        for (int i = 0; i < list.size(); i++) {
            if(ident == list.get(i))
                return i;
        }
        return -1;
    }
    
    private int getIndex(String name, List<String> list) {
        for (int i = 0; i < list.size(); i++) {
            if(list.get(i).equals(name))
                return i;
        }
        return -1;
    }

}

package Expert;

/** One expert of the EXPERT table: ident, first and last name, and log name (database user). */
public class Expert {
  /** Names of the aggregate experts -1 to -4, which combine the rates of all experts. */
  private static final String[] AGGREGATE_NAMES = {"Average", "Maximum", "Minimum", "Median"};

  private int ident;
  private String firstName, lastName, logName;

  public Expert(int ident, String firstName, String lastName, String logName) {
    this.ident = ident;
    this.firstName = firstName;
    this.lastName = lastName;
    this.logName = logName;
  }

  public int getIdent() { return ident; }

  public String getFullName() { return firstName + " " + lastName; }

  public String getLogName() { return logName; }

  public static String getAggregateFullName(int ident) { return AGGREGATE_NAMES[-ident - 1]; }

  public static String getAggregateLogName(int ident) { return "Aggregate" + AGGREGATE_NAMES[-ident - 1]; }
}

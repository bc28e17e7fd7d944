package CyvaVo;

/** What IngFile reads a record into: scaling data, ionogram image and echo colours. */
public class SourcesList {
    public final Scalings SC = new Scalings();
    public final Ionogram II = new Ionogram();
    public PZADtoColor PZAD;
}

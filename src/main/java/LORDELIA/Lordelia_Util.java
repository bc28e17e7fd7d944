package LORDELIA;

/** LORDELIA's helper made by its control parameters; nothing calls more than the constructor. */
public class Lordelia_Util {
  public Lordelia_Util(Lordelia_ControlPar cp) { }
}

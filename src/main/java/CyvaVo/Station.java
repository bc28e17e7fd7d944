package CyvaVo;

import General.TimeScale;

import java.util.Map;
import java.util.TreeMap;

/** A sounder station: its URSI code and the sounder system it runs, which changes over time. */
public class Station {
    private final String ursi;
    private String sys;
    /** System names by the time (ms, UT) from which they run. */
    public final TreeMap<Long, String> systems = new TreeMap<>();

    public Station(String ursi) {
        this.ursi = ursi;
    }

    public String getUrsi() {
        return ursi;
    }

    /** The system running at time t; the one set last when none is known for t. */
    public String getSys(TimeScale t) {
        Map.Entry<Long, String> e = systems.floorEntry(t.getTimeInMillis());
        return e == null ? sys : e.getValue();
    }

    public void setSys(String sys) {
        this.sys = sys;
    }
}

package compsadapter;

/**
 * The screen that lists comps for a pick: told which comp the user chose.
 */
public interface LocationEvent {
    void onCompSelected(int compId, String compName);
}

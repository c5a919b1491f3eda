package text.layout.runs;

/**
 * How the screen of one run of a compositum takes part in the selection: its category (runs of
 * the same category are one group) and whether one selection holds for all runs.
 */
public class RunInfo {
    public byte category;
    public boolean singleSelect;
}

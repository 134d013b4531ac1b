package app;

/**
 * One wiring combination: a box of moduleSize modules, whether its single device sits in the
 * centre, the nine device counts in sectionLabels order, and the box, support and frame names. A
 * name left empty is found later from the module size.
 */
public final class CombinationEntry {
    public final String key;
    public final String label;
    public final int moduleSize;
    public final boolean centered;
    public final int schuko;
    public final int ingusta;
    public final int simplu;
    public final int revenire;
    public final int tv;
    public final int date;
    public final int capScara;
    public final int capCruce;
    public final int obturator;
    public final String doza;
    public final String suport;
    public final String rama;

    public CombinationEntry(String key, String label, int moduleSize, boolean centered, int schuko, int ingusta,
                            int simplu, int revenire, int tv, int date) {
        this(key, label, moduleSize, centered, schuko, ingusta, simplu, revenire, tv, date, 0, 0, 0);
    }

    public CombinationEntry(String key, String label, int moduleSize, boolean centered, int schuko, int ingusta,
                            int simplu, int revenire, int tv, int date, int capScara, int capCruce, int obturator) {
        this(key, label, moduleSize, centered, schuko, ingusta, simplu, revenire, tv, date, capScara, capCruce,
                obturator, "", "", "");
    }

    public CombinationEntry(String key, String label, int moduleSize, boolean centered, int schuko, int ingusta,
                            int simplu, int revenire, int tv, int date, int capScara, int capCruce, int obturator,
                            String doza, String suport, String rama) {
        this.key = key;
        this.label = label;
        this.moduleSize = moduleSize;
        this.centered = centered;
        this.schuko = schuko;
        this.ingusta = ingusta;
        this.simplu = simplu;
        this.revenire = revenire;
        this.tv = tv;
        this.date = date;
        this.capScara = capScara;
        this.capCruce = capCruce;
        this.obturator = obturator;
        this.doza = doza;
        this.suport = suport;
        this.rama = rama;
    }
}

/*
 * Fills the activity's catalogue of electrical installation materials in one pass of buildCatalog:
 * wiring-device series per brand, mounting links from box to support to frame for each series,
 * breaker ratings, distribution and multimedia boards, conductors, junction boxes, conduits,
 * accessories and the device layouts for 2, 3, 4 and 6 module boxes. Each series is first built as
 * a local map with the keys doze_aparataj, aparate, suporti and rame. All eight maps then get two
 * extra switches appended, and only after that are they passed to registerRoomMap, so the order of
 * these phases matters. Everything else goes into the instance fields, and nothing guards against
 * a second call: the entries appended with a direct add would be appended again, while map puts
 * would replace earlier values.
 */
package ro.gallatec.materiale;

import android.widget.Button;
import android.widget.LinearLayout;
import androidx.lifecycle.e0_2;

import app.SlotIndex;
import app.SlotOption;
import base.BaseActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MainActivity extends BaseActivity {

    /**
     * Keyed by manufacturer name, and each value is whatever buildSymmetricMap returns for four
     * rating lists. As a plain HashMap it has no defined iteration order, unlike boardsByBrand, so
     * callers should read it by brand key rather than by position.
     */
    public final HashMap<String, LinkedHashMap<String, ArrayList<String>>> breakerRatings = new HashMap<>();
    /**
     * Maps a brand to its distribution-board descriptions. Because it is a LinkedHashMap,
     * iteration follows the put order in buildCatalog: Hager, Schneider, Gewiss, Legrand. The same
     * four brand strings are the keys of breakerRatings and extraMap, so a brand taken from here
     * can be looked up in both.
     */
    public final LinkedHashMap<String, ArrayList<String>> boardsByBrand = new LinkedHashMap<>();
    /**
     * Uses the same brand keys and put order as boardsByBrand but holds the multimedia board
     * descriptions. Schneider has two entries and the other brands three.
     */
    public final LinkedHashMap<String, ArrayList<String>> extraMap = new LinkedHashMap<>();
    public Button actionButton;
    public byte[] pdfBytes;
    public Button openDownloadsButton;
    public LinearLayout listContainer;
    /**
     * buildCatalog fills this list with conductor and cable descriptions, not with a user's
     * selection. Each entry names the cable type and section, followed by its use in parentheses.
     */
    public final ArrayList<String> selectedItems = new ArrayList<>();
    public static final String[] COLOR_NAMES;
    /**
     * Holds junction box descriptions, each with a size and, in parentheses, whether it is flush
     * or surface mounted and its IP rating.
     */
    public final ArrayList<String> junctionBoxes = new ArrayList<>();
    /**
     * Holds conduit and cable-channel descriptions: Copex sizes for screed, then rigid PVC tubes,
     * then two cable channels.
     */
    public final ArrayList<String> conduits = new ArrayList<>();
    /**
     * Holds accessory descriptions, each ending with its counting unit in parentheses (buc, set,
     * kg or tub). The unit lives only inside the text.
     */
    public final ArrayList<String> accessories = new ArrayList<>();
    public final LinkedHashMap boardMap = new LinkedHashMap<>();

    /**
     * Takes no input and uses only literal data. The series maps are local HashMaps, so their key
     * order is undefined, but each one has exactly the four keys that the append loop and the
     * registration calls below rely on.
     */
    public final void buildCatalog() {
        // ========== Bticino Matix ==========
        HashMap<String, ArrayList<String>> matixMap = new HashMap<>();
        // Every series map must have an aparate entry because the later append loop calls
        // get("aparate") on each map without checking. A series added without that key would throw
        // a NullPointerException in that loop.
        matixMap.put("doze_aparataj", listOf("Doză 2M", "Doză 3M", "Doză 4M"));
        matixMap.put("aparate", listOf("Priză Schuko", "Întrerupător simplu", "Tastă falsă",
                "Priză TV", "Priză date", "Releu pas cu pas"));
        matixMap.put("suporti", listOf("Suport 2 locuri", "Suport 3 locuri", "Suport 3M, 2 locuri"));
        ArrayList<String> matixVariants = listOf("Matix Standard");
        // The stored frame list is whatever combine derives from the frame sizes, the variant
        // names and the colour names. The size strings given here are the same literals that
        // linkSupportToFrame uses further down, so the mounting links depend on the exact text
        // matching.
        ArrayList<String> matixFrames = combine(
                listOf("Rama 1 loc", "Rama 2 locuri", "Rama 3 locuri", "Rama 3M, 2 locuri", "Rama 3M, 1 loc (mijloc)"),
                matixVariants,
                listOf("White", "Ivory", "Ash", "Cord", "Silver", "Gold", "Titanium", "Iron", "Satin gold",
                        "Shiny chrome", "Shiny gold", "Lime white", "Terracotta", "Brown coffee", "Blue mercury",
                        "Ice", "Green tea", "Turquoise", "Amber", "Cobalt", "Coral", "Emerald")
        );
        matixMap.put("rame", matixFrames);

        // ========== Legrand Niloe Step ==========
        HashMap<String, ArrayList<String>> niloeMap = new HashMap<>();
        niloeMap.put("doze_aparataj", listOf("Doză 2M", "Doză 3M", "Doză 4M", "Doză 6M"));
        // Unlike Matix, Niloe lists a return switch (Întrerupător cu revenire). The list still
        // gets the two shared switches appended later.
        niloeMap.put("aparate", listOf("Priză Schuko", "Întrerupător simplu", "Întrerupător cu revenire",
                "Tastă falsă", "Priză TV", "Priză date", "Releu pas cu pas"));
        niloeMap.put("suporti", listOf("Suport 2 locuri", "Suport 3 locuri", "Suport 3M, 2 locuri", "Suport 4 locuri"));
        ArrayList<String> niloeVariant = listOf("Niloe Step Standard");
        ArrayList<String> niloeFrames = combine(
                listOf("Rama 1 loc", "Rama 2 locuri", "Rama 3 locuri", "Rama 3M, 2 locuri", "Rama 3M, 1 loc (mijloc)", "Rama 4 locuri"),
                niloeVariant,
                listOf("Ultra white", "Aluminium", "Black", "Sand")
        );
        niloeMap.put("rame", niloeFrames);

        // ========== Schneider Asfora ==========
        HashMap<String, ArrayList<String>> asforaMap = new HashMap<>();
        asforaMap.put("doze_aparataj", listOf("Doză 2M", "Doză 3M"));
        // Asfora offers Priză îngustă instead of a Schuko socket and only 2M and 3M boxes. Its
        // mounting links below start from those two box sizes only.
        asforaMap.put("aparate", listOf("Priză îngustă", "Întrerupător simplu", "Întrerupător cu revenire",
                "Tastă falsă", "Priză TV", "Priză date", "Releu pas cu pas"));
        asforaMap.put("suporti", listOf("Suport 2 locuri", "Suport 3M, 2 locuri", "Suport 4 locuri"));
        ArrayList<String> asforaVariant = listOf("Asfora Standard");
        ArrayList<String> asforaFrames = combine(
                listOf("Rama 2 locuri", "Rama 3M, 2 locuri", "Rama 3M, 1 loc (mijloc)", "Rama 4 locuri"),
                asforaVariant,
                listOf("White", "Cream", "Anthracite")
        );
        asforaMap.put("rame", asforaFrames);

        // ========== Gewiss System ==========
        HashMap<String, ArrayList<String>> systemMap = new HashMap<>();
        systemMap.put("doze_aparataj", listOf("Doză 2M", "Doză 3M", "Doză 4M", "Doză 6M"));
        // Gewiss device names carry the series as a suffix, for example Priză Schuko System. The
        // two switches appended in the shared loop carry no suffix, so after the loop they are the
        // only unsuffixed entries here and in Chorus.
        systemMap.put("aparate", listOf("Priză Schuko System", "Priză îngustă System", "Întrerupător simplu System",
                "Întrerupător cu revenire System", "Tastă falsă System", "Priză TV System", "Priză date System",
                "Releu pas cu pas System"));
        systemMap.put("suporti", listOf("Suport 2 locuri", "Suport 3 locuri", "Suport 3M, 2 locuri", "Suport 4 locuri", "Suport 6 locuri"));
        // System passes two variant names and Chorus four, each combined with the same seven frame
        // sizes.
        ArrayList<String> sysVariants = listOf("Top System", "Virna");
        ArrayList<String> sysFrames = combine(
                listOf("Rama 1 loc", "Rama 2 locuri", "Rama 3 locuri", "Rama 3M, 2 locuri", "Rama 3M, 1 loc (mijloc)", "Rama 4 locuri", "Rama 6 locuri"),
                sysVariants,
                listOf("Cloud white", "Toner black", "Geranium red", "Classic burgundy", "Venetian green",
                        "Racing green", "Sky blue", "Jazz blue", "Corn yellow", "Soft chrome", "Antique gold", "Metallic titanium")
        );
        systemMap.put("rame", sysFrames);

        // ========== Gewiss Chorus ==========
        HashMap<String, ArrayList<String>> chorusMap = new HashMap<>();
        // aceleași doze și suporți ca la System
        chorusMap.put("doze_aparataj", new ArrayList<>(systemMap.get("doze_aparataj")));
        // Chorus reuses System's box and support sizes through copies, while its devices get their
        // own Chorus-suffixed names.
        chorusMap.put("aparate", listOf("Priză Schuko Chorus", "Priză îngustă Chorus", "Întrerupător simplu Chorus",
                "Întrerupător cu revenire Chorus", "Tastă falsă Chorus", "Priză TV Chorus", "Priză date Chorus", "Releu pas cu pas Chorus"));
        // A new ArrayList holds the same support strings as a separate list object, so changing
        // one series' supports never changes the other's.
        chorusMap.put("suporti", new ArrayList<>(systemMap.get("suporti")));
        ArrayList<String> chorusVariants = listOf("ONE", "LUX", "GEO", "ICE");
        ArrayList<String> chorusFrames = combine(
                listOf("Rama 1 loc", "Rama 2 locuri", "Rama 3 locuri", "Rama 3M, 2 locuri", "Rama 3M, 1 loc (mijloc)", "Rama 4 locuri", "Rama 6 locuri"),
                chorusVariants,
                listOf("Glossy white", "Satin white", "Natural beige", "Satin black", "Glossy titanium", "Pearly gray",
                        "Pearly bronze", "Anodic brown", "Gunbarrel grey", "Monochrome aluminium", "Soft copper", "Magnetic gray")
        );
        chorusMap.put("rame", chorusFrames);

        // ========== TEM MODUL ==========
        HashMap<String, ArrayList<String>> modulMap = new HashMap<>();
        modulMap.put("doze_aparataj", listOf("Doză 2M", "Doză 3M", "Doză 4M"));
        modulMap.put("aparate", listOf("Priză Schuko", "Întrerupător simplu", "Întrerupător cu revenire",
                "Tastă falsă", "Priză TV", "Priză date", "Releu pas cu pas"));
        modulMap.put("suporti", listOf("Suport 2 locuri", "Suport 3 locuri", "Suport 4 locuri"));
        ArrayList<String> modulVariants = listOf("Line", "Soft", "Pure", "Edge");
        ArrayList<String> modulFrames = combine(
                listOf("Rama 2 locuri", "Rama 3 locuri", "Rama 4 locuri"),
                modulVariants,
                listOf("Polar white", "Ivory white", "Elox silver", "Soft touch black", "Anthracite")
        );
        modulMap.put("rame", modulFrames);

        // ========== TEM LOGIQ (similar MODUL) ==========
        HashMap<String, ArrayList<String>> logiqMap = new HashMap<>();
        // LOGIQ copies MODUL's lists before the append loop runs, and for aparate both the copy
        // and its timing matter. As separate lists, each of MODUL, LOGIQ and EKONOMIK gets the two
        // switches exactly once. If the lists were one shared object, the loop would append them
        // to it three times. If the copy were taken after the loop, LOGIQ would receive them
        // twice.
        logiqMap.put("doze_aparataj", new ArrayList<>(modulMap.get("doze_aparataj")));
        logiqMap.put("aparate", new ArrayList<>(modulMap.get("aparate")));
        logiqMap.put("suporti", new ArrayList<>(modulMap.get("suporti")));
        // LOGIQ are alte finisaje
        ArrayList<String> logiqVariants = listOf("FLAT", "BOLD", "PRIME");
        // LOGIQ differs from MODUL only in its frames: the variants FLAT, BOLD and PRIME and four
        // colours. The sizes stay 2, 3 and 4 locuri.
        ArrayList<String> logiqFrames = combine(
                listOf("Rama 2 locuri", "Rama 3 locuri", "Rama 4 locuri"),
                logiqVariants,
                listOf("White", "Anthracite", "Titanium", "Black")
        );
        logiqMap.put("rame", logiqFrames);

        // ========== TEM EKONOMIK ==========
        HashMap<String, ArrayList<String>> ekonomikMap = new HashMap<>();
        // EKONOMIK follows the same copy-before-loop pattern as LOGIQ, for the same reason tied to
        // the append loop.
        ekonomikMap.put("doze_aparataj", new ArrayList<>(modulMap.get("doze_aparataj")));
        ekonomikMap.put("aparate", new ArrayList<>(modulMap.get("aparate")));
        ekonomikMap.put("suporti", new ArrayList<>(modulMap.get("suporti")));
        ArrayList<String> ekonomikVariants = listOf("ERGO", "REFLEX", "SOFT");
        ArrayList<String> ekonomikFrames = combine(
                listOf("Rama 2 locuri", "Rama 3 locuri", "Rama 4 locuri"),
                ekonomikVariants,
                listOf("Polar white", "Ivory white", "Elox silver", "White thermoset", "Night black")
        );
        ekonomikMap.put("rame", ekonomikFrames);

        // Adaugă întrerupătoarele cap scară și cap cruce la aparatele tuturor seriilor
        for (HashMap<String, ArrayList<String>> map : Arrays.asList(matixMap, niloeMap, asforaMap, systemMap, chorusMap, modulMap, logiqMap, ekonomikMap)) {
            // Appends to the list already stored under aparate, so that list must be mutable. The
            // loop must run before the registerRoomMap calls so that the lists they receive
            // already hold both switches; Matix, for example, grows from six devices to eight.
            map.get("aparate").add("Întrerupător cap scară");
            map.get("aparate").add("Întrerupător cap cruce");
        }

        // Înregistrare
        registerRoomMap("Bticino", "Matix", matixMap);
        // The brand and series strings given here are the same pairs passed to registerRoomItem
        // for the mounting links below. Both calls for a series therefore use identical spelling,
        // for example Niloe Step with its space.
        registerRoomMap("Legrand", "Niloe Step", niloeMap);
        registerRoomMap("Schneider", "Asfora", asforaMap);
        registerRoomMap("Gewiss", "System", systemMap);
        registerRoomMap("Gewiss", "Chorus", chorusMap);
        registerRoomMap("TEM", "MODUL", modulMap);
        registerRoomMap("TEM", "LOGIQ", logiqMap);
        registerRoomMap("TEM", "EKONOMIK", ekonomikMap);

        // Potrivire doză → suport → ramă pentru fiecare serie
        // Bticino Matix
        SlotIndex matixMount = new SlotIndex();
        // Links run from box size to support and from support to frame, and one entry can fan out.
        // Doză 3M reaches Suport 3 locuri and Suport 3M, 2 locuri. The first of those reaches Rama
        // 3 locuri and Rama 3M, 1 loc (mijloc), and the second reaches Rama 3M, 2 locuri, so a 3M
        // box leads to three frames.
        matixMount.linkBoxToSupport("Doză 2M", "Suport 2 locuri");
        matixMount.linkBoxToSupport("Doză 3M", "Suport 3 locuri");
        matixMount.linkBoxToSupport("Doză 3M", "Suport 3M, 2 locuri");
        matixMount.linkSupportToFrame("Suport 2 locuri", "Rama 2 locuri");
        matixMount.linkSupportToFrame("Suport 3 locuri", "Rama 3 locuri");
        matixMount.linkSupportToFrame("Suport 3 locuri", "Rama 3M, 1 loc (mijloc)");
        matixMount.linkSupportToFrame("Suport 3M, 2 locuri", "Rama 3M, 2 locuri");
        // Registered only after all the links are added. Every string linked above is an exact
        // copy of a size listed in Matix's doze, suporti or rame inputs.
        registerRoomItem("Bticino", "Matix", matixMount);

        // Legrand Niloe
        SlotIndex niloeMount = new SlotIndex();
        niloeMount.linkBoxToSupport("Doză 2M", "Suport 2 locuri");
        niloeMount.linkBoxToSupport("Doză 3M", "Suport 3 locuri");
        niloeMount.linkBoxToSupport("Doză 3M", "Suport 3M, 2 locuri");
        // Niloe adds the 4M path from Doză 4M to Suport 4 locuri to Rama 4 locuri.
        niloeMount.linkBoxToSupport("Doză 4M", "Suport 4 locuri");
        niloeMount.linkSupportToFrame("Suport 2 locuri", "Rama 2 locuri");
        niloeMount.linkSupportToFrame("Suport 3 locuri", "Rama 3 locuri");
        niloeMount.linkSupportToFrame("Suport 3 locuri", "Rama 3M, 1 loc (mijloc)");
        niloeMount.linkSupportToFrame("Suport 3M, 2 locuri", "Rama 3M, 2 locuri");
        niloeMount.linkSupportToFrame("Suport 4 locuri", "Rama 4 locuri");
        registerRoomItem("Legrand", "Niloe Step", niloeMount);

        // Schneider Asfora
        SlotIndex asforaMount = new SlotIndex();
        // Asfora has no Suport 3 locuri, so its Doză 3M links only to Suport 3M, 2 locuri.
        asforaMount.linkBoxToSupport("Doză 2M", "Suport 2 locuri");
        asforaMount.linkBoxToSupport("Doză 3M", "Suport 3M, 2 locuri");
        asforaMount.linkSupportToFrame("Suport 2 locuri", "Rama 2 locuri");
        asforaMount.linkSupportToFrame("Suport 3M, 2 locuri", "Rama 3M, 2 locuri");
        asforaMount.linkSupportToFrame("Suport 4 locuri", "Rama 4 locuri");
        registerRoomItem("Schneider", "Asfora", asforaMount);

        // Gewiss System/Chorus
        registerRoomItem("Gewiss", "System", createFullMountingMap());
        registerRoomItem("Gewiss", "Chorus", createFullMountingMap());

        // TEM MODUL/LOGIQ/EKONOMIK
        registerRoomItem("TEM", "MODUL", createBasicMountingMap());
        registerRoomItem("TEM", "LOGIQ", createBasicMountingMap());
        registerRoomItem("TEM", "EKONOMIK", createBasicMountingMap());

        // Valori nominale disjunctoare pe producător
        LinkedHashMap<String, ArrayList<String>> hagerBreakers = buildSymmetricMap(
                listOf("6A", "10A", "16A", "20A", "25A", "32A", "40A", "50A", "63A"),
                listOf("6A", "10A", "16A", "20A", "25A", "32A", "40A"),
                listOf("25A", "40A", "63A", "80A", "100A"),
                listOf("6A", "10A", "16A", "20A", "25A", "32A", "40A", "50A", "63A")
        );
        // Each brand passes four rating lists to buildSymmetricMap. Hager, Schneider and Legrand
        // pass identical lists.
        breakerRatings.put("Hager", hagerBreakers);
        breakerRatings.put("Schneider", buildSymmetricMap(
                listOf("6A", "10A", "16A", "20A", "25A", "32A", "40A", "50A", "63A"),
                listOf("6A", "10A", "16A", "20A", "25A", "32A", "40A"),
                listOf("25A", "40A", "63A", "80A", "100A"),
                listOf("6A", "10A", "16A", "20A", "25A", "32A", "40A", "50A", "63A")
        ));
        // For Gewiss only the second list differs: it ends at 32A with six values, where the other
        // brands end at 40A with seven.
        breakerRatings.put("Gewiss", buildSymmetricMap(
                listOf("6A", "10A", "16A", "20A", "25A", "32A", "40A", "50A", "63A"),
                listOf("6A", "10A", "16A", "20A", "25A", "32A"),
                listOf("25A", "40A", "63A", "80A", "100A"),
                listOf("6A", "10A", "16A", "20A", "25A", "32A", "40A", "50A", "63A")
        ));
        breakerRatings.put("Legrand", buildSymmetricMap(
                listOf("6A", "10A", "16A", "20A", "25A", "32A", "40A", "50A", "63A"),
                listOf("6A", "10A", "16A", "20A", "25A", "32A", "40A"),
                listOf("25A", "40A", "63A", "80A", "100A"),
                listOf("6A", "10A", "16A", "20A", "25A", "32A", "40A", "50A", "63A")
        ));

        // Tablouri
        ArrayList<String> hagerBoxes = listOf(
                "Volta VU12 (interior, îngropat, rigips/zidărie, 1 rând, 12 module)",
                "Volta VU24 (interior, îngropat, rigips/zidărie, 2 rânduri, 24 module)",
                "Volta VU36 (interior, îngropat, rigips/zidărie, 3 rânduri, 36 module)",
                "Golf VS48 (interior, aplicat/îngropat, 4 rânduri, 48 module)"
        );
        // Each board string puts its mounting, wall type, row count and module count in
        // parentheses. Volta VU24, for example, has 2 rânduri and 24 module, which is 12 modules
        // per row, the same as VU12 and VU36.
        boardsByBrand.put("Hager", hagerBoxes);
        ArrayList<String> schneiderBoxes = listOf(
                "Resi9 13M (interior, aplicat/îngropat, rigips cu kit, 1 rând, 13 module)",
                "Resi9 26M (interior, aplicat/îngropat, rigips cu kit, 2 rânduri, 26 module)",
                "Resi9 39M (interior, aplicat/îngropat, rigips cu kit, 3 rânduri, 39 module)",
                "Kaedra 24M (exterior/interior umed, aplicat, IP65)"
        );
        // Resi9 rows hold 13 modules (13, 26, 39), while the other brands use rows of 12. The IP65
        // entry gives no row or module count at all.
        boardsByBrand.put("Schneider", schneiderBoxes);
        ArrayList<String> gewissBoxes = listOf(
                "GW40001 (interior, aplicat/îngropat, rigips posibil, 1 rând, 12 module)",
                "GW40003 (interior, aplicat/îngropat, rigips posibil, 2 rânduri, 24 module)",
                "GW40005 (interior, aplicat/îngropat, rigips posibil, 3 rânduri, 36 module)",
                "GW40108 (exterior/interior umed, aplicat, IP65)"
        );
        boardsByBrand.put("Gewiss", gewissBoxes);
        ArrayList<String> legrandBoxes = listOf(
                "Nedbox 12M (interior, aplicat/îngropat, rigips cu kit, 1 rând, 12 module)",
                "Nedbox 24M (interior, aplicat/îngropat, rigips cu kit, 2 rânduri, 24 module)",
                "Practibox 36M (interior, îngropat, rigips cu kit, 3 rânduri, 36 module)",
                "Plexo 24M (exterior/interior umed, aplicat, IP65)"
        );
        boardsByBrand.put("Legrand", legrandBoxes);

        // Tablouri multimedia
        ArrayList<String> hagerMultiMediaBoxes = listOf(
                "Volta Multimedia VH36 (interior, îngropat, rigips/zidărie, 3 rânduri)",
                "Volta Multimedia VU36 (interior, îngropat, rigips/zidărie, 3 rânduri)",
                "Volta Multimedia VA36 (interior, aplicat, 3 rânduri)"
        );
        // Multimedia boards go into extraMap under the same brand keys as boardsByBrand, so one
        // brand string finds both a brand's regular and its multimedia boards.
        extraMap.put("Hager", hagerMultiMediaBoxes);
        ArrayList<String> schneiderMultiMediaBoxes = listOf(
                "Resi9 Connect Communication 13M (interior, aplicat/îngropat, 1 rând)",
                "Resi9 Connect Communication 18M (interior, aplicat/îngropat, 1 rând)"
        );
        extraMap.put("Schneider", schneiderMultiMediaBoxes);
        ArrayList<String> gewissMultiMediaBoxes = listOf(
                "Multimedia Enclosure 36M (interior, aplicat/îngropat, rigips posibil)",
                "Multimedia Enclosure 48M (interior, aplicat/îngropat, rigips posibil)",
                "Multimedia Enclosure 54M (interior, aplicat/îngropat, rigips posibil)"
        );
        extraMap.put("Gewiss", gewissMultiMediaBoxes);
        ArrayList<String> legrandMultiMediaBoxes = listOf(
                "Coffret Communication Full Media 13M (interior, aplicat/îngropat)",
                "Coffret Communication Full Media 18M (interior, aplicat/îngropat)",
                "Drivia Communication 13M (interior, aplicat/îngropat)"

        );
        extraMap.put("Legrand", legrandMultiMediaBoxes);

        // Conductoare
        e0_2.a(selectedItems,
                "H05V-U 1.0 mm² (plin, circuite semnal/comandă)",
                "H05V-U 1.5 mm² (plin, iluminat interior)",
                "H05V-U 2.5 mm² (plin, prize uz general)",
                "H07V-U 1.5 mm² (plin, iluminat în tub/conductă)");
        // Conductor entries are passed to e0_2.a in groups of four together with selectedItems.
        // Only the last two cable entries below are added with a direct add call.
        e0_2.a(selectedItems,
                "H07V-U 2.5 mm² (plin, prize în tub/conductă)",
                "H07V-U 4 mm² (plin, consumatori putere medie)",
                "H07V-U 6 mm² (plin, alimentare consumatori mari)",
                "H07V-K 1.5 mm² (litat, iluminat în tub/conductă)");
        e0_2.a(selectedItems,
                "H07V-K 2.5 mm² (litat, prize în tub/conductă)",
                "H07V-K 4 mm² (litat, consumatori putere medie)",
                "H07V-K 6 mm² (litat, alimentare consumatori mari)",
                "NYM 3×1.5 (plin, iluminat fix)");
        e0_2.a(selectedItems,
                "NYM 3×2.5 (plin, prize fixe)",
                "NYM 5×2.5 (plin, circuite trifazate)",
                "H05VV-F 2×0.75 (litat, corpuri iluminat/aparate mici)",
                "H05VV-F 3×0.75 (litat, aparate casnice ușoare)");
        e0_2.a(selectedItems,
                "Cablu 5x0,75mm (litat, comenzi/automatizări)",
                "H05VV-F 3×1.0 (litat, alimentare aparate)",
                "H07RN-F 2.5 mm² (litat, exterior/medii dificile)",
                "H07RN-F 4 mm² (litat, exterior utilaje/consumatori)");
        e0_2.a(selectedItems,
                "H07RN-F 6 mm² (litat, exterior putere mare)",
                "NYY 3×10 (plin, alimentare principală)",
                "NYY 3×16 (plin, branșament/coloană)",
                "NYY 3×25 (plin, alimentare principală putere mare)");
        // These two entries go straight onto selectedItems with add, after all the grouped calls.
        selectedItems.add("Cablu TV (coaxial, semnal TV)");
        selectedItems.add("Cablu date (UTP/FTP, rețea internet)");

        // Doze derivație
        junctionBoxes.add("Doză derivație 80x80x40 (interior, îngropat)");
        // The first junction box was added directly and the rest go through e0_2.a in groups of
        // four. The 100x100x50 size appears twice, once flush and once surface IP55, and only the
        // parenthesised suffix tells the two strings apart.
        e0_2.a(junctionBoxes,
                "Doză derivație 100x100x50 (interior, îngropat)",
                "Doză derivație 120x100x50 (interior, îngropat)",
                "Doză derivație 65x65x40 (interior/exterior, aplicat, IP55)",
                "Doză derivație 80x80x50 (interior/exterior, aplicat, IP55)");
        e0_2.a(junctionBoxes,
                "Doză derivație 100x100x50 (interior/exterior, aplicat, IP55)",
                "Doză derivație 150x110x70 (interior/exterior, aplicat, IP55/IP65)",
                "Doză derivație 190x140x70 (interior/exterior, aplicat, IP55/IP65)",
                "Doză derivație 240x190x90 (interior/exterior, aplicat, IP55/IP65)");

        // Copex / tuburi / canale cablu
        e0_2.a(conduits,
                "Copex 13mm (șapă, îngropat)",
                "Copex 16mm (șapă, îngropat)",
                "Copex 20mm (șapă, îngropat)",
                "Copex 25mm (șapă, îngropat)");
        // The Copex sizes run from 13 to 50mm. This group then continues into the rigid PVC tubes,
        // which go from 16 to 63mm.
        e0_2.a(conduits,
                "Copex 32mm (șapă, îngropat)",
                "Copex 40mm (șapă, îngropat)",
                "Copex 50mm (șapă, îngropat)",
                "Tub PVC rigid 16mm (aplicat, exterior)");
        e0_2.a(conduits,
                "Tub PVC rigid 20mm (aplicat, exterior)",
                "Tub PVC rigid 25mm (aplicat, exterior)",
                "Tub PVC rigid 32mm (aplicat, exterior)",
                "Tub PVC rigid 40mm (aplicat, exterior)");
        e0_2.a(conduits,
                "Tub PVC rigid 50mm (aplicat, exterior)",
                "Tub PVC rigid 63mm (aplicat, exterior)",
                "Canal cablu 40x25 (aplicat)",
                "Canal cablu 60x40 (aplicat)");

        // Accesorii
        e0_2.a(accessories,
                "Bandă izolatoare PVC 19mm x 20m (buc)",
                "Tub termocontractabil set 2:1 (set)",
                "Conector levier 2 poli (tip 221) (buc)",
                "Conector levier 3 poli (tip 221) (buc)");
        // Accessories follow the same grouped call pattern. Items such as the busbar combs and
        // their terminal caps come in 1P to 4P steps, each as its own string.
        e0_2.a(accessories,
                "Conector levier 5 poli (tip 221) (buc)",
                "Bornă trecere 2.5mm² pe șină DIN (buc)",
                "Bornă trecere 4mm² pe șină DIN (buc)",
                "Bornă trecere 6mm² pe șină DIN (buc)");
        e0_2.a(accessories,
                "Etichete identificare conductori/circuite (set)",
                "Bride nylon 100mm (buc)",
                "Bride nylon 200mm (buc)",
                "Bride nylon 300mm (buc)");
        e0_2.a(accessories,
                "Cleme fixare tub/conductor 16mm (buc)",
                "Cleme fixare tub/conductor 20mm (buc)",
                "Cleme fixare tub/conductor 25mm (buc)",
                "Diblu nylon 6x40 (buc)");
        e0_2.a(accessories,
                "Diblu nylon 8x60 (buc)",
                "Șurub autofiletant 3.5x25 (buc)",
                "Șurub autofiletant 4.2x32 (buc)",
                "Gips electric / ipsos montaj (kg)");
        e0_2.a(accessories,
                "Silicon / mastic etanșare (tub)",
                "Presetupă M16 IP68 (buc)",
                "Presetupă M20 IP68 (buc)",
                "Presetupă M25 IP68 (buc)");
        e0_2.a(accessories,
                "Bară nul (N) 12 poziții (buc)",
                "Bară nul (N) 24 poziții (buc)",
                "Bară împământare (PE) 12 poziții (buc)",
                "Bară împământare (PE) 24 poziții (buc)");
        e0_2.a(accessories,
                "Bloc distribuție L/N 100A (buc)",
                "Bloc distribuție L/N 125A (buc)",
                "Bloc distribuție L/N 160A (buc)",
                "Busbar pieptene 1P (buc)");
        e0_2.a(accessories,
                "Busbar pieptene 2P (buc)",
                "Busbar pieptene 3P (buc)",
                "Busbar pieptene 4P (buc)",
                "Capace terminale busbar 1P (set)");
        e0_2.a(accessories,
                "Capace terminale busbar 2P (set)",
                "Capace terminale busbar 3P (set)",
                "Capace terminale busbar 4P (set)",
                "Protecție busbar (buc)");
        e0_2.a(accessories,
                "Separator fază busbar (buc)",
                "Pini terminali (ferule) 0.75-1.5mm² (set)",
                "Pini terminali (ferule) 2.5-6mm² (set)",
                "Pini terminali dubli (twin ferule) (set)");
        e0_2.a(accessories,
                "Papuci cablu inel/furcă (set)",
                "SPD tip 2 monofazat (buc)",
                "SPD tip 2 trifazat (buc)",
                "Contact semnalizare pentru SPD (buc)");
        // Added with a direct add after the grouped calls, so it comes last in the code order.
        accessories.add("Etichete tablou + marcaje circuite (set)");

        // Configurații de aparataj pe doze (2M, 3M, 4M, 6M)
        registerItem(new SlotOption("2m_schuko", "2M - 1x Priză Schuko", 2, false, 1, 0, 0, 0, 0, 0));
        // Each SlotOption gets an id whose prefix is the module count, a label, that same count as
        // the third argument, a flag and six counts. In every call here the counts follow the
        // label in the order Schuko, narrow socket, simple switch, return switch, TV, data.
        // Counting a Schuko as two modules and every other device as one gives the module count
        // exactly. For example, 4m_schuko_simplu_revenire passes 1,0,1,1,0,0, which is 2+1+1 = 4.
        registerItem(new SlotOption("2m_simplu_simplu", "2M - 2x Întrerupător simplu", 2, false, 0, 0, 2, 0, 0, 0));
        registerItem(new SlotOption("2m_simplu_revenire", "2M - Simplu + Revenire", 2, false, 0, 0, 1, 1, 0, 0));
        registerItem(new SlotOption("2m_tv_date", "2M - TV + Date", 2, false, 0, 0, 0, 0, 1, 1));
        registerItem(new SlotOption("3m_schuko_simplu", "3M - Schuko + Simplu", 3, false, 1, 0, 1, 0, 0, 0));
        registerItem(new SlotOption("3m_schuko_revenire", "3M - Schuko + Revenire", 3, false, 1, 0, 0, 1, 0, 0));
        // The second count is the narrow socket: 1,1,0,0,0,0 means one Schuko and one narrow
        // socket, 2+1 = 3 modules.
        registerItem(new SlotOption("3m_schuko_ingusta", "3M - Schuko + Priză îngustă", 3, false, 1, 1, 0, 0, 0, 0));
        registerItem(new SlotOption("3m_schuko_tv", "3M - Schuko + TV", 3, false, 1, 0, 0, 0, 1, 0));
        registerItem(new SlotOption("3m_schuko_date", "3M - Schuko + Date", 3, false, 1, 0, 0, 0, 0, 1));
        // This is the only option that passes true. It holds a single simple switch in a 3M box,
        // and under the weighting above it is also the only option whose devices do not fill the
        // box.
        registerItem(new SlotOption("3m_simplu_center", "3M - 1x Întrerupător simplu (centru)", 3, true, 0, 0, 1, 0, 0, 0));
        registerItem(new SlotOption("3m_simplu_simplu_simplu", "3M - 3x Întrerupător simplu", 3, false, 0, 0, 3, 0, 0, 0));
        registerItem(new SlotOption("3m_simplu_simplu_revenire", "3M - 2x Simplu + 1x Revenire", 3, false, 0, 0, 2, 1, 0, 0));
        registerItem(new SlotOption("4m_schuko_schuko", "4M - 2x Priză Schuko", 4, false, 2, 0, 0, 0, 0, 0));
        registerItem(new SlotOption("4m_schuko_simplu_simplu", "4M - Schuko + 2x Simplu", 4, false, 1, 0, 2, 0, 0, 0));
        registerItem(new SlotOption("4m_schuko_simplu_revenire", "4M - Schuko + Simplu + Revenire", 4, false, 1, 0, 1, 1, 0, 0));
        registerItem(new SlotOption("4m_schuko_tv_date", "4M - Schuko + TV + Date", 4, false, 1, 0, 0, 0, 1, 1));
        registerItem(new SlotOption("4m_schuko_tv_ingusta", "4M - Schuko + TV + Îngustă", 4, false, 1, 1, 0, 0, 1, 0));
        registerItem(new SlotOption("4m_simplu4", "4M - 4x Întrerupător simplu", 4, false, 0, 0, 4, 0, 0, 0));
        registerItem(new SlotOption("4m_simplu2_revenire2", "4M - 2x Simplu + 2x Revenire", 4, false, 0, 0, 2, 2, 0, 0));
        // The 6M options follow the same arithmetic. 6m_schuko2_tv_ingusta passes 2,1,0,0,1,0,
        // which is 2+2+1+1 = 6.
        registerItem(new SlotOption("6m_schuko3", "6M - 3x Priză Schuko", 6, false, 3, 0, 0, 0, 0, 0));
        registerItem(new SlotOption("6m_schuko2_tv_ingusta", "6M - 2x Schuko + TV + Îngustă", 6, false, 2, 1, 0, 0, 1, 0));
        registerItem(new SlotOption("6m_schuko2_tv_date", "6M - 2x Schuko + TV + Date", 6, false, 2, 0, 0, 0, 1, 1));
        registerItem(new SlotOption("6m_schuko2_simplu2", "6M - 2x Schuko + 2x Simplu", 6, false, 2, 0, 2, 0, 0, 0));
        registerItem(new SlotOption("6m_schuko_tv_date_simplu2", "6M - Schuko + TV + Date + 2x Simplu", 6, false, 1, 0, 2, 0, 1, 1));
        registerItem(new SlotOption("6m_simplu6", "6M - 6x Întrerupător simplu", 6, false, 0, 0, 6, 0, 0, 0));
        // The last option, with four simple and two return switches, fills six modules with
        // one-module devices only. Every id in these calls is distinct.
        registerItem(new SlotOption("6m_simplu4_revenire2", "6M - 4x Simplu + 2x Revenire", 6, false, 0, 0, 4, 2, 0, 0));
    }
}

/*
 * Accepts names that end in ".json" in any letter case and rejects null names.
 */
package app;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

public final class JsonFileFilter implements FilenameFilter {
    public JsonFileFilter() {
    }

    @Override
    public boolean accept(File dir, String name) {
        return name != null && name.toLowerCase(Locale.US).endsWith(".json");
    }
}

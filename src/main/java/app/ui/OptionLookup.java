package app.ui;

import com.beust.jcommander.ParameterException;

import java.util.Iterator;
import java.util.Map;

public class OptionLookup {
    /**
     * Scans through a map of named keys and finds the given key, exactly or with different case.
     *
     * @param exact  specifies whether the key needs to match with case exactly. Set to false to allow
     *               the key to case differently.
     * @param prefix specifies whether the key needs to match the start of a longer option.
     * @return the <i>first</i> value that matched.
     * @throws ParameterException If the key matches multiple options when using prefix matching
     */
    public static <V> V find(Map<? extends NamedKey, V> map, NamedKey key, boolean exact, boolean prefix) {
        // Prefix matching takes precedence, so here exact only decides whether case must match.
        if (prefix) {
            return findPrefixMatch(map, key, exact);
        }

        if (exact) {
            // Relies on the NamedKey implementation's equals and hashCode, not just on its name.
            return map.get(key);
        }

        // Returns the first case-insensitive match in the map's iteration order; later matches are
        // ignored.
        for (NamedKey s : map.keySet()) {
            if (s.getName().equalsIgnoreCase(key.getName())) {
                return map.get(s);
            }
        }

        return null;
    }

    public static <V> V findPrefixMatch(Map<? extends NamedKey, V> map, NamedKey key, boolean exact) {
        String name = key.getName();

        // Keyed by name, so two keys sharing a name count as one match. For keys "verbose" and
        // "version", "ver" throws and "verb" returns the value of "verbose".
        Map<String, V> matches = MapFactory.create();
        for (NamedKey namedKey : map.keySet()) {
            String keyName = namedKey.getName();
            boolean eq = exact ? keyName.startsWith(name) : keyName.toLowerCase().startsWith(name.toLowerCase());
            if (eq) {
                matches.put(keyName, map.get(namedKey));
            }
        }

        if (matches.size() > 1) {
            throw new ParameterException("Ambiguous option: " + key + " matches " + matches.keySet());
        }

        return matches.size() == 1 ? matches.values().iterator().next() : null;
    }

    public interface NamedKey {
        String getName();
    }

}

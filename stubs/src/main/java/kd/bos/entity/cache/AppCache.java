// Stand-in for the platform: application caches held in memory, with expiry in seconds.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entries live in this JVM's memory, not in the platform's shared cache; an expired entry is
 * removed only when it is read.
 */
public class AppCache implements IAppCache {
    private static final Map<String, AppCache> CACHES = new ConcurrentHashMap<>();
    private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

    public static IAppCache get(String name) {
        return CACHES.computeIfAbsent(name, n -> new AppCache());
    }

    @Override
    public void put(String key, Object value) {
        entries.put(key, new Object[] { value, Long.MAX_VALUE });
    }

    @Override
    public void put(String key, Object value, int timeout) {
        entries.put(key, new Object[] { value, System.currentTimeMillis() + timeout * 1000L });
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        Object[] entry = entries.get(key);
        if (entry != null && (Long) entry[1] < System.currentTimeMillis()) {
            entries.remove(key);
            entry = null;
        }
        return entry == null ? null : type.cast(entry[0]);
    }

    @Override
    public void remove(String key) {
        entries.remove(key);
    }
}

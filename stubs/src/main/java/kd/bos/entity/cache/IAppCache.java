// Stand-in for the platform: a named application cache.
package kd.bos.entity.cache;

public interface IAppCache {
    void put(String key, Object value);

    /** Kept for the given seconds. */
    void put(String key, Object value, int timeout);

    <T> T get(String key, Class<T> type);

    void remove(String key);
}

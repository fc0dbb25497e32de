/*
 * A generic supplier; Logger and FileSink call get() each time they need the current config, so a
 * new value can be returned per call.
 */
package app.util;

/**
 * 作用提供数据的get接口，用于提供数据
 */
public interface Provider<T> {
    T get();
}

package model;

/**
 * Something that carries a version number.
 */
public interface Versioned {

    long getVersion();
}

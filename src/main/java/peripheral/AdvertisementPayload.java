/*
 * A plain holder with one public, mutable string field and no behaviour of its own.
 */
package peripheral;

/**
 * One advertising-data record; value is null while the data holds none.
 */
public final class AdvertisementPayload {
    public String value;
}

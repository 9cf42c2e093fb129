package license;

/**
 * Defines the products for which the library offers features.
 */
public enum Product {

    /**
     * Identifier for the photo editor product.
     */
    PESDK("pesdk"),

    /**
     * Identifier for the video editor product.
     */
    VESDK("vesdk");

    String identifier;

    Product(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Matching ignores case. Null or unknown identifiers return null rather than throwing, so
     * callers must handle a null product.
     */
    public static Product fromIdentifier(String identifier) {
        if (identifier != null) {
            identifier = identifier.toLowerCase();
        }

        for (Product product : Product.values()) {
            if (product.identifier.equals(identifier)) {
                return product;
            }
        }

        return null;
    }
}

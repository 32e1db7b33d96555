// Stand-in for the app's API server (issue 'Services'): the check a paid purchase must pass
// before the server records it. The real server asks the store (Google Play) whether the
// transaction and purchase token are genuine; that store cannot be reached here, so the
// server's default verifier answers "not verified" and no paid product is ever recorded.
package server;

/**
 * Implementations receive the product id, transaction id and purchase token and answer with a
 * single boolean.
 */
public interface StoreVerifier {

    /** True only when the store confirms this paid transaction for this product. */
    boolean verify(long productId, String transactionId, String purchaseToken);

    /** No store here: nothing is verified. */
    StoreVerifier NONE = new StoreVerifier() {
        @Override
        public boolean verify(long productId, String transactionId, String purchaseToken) {
            return false;
        }
    };
}

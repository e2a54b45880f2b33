// Stand-in for the app store's in-app billing, which the project cannot reach. The service always
// answers, and every purchase comes back unpaid: nothing is bought or credited. Only a test's own
// call to setPaid(true) lets later purchases go through; each is then reported to the listener.
package billing;

public class IapManager {
    public interface PurchaseListener {
        void onPurchased(String sku);
    }

    private final PurchaseListener listener;
    private boolean paid;
    private boolean adFree;

    public IapManager(PurchaseListener listener) {
        this.listener = listener;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void purchase(String sku) {
        if (paid) {
            adFree = true;
            listener.onPurchased(sku);
        }
    }

    public boolean isAvailable() {
        return true;
    }

    public boolean isAdFree() {
        return adFree;
    }
}

package ApiCallbacks;

import org.json.JSONObject;

/** Told when a transaction type is checked or unchecked in a filter list. */
public interface TransactionSelectionListener {

    void onTransactionSelected(JSONObject item);

    void onTransactionRemoved(JSONObject item);
}

/*
 * Delivery modes; ImportStores maps code 0, code 1, and any other code.
 */
package rensavio.Store.Manager;

public enum SettingsDelivery {
    ToDeliver,
    TakeAway,
    ToDeliverOrTakeAway
}

/*
 * Three choices for whether a delivery fee is charged.
 */
package rensavio.Store.Manager;

public enum SettingsDeliveryFeeCondition {
    AlwaysFree,
    FreeWithMinOrder,
    AlwaysPaying
}

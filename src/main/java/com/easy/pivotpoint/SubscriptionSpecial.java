package com.easy.pivotpoint;

/**
 * The special-offer screen: the subscription screen under its own name.
 */
public class SubscriptionSpecial extends Subscription {
}

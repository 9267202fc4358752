package com.tallanor.helpeach.model;

/**
 * One order of the trading hall; the same row as a nearby order.
 */
public class TransactOrderLists extends HelpOrders {
}

package com.tallanor.helpeach.model;

/**
 * One order the user published or responded to; the same row as a nearby order.
 */
public class PublishHistory extends HelpOrders {
}

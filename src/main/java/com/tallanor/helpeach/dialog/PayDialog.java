package com.tallanor.helpeach.dialog;

/**
 * The payment choice (offline or online) for an order or a question: the amount as the message
 * and one button per way to pay, each running the listener given to init.
 */
public class PayDialog extends CustomDialog {
}

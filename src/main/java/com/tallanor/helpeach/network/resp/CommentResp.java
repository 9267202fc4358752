/*
 * Empty class with no fields, methods or superclass; it holds nothing.
 */
package com.tallanor.helpeach.network.resp;

public class CommentResp {
}

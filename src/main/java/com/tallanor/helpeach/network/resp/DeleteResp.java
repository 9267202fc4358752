/*
 * Adds no fields; success is judged by BaseResp's isSuccess alone.
 */
package com.tallanor.helpeach.network.resp;

public class DeleteResp extends BaseResp {
}

/*
 * Callbacks for one upload tied to a ChatMessage: start, progress, an error message, or completion
 * with the reply JSON.
 */
package com.tallanor.helpeach.network.upload;

import com.tallanor.helpeach.database.model.ChatMessage;

public interface IUploadListener {
	void onPreExecute();
	void onProgress(int progress,  ChatMessage chatMessage);
	void onError(String msg,  ChatMessage chatMessage);
	void onComplete(String json,   ChatMessage chatMessage);
}

package com.tallanor.helpeach.network.upload;

import com.tallanor.helpeach.database.model.ChatMessage;
import com.tallanor.helpeach.network.Apis;

import java.io.File;

/**
 * Uploads the picture or voice file of one chat message to the chat file server (part "file").
 * uploadFile blocks; the listener is called on the uploading thread with the message.
 */
public class ChatFileUpload {

    private final IUploadListener listener;
    private final ChatMessage chatMessage;

    /**
     * Use one instance per message, because the message is fixed at construction.
     */
    public ChatFileUpload(IUploadListener listener, ChatMessage chatMessage) {
        this.listener = listener;
        this.chatMessage = chatMessage;
    }

    /**
     * Every callback except onPreExecute passes the message back, so one listener can serve
     * several uploads and still tell them apart.
     */
    public void uploadFile(File file) {
        ImageUpload.upload(Apis.CHAT_UPLOAD, "file", file, new ImageUpload.IImageUploadListener() {
            @Override
            public void onPreExecute() {
                listener.onPreExecute();
            }

            @Override
            public void onProgress(int progress) {
                listener.onProgress(progress, chatMessage);
            }

            @Override
            public void onComplete(String json) {
                listener.onComplete(json, chatMessage);
            }

            @Override
            public void onError(String msg) {
                listener.onError(msg, chatMessage);
            }
        });
    }
}

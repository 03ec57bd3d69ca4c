package com.draronor.arabmenphotosuit.vq1.fileUtil;

/**
 * Updates the media store after a folder rename, on its own thread. It starts when constructed.
 */
public class FBRenameThread extends Thread {
    private final String from;
    private final String to;
    private final MediaStoreHelper helper;

    public FBRenameThread(String from, String to, MediaStoreHelper helper) {
        this.from = from;
        this.to = to;
        this.helper = helper;
        start();
    }

    @Override
    public void run() {
        try {
            helper.renameFolder(from, to);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Runs a resource update as a state machine that the caller polls. begin() stores the URL and file
 * list. Repeated advance() calls start a UrlSizeChecker and wait for the total size. When the size
 * rounds to at least 1.0 MB, a Loader dialog asks for confirmation. A ResourceDownloader then
 * fetches the files. advance() returns 0 while work is pending, 1 on success, -1 when declined and
 * -2 when cancelled, and throws UpdateException on failure. Every terminal result returns the
 * state to 0. cancel() stops the active stage at once, except during download, where advance()
 * later reports the downloader's outcome.
 */
package app.update;

import app.duel.Loader;

import java.io.IOException;

class UpdateTask
{
    // 0 idle, 1 begun, 2 checking sizes, 3 awaiting confirmation, 4 downloading
    private int state = 0;
    private String url;
    private String[] files;
    /**
     * Stays -1 until the size check reports a total.
     */
    private int size;

    private UrlSizeChecker checker;
    private Loader confirmDialog;
    private ResourceDownloader downloader;

    private String currentUrl;
    /**
     * -1 after reset(), 0 after begin(), then the downloader's percent.
     */
    private int progress;

    public UpdateTask() {}

    public void reset()
    {
        this.state = 0;
        this.url = null;
        this.files = null;
        this.size = -1;
        this.checker = null;
        this.confirmDialog = null;
        this.downloader = null;
        this.currentUrl = null;
        this.progress = -1;
    }

    public void begin( String url, String[] files )
    {
        // A repeated begin() while already begun is ignored; begin() in any later stage throws.
        if ( this.state == 1 ) return;
        if ( this.state != 0 ) throw new IllegalStateException();
        this.state = 1;
        this.url = url;
        this.files = files;
        size = -1;
        currentUrl = null;
        progress = 0;
    }

    /**
     * One call can pass through several stages: from state 1 it starts the checker and then polls
     * it in the same call.
     */
    public int advance() throws UpdateException
    {
        IOException ioex;
        if ( this.state == 0 ) throw new UnsupportedOperationException();
        if ( this.state == 1 ) {
            this.checker = new UrlSizeChecker( this.url, this.files );
            this.checker.start();
            this.state = 2;
        }
        if ( this.state == 2 ) {
            this.currentUrl = this.checker.getCurrentUrl();
            if ( this.checker.isDone() == false ) return 0;
            // Keeps the URL the checker was last on, so a failure can name it.
            String failedUrl = this.currentUrl;
            this.currentUrl = null;
            ioex = this.checker.getError();
            int size = this.checker.getTotalSize();
            this.checker = null;
            if ( ioex != null ) {
                this.state = 0;
                throw new UpdateException( false, failedUrl, ioex.getMessage() );
            }
            this.size = size;
            // Integer division truncates to tenths of a MB. For example, 1,572,864 bytes gives 15,
            // so 1.5 MB and a dialog. 1,000,000 bytes gives 9, so 0.9 MB and a download without
            // asking.
            float sizeMB = Math.round( size * 10L / (1024 * 1024) ) / 10.0f;
            if ( sizeMB < 1.0f ) {
                this.downloader = new ResourceDownloader( this.url, this.files, size, app.control.GameAssets.dataDir );
                this.downloader.start();
                this.state = 4;
            } else {
                String s = "需要更新资源文件(" + sizeMB + "MB)，是否下载？";
                this.confirmDialog = app.control.GameAssets.game.createLoader( s );
                this.state = 3;
            }
        }
        if ( this.state == 3 ) {
            // The dialog is polled until closed; a result other than confirmed counts as declined
            // and yields -1.
            if ( this.confirmDialog.isShowing() ) return 0;
            if ( this.confirmDialog.isConfirmed() == false ) {
                this.confirmDialog.dismiss();
                this.confirmDialog = null;
                this.state = 0;
                return -1;
            }
            this.confirmDialog.dismiss();
            this.confirmDialog = null;
            this.downloader = new ResourceDownloader( this.url, this.files, this.size, app.control.GameAssets.dataDir );
            this.downloader.start();
            this.state = 4;
        }
        // Only state 4 can reach this point.
        if ( this.state != 4 ) throw new Error();
        this.currentUrl = this.downloader.getCurrentUrl();
        this.progress = this.downloader.getProgress();
        if ( this.downloader.isDone() == false ) return 0;
        // The last URL the downloader posted is taken as the one that failed.
        String failedUrl = this.currentUrl;
        this.currentUrl = null;
        boolean cancelled = this.downloader.isCancelled();
        ioex = this.downloader.getError();
        this.downloader = null;
        if ( ioex != null ) {
            this.state = 0;
            throw new UpdateException( true, failedUrl, ioex.getMessage() );
        }
        this.currentUrl = null;
        this.state = 0;
        // -2 reports a cancelled download and 1 a completed one.
        return cancelled ? -2 : 1;
    }

    public int getProgress()
    {
        return this.progress;
    }

    public int getState()
    {
        return this.state;
    }

    /**
     * Does nothing in state 0. In state 4 it keeps the state and the downloader, so advance()
     * still collects the result.
     */
    public void cancel()
    {
        switch( this.state ) {
            case 1:
                this.state = 0;
                break;
            case 2:
                this.checker.cancel();
                this.checker = null;
                this.currentUrl = null;
                this.state = 0;
                break;
            case 3:
                this.confirmDialog.dismiss();
                this.confirmDialog = null;
                this.state = 0;
                break;
            case 4:
                this.downloader.cancel();
                break;
        }
    }

    /**
     * fromDownload tells a download failure from a size-check failure; failedUrl is null if no URL
     * had been posted yet.
     */
    public static class UpdateException extends IOException
    {
        public final boolean fromDownload;
        public final String failedUrl;

        public UpdateException( boolean fromDownload, String failedUrl, String msg )
        {
            super( msg );
            this.fromDownload = fromDownload;
            this.failedUrl = failedUrl;
        }
    }
}

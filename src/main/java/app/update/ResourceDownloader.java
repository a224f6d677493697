/*
 * Downloads a list of files from a base URL into a target directory on a background thread. Each
 * file is written to a randomly named .tmp file, renamed to its final name, and gunzipped if its
 * name ends in .gzip. The outward state (progress, current URL, error, done and cancelled flags)
 * is only written inside runnables passed to UiThread.post. Cancellation is shared through the
 * lock: cancel() sets a flag and closes the active stream, and the worker checks the flag between
 * files and between reads. A run ends with done set together with cancelled, with error, or with
 * progress 100.
 */
package app.update;

import engine.runtime.core.thread.UiThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

class ResourceDownloader extends Thread
{
    public final String baseUrl;
    public final String[] fileNames;
    /**
     * Expected combined byte count of all files, used as the divisor for the percent, so it must
     * be nonzero once any data is read.
     */
    public final int totalBytes;
    public final File targetDir;

    /**
     * Guards cancelRequested and stream, which the worker thread and cancel() callers share.
     */
    private Object lock = new Object();
    private boolean cancelRequested = false;
    /**
     * Accumulates across every file of the run, so the percent reflects the whole batch; only the
     * worker thread touches this and lastPercent.
     */
    private int bytesRead = 0;
    private int lastPercent = 0;
    /**
     * The input stream currently being read, published so cancel() can close it and unblock a
     * read.
     */
    private InputStream stream;

    public ResourceDownloader( String baseUrl, String[] fileNames, int totalBytes, File targetDir )
    {
        this.baseUrl = baseUrl.endsWith( "/" ) ? baseUrl : ( baseUrl + '/' );
        this.fileNames = fileNames;
        this.totalBytes = totalBytes;
        this.targetDir = targetDir;
    }

    /**
     * Returns true once the whole body is copied and false if cancellation is seen; I/O failures
     * propagate as IOException, and any unfinished target file is deleted.
     */
    private boolean downloadFile( final String urlStr , File targetFile ) throws IOException
    {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        boolean completed = false;
        try
        {
            HttpURLConnection conn = (HttpURLConnection)new URL( urlStr ).openConnection();
            conn.setConnectTimeout( 10000 );
            conn.setReadTimeout( 15000 );
            inputStream = conn.getInputStream();
            // Checking the flag and publishing the stream under one lock means either cancel()
            // sees this stream and closes it, or this code sees the flag and stops.
            synchronized( lock )
            {
                if ( cancelRequested ) {
                    stream = null;
                    return false;
                }
                stream = inputStream;
            }
            outputStream = new FileOutputStream( targetFile );
            byte[] buf = new byte[4096];
            while( true )
            {
                // a cancelled download leaves no partial file behind: the finally below closes
                // and deletes it
                if ( isCancelRequested() ) return false;
                int len = inputStream.read( buf );
                if ( len < 0 ) break;
                outputStream.write( buf, 0, len );
                bytesRead += len;
                // Example: 1,500,000 of 2,000,000 bytes gives 75; the cap at 99 means 100 is only
                // posted by run() after every file has finished.
                int percent = Math.min( 99, (int)( (long)bytesRead * 100 / totalBytes ) );
                // Posting only when the whole percent changes avoids one UI post per 4 KB buffer.
                if ( lastPercent != percent ) {
                    lastPercent = percent;
                    UiThread.post( new Runnable(){
                        public void run() {
                            progress = percent;
                        }
                    } );
                }
            }
            completed = true;
            return true;
        } finally {
            // Clearing the reference first means a later cancel() will not close this stream,
            // which is about to be closed here.
            synchronized( lock ) {
                stream = null;
            }
            if ( inputStream != null ) {
                // Close errors on the input are ignored. A close error on the output propagates,
                // but the inner finally still deletes the file.
                try { inputStream.close(); } catch ( IOException e ) {}
                inputStream = null;
            }
            if ( outputStream != null ) {
                try { outputStream.close(); } finally {
                    outputStream = null;
                    // a cancelled or interrupted download leaves no partial file behind
                    if ( completed == false ) targetFile.delete();
                }
            }
        }
    }

    /**
     * Resolves a name under targetDir and throws if its canonical path lands outside, as with
     * "../x". The separator is appended so that a sibling such as "/data/resX" does not match the
     * base "/data/res" as a plain prefix.
     */
    private File fileInTargetDir( final String name ) throws IOException
    {
        File file = new File( targetDir, name );
        String base = targetDir.getCanonicalPath();
        if ( base.endsWith( File.separator ) == false ) base += File.separator;
        if ( file.getCanonicalPath().startsWith( base ) == false ) {
            throw new IOException( name + " is outside " + targetDir );
        }
        return file;
    }

    private boolean isCancelRequested()
    {
        synchronized( lock ) {
            return cancelRequested;
        }
    }

    /**
     * These fields are assigned only inside posted runnables, so the getters below reflect the
     * last state delivered to the UI thread.
     */
    private int progress = 0;
    private String currentUrl = null;
    private IOException error = null;
    private boolean done = false;
    private boolean cancelled = false;

    public String getCurrentUrl() {
        return this.currentUrl;
    }

    public IOException getError() {
        return this.error;
    }

    public int getProgress() {
        return this.progress;
    }

    public boolean isDone() {
        return this.done;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * Idempotent: only the first call sets the flag and closes the stream.
     */
    public void cancel()
    {
        synchronized( lock ) {
            if ( cancelRequested ) return;
            cancelRequested = true;
            // closing the stream unblocks a pending read
            if ( stream != null ) {
                try {
                    stream.close();
                } catch ( IOException e ) {}
            }
        }
    }

    @Override
    public void run()
    {
        // Supplies a 0–9999 suffix so the temporary name differs from the final name.
        Random random = new Random();
        try {
            for ( String fileName : fileNames ) {
                // Cancellation is checked before each file, so a cancel between files stops the
                // run without opening another connection.
                if ( isCancelRequested() ) {
                    UiThread.post( new Runnable(){
                        public void run() {
                            cancelled = true;
                            done = true;
                        }
                    } );
                    return;
                }
                final String url = baseUrl + app.util.StringCodec.encodePath( fileName );
                UiThread.post( new Runnable(){
                    public void run(){
                        currentUrl = url;
                    }
                } );
                File targetFile = fileInTargetDir( fileName );
                // Existing files are never overwritten; the run fails with an error instead.
                if ( targetFile.exists() ) throw new IOException( targetFile + " exists" );
                File tmpFile = fileInTargetDir( fileName + '_' + random.nextInt( 10000 ) + ".tmp" );
                // A false result means cancellation was observed mid-file, and the temporary file
                // has already been deleted.
                if ( downloadFile( url, tmpFile ) == false ) {
                    UiThread.post( new Runnable() {
                        public void run() {
                            cancelled = true;
                            done = true;
                        }
                    } );
                    return;
                }
                if ( tmpFile.renameTo( targetFile ) == false ) {
                    throw new IOException( "rename " + tmpFile + " failed" );
                }
                // Strips the five-character suffix: "a.dat.gzip" becomes "a.dat". The compressed
                // file is removed after extraction.
                if ( fileName.endsWith( ".gzip" ) || fileName.endsWith( ".GZIP" ) ) {
                    String outputFileName = fileName.substring( 0, fileName.length() - 5 );
                    app.util.GzipFiles.gunzipFile( targetFile, fileInTargetDir( outputFileName ) );
                    if ( targetFile.delete() == false ) {
                        throw new IOException( "delete " + targetFile + " failed" );
                    }
                }
            }
            UiThread.post( new Runnable(){
                public void run() {
                    progress = 100;
                    currentUrl = null;
                    done = true;
                }
            } );
        } catch( final IOException ex ) {
            // After cancel() closes the stream, the pending read usually throws. A cancel request
            // therefore turns any IOException into a cancelled outcome rather than an error.
            if ( isCancelRequested() ) {
                UiThread.post( new Runnable() {
                            public void run() {
                                cancelled = true;
                                done = true;
                            }
                } );
            } else {
                UiThread.post( new Runnable() {
                            public void run() {
                                error = ex;
                                done = true;
                            }
                } );
            }
        }
    }

}

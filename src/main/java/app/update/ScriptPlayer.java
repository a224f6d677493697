package app.update;

import app.bitmap.MethodSpec;
import app.command.CommandParser;
import app.control.MapView;
import app.control.MessageFilter;
import app.control.SceneContext;
import app.net.http.LogReader;

import java.io.IOException;
import java.util.Map;

/**
 * Plays a recorded game (a ".log", or a ".clog" with LZW) into a scene, on the stage as the group
 * that holds it. The record holds the lines a connection reads (README, "Line format"): "scene"
 * lines, the scene's notes, and "time" lines that hold the lines after them until the clock,
 * which update advances, reaches that many seconds.
 */
public class ScriptPlayer extends com.badlogic.gdx.scenes.scene2d.ui.h
{
    public interface ScriptListener
    {
        void onReply(String message);

        void onIoError(IOException e);

        void onScriptError(String className, Exception e);

        void onError(Exception e);

        void onEntityEvent(MapView view, String className);
    }

    private final LogReader reader;
    private final Map<String, Class> classRegistry;
    private final SceneContext context;
    private final ScriptListener listener;
    private MapView scene;
    private String sceneType;
    private float clock = 0;
    private float dueTime = 0;
    private boolean ended = false;

    public ScriptPlayer( String path, Map<String, Class> classRegistry, SceneContext context, ScriptListener listener )
            throws IOException
    {
        d( false );
        e( true );
        a( b.a.a.q.a.i.childrenOnly );
        this.reader = new LogReader( path );
        this.classRegistry = classRegistry;
        this.context = context;
        this.listener = listener;
    }

    public MapView getScene()
    {
        return this.scene;
    }

    /**
     * Plays the lines that are due after dt more seconds, then runs the scene's tick. Reading
     * stops at the end of the record and after the first error.
     */
    public void update( float dt )
    {
        this.clock += dt;
        try {
            while ( !this.ended && this.clock >= this.dueTime ) {
                String line = this.reader.readLine();
                if ( line == null ) {
                    stop();
                } else if ( line.length() == 0 ) {
                    break;
                } else {
                    playLine( line.substring( 0, line.length() - 2 ) );
                }
            }
        } catch ( IOException e ) {
            stop();
            this.listener.onIoError( e );
        }
        if ( this.scene != null ) this.scene.tick( dt );
    }

    public void dispose()
    {
        stop();
        closeScene();
    }

    private void closeScene()
    {
        if ( this.scene == null ) return;
        this.scene.stopScrolling();
        c( this.scene );
        this.scene = null;
    }

    private void stop()
    {
        this.ended = true;
        this.reader.close();
    }

    private void playLine( String line )
    {
        CommandParser parser = new CommandParser( line );
        try {
            String type = parser.parseText();
            if ( "time".equals( type ) ) {
                this.dueTime = parser.parseFloat();
                return;
            }
            if ( !"scene".equals( type ) && this.scene == null ) throw new IllegalStateException( "no scene for: " + line );
            try {
                if ( "scene".equals( type ) ) {
                    int index = parser.parseInt();
                    MethodSpec spec = parser.parseCommand();
                    closeScene();
                    this.sceneType = spec.getName();
                    MapView view = GameConnection.createScene( this.classRegistry, spec );
                    view.init( index, network, this.context, sceneListener );
                    b( view );
                    this.scene = view;
                } else {
                    this.scene.handleNote( line );
                }
            } catch ( Exception e ) {
                stop();
                this.listener.onScriptError( this.sceneType, e );
            }
        } catch ( Exception e ) {
            stop();
            this.listener.onError( e );
        }
    }

    /**
     * A replay sends nothing: the scene's commands are dropped.
     */
    private final MessageFilter network = new MessageFilter() {
        @Override
        public boolean handle( MethodSpec method )
        {
            return false;
        }

        @Override
        public boolean handleNamed( String name, MethodSpec method )
        {
            return false;
        }
    };

    private final MapView.ScriptListener sceneListener = new MapView.ScriptListener() {
        @Override
        public void onMasterNamed( String name )
        {
            listener.onEntityEvent( scene, name );
        }

        /**
         * A replay's game over shows its caption only.
         */
        @Override
        public void onFreeze( String caption, String script, float x1, float y1, String extra )
        {
            listener.onReply( caption );
        }

        @Override
        public void onEvent( String event )
        {
            listener.onEntityEvent( scene, event );
        }
    };
}

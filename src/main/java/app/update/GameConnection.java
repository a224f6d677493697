package app.update;

import app.bitmap.MethodSpec;
import app.command.CommandParser;
import app.command.ReflectionHelper;
import app.control.MapView;
import app.control.MessageFilter;
import app.control.SceneContext;
import app.net.http.HttpLogSession;

import java.io.IOException;
import java.util.Map;

/**
 * The session with the game's server, on the stage as the group that holds the current scene.
 * Each line the server sends is one message (README, "Line format"): session messages go to the
 * ConnectionListener, "scene" builds the scene it names, and every other line is a note for the
 * scene. The scene's commands go back as lines.
 */
public class GameConnection extends com.badlogic.gdx.scenes.scene2d.ui.h
{
    public interface ConnectionListener
    {
        void onLog(String message, String json);

        void onErrorMessage(String code, String arg);

        void onUpgradeUrl(String url);

        void onReplayRequested(String path);

        void onOverlayShown(String message, String script, float totalSeconds, float elapsedSeconds, String replayPath);

        void onProgress(int advance);

        void onSceneLoaded(MapView view);

        void onEntityEvent(MapView view, String className);

        void onScriptError(String className, Exception e);

        void onDisconnected(String message, String json);

        void onResourcesNeeded(String url, String[] list);

        void onReconnectPending();

        void onRestart();

        void onConnectionLost(boolean badResponse, IOException e);

        void onError(Exception e);

        void onReplayClosed();
    }

    /** The request path of the session on the game's server. */
    static final String PATH = "/game";

    // 0 online, 1 connecting, 2 paused (network lost), 3 connect failed, 4 refused, 5 exited,
    // 6 need login, 7 need upgrade, 8 need resources, 9 error
    private int state = 1;
    private boolean connectedOnce = false;
    private final HttpLogSession session;
    private final Map<String, Class> classRegistry;
    private final SceneContext context;
    private final ConnectionListener listener;
    private MapView scene;
    private String sceneType;

    public GameConnection( String host, int port, String clientType, String clientVersion, String manifest,
            String token, Map<String, Class> classRegistry, SceneContext context, ConnectionListener listener )
    {
        d( false );
        e( true );
        a( b.a.a.q.a.i.childrenOnly );
        this.classRegistry = classRegistry;
        this.context = context;
        this.listener = listener;
        // The session connects on its first tick.
        this.session = new HttpLogSession( host, port, PATH, clientType, clientVersion, manifest, token, sessionListener );
    }

    public int getState()
    {
        return this.state;
    }

    public MapView getScene()
    {
        return this.scene;
    }

    /**
     * Connects again after the given seconds, unless a connection is in use.
     */
    public void reconnectAfter( int seconds )
    {
        this.session.setTimeout( seconds );
    }

    /**
     * The resource manifest sent with every later connect.
     */
    public void setResourceManifest( String manifest )
    {
        this.session.setResourcesMd5( manifest );
    }

    /**
     * Closes the session and keeps the scene; reconnectAfter connects again.
     */
    public void dropConnection()
    {
        this.session.close();
        this.state = 5;
    }

    /**
     * Closes the session and tears the scene down.
     */
    public void disconnect()
    {
        dropConnection();
        closeScene();
    }

    /**
     * The frame: reads what the server sent, then runs the scene's tick.
     */
    public void updateScene( float dt )
    {
        this.session.tick( dt );
        if ( this.scene != null ) this.scene.tick( dt );
    }

    /**
     * Whether the scene takes the back key.
     */
    public boolean sceneTakesBackKey()
    {
        return this.scene != null && this.scene.handleBackKey();
    }

    static MapView createScene( Map<String, Class> classRegistry, MethodSpec spec ) throws Exception
    {
        Class type = classRegistry.get( spec.getName() );
        if ( type == null ) throw new IllegalArgumentException( "unknown scene type: " + spec.getName() );
        return (MapView) ReflectionHelper.createInstance( type, spec.getArgs() );
    }

    private void closeScene()
    {
        if ( this.scene == null ) return;
        this.scene.stopScrolling();
        c( this.scene );
        this.scene = null;
    }

    private void fail( int newState )
    {
        this.session.close();
        this.state = newState;
    }

    private void handleLine( String line )
    {
        CommandParser parser = new CommandParser( line );
        String type = null;
        try {
            type = parser.parseText();
            if ( "scene".equals( type ) ) {
                int index = parser.parseInt();
                MethodSpec spec = parser.parseCommand();
                closeScene();
                this.listener.onReplayClosed();
                this.sceneType = spec.getName();
                MapView view = createScene( this.classRegistry, spec );
                view.init( index, network, this.context, sceneListener );
                b( view );
                this.scene = view;
                this.listener.onSceneLoaded( view );
            } else if ( "time".equals( type ) ) {
                // The replay clock; nothing waits for it here.
                parser.parseFloat();
            } else if ( "log".equals( type ) ) {
                this.listener.onLog( parser.parseText(), hasSecondText( line ) ? parser.parseText() : null );
            } else if ( "error".equals( type ) ) {
                this.listener.onErrorMessage( parser.parseText(), hasSecondText( line ) ? parser.parseText() : null );
            } else if ( "progress".equals( type ) ) {
                this.listener.onProgress( parser.parseInt() );
            } else if ( "replay".equals( type ) ) {
                this.listener.onReplayRequested( parser.parseText() );
            } else if ( "close".equals( type ) ) {
                // The listener drops the connection.
                this.state = 5;
                this.listener.onDisconnected( parser.parseText(), hasSecondText( line ) ? parser.parseText() : null );
            } else if ( "refused".equals( type ) ) {
                fail( 4 );
            } else if ( "need_login".equals( type ) ) {
                fail( 6 );
                this.listener.onRestart();
            } else if ( "need_upgrade".equals( type ) ) {
                String url = parser.parseText();
                fail( 7 );
                this.listener.onUpgradeUrl( url );
            } else if ( "need_resources".equals( type ) ) {
                String url = parser.parseText();
                String[] list = parser.parseTextArray();
                fail( 8 );
                this.listener.onResourcesNeeded( url, list );
            } else {
                if ( this.scene == null ) throw new IllegalStateException( "no scene for: " + line );
                try {
                    this.scene.handleNote( line );
                } catch ( Exception e ) {
                    fail( 9 );
                    this.listener.onScriptError( this.sceneType, e );
                }
            }
        } catch ( Exception e ) {
            fail( 9 );
            if ( "scene".equals( type ) )
                this.listener.onScriptError( this.sceneType, e );
            else
                this.listener.onError( e );
        }
    }

    /** Whether the line holds a second text after its type and first text. */
    private static boolean hasSecondText( String line )
    {
        return line.trim().split( " +" ).length > 2;
    }

    /**
     * A command is the method text; a named NPC's command is followed by the NPC's name, whose
     * leading space parts the two.
     */
    private final MessageFilter network = new MessageFilter() {
        @Override
        public boolean handle( MethodSpec method )
        {
            return session.send( method.toString() );
        }

        @Override
        public boolean handleNamed( String name, MethodSpec method )
        {
            return session.send( method.toString() + name );
        }
    };

    private final MapView.ScriptListener sceneListener = new MapView.ScriptListener() {
        @Override
        public void onMasterNamed( String name )
        {
            listener.onEntityEvent( scene, name );
        }

        @Override
        public void onFreeze( String caption, String script, float x1, float y1, String extra )
        {
            listener.onOverlayShown( caption, script, x1, y1, extra );
        }

        @Override
        public void onEvent( String event )
        {
            listener.onEntityEvent( scene, event );
        }
    };

    private final HttpLogSession.Listener sessionListener = new HttpLogSession.Listener() {
        @Override
        public void onStart()
        {
            state = 1;
            if ( connectedOnce ) listener.onReconnectPending();
        }

        @Override
        public void onConnected()
        {
            connectedOnce = true;
            state = 0;
        }

        @Override
        public void onLine( String line )
        {
            handleLine( line );
        }

        @Override
        public void onError( boolean badResponse, IOException cause )
        {
            // A bad answer from the server fails the connection; a broken line pauses it once it
            // has been online, and fails a first connect.
            state = badResponse || !connectedOnce ? 3 : 2;
            listener.onConnectionLost( badResponse, cause );
        }

        @Override
        public void onComplete()
        {
            state = 5;
        }
    };
}

/*
 * Carries the lobby's traffic both ways. Each panel or keypad action becomes a MethodSpec named
 * for a server command, with the room number or nickname as its one argument, and goes out through
 * handle. getClassByType maps the server's "HallPlayer" actor type to the nested Player. Player's
 * rcv__ methods find this scene by casting the actor's slot and pass each answer to the panel or
 * the keypad. Both widgets are built and added in the constructor, before any rcv__ call can reach
 * them, and onActorVisible later decides which one shows.
 */
package app.update;

import app.bitmap.Argument;
import app.bitmap.MethodSpec;
import app.control.Character;
import app.control.MapView;
import app.invite.InviteType;
import app.track.RoomEntryDialog;
import app.track.RoomPanel;

/**
 * The "HallScene": the lobby, holding the lobby panel and the room entry keypad. The panels'
 * commands go to the server through handle; the server answers through the rcv__ calls of the
 * player's hall actor ("HallPlayer"), which reach the panels here. A numbered (GM) player gets the
 * keypad instead of the panel.
 */
public class GameRouter extends MapView
{
    private final RoomPanel roomPanel;
    private final RoomEntryDialog roomEntry;

    /**
     * No callback changes anything locally; it only sends a command, and the panel learns the
     * outcome from a later rcv__ call on Player.
     */
    private final RoomPanel.RoomPanelListener panelListener = new RoomPanel.RoomPanelListener() {
        @Override
        public void onRandomMatch()
        {
            handle( new MethodSpec( "random_match" ) );
        }

        @Override
        public void onCreateRoom()
        {
            handle( new MethodSpec( "create_room" ) );
        }

        @Override
        public void onCancelRoom( int roomNumber )
        {
            handle( new MethodSpec( "cancel_room", new Argument( roomNumber ) ) );
        }

        @Override
        public void onPractice()
        {
            handle( new MethodSpec( "practice" ) );
        }

        @Override
        public void onJoinRoom( int roomNumber )
        {
            // This is the same "join_room" command as the keypad's onRoomNumber, so the server
            // cannot tell the two entry paths apart.
            handle( new MethodSpec( "join_room", new Argument( roomNumber ) ) );
        }

        @Override
        public void accept( String nickname )
        {
            handle( new MethodSpec( "accept", new Argument( nickname ) ) );
        }

        @Override
        public void invite( String nickname )
        {
            handle( new MethodSpec( "invite", new Argument( nickname ) ) );
        }

        @Override
        public void refuse( String nickname )
        {
            handle( new MethodSpec( "refuse", new Argument( nickname ) ) );
        }

        @Override
        public void addFriend( String nickname )
        {
            handle( new MethodSpec( "add_friend", new Argument( nickname ) ) );
        }

        @Override
        public void removeFriend( String nickname )
        {
            handle( new MethodSpec( "remove_friend", new Argument( nickname ) ) );
        }
    };

    private final RoomEntryDialog.RoomEntryListener entryListener = new RoomEntryDialog.RoomEntryListener() {
        @Override
        public void onRoomNumber( int room )
        {
            handle( new MethodSpec( "join_room", new Argument( room ) ) );
        }

        @Override
        public void onFileName( String fileName )
        {
            // If the replay cannot be found, the answer comes back as rcv__replay_not_found, which
            // calls startLoad on this same keypad.
            handle( new MethodSpec( "load_replay", new Argument( fileName ) ) );
        }
    };

    public GameRouter()
    {
        roomPanel = new RoomPanel( panelListener, true );
        b( roomPanel );
        roomEntry = new RoomEntryDialog( entryListener, 999999 );
        roomEntry.c( false );
        b( roomEntry );
    }

    @Override
    public Class getClassByType( String type )
    {
        // Any other type falls back to MapView's mapping, so this override only adds the lobby
        // actor.
        if ( "HallPlayer".equals( type ) ) return Player.class;
        return super.getClassByType( type );
    }

    @Override
    protected void onActorVisible( Character actor, boolean reused )
    {
        // Only the leader can switch the widgets, and the reused flag is ignored. A leader that is
        // not numbered leaves the constructor's arrangement in place.
        if ( actor == getLeader() && actor.isNumbered ) {
            roomPanel.c( false );
            roomEntry.c( true );
        }
    }

    @Override
    public void stopScrolling()
    {
        // The superclass runs first, then both widgets get the call whichever of them is showing.
        super.stopScrolling();
        roomPanel.a();
        roomEntry.a();
    }

    /**
     * The player in the lobby; the server's answers to the lobby's commands are its rcv__ calls.
     */
    public static class Player extends Character
    {
        public Player( String id )
        {
            super( id );
            // The name matches the type string that getClassByType maps to this class.
            setName( "HallPlayer" );
        }

        private GameRouter hall()
        {
            // Every rcv__ call goes through this cast, which throws ClassCastException if the slot
            // is not a GameRouter.
            return (GameRouter) getSlot();
        }

        public void rcv__random_waiting()
        {
            hall().roomPanel.startRandomCooldown();
        }

        public void rcv__random_full()
        {
            hall().roomPanel.startRandomFullCooldown();
        }

        public void rcv__create_full()
        {
            hall().roomPanel.startCreateFullCooldown();
        }

        public void rcv__practice_full()
        {
            hall().roomPanel.startPracticeFullCooldown();
        }

        public void rcv__room_created( int roomNumber, float countdown )
        {
            hall().roomPanel.startMatch( roomNumber, countdown );
        }

        public void rcv__room_not_found( int roomNumber )
        {
            hall().roomPanel.onRoomNotFound( roomNumber );
        }

        public void rcv__friends( String[] nicknames, int[] statuses )
        {
            hall().roomPanel.setOnlineFriends( nicknames, statuses );
        }

        public void rcv__friend( String nickname, int status )
        {
            hall().roomPanel.updateFriend( nickname, status );
        }

        public void rcv__invite( String type, String nickname )
        {
            // InviteType.fromValue maps the type text before the panel sees it.
            hall().roomPanel.onFriendEvent( InviteType.fromValue( type ), nickname );
        }

        public void rcv__replay_not_found()
        {
            hall().roomEntry.startLoad();
        }
    }
}

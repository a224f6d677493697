package app.update;

import app.control.MapView;
import app.track.RoomEntryDialog;
import app.track.RoomPanel;

/**
 * The "HallScene": the lobby, holding the lobby panel and the room entry keypad.
 */
public class GameRouter extends MapView
{
    private final RoomPanel roomPanel;
    private final RoomEntryDialog roomEntry;

    private final RoomPanel.RoomPanelListener panelListener = new RoomPanel.RoomPanelListener() {
        @Override
        public void onRandomMatch()
        {
        }

        @Override
        public void onCreateRoom()
        {
        }

        @Override
        public void onMatchFound( int roomNumber )
        {
        }

        @Override
        public void onPractice()
        {
        }

        @Override
        public void onJoinRoom( int roomNumber )
        {
        }

        @Override
        public void accept( String nickname )
        {
        }

        @Override
        public void invite( String nickname )
        {
        }

        @Override
        public void refuse( String nickname )
        {
        }

        @Override
        public void addFriend( String nickname )
        {
        }

        @Override
        public void removeFriend( String nickname )
        {
        }
    };

    private final RoomEntryDialog.RoomEntryListener entryListener = new RoomEntryDialog.RoomEntryListener() {
        @Override
        public void onRoomNumber( int room )
        {
        }

        @Override
        public void onFileName( String fileName )
        {
        }
    };

    public GameRouter()
    {
        roomPanel = new RoomPanel( panelListener, true );
        b( roomPanel );
        roomEntry = new RoomEntryDialog( entryListener, 999999 );
        b( roomEntry );
    }
}
